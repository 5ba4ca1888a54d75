/*
 * Two use cases that each send only the session token. One loads the member's loyalty circle into
 * its cache. The other asks which store to use and selects it from the stores already in
 * StoreCache.
 */
package com.garrevio.whitelabel.logic.usecases.user

import com.garrevio.whitelabel.logic.BaseResponse
import com.garrevio.whitelabel.logic.BaseResult
import com.garrevio.whitelabel.logic.usecases.ApiException
import com.garrevio.whitelabel.logic.usecases.UseCase
import com.garrevio.whitelabel.logic.usecases.UseCaseDependencies
import com.garrevio.whitelabel.logic.usecases.basket.SessionRequest
import com.garrevio.whitelabel.models.business.Store
import com.garrevio.whitelabel.models.cache.StoreCache
import com.garrevio.whitelabel.models.session.LoyaltyCircle
import com.garrevio.whitelabel.models.session.LoyaltyCircleCache
import rx.Single
import rx.android.schedulers.AndroidSchedulers
import javax.inject.Inject

/** Loads the member's loyalty circle into LoyaltyCircleCache. */
class UCUserGetMemberSummary @Inject constructor(dep: UseCaseDependencies, private val cache: LoyaltyCircleCache) :
    UseCase<Any?, Boolean>(dep, "getMemberSummary.json") {

    override fun requestRaw(parameter: Any?): Single<Boolean> =
        api.getMemberSummary(runtimeUrl(), SessionRequest(sessionLazy.get().getToken())).map {
            debugResponse(it)
            updateSessionToken(it)
            val result = it.result
            // A missing result or a false status errors the Single with the server message, which
            // is null when the result itself is missing. The cache is set only on success,
            // possibly to a null circle.
            if (result == null || !result.status) throw ApiException(result?.message)
            cache.set(result.loyaltyCircle)
            true
        }

    class Response : BaseResponse() {
        var result: Result? = null
    }

    class Result : BaseResult() {
        var loyaltyCircle: LoyaltyCircle? = null
    }
}

/** Asks the server for the best open store and selects it. */
class UCUserPickBestStore @Inject constructor(dep: UseCaseDependencies, private val storeCache: StoreCache) :
    UseCase<Any?, UCUserPickBestStore.Outcome>(dep, "pickBestStore.json") {

    override fun requestRaw(parameter: Any?): Single<Outcome> =
        api.pickBestStore(runtimeUrl(), SessionRequest(sessionLazy.get().getToken())).observeOn(AndroidSchedulers.mainThread()).map {
            debugResponse(it)
            updateSessionToken(it)
            val id = it.result?.storeId
            // The id is matched only against stores cached earlier. A null id, or one not in the
            // cache, gives Outcome(null) and selects nothing.
            val store = storeCache.stores.firstOrNull { s -> s.id == id }
            if (store != null) storeCache.selectStore(store.id, false)
            Outcome(store)
        }

    class Outcome(@JvmField val bestMatchStore: Store?)

    class Response : BaseResponse() {
        var result: Result? = null
    }

    class Result : BaseResult() {
        var storeId: Int? = null
    }
}
