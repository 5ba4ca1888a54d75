/*
 * Builds the list of order-method buttons for one store, or across every cached store when none is
 * given, and publishes it through viewState. Each order type is enabled by the store's own flags
 * combined with storeHelper's availability check, then sub-store, booking-widget and custom-place
 * buttons are appended. Store selection is a chain: set the location, then change the selected
 * store, then clear the basket when its version differs, and finally post a navigation state.
 * Every step reports progress, errors and navigation by posting fresh OrderMethodFragmentViewState
 * objects to the same LiveData.
 */
package com.garrevio.whitelabel.activities.startactivity.order

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.garrevio.whitelabel.progress.ProgressStack
import com.garrevio.whitelabel.activities.startactivity.ResourceProvider
import com.garrevio.whitelabel.fragments.DialogHostFragment
import com.garrevio.whitelabel.logic.usecases.basket.UCBasketClear
import com.garrevio.whitelabel.logic.usecases.basket.UCBasketGet
import com.garrevio.whitelabel.logic.usecases.store.JStoreBookingWidgets
import com.garrevio.whitelabel.logic.usecases.store.JStoreSubStores
import com.garrevio.whitelabel.logic.usecases.store.SubStoreOrderMethod
import com.garrevio.whitelabel.logic.usecases.user.UCUserChangeSelectedStore
import com.garrevio.whitelabel.logic.usecases.user.UCUserSetLocation
import com.garrevio.whitelabel.models.OrderType
import com.garrevio.whitelabel.models.basket.Basket
import com.garrevio.whitelabel.models.business.AppInterfaceType
import com.garrevio.whitelabel.models.business.BusinessProfile
import com.garrevio.whitelabel.models.business.Store
import com.garrevio.whitelabel.models.items.ItemCache
import com.garrevio.whitelabel.models.cache.StoreCache
import com.garrevio.whitelabel.models.cache.UserDetailsCache
import rx.functions.Action0

class StartViewModel(
    private val businessProfile: BusinessProfile,
    private val storeHelper: DialogHostFragment,
    private val storeCache: StoreCache,
    private val userDetailsCache: UserDetailsCache,
    private val ucUserSetLocation: UCUserSetLocation,
    private val ucUserChangeSelectedStore: UCUserChangeSelectedStore,
    private val basket: Basket,
    private val ucBasketClear: UCBasketClear,
    private val itemCache: ItemCache,
    private val ucBasketGet: UCBasketGet,
    private val progressStack: ProgressStack,
    private val resourceProvider: ResourceProvider
) : ViewModel() {

    /**
     * Each post carries only the fields relevant to that moment; postValue delivers on the main
     * thread and may keep only the last of several quick posts.
     */
    val viewState = MutableLiveData<OrderMethodFragmentViewState>()

    fun updateOrderTypes(store: Store?) {
        // With no store, table ordering is offered if any cached store has a table, is available
        // and is not table-blocked; one such store out of five is enough.
        val tableOrderAllowed: Boolean = when (store) {
            null -> storeCache.stores.map { st ->
                st.hasTable && !storeHelper.isUnavailable(s = st) && !st.tableBlocked
            }.contains(true)

            else -> store.hasTable && !storeHelper.isUnavailable(s = store) && !store.tableBlocked
        }

        // Only business 181 judges delivery by the given store; any other business checks every
        // cached store even when a store is passed.
        val deliveryOrderAllowed: Boolean = when {
            store != null -> {
                if (businessProfile.businessId == 181) {
                    // Without a delivery zone isOpenForDelivery is ignored; with one it must be
                    // exactly true, so null counts as closed.
                    if (store.deliveryZone() == null) {
                        store.deliveryAllowed && !storeHelper.isUnavailable(s = store)
                    } else {
                        store.isOpenForDelivery == true && store.deliveryAllowed && !storeHelper.isUnavailable(
                            s = store
                        )
                    }
                } else {
                    storeCache.stores.map { st ->
                        st.deliveryAllowed && !storeHelper.isUnavailable(s = st)
                    }.contains(true)
                }
            }

            else -> storeCache.stores.map { st ->
                st.deliveryAllowed && !storeHelper.isUnavailable(s = st)
            }.contains(true)
        }

        // Same pattern as above: the given store alone, otherwise any available cached store
        // allowing collection.
        val collectionOrderAllowed: Boolean = when {
            store != null -> store.collectionAllowed && !storeHelper.isUnavailable(s = store)
            else -> storeCache.stores.map { st ->
                st.collectionAllowed && !storeHelper.isUnavailable(s = st)
            }.contains(true)
        }

        // Room ordering also requires the store not to be room-blocked.
        val roomAllowed: Boolean = when {
            store != null -> store.roomOrderAllowed && !storeHelper.isUnavailable(s = store) && !store.roomBlocked
            else -> storeCache.stores.map { st ->
                st.roomOrderAllowed && !storeHelper.isUnavailable(s = st) && !st.roomBlocked
            }.contains(true)
        }

        // The order of additions below is the button order: delivery, collection, table, room,
        // sub-stores, booking widgets, custom places.
        val orderTypes = mutableListOf<OrderTypeHelper>()

        if (deliveryOrderAllowed) {
            orderTypes.add(OrderTypeHelper(orderType = OrderType.DELIVERY, btnName = "Delivery"))
        }

        if (collectionOrderAllowed) {
            orderTypes.add(
                OrderTypeHelper(
                    orderType = OrderType.COLLECTION,
                    btnName = if (businessProfile.businessId == 1051) "Takeaway" else "Collection"
                )
            )
        }

        if (tableOrderAllowed) {
            orderTypes.add(OrderTypeHelper(orderType = OrderType.TABLE, btnName = "Order To Your Table"))
        }

        if (roomAllowed) {
            orderTypes.add(OrderTypeHelper(orderType = OrderType.ROOM_ORDER, btnName = "Order from Room"))
        }

        if (businessProfile.appInterfaceType == AppInterfaceType.STORE_LIST) {
            // Sub-store buttons appear only for the STORE_LIST interface and only when a store is
            // given.
            store?.let { s -> getSubStoreOrderTypes(store = s)?.let { orderTypes.addAll(it) } }
        }

        // A store with a null widget list adds nothing here; see getBookingWidgetTypes for the
        // other cases.
        orderTypes.addAll(getBookingWidgetTypes(store = store))

        when (store) {
            null -> {
                // Grouping by customPlaceName gives one button per distinct name, carrying every
                // matching store; stores A and B named Terrace plus C named Bar yield two buttons,
                // Terrace with [A, B] and Bar with [C].
                storeCache.stores
                    .filter { st ->
                        st.hasCustomPlaceOrdering() && !storeHelper.isUnavailable(s = st) && !st.customPlaceBlocked
                    }
                    .groupBy { st -> st.customPlaceName }
                    .forEach { (customPlaceName, placeStores) ->
                        orderTypes.add(
                            OrderTypeHelper(
                                orderType = OrderType.CUSTOM_PLACE_ORDER,
                                btnName = "Order To $customPlaceName",
                                stores = placeStores
                            )
                        )
                    }
            }

            else -> {
                // A single store yields at most one custom-place button, holding just that store.
                if (store.hasCustomPlaceOrdering() && !storeHelper.isUnavailable(s = store) && !store.customPlaceBlocked) {
                    orderTypes.add(
                        OrderTypeHelper(
                            orderType = OrderType.CUSTOM_PLACE_ORDER,
                            btnName = "Order To ${store.customPlaceName}",
                            stores = listOf(store)
                        )
                    )
                }
            }
        }

        // toList hands the observer a snapshot, not the list still being built.
        viewState.postValue(OrderMethodFragmentViewState(orderTypes = orderTypes.toList()))
    }

    /**
     * Returns null when there is no store or no sub-store list, otherwise one entry per sub-store
     * with a recognised method.
     */
    private fun getSubStoreOrderTypes(store: Store?): List<OrderTypeHelper>? {
        if (store == null) {
            return null
        }
        val jStoreSubStores = store.jStoreSubStores
            ?: return null

        val orderTypes: MutableList<OrderTypeHelper> = ArrayList<OrderTypeHelper>()
        // Availability and subStoreBlocked are checked on the parent store, so they pass or fail
        // for all sub-stores together; sub-store order is kept.
        for (subStore in jStoreSubStores) {
            when (subStore.orderMethod) {
                SubStoreOrderMethod.TABLE -> {
                    if (!storeHelper.isUnavailable(s = store) && !store.subStoreBlocked) {
                        addSubStore(orderTypes, subStore, OrderType.TABLE)
                    }
                }
                SubStoreOrderMethod.DELIVERY -> {
                    if (!storeHelper.isUnavailable(s = store) && !store.subStoreBlocked) {
                        addSubStore(orderTypes, subStore, OrderType.DELIVERY)
                    }
                }
                SubStoreOrderMethod.COLLECTION -> {
                    if (!storeHelper.isUnavailable(s = store) && !store.subStoreBlocked) {
                        addSubStore(orderTypes, subStore, OrderType.COLLECTION)
                    }
                }
                SubStoreOrderMethod.ROOM -> {
                    if (!storeHelper.isUnavailable(s = store) && !store.subStoreBlocked) {
                        addSubStore(orderTypes, subStore, OrderType.ROOM_ORDER)
                    }
                }
                SubStoreOrderMethod.CUSTOM_PLACE -> {
                    if (!storeHelper.isUnavailable(s = store) && !store.subStoreBlocked) {
                        addSubStore(orderTypes, subStore, OrderType.CUSTOM_PLACE_ORDER)
                    }
                }
                else -> {}
            }
        }
        return orderTypes.toList()
    }

    /**
     * The button is labelled with the sub-store's displayText and carries the sub-store itself.
     */
    private fun addSubStore(
        orderTypes: MutableList<OrderTypeHelper>,
        jStoreSubStores: JStoreSubStores,
        orderMethod: OrderType
    ) {
        orderTypes.add(
            OrderTypeHelper(
                orderType = orderMethod,
                btnName = jStoreSubStores.displayText,
                surrogateSubStore = jStoreSubStores
            )
        )
    }

    /**
     * Three cases: a store with widgets uses only its own; a store whose list is null gets none;
     * no store, or a store with an empty list, scans every available cached store.
     */
    private fun getBookingWidgetTypes(store: Store?): List<OrderTypeHelper> {
        val typesMap: HashMap<String, JStoreBookingWidgets> = hashMapOf()
        val bookingWidgets = store?.bookingWidgets
        when {
            !bookingWidgets.isNullOrEmpty() -> {
                for (bw in bookingWidgets) {
                    if (!bw.url.isNullOrEmpty()) {
                        // Keyed by type, so a later widget of the same type replaces an earlier
                        // one and each type yields one button.
                        typesMap[bw.type] = bw
                    }
                }
            }
            store != null && store.bookingWidgets == null -> return listOf()
            else -> {
                for (s in storeCache.stores) {
                    if (!storeHelper.isUnavailable(s = s) && s.bookingWidgets != null) {
                        val thisBookingWidgets = s.bookingWidgets
                        if (thisBookingWidgets != null && thisBookingWidgets.isNotEmpty()) {
                            for (bw in thisBookingWidgets) {
                                if (!bw.url.isNullOrEmpty()) {
                                    typesMap[bw.type] = bw
                                }
                            }
                        }
                    }
                }
            }
        }

        // Every widget becomes a COLLECTION entry carrying its url; HashMap iteration leaves the
        // order among widget buttons unspecified.
        val orderTypes = typesMap.values.map { bw ->
            OrderTypeHelper(
                orderType = OrderType.COLLECTION,
                btnName = if (businessProfile.businessId == 1103) "Book a Table" else bw.buttonName,
                bookingWidgetUrl = bw.url
            )
        }
        return orderTypes
    }

    /**
     * Sets the location first and changes the selected store only when that succeeds; a false
     * result shows an error and clears the busy flag, as does a failed request.
     */
    fun selectStore(store: Store) {
        // retailer is true exactly when no user is logged in.
        val ucUserSetLocationRequest = UCUserSetLocation.createRequest(
            locationId = store.locationId,
            retailer = !userDetailsCache.isLoggedIn()
        )
        // The loading indicator is shown before the request and stays up through a successful
        // change, which hides it.
        viewState.postValue(OrderMethodFragmentViewState(showSelectingStoreLoading = true))
        ucUserSetLocation
            .requestAsync(ucUserSetLocationRequest)
            .subscribe(
                { setLocationResult: Boolean ->
                    when (setLocationResult) {
                        // A true result moves on to changing the selected store.
                        true -> changeSelectedStore(store = store)
                        else -> {
                            viewState.postValue(
                                OrderMethodFragmentViewState(
                                    showSelectingStoreLoading = false,
                                    errorMsg = "Error occurred, please try again."
                                )
                            )
                        }
                    }
                },
                true,
                Action0 {
                    viewState.postValue(OrderMethodFragmentViewState(showSelectingStoreLoading = false))
                }
            )
    }

    private fun changeSelectedStore(store: Store) {
        // The second argument is true only when the cached order type is DELIVERY; the schedule
        // comes from storeHelper for the new store.
        val ucUserChangeSelectedStoreRequest = UCUserChangeSelectedStore.createRequest(
            store.id,
            storeCache.orderType != null && storeCache.orderType == OrderType.DELIVERY,
            storeHelper.getSchedule(store)
        )

        // A null items list counts as empty, so no clearing is needed.
        val basketHasItems = basket.items?.isNotEmpty() ?: false
        // The basket belongs to the store selected before this change.
        val basketVersion = storeCache.getSelectedStore()?.version ?: store.version
        // Example: a basket with two items from a store at version 3 and a new store at version 4
        // must be cleared; with no previously selected store the versions match and nothing is
        // cleared.
        val storeVersion = store.version

        // Clear the basket first when it has items and the versions differ
        val clearBasketFirst = basketHasItems && basketVersion != storeVersion

        // clearBasketFirst is computed before the request, from the selected store as it was
        // before the change.
        ucUserChangeSelectedStore
            .requestAsync(ucUserChangeSelectedStoreRequest)
            .subscribe(
                { changeStoreResult: Boolean ->
                    viewState.postValue(OrderMethodFragmentViewState(showSelectingStoreLoading = false))
                    // A false result only hides the loading indicator; no error or navigation is
                    // posted.
                    if (changeStoreResult) {
                        if (clearBasketFirst) {
                            // Navigation is deferred to clearBasket, which posts it only after the
                            // basket is cleared.
                            clearBasket(
                                store = store,
                                triggerStartChosenStore = false
                            )
                        } else {
                            viewState.postValue(OrderMethodFragmentViewState(goToMainActivty = true))
                        }
                    }
                },
                true,
                Action0 {
                    viewState.postValue(OrderMethodFragmentViewState(showSelectingStoreLoading = false))
                }
            )
    }

    private fun clearBasket(store: Store, triggerStartChosenStore: Boolean) {
        // Shows the basket-wiping indicator, separate from the store-selecting one.
        viewState.postValue(OrderMethodFragmentViewState(showWipeingBasketLoading = true))

        // On success the indicator is hidden, the item cache is emptied, and only then is
        // navigation to the main activity posted.
        ucBasketClear
            .requestAsync(null)
            .subscribe(
                {
                    viewState.postValue(OrderMethodFragmentViewState(showWipeingBasketLoading = false))
                    itemCache.clear()
                    viewState.postValue(OrderMethodFragmentViewState(goToMainActivty = true))
                },
                true,
                {
                    // This callback only hides the wiping indicator and does not navigate.
                    viewState.postValue(OrderMethodFragmentViewState(showWipeingBasketLoading = false))
                }
            )
    }

    /**
     * Returns the store only when the cache holds exactly one store, it has no table and allows
     * collection; availability is not checked, and two stores always give null.
     */
    fun getSingleAvailableStore(): Store? {
        val storeList = storeCache.stores
        if (storeList.size == 1) {
            val onlyStore = storeList[0]
            if (!onlyStore.hasTable && onlyStore.collectionAllowed) {
                return onlyStore
            }
        }
        return null
    }

    /**
     * An Action0 whose call does nothing.
     */
    object NoOpAction : Action0 {
        override fun call() {/*No-op*/}
    }
}
