package com.garrevio.whitelabel.models.items;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Menu items fetched for the selected store; cleared whenever the store or basket changes.
 */
@Singleton
public class ItemCache {

    /**
     * Final, so clear empties this same map and every holder of it sees the change.
     */
    public final Map<Integer, Object> items = new HashMap<>();

    @Inject
    public ItemCache() {
    }

    public void clear() {
        items.clear();
    }
}
