/*
 * Requests the subscriptions of a business by sending its id together with the current session
 * token, and passes successful responses through the Single unchanged.
 */
package com.garrevio.whitelabel.logic.usecases

import com.garrevio.whitelabel.fragments.subscriptions.Subscription
import com.garrevio.whitelabel.models.Session
import rx.Single

class UCGetSubscriptions(baseDependencies: UseCaseDependencies) : UseCase<Int, UCGetSubscriptions.Response>(baseDependencies, "getSubscriptions.json") {

    override fun requestRaw(parameter: Int): Single<Response> {
        val session_key = sessionLazy.get().getToken().toString()
        return api.getSubscriptions(runtimeUrl(), Request(parameter, session_key))
                .map {
                    // A false status fails the Single with an ApiException that carries the
                    // server's message, instead of emitting the response.
                    if(it.result.status)
                        it
                    else {
                        throw ApiException(it.result.message)
                    }
                }
    }


    /**
     * sessionToken defaults to null, but requestRaw always passes a string taken from the session.
     */
    data class Request(val businessId: Int, val sessionToken: String? = null)

    data class Response(val result: Result)
    data class Result(val status: Boolean, val message: String, val loggedin: Boolean, val subscriptions: Array<Subscription>)
}
