/*
 * Wraps the server's basket calls so that a successful answer replaces the app's cached basket.
 * Each use case builds its request with the current session token, and BasketUseCase.handle checks
 * the minimum version, stores a new session token, turns a false status into an ApiException and
 * updates the basket on the main thread. Callers get true when the basket was updated or the
 * answer had none, and false only when an app update is required.
 */
package com.garrevio.whitelabel.logic.usecases.basket

import com.garrevio.whitelabel.logic.BaseResponse
import com.garrevio.whitelabel.logic.BaseResult
import com.garrevio.whitelabel.logic.usecases.ApiException
import com.garrevio.whitelabel.logic.usecases.UseCase
import com.garrevio.whitelabel.logic.usecases.UseCaseDependencies
import com.garrevio.whitelabel.models.basket.Basket
import rx.Single
import rx.android.schedulers.AndroidSchedulers
import javax.inject.Inject

/** Answer of every call that returns the whole basket. */
class BasketResponse : BaseResponse() {
    /**
     * Null when the server sends no result; handle treats that as a failure.
     */
    var result: Result? = null

    class Result : BaseResult() {
        var basket: JBasket? = null
    }
}

/** Request of the calls that carry only the session. */
class SessionRequest(val sessionToken: String?)

/**
 * A call whose answer replaces the cached basket. A false status fails with the server's message.
 */
abstract class BasketUseCase<P>(dep: UseCaseDependencies, endpoint: String, private val basket: Basket) :
    UseCase<P, Boolean>(dep, endpoint) {

    protected fun token(): String? = sessionLazy.get().getToken()

    /**
     * Built when the call runs, since requestAsync defers requestRaw, so the token is the one
     * current at subscribe time.
     */
    protected fun session() = SessionRequest(token())

    /**
     * observeOn comes first so the map, including basket.update, runs on the main thread rather
     * than on the IO thread the call was made on.
     */
    protected fun handle(call: Single<BasketResponse>): Single<Boolean> = call.observeOn(AndroidSchedulers.mainThread()).map { response ->
        debugResponse(response)
        // A required update ends the call with false, after the alert, without touching the token
        // or the basket.
        if (weNeedNewerVersion(response)) return@map false
        updateSessionToken(response)
        val result = response.result
        // A missing result or a false status becomes an ApiException, so the subscriber's alert
        // shows the server's message; a missing result gives an exception with a null message.
        if (result == null || !result.status) throw ApiException(result?.message)
        // An answer with no basket leaves the cached one as it was but still counts as success.
        result.basket?.let { basket.update(it, false) }
        true
    }
}

class UCBasketGet @Inject constructor(dep: UseCaseDependencies, basket: Basket) :
    BasketUseCase<Any?>(dep, "basketGet.json", basket) {
    override fun requestRaw(parameter: Any?) = handle(api.basketGet(runtimeUrl(), session()))
}

class UCBasketClear @Inject constructor(dep: UseCaseDependencies, basket: Basket) :
    BasketUseCase<Any?>(dep, "basketClear.json", basket) {
    override fun requestRaw(parameter: Any?) = handle(api.basketClear(runtimeUrl(), session()))
}

class UCBasketToggleSurcharge @Inject constructor(dep: UseCaseDependencies, basket: Basket) :
    BasketUseCase<UCBasketToggleSurcharge.Request>(dep, "basketToggleSurcharge.json", basket) {
    override fun requestRaw(parameter: Request): Single<Boolean> {
        // Any token the caller set is overwritten with the current one before sending.
        parameter.sessionToken = token()
        return handle(api.basketToggleSurcharge(runtimeUrl(), parameter))
    }

    class Request {
        var sessionToken: String? = null
        @JvmField var surcharge_type_id = 0
    }
}

class UCBasketChangeLineQuantity @Inject constructor(dep: UseCaseDependencies, basket: Basket) :
    BasketUseCase<UCBasketChangeLineQuantity.Request>(dep, "basketChangeLineQuantity.json", basket) {
    override fun requestRaw(parameter: Request): Single<Boolean> {
        parameter.sessionToken = token()
        return handle(api.basketChangeLineQuantity(runtimeUrl(), parameter))
    }

    class Request {
        var sessionToken: String? = null
        @JvmField var basketLineId = 0
        @JvmField var quantityChange = 0
    }
}

class UCBasketRedeemLoyaltyPoints @Inject constructor(dep: UseCaseDependencies, basket: Basket) :
    BasketUseCase<Int>(dep, "basketRedeemLoyaltyPoints.json", basket) {
    /**
     * The points count is the parameter, and the token is read when the call runs.
     */
    override fun requestRaw(parameter: Int) =
        handle(api.basketRedeemLoyaltyPoints(runtimeUrl(), Request(token(), parameter)))

    class Request(val sessionToken: String?, val points: Int)
}

class UCBasketRemoveLoyaltyPoints @Inject constructor(dep: UseCaseDependencies, basket: Basket) :
    BasketUseCase<Any?>(dep, "basketRemoveLoyaltyPoints.json", basket) {
    override fun requestRaw(parameter: Any?) = handle(api.basketRemoveLoyaltyPoints(runtimeUrl(), session()))
}

class UCBasketApplyCoupon @Inject constructor(dep: UseCaseDependencies, basket: Basket) :
    BasketUseCase<String>(dep, "basketApplyCoupon.json", basket) {
    /**
     * The coupon code is sent exactly as given, with no trimming or checks here.
     */
    override fun requestRaw(parameter: String) =
        handle(api.basketApplyCoupon(runtimeUrl(), Request(token(), parameter)))

    class Request(val sessionToken: String?, val couponCode: String)
}

class UCBasketRemoveCoupon @Inject constructor(dep: UseCaseDependencies, basket: Basket) :
    BasketUseCase<Any?>(dep, "basketRemoveCoupon.json", basket) {
    override fun requestRaw(parameter: Any?) = handle(api.basketRemoveCoupon(runtimeUrl(), session()))
}

class UCBasketRemoveRestrictedItems @Inject constructor(dep: UseCaseDependencies, basket: Basket) :
    BasketUseCase<Any?>(dep, "basketRemoveRestrictedItems.json", basket) {
    override fun requestRaw(parameter: Any?) = handle(api.basketRemoveRestrictedItems(runtimeUrl(), session()))
}
