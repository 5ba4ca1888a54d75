package com.garrevio.whitelabel.logic.usecases.subscription

import com.garrevio.whitelabel.logic.usecases.UseCaseDependencies
import com.garrevio.whitelabel.logic.usecases.basket.BasketUseCase
import com.garrevio.whitelabel.models.basket.Basket
import javax.inject.Inject

/** Puts back the subscription's saved lines in the basket, dropping the edits. */
class UCRevertToCurrentSubscription @Inject constructor(dep: UseCaseDependencies, basket: Basket) :
    BasketUseCase<Any?>(dep, "revertToCurrentSubscription.json", basket) {
    /**
     * The server's basket replaces the cached one; the parameter is ignored.
     */
    override fun requestRaw(parameter: Any?) = handle(api.revertToCurrentSubscription(runtimeUrl(), session()))
}

/** Saves the edited basket as the subscription. */
class UCUpdateSubscription @Inject constructor(dep: UseCaseDependencies, basket: Basket) :
    BasketUseCase<Any?>(dep, "updateSubscription.json", basket) {
    /**
     * A false status fails with ApiException, leaving the cached basket as it was.
     */
    override fun requestRaw(parameter: Any?) = handle(api.updateSubscription(runtimeUrl(), session()))
}
