/*
 * Switches the user's selected store on the server and reloads local store, basket and location
 * state from the reply. Callers build a RequestWrapper with one of the static factories, which
 * fixes the order method. requestRaw then turns it into a wire Request, adding the session token,
 * device id, business id and flags read from the current caches. Before posting it may also
 * rewrite the cached order type to match the method. On success the reply replaces the cached
 * stores, updates the basket and selects the store, giving true. An outdated-app reply or a
 * failure status gives false and skips those updates.
 */
package com.garrevio.whitelabel.logic.usecases.user;

import com.google.gson.annotations.SerializedName;
import com.garrevio.whitelabel.di.AppComponent;
import com.garrevio.whitelabel.logic.BaseResponse;
import com.garrevio.whitelabel.logic.BaseResult;
import com.garrevio.whitelabel.logic.usecases.UseCase;
import com.garrevio.whitelabel.logic.usecases.UseCaseDependencies;
import com.garrevio.whitelabel.logic.usecases.basket.JBasket;
import com.garrevio.whitelabel.logic.usecases.store.JStoreProfile;
import com.garrevio.whitelabel.logic.usecases.store.JStoreUserLocationData;
import com.garrevio.whitelabel.models.OrderType;
import com.garrevio.whitelabel.models.basket.Basket;
import com.garrevio.whitelabel.models.business.AppInterfaceType;
import com.garrevio.whitelabel.models.business.BusinessProfile;
import com.garrevio.whitelabel.models.cache.StoreCache;
import com.garrevio.whitelabel.models.cache.UserDetailsCache;

import javax.inject.Inject;

import rx.Single;

public final class UCUserChangeSelectedStore extends UseCase<UCUserChangeSelectedStore.RequestWrapper, Boolean>
{
    @Inject
    UserDetailsCache userDetailsCache;
    @Inject
    Basket basket;
    @Inject
    StoreCache storeCache;
    @Inject
    BusinessProfile businessProfile;

    public UCUserChangeSelectedStore(UseCaseDependencies dep)
    {
        super(dep, "changeSelectedStore.json");

        AppComponent.get().inject(this);
    }

    @Override
    public Single<Boolean> requestRaw(RequestWrapper requestWrapper)
    {
        Request request = new Request();
        request.sessionToken = this.sessionLazy.get().getToken();
        request.deviceIdentifier = this.constants.deviceIdentifier;
        request.orderPlacedPreviously = this.userDetailsCache.hasOrderPlacedPreviously();
        request.businessId = this.businessProfile.businessId;
        request.storeId = requestWrapper.storeId;
        request.method = requestWrapper.method;
        request.subscriptionType = requestWrapper.subscriptionType;
        // Both flags are read as 1 or 0 from the order type cached before this call. For example,
        // a cached ROOM_ORDER gives isTableOrderToRoom 1 and isTableOrderToCustomPlace 0.
        request.isTableOrderToRoom = (storeCache.orderType == OrderType.ROOM_ORDER) ? 1 : 0;
        request.isTableOrderToCustomPlace = (storeCache.orderType == OrderType.CUSTOM_PLACE_ORDER) ? 1 : 0;

        // Radius compatibility and known store ids are sent only together with a delivery address
        // id. Without one, these fields keep their defaults of false and null.
        if (requestWrapper.deliveryAddressId != null)
        {
            request.deliveryAddressId = requestWrapper.deliveryAddressId;
            request.radiusBasedCompatible = this.storeCache.isRadiusBasedCompatible();
            request.knownStoreIds = this.storeCache.getKnownStoreIds(true);
        }

        // The postcode is copied only when the wrapper has one, so the success path stores it only
        // in that case.
        if (requestWrapper.postcode != null)
        {
            request.postcode = requestWrapper.postcode;
        }

        debugRequest(request);


        // Keep the cached order type in line with the requested method
        if (this.businessProfile.appInterfaceType == AppInterfaceType.POSTCODE_SEARCH)
        {
            // This block runs before the network call, so the cached order type changes even if
            // the call later fails. The checks run in sequence, and a later match overwrites an
            // earlier one.
            if (request.method.contains(OrderType.toApiValue(OrderType.TABLE)))
            {
                // For a table method the room flag decides: 1 keeps ROOM_ORDER, and 0 gives TABLE.
                // TABLE is then replaced by CUSTOM_PLACE_ORDER if the custom-place flag read at
                // the start was 1.
                if (request.isTableOrderToRoom == 1)
                    storeCache.orderType = OrderType.ROOM_ORDER;
                if (request.isTableOrderToRoom == 0)
                    storeCache.orderType = OrderType.TABLE;
                if (request.isTableOrderToRoom == 0 && request.isTableOrderToCustomPlace == 1)
                    storeCache.orderType = OrderType.CUSTOM_PLACE_ORDER;
            }

            // Collection and delivery are checked after the table block, so a method string
            // holding several API values ends with the last one that matches.
            if (request.method.contains(OrderType.toApiValue(OrderType.COLLECTION)))
                storeCache.orderType = OrderType.COLLECTION;

            if (request.method.contains(OrderType.toApiValue(OrderType.DELIVERY)))
                storeCache.orderType = OrderType.DELIVERY;

        }

        return this.api.userChangeSelectedStore(runtimeUrl(), request)
                .map(response ->
                   {
                       debugResponse(response);

                       // An outdated-app reply returns false before the session token is refreshed
                       // or any cache is changed.
                       if (weNeedNewerVersion(response))
                       {
                           return false;
                       }

                       updateSessionToken(response);

                       if (response.result.status)
                       {
                           // This is written even when the wrapper had no address id, in which
                           // case null is passed on.
                           this.userDetailsCache.setDeliveryAddressId(request.deliveryAddressId);
                           this.storeCache.cachedStoreData = null;

                           // Coordinates change only when the reply includes a location; otherwise
                           // the previous latitude and longitude stay.
                           if (response.result.location != null)
                           {
                               this.userDetailsCache.latitude = response.result.location.lat;
                               this.userDetailsCache.longitude = response.result.location.lng;
                           }

                           if (request.postcode != null)
                           {
                               this.userDetailsCache.postcode = request.postcode;
                               this.userDetailsCache.setPostcode(request.postcode);
                           }

                           // Both arrays come from the reply: the store profiles and the per-store
                           // delivery data read from the JSON key stores.
                           this.storeCache.setStores(response.result.storeProfiles, response.result.storeDeliveryInfos);
                           // modifyDeliveryDetails is false for both table-style factories and for
                           // the three-argument createRequest.
                           this.basket.update(response.result.basket, requestWrapper.modifyDeliveryDetails);

                           // usedForTableService is true only for wrappers from the table-service
                           // and custom-place factories.
                           this.storeCache.selectStore(request.storeId, requestWrapper.usedForTableService);

                           // This can only switch estimated times on. If the business flag is
                           // already true it stays true; if false, it takes the selected store's
                           // value. For example, false plus a store with true gives true, and a
                           // later switch to a store with false leaves it true.
                           if (!this.businessProfile.estimatedTimeEnabled && this.storeCache.getSelectedStore() != null)
                           {
                               this.businessProfile.estimatedTimeEnabled = this.storeCache.getSelectedStore().estimatedTimeEnabled;
                           }

                           return true;
                       }
                       else
                       {
                           return false;
                       }
                   }
                );
    }

    /**
     * Caller-facing input, filled only through the static factories below. forDelivery is set only
     * by createRequest, so wrappers from the table-style factories report false.
     */
    public static final class RequestWrapper
    {

        private int storeId;
        /**
         * Unlike the other fields it is package-private; it holds the API string produced by
         * OrderType.toApiValue.
         */
        String method;
        private boolean usedForTableService;
        private String subscriptionType;
        private Integer deliveryAddressId;
        private String postcode;
        private boolean modifyDeliveryDetails = false;
        private boolean forDelivery;

        public int getStoreId()
        {
            return this.storeId;
        }

        public boolean isForDelivery()
        {
            return this.forDelivery;
        }
    }

    /**
     * Uses the custom-place API value as the method and sets no address or postcode, so requestRaw
     * sends no delivery-only fields.
     */
    public static RequestWrapper createRequestForCustomPlace(int storeId)
    {
        RequestWrapper requestWrapper = new RequestWrapper();
        requestWrapper.storeId = storeId;
        requestWrapper.method = OrderType.toApiValue(OrderType.CUSTOM_PLACE_ORDER);
        requestWrapper.usedForTableService = true;
        requestWrapper.subscriptionType = null;
        requestWrapper.modifyDeliveryDetails = false;

        return requestWrapper;
    }

    public static RequestWrapper createRequestForTableService(int storeId)
    {
        RequestWrapper requestWrapper = new RequestWrapper();
        requestWrapper.storeId = storeId;
        requestWrapper.method = OrderType.toApiValue(OrderType.TABLE);
        requestWrapper.usedForTableService = true;
        requestWrapper.subscriptionType = null;
        requestWrapper.modifyDeliveryDetails = false;

        return requestWrapper;
    }

    /**
     * Shortcut with no address id, no postcode and modifyDeliveryDetails false.
     */
    public static RequestWrapper createRequest(int storeId, boolean forDelivery, String subscriptionType)
    {
        return createRequest(storeId, forDelivery, subscriptionType, null, null, false);
    }

    public static RequestWrapper createRequest(int storeId, boolean forDelivery, String subscriptionType,
                                        Integer deliveryAddressId, String postcode, boolean modifyDeliveryDetails)
    {
        RequestWrapper requestWrapper = new RequestWrapper();
        requestWrapper.storeId = storeId;
        // forDelivery true selects the delivery API value; false selects collection.
        requestWrapper.method = OrderType.toApiValue(forDelivery ? OrderType.DELIVERY : OrderType.COLLECTION);
        requestWrapper.usedForTableService = false;
        requestWrapper.subscriptionType = subscriptionType;
        requestWrapper.deliveryAddressId = deliveryAddressId;
        requestWrapper.postcode = postcode;
        requestWrapper.modifyDeliveryDetails = modifyDeliveryDetails;
        requestWrapper.forDelivery = forDelivery;

        return requestWrapper;
    }

    public static final class Request
    {
        String sessionToken;
        String deviceIdentifier;
        boolean orderPlacedPreviously;
        int businessId;
        String subscriptionType;
        @SerializedName("store_id")
        public int storeId;
        public Integer[] knownStoreIds;
        public boolean radiusBasedCompatible;
        String method;
        /**
         * Holds 0 or 1, as computed from the cached order type in requestRaw.
         */
        @SerializedName("is_table_order_to_room")
        public int isTableOrderToRoom;
        @SerializedName("is_table_order_to_customplace")
        public int isTableOrderToCustomPlace;
        private Integer deliveryAddressId;
        private String postcode;
    }

    public static final class Response extends BaseResponse
    {
        public Result result;

        public static final class Result extends BaseResult
        {
            public JLocation location;
            public JBasket basket;
            public JStoreProfile[] storeProfiles;
            @SerializedName("stores")
            public JStoreUserLocationData[] storeDeliveryInfos;
        }
    }
}
