/*
 * Shows one store's name, address and coordinates as plain text, looking the store up in the
 * injected StoreCache by the id that createArguments put in the arguments.
 */
package com.garrevio.whitelabel.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garrevio.whitelabel.di.AppComponent;
import com.garrevio.whitelabel.models.business.Store;
import com.garrevio.whitelabel.models.cache.StoreCache;

import java.util.Locale;

import javax.inject.Inject;

/**
 * Where a store is: its name, address and coordinates.
 */
public class MapFragment extends BaseFragment {

    private static final String ARG_STORE_ID = "storeId";

    @Inject
    StoreCache storeCache;

    public static Bundle createArguments(int containerId, int storeId) {
        Bundle args = buildArguments(containerId);
        args.putInt(ARG_STORE_ID, storeId);
        return args;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Injection has to run before storeCache is read below.
        AppComponent.get().inject(this);
        // requireArguments throws when the screen was opened without arguments; a missing id key
        // reads as 0.
        Store store = storeCache.getStore(requireArguments().getInt(ARG_STORE_ID));
        TextView view = new TextView(getContext());
        if (store != null) {
            // Locale.UK keeps a dot as the decimal separator, and coordinates print to five
            // places, for example 51.5 as 51.50000. An unknown store leaves the text empty.
            view.setText(String.format(Locale.UK, "%s\n%s\n%.5f, %.5f", store.name, store.address, store.latitude, store.longitude));
        }
        return view;
    }
}
