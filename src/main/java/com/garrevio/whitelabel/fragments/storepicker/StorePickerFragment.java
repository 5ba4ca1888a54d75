/*
 * Lets the user pick one store from a dialog list and makes it the selected store on the server.
 * onCreateDialog filters the cached stores, and a tap runs the change-store call behind a progress
 * entry. Only a successful change reaches onStoreSelected, which passes the store to the callback
 * set by showPicker; the cancel button goes to onCancelled instead. Subclasses set tableMode and
 * storeIds before the dialog is created and may override both outcomes.
 */
package com.garrevio.whitelabel.fragments.storepicker;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.garrevio.whitelabel.di.AppComponent;
import com.garrevio.whitelabel.fragments.DialogHostFragment;
import com.garrevio.whitelabel.logic.usecases.user.UCUserChangeSelectedStore;
import com.garrevio.whitelabel.models.OrderType;
import com.garrevio.whitelabel.models.business.BusinessProfile;
import com.garrevio.whitelabel.models.business.Store;
import com.garrevio.whitelabel.models.cache.StoreCache;
import com.garrevio.whitelabel.progress.ProgressStack;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import rx.functions.Action2;
import uk.co.hungrrr.redcloakfishbar.R;

/**
 * A list of the stores to order from (only the ids given, when given); a pick changes the selected
 * store, then tells the caller with the store and true. Cancel gives null and false.
 */
public class StorePickerFragment extends DialogFragment {

    @Inject
    StoreCache storeCache;

    @Inject
    BusinessProfile businessProfile;

    @Inject
    DialogHostFragment dialogHost;

    @Inject
    ProgressStack progressStack;

    @Inject
    UCUserChangeSelectedStore ucUserChangeSelectedStore;

    /**
     * Read when the dialog is built, to narrow the list, and when a store is picked, to choose the
     * table-service request.
     */
    boolean tableMode;
    /**
     * When set, it alone decides which stores are listed, and tableMode no longer filters.
     */
    List<Integer> storeIds;
    private Action2<Store, Boolean> onClosed;

    /**
     * The callback must be set before show, since both outcomes read it; without one they do
     * nothing.
     */
    public void showPicker(Action2<Store, Boolean> onClosed, FragmentManager fragmentManager) {
        this.onClosed = onClosed;
        show(fragmentManager, "storePicker");
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AppComponent.get().inject(this);
        List<Store> stores = new ArrayList<>();
        for (Store store : storeCache.getStores()) {
            // With storeIds [3, 5] only stores 3 and 5 are listed; without ids and with table mode
            // off every store is listed, and with it on only stores that have a table.
            if (storeIds != null ? storeIds.contains(store.id) : !tableMode || store.hasTable) {
                stores.add(store);
            }
        }
        CharSequence[] names = new CharSequence[stores.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = stores.get(i).getDisplayName();
        }
        String progressText = getString(R.string.progress_selecting_store, getString(businessProfile.getStoreLabelRes(false)));
        return new AlertDialog.Builder(requireContext())
                .setTitle(businessProfile.getStoreLabelRes(true))
                .setItems(names, (dialog, which) -> select(stores.get(which), progressText))
                .setNegativeButton(R.string.cancel, (dialog, which) -> onCancelled())
                .create();
    }

    private void select(Store store, String progressText) {
        String tag = "selectingStoreTag";
        progressStack.show(progressText, tag);
        UCUserChangeSelectedStore.RequestWrapper request = tableMode
                ? UCUserChangeSelectedStore.createRequestForTableService(store.id)
                : UCUserChangeSelectedStore.createRequest(store.id, storeCache.orderType == OrderType.DELIVERY, dialogHost.getSchedule(store));
        // The progress entry is hidden on success and on failure alike; a false answer calls back
        // nothing.
        ucUserChangeSelectedStore.requestAsync(request).subscribe(selected -> {
            progressStack.hide(tag);
            if (selected) {
                onStoreSelected(store);
            }
        }, true, () -> progressStack.hide(tag));
    }

    void onStoreSelected(Store store) {
        if (onClosed != null) {
            onClosed.call(store, true);
        }
    }

    void onCancelled() {
        if (onClosed != null) {
            onClosed.call(null, false);
        }
    }
}
