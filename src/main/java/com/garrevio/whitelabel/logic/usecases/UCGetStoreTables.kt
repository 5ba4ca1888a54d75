/*
 * Asks the server for the table names of the selected store. requestRaw fills the session token
 * and store id itself, overwriting any values the caller set, and keeps any new session token from
 * the answer.
 */
package com.garrevio.whitelabel.logic.usecases

import com.garrevio.whitelabel.logic.BaseResponse
import com.garrevio.whitelabel.logic.BaseResult
import com.garrevio.whitelabel.models.cache.StoreCache
import rx.Single
import javax.inject.Inject

/** Loads the tables of the selected store. */
class UCGetStoreTables @Inject constructor(dep: UseCaseDependencies, private val storeCache: StoreCache) :
    UseCase<UCGetStoreTables.Request, UCGetStoreTables.Response>(dep, "getStoreTables.json") {

    override fun requestRaw(parameter: Request): Single<Response> {
        parameter.sessionToken = sessionLazy.get().getToken()
        // With no selected store the id sent is 0.
        parameter.storeId = storeCache.getSelectedStore()?.id ?: 0
        // The answer is logged and passed on unchanged; its status is not checked here.
        return api.getStoreTables(runtimeUrl(), parameter).map {
            debugResponse(it)
            updateSessionToken(it)
            it
        }
    }

    class Request {
        var sessionToken: String? = null
        var storeId = 0
    }

    class Response : BaseResponse() {
        @JvmField var result: Result? = null
    }

    class Result : BaseResult() {
        @JvmField var tables: Array<Table>? = null
    }

    class Table {
        @JvmField var name: String? = null
    }
}
