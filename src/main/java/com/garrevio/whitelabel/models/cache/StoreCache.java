/*
 * Keeps the store list in memory and keeps the selection pointing into it. setStores builds the
 * list, copies each store's distance and delivery-open flag from matching location entries, then
 * looks the selected store up again by id. selectStore changes the selection and pushes the id
 * through a subject that observeStoreChanges delivers on the main thread. Callers write the
 * order-method fields directly, and the is…Order checks read orderType.
 */
package com.garrevio.whitelabel.models.cache;

import com.garrevio.whitelabel.logic.usecases.store.JStoreProfile;
import com.garrevio.whitelabel.logic.usecases.store.JStoreUserLocationData;
import com.garrevio.whitelabel.models.OrderType;
import com.garrevio.whitelabel.models.business.Store;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.subjects.PublishSubject;

/**
 * The business's stores as last sent by the server, the selected store and the chosen order
 * method with its table, room or custom place.
 */
@Singleton
public class StoreCache {

    public OrderType orderType;
    public Object cachedStoreData;
    public String selectedTable;
    public String selectedRoom;
    public String selectedCustomPlace;

    /**
     * Never null: it starts empty, and setStores assigns a new list even when profiles is null.
     */
    private List<Store> stores = Collections.emptyList();
    private Store selectedStore;
    private boolean radiusBasedCompatible;
    /**
     * A PublishSubject replays nothing, so only subscribers present when selectStore runs get that
     * id.
     */
    private final PublishSubject<Integer> storeChanges = PublishSubject.create();

    @Inject
    public StoreCache() {
    }

    public List<Store> getStores() {
        return stores;
    }

    public Store getStore(int storeId) {
        for (Store store : stores) {
            if (store.id == storeId) {
                return store;
            }
        }
        return null;
    }

    /** Replaces the stores, taking each one's distance and delivery state from the location data. */
    public void setStores(JStoreProfile[] profiles, JStoreUserLocationData[] locationData) {
        List<Store> list = new ArrayList<>();
        if (profiles != null) {
            Collections.addAll(list, profiles);
        }
        // True only when at least one location entry came back.
        radiusBasedCompatible = locationData != null && locationData.length > 0;
        if (locationData != null) {
            for (JStoreUserLocationData data : locationData) {
                // Entries match every store by id, so a later entry for the same id wins. A store
                // with no entry keeps its profile's values: with stores 1 and 2 and data only for
                // 2, only store 2 changes.
                for (Store store : list) {
                    if (store.id == data.storeId) {
                        store.distance = data.distance;
                        store.isOpenForDelivery = data.isOpenForDelivery;
                    }
                }
            }
        }
        stores = list;
        // Points the selection at the new object for that id; if the id is gone, the selection
        // becomes null and nothing is emitted.
        if (selectedStore != null) {
            selectedStore = getStore(selectedStore.id);
        }
    }

    public boolean isRadiusBasedCompatible() {
        return radiusBasedCompatible;
    }

    /** The ids of the stores known here; with onlyDelivering, just those that deliver. */
    public Integer[] getKnownStoreIds(boolean onlyDelivering) {
        List<Integer> ids = new ArrayList<>();
        for (Store store : stores) {
            // Filters on deliveryAllowed, not on the location data's isOpenForDelivery.
            if (!onlyDelivering || store.deliveryAllowed) {
                ids.add(store.id);
            }
        }
        return ids.toArray(new Integer[0]);
    }

    public void selectStore(int storeId, boolean usedForTableService) {
        this.selectedStore = getStore(storeId);
        // Emits the id even when no store has it; getSelectedStore then returns null.
        storeChanges.onNext(storeId);
    }

    public Store getSelectedStore() {
        return selectedStore;
    }

    public boolean isTableOrder() {
        return orderType == OrderType.TABLE;
    }

    public boolean isRoomOrder() {
        return orderType == OrderType.ROOM_ORDER;
    }

    public boolean isCustomPlaceOrder() {
        return orderType == OrderType.CUSTOM_PLACE_ORDER;
    }

    /** Emits the id of each newly selected store, on the main thread. */
    public Observable<Integer> observeStoreChanges() {
        return storeChanges.observeOn(AndroidSchedulers.mainThread());
    }
}
