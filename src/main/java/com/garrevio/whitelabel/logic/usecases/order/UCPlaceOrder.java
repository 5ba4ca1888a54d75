/*
 * Sends the order for the held basket with a payment method, notes and a substitution flag, and
 * emits the order id the server assigns. createRequest builds the request and requestRaw stamps
 * the current session token on it. The response's basket is written into the injected Basket
 * singleton before the id is emitted, so basket observers hear of the returned basket first.
 */
package com.garrevio.whitelabel.logic.usecases.order;

import com.garrevio.whitelabel.logic.BaseResponse;
import com.garrevio.whitelabel.logic.BaseResult;
import com.garrevio.whitelabel.logic.usecases.ApiException;
import com.garrevio.whitelabel.logic.usecases.UseCase;
import com.garrevio.whitelabel.logic.usecases.UseCaseDependencies;
import com.garrevio.whitelabel.logic.usecases.basket.JBasket;
import com.garrevio.whitelabel.models.basket.Basket;

import javax.inject.Inject;

import rx.Single;
import rx.android.schedulers.AndroidSchedulers;

/**
 * Use case that places the held basket as an order with one payment method; emits the order id,
 * and the emptied basket the server returns replaces the cached one.
 */
public final class UCPlaceOrder extends UseCase<UCPlaceOrder.Request, Integer>
{
    /**
     * These are the values callers pass as paymentMethod to createRequest.
     */
    public static final String CASH = "cash";
    public static final String MANUAL = "manual";
    public static final String ROOM = "room";
    public static final String LOYALTY_POINTS = "loyaltyPoints";

    @Inject
    Basket basket;

    @Inject
    public UCPlaceOrder(UseCaseDependencies dep)
    {
        super(dep, "placeOrder.json");
    }

    public static Request createRequest(String paymentMethod, String notes, boolean allowSubstitutions)
    {
        Request request = new Request();
        request.paymentMethod = paymentMethod;
        request.notes = notes;
        request.allowSubstitutions = allowSubstitutions;
        return request;
    }

    @Override
    public Single<Integer> requestRaw(Request request)
    {
        // The request object is mutated, so it carries the token held at call time, not one set by
        // the caller.
        request.sessionToken = this.sessionLazy.get().getToken();
        debugRequest(request);

        // observeOn moves the map onto the main thread, so basket.update and the change it
        // publishes run there.
        return this.api.placeOrder(runtimeUrl(), request)
                .observeOn(AndroidSchedulers.mainThread())
                .map(response ->
                    {
                        debugResponse(response);
                        updateSessionToken(response);

                        // A false status errors the Single with an ApiException carrying the
                        // server message. The cached basket is left as it was.
                        if (!response.result.status)
                        {
                            throw new ApiException(response.result.message);
                        }
                        this.basket.update(response.result.basket, false);
                        return response.result.orderId;
                    }
                );
    }

    public static final class Request
    {
        public String sessionToken;
        public String paymentMethod;
        public String notes;
        public boolean allowSubstitutions;
    }

    public static final class Response extends BaseResponse
    {
        public Result result;

        public static final class Result extends BaseResult
        {
            public int orderId;
            public JBasket basket;
        }
    }
}
