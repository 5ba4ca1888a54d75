package com.garrevio.whitelabel.logic;

import com.garrevio.whitelabel.logic.usecases.UCGetSubscriptions;
import com.garrevio.whitelabel.logic.usecases.get_custom_places.UCGetCustomPlaces;
import com.garrevio.whitelabel.logic.usecases.user.UCUpdateProfile;
import com.garrevio.whitelabel.logic.usecases.user.UCUpdateSubscriptionPaymentCard;
import com.garrevio.whitelabel.logic.usecases.user.UCUserChangeSelectedStore;
import com.garrevio.whitelabel.logic.usecases.user.UCUserLogin;
import com.garrevio.whitelabel.logic.usecases.user.UCUserPasswordReset;
import com.garrevio.whitelabel.logic.usecases.user.UCUserSetLocation;

import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Url;
import rx.Single;

/**
 * The ordering server's calls; each use case passes the full URL of its endpoint.
 */
public interface Api {
    @POST
    Single<NonceResponse> getNonce(@Url String url);

    @POST
    Single<UCUserLogin.Response> userLogin(@Url String url, @Body UCUserLogin.Request body);

    @POST
    Single<UCUserPasswordReset.Response> userPasswordReset(@Url String url, @Body UCUserPasswordReset.Request body);

    @POST
    Single<UCUpdateProfile.Response> updateProfile(@Url String url, @Body UCUpdateProfile.Request body);

    @POST
    Single<UCUserChangeSelectedStore.Response> userChangeSelectedStore(@Url String url, @Body UCUserChangeSelectedStore.Request body);

    @POST
    Single<UCUpdateSubscriptionPaymentCard.Response> updateSubscriptionPaymentCard(@Url String url, @Body UCUpdateSubscriptionPaymentCard.Request body);

    @POST
    Single<UCGetSubscriptions.Response> getSubscriptions(@Url String url, @Body UCGetSubscriptions.Request body);

    @POST
    Single<UCGetCustomPlaces.Response> getCustomPlaces(@Url String url, @Body UCGetCustomPlaces.Request body);

    @POST
    Single<UCUserSetLocation.Response> userSetLocation(@Url String url, @Body UCUserSetLocation.Request body);
    // --- start ---
    @POST
    Single<com.garrevio.whitelabel.logic.usecases.startup.UCStartup.Response> startup(@Url String url, @Body com.garrevio.whitelabel.logic.usecases.startup.UCStartup.Request body);

    @POST
    Single<com.garrevio.whitelabel.logic.usecases.startup.UCSearchPostcode.Response> searchPostcode(@Url String url, @Body com.garrevio.whitelabel.logic.usecases.startup.UCSearchPostcode.Request body);
    // --- basket ---
    @POST
    Single<com.garrevio.whitelabel.logic.usecases.basket.BasketResponse> basketGet(@Url String url, @Body com.garrevio.whitelabel.logic.usecases.basket.SessionRequest body);

    @POST
    Single<com.garrevio.whitelabel.logic.usecases.basket.BasketResponse> basketClear(@Url String url, @Body com.garrevio.whitelabel.logic.usecases.basket.SessionRequest body);

    @POST
    Single<com.garrevio.whitelabel.logic.usecases.basket.BasketResponse> basketToggleSurcharge(@Url String url, @Body com.garrevio.whitelabel.logic.usecases.basket.UCBasketToggleSurcharge.Request body);

    @POST
    Single<com.garrevio.whitelabel.logic.usecases.basket.BasketResponse> basketChangeLineQuantity(@Url String url, @Body com.garrevio.whitelabel.logic.usecases.basket.UCBasketChangeLineQuantity.Request body);

    @POST
    Single<com.garrevio.whitelabel.logic.usecases.basket.BasketResponse> basketRedeemLoyaltyPoints(@Url String url, @Body com.garrevio.whitelabel.logic.usecases.basket.UCBasketRedeemLoyaltyPoints.Request body);

    @POST
    Single<com.garrevio.whitelabel.logic.usecases.basket.BasketResponse> basketRemoveLoyaltyPoints(@Url String url, @Body com.garrevio.whitelabel.logic.usecases.basket.SessionRequest body);

    @POST
    Single<com.garrevio.whitelabel.logic.usecases.basket.BasketResponse> basketApplyCoupon(@Url String url, @Body com.garrevio.whitelabel.logic.usecases.basket.UCBasketApplyCoupon.Request body);

    @POST
    Single<com.garrevio.whitelabel.logic.usecases.basket.BasketResponse> basketRemoveCoupon(@Url String url, @Body com.garrevio.whitelabel.logic.usecases.basket.SessionRequest body);

    @POST
    Single<com.garrevio.whitelabel.logic.usecases.basket.BasketResponse> basketRemoveRestrictedItems(@Url String url, @Body com.garrevio.whitelabel.logic.usecases.basket.SessionRequest body);

    @POST
    Single<com.garrevio.whitelabel.logic.usecases.basket.BasketResponse> revertToCurrentSubscription(@Url String url, @Body com.garrevio.whitelabel.logic.usecases.basket.SessionRequest body);

    @POST
    Single<com.garrevio.whitelabel.logic.usecases.basket.BasketResponse> updateSubscription(@Url String url, @Body com.garrevio.whitelabel.logic.usecases.basket.SessionRequest body);

    @POST
    Single<com.garrevio.whitelabel.logic.usecases.user.UCUserGetMemberSummary.Response> getMemberSummary(@Url String url, @Body com.garrevio.whitelabel.logic.usecases.basket.SessionRequest body);

    @POST
    Single<com.garrevio.whitelabel.logic.usecases.user.UCUserPickBestStore.Response> pickBestStore(@Url String url, @Body com.garrevio.whitelabel.logic.usecases.basket.SessionRequest body);

    @POST
    Single<com.garrevio.whitelabel.logic.usecases.UCGetStoreTables.Response> getStoreTables(@Url String url, @Body com.garrevio.whitelabel.logic.usecases.UCGetStoreTables.Request body);

    @POST
    Single<com.garrevio.whitelabel.logic.usecases.get_rooms.UCGetStoreRooms.Response> getStoreRooms(@Url String url, @Body com.garrevio.whitelabel.logic.usecases.get_rooms.UCGetStoreRooms.Request body);
    // --- checkout ---
    @POST
    Single<com.garrevio.whitelabel.logic.usecases.order.UCPlaceOrder.Response> placeOrder(@Url String url, @Body com.garrevio.whitelabel.logic.usecases.order.UCPlaceOrder.Request body);
}
