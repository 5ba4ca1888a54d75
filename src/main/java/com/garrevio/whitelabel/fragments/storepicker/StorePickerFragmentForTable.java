package com.garrevio.whitelabel.fragments.storepicker;

import android.content.DialogInterface;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;

import com.garrevio.whitelabel.models.business.Store;

import java.util.List;

/**
 * The store picker for table, room and custom-place orders; in table mode a pick asks for table
 * service and, without given ids, lists only stores with tables.
 */
public class StorePickerFragmentForTable extends StorePickerFragment {

    public interface Listener {
        void onCancelled();

        void onDismissed();

        void onStoreSelected();
    }

    private Listener listener;

    /**
     * Call before showing; it takes effect when the list is built.
     */
    public void enableTableMode() {
        tableMode = true;
    }

    /** A pick is always a single store, so there is nothing to switch. */
    public void enableSingleSelection() {
    }

    /**
     * null keeps the table-mode filter; a list lists those stores only.
     */
    public void setStoreIds(List<Integer> storeIds) {
        this.storeIds = storeIds;
    }

    /**
     * Open through this method: the overrides below call listener without a null check.
     */
    public void show(Listener listener, FragmentManager fragmentManager) {
        this.listener = listener;
        show(fragmentManager, "storePickerForTable");
    }

    @Override
    void onStoreSelected(Store store) {
        listener.onStoreSelected();
    }

    @Override
    void onCancelled() {
        listener.onCancelled();
    }

    /**
     * Runs on every close. A pick's onStoreSelected comes only after the server answers, so
     * onDismissed can come first.
     */
    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        listener.onDismissed();
    }
}
