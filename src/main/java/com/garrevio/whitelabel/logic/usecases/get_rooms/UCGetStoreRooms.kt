/*
 * Fetches the room names for one store id and maps the parsed response to the name array. The
 * session token is read at call time.
 */
package com.garrevio.whitelabel.logic.usecases.get_rooms

import com.garrevio.whitelabel.logic.BaseResponse
import com.garrevio.whitelabel.logic.BaseResult
import com.garrevio.whitelabel.logic.usecases.UseCase
import com.garrevio.whitelabel.logic.usecases.UseCaseDependencies
import rx.Single
import javax.inject.Inject

/** Loads the room names of a store; null when there are none. */
class UCGetStoreRooms @Inject constructor(dep: UseCaseDependencies) :
    UseCase<Int, Array<String>?>(dep, "getStoreRooms.json") {

    override fun requestRaw(parameter: Int): Single<Array<String>?> =
        api.getStoreRooms(runtimeUrl(), Request(sessionLazy.get().getToken(), parameter)).map {
            debugResponse(it)
            updateSessionToken(it)
            // An empty list and a missing list both come out as null, so callers only need to test
            // for null.
            it.result?.rooms?.takeIf { r -> r.isNotEmpty() }
        }

    class Request(val sessionToken: String?, val storeId: Int)

    class Response : BaseResponse() {
        var result: Result? = null
    }

    class Result : BaseResult() {
        var rooms: Array<String>? = null
    }
}
