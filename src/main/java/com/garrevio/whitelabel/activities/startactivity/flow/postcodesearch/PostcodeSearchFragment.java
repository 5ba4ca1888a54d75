/*
 * A start-flow page that builds a location finder and a store results presenter for each new view,
 * binds both to that view and unbinds them when the view is destroyed. showStoreDetails remembers
 * its store in pendingStore. A store sent before the view exists, or after it is destroyed, is
 * therefore shown when the next view is created.
 */
package com.garrevio.whitelabel.activities.startactivity.flow.postcodesearch;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.garrevio.whitelabel.activities.startactivity.LocationFinderPresenter;
import com.garrevio.whitelabel.activities.startactivity.StartActivity;
import com.garrevio.whitelabel.activities.startactivity.StoresResultsPresenter;
import com.garrevio.whitelabel.models.business.Store;

import butterknife.Unbinder;
import uk.co.hungrrr.redcloakfishbar.R;

/**
 * Flow page: a postcode or the user's location finds stores, the nearest one's details show, and
 * delivery or collection goes on to MainActivity.
 */
public class PostcodeSearchFragment extends Fragment {

    private StoresResultsPresenter storesResultsPresenter;
    private Unbinder finderBinding;
    private Unbinder resultsBinding;
    private Store pendingStore;

    public PostcodeSearchFragment() {
        super(R.layout.postcode_search_fragment);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        StartActivity activity = (StartActivity) requireActivity();
        LocationFinderPresenter locationFinderPresenter = new LocationFinderPresenter(activity);
        locationFinderPresenter.attach(getContext());
        // Finishing the location step opens MainActivity as a fresh task.
        locationFinderPresenter.setOnCompleteAction(() -> StoresResultsPresenter.openMain(activity));
        storesResultsPresenter = new StoresResultsPresenter(activity);
        // The finder is given showStores as its callback, which is how found stores reach the
        // results panel.
        finderBinding = locationFinderPresenter.bind(view, storesResultsPresenter::showStores);
        resultsBinding = storesResultsPresenter.bind(view);
        if (pendingStore != null) {
            storesResultsPresenter.showStoreDetails(pendingStore);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        finderBinding.unbind();
        resultsBinding.unbind();
        // Once the presenter is dropped, a later showStoreDetails only records the store.
        storesResultsPresenter = null;
    }

    public void onPageShown() {
        // The first store is shown only when none was handed in, so a chosen store is not
        // replaced; without a view nothing happens.
        if (storesResultsPresenter != null && pendingStore == null) {
            storesResultsPresenter.showStores();
        }
    }

    public void showStoreDetails(Store store) {
        pendingStore = store;
        if (storesResultsPresenter != null) {
            storesResultsPresenter.showStoreDetails(store);
        }
    }
}
