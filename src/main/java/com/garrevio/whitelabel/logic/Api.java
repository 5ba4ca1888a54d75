/*
 * Declares every call the app makes to its ordering server as a Retrofit interface. Each method is
 * a POST whose full address the caller passes in, so one interface serves any base address, and
 * each returns an RxJava Single that yields one answer or one error. Calls that change the basket
 * share one answer type, so a single handler can replace the cached basket from any of them.
 */
package com.garrevio.whitelabel.logic;

import com.garrevio.whitelabel.logic.usecases.UCGetStoreTables;
import com.garrevio.whitelabel.logic.usecases.UCGetSubscriptions;
import com.garrevio.whitelabel.logic.usecases.basket.BasketResponse;
import com.garrevio.whitelabel.logic.usecases.basket.SessionRequest;
import com.garrevio.whitelabel.logic.usecases.basket.UCBasketApplyCoupon;
import com.garrevio.whitelabel.logic.usecases.basket.UCBasketChangeLineQuantity;
import com.garrevio.whitelabel.logic.usecases.basket.UCBasketRedeemLoyaltyPoints;
import com.garrevio.whitelabel.logic.usecases.basket.UCBasketToggleSurcharge;
import com.garrevio.whitelabel.logic.usecases.get_custom_places.UCGetCustomPlaces;
import com.garrevio.whitelabel.logic.usecases.get_rooms.UCGetStoreRooms;
import com.garrevio.whitelabel.logic.usecases.order.UCPlaceOrder;
import com.garrevio.whitelabel.logic.usecases.startup.UCSearchPostcode;
import com.garrevio.whitelabel.logic.usecases.startup.UCStartup;
import com.garrevio.whitelabel.logic.usecases.user.UCUpdateProfile;
import com.garrevio.whitelabel.logic.usecases.user.UCUpdateSubscriptionPaymentCard;
import com.garrevio.whitelabel.logic.usecases.user.UCUserChangeSelectedStore;
import com.garrevio.whitelabel.logic.usecases.user.UCUserGetMemberSummary;
import com.garrevio.whitelabel.logic.usecases.user.UCUserLogin;
import com.garrevio.whitelabel.logic.usecases.user.UCUserPasswordReset;
import com.garrevio.whitelabel.logic.usecases.user.UCUserPickBestStore;
import com.garrevio.whitelabel.logic.usecases.user.UCUserSetLocation;

import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Url;
import rx.Single;

/**
 * The ordering server's calls; each use case passes the full URL of its endpoint.
 */
public interface Api {
    /**
     * The only call with no body; the one-time value comes back in the answer's result.
     */
    @POST
    Single<NonceResponse> getNonce(@Url String url);

    /**
     * Login and password reset send their own request types; their answers, like every answer,
     * carry a session token field.
     */
    @POST
    Single<UCUserLogin.Response> userLogin(@Url String url, @Body UCUserLogin.Request body);

    @POST
    Single<UCUserPasswordReset.Response> userPasswordReset(@Url String url, @Body UCUserPasswordReset.Request body);

    @POST
    Single<UCUpdateProfile.Response> updateProfile(@Url String url, @Body UCUpdateProfile.Request body);

    /**
     * Changes the member's selected store; the picker builds the request either for table service
     * or with the order type and a schedule.
     */
    @POST
    Single<UCUserChangeSelectedStore.Response> userChangeSelectedStore(@Url String url, @Body UCUserChangeSelectedStore.Request body);

    /**
     * Sets the saved card that pays the member's subscriptions; the request names a card from one
     * payment service.
     */
    @POST
    Single<UCUpdateSubscriptionPaymentCard.Response> updateSubscriptionPaymentCard(@Url String url, @Body UCUpdateSubscriptionPaymentCard.Request body);

    /**
     * Lists the member's subscriptions for a business id; the subscriptions screen reads it.
     */
    @POST
    Single<UCGetSubscriptions.Response> getSubscriptions(@Url String url, @Body UCGetSubscriptions.Request body);

    @POST
    Single<UCGetCustomPlaces.Response> getCustomPlaces(@Url String url, @Body UCGetCustomPlaces.Request body);

    @POST
    Single<UCUserSetLocation.Response> userSetLocation(@Url String url, @Body UCUserSetLocation.Request body);

    @POST
    Single<UCStartup.Response> startup(@Url String url, @Body UCStartup.Request body);

    /**
     * Postcode search answers with the same type as setting a location, so both answers can be
     * handled alike.
     */
    @POST
    Single<UCUserSetLocation.Response> searchPostcode(@Url String url, @Body UCSearchPostcode.Request body);

    /**
     * From here to basketRemoveRestrictedItems each answer is the whole basket; calls with nothing
     * to send but the session use SessionRequest.
     */
    @POST
    Single<BasketResponse> basketGet(@Url String url, @Body SessionRequest body);

    @POST
    Single<BasketResponse> basketClear(@Url String url, @Body SessionRequest body);

    @POST
    Single<BasketResponse> basketToggleSurcharge(@Url String url, @Body UCBasketToggleSurcharge.Request body);

    @POST
    Single<BasketResponse> basketChangeLineQuantity(@Url String url, @Body UCBasketChangeLineQuantity.Request body);

    @POST
    Single<BasketResponse> basketRedeemLoyaltyPoints(@Url String url, @Body UCBasketRedeemLoyaltyPoints.Request body);

    @POST
    Single<BasketResponse> basketRemoveLoyaltyPoints(@Url String url, @Body SessionRequest body);

    @POST
    Single<BasketResponse> basketApplyCoupon(@Url String url, @Body UCBasketApplyCoupon.Request body);

    @POST
    Single<BasketResponse> basketRemoveCoupon(@Url String url, @Body SessionRequest body);

    @POST
    Single<BasketResponse> basketRemoveRestrictedItems(@Url String url, @Body SessionRequest body);

    /**
     * These two subscription calls also answer with the whole basket and send only the session.
     */
    @POST
    Single<BasketResponse> revertToCurrentSubscription(@Url String url, @Body SessionRequest body);

    @POST
    Single<BasketResponse> updateSubscription(@Url String url, @Body SessionRequest body);

    /**
     * Member summary and best-store choice send nothing but the session token.
     */
    @POST
    Single<UCUserGetMemberSummary.Response> getMemberSummary(@Url String url, @Body SessionRequest body);

    @POST
    Single<UCUserPickBestStore.Response> pickBestStore(@Url String url, @Body SessionRequest body);

    /**
     * Tables come for the store whose id the request carries; UCGetStoreTables fills it from the
     * selected store.
     */
    @POST
    Single<UCGetStoreTables.Response> getStoreTables(@Url String url, @Body UCGetStoreTables.Request body);

    @POST
    Single<UCGetStoreRooms.Response> getStoreRooms(@Url String url, @Body UCGetStoreRooms.Request body);

    /**
     * Placing an order has its own request and answer types rather than the basket answer.
     */
    @POST
    Single<UCPlaceOrder.Response> placeOrder(@Url String url, @Body UCPlaceOrder.Request body);
}
