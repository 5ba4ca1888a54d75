/*
 * createArguments starts from buildArguments with the container id and adds the edit flag, basket
 * line id, menu item id and loyalty points under string keys. onCreateView reads the menu item id
 * and points back and shows them with the title in a plain TextView built in code, so the key
 * strings in both methods must match.
 */
package com.garrevio.whitelabel.fragments.complexitem;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garrevio.whitelabel.fragments.BaseFragment;

import uk.co.hungrrr.redcloakfishbar.R;

/**
 * An item with its options; opened from a basket line to edit it. Shows the item it was given.
 */
public class ComplexItemFragment extends BaseFragment {

    /**
     * Open this screen with these arguments; onCreateView needs them present.
     */
    public static Bundle createArguments(int containerId, boolean edit, int basketLineId, int menuItemId, int loyaltyPoints) {
        Bundle args = buildArguments(containerId);
        args.putBoolean("edit", edit);
        args.putInt("basketLineId", basketLineId);
        args.putInt("menuItemId", menuItemId);
        args.putInt("loyaltyPoints", loyaltyPoints);
        return args;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // requireArguments throws when the fragment was given no arguments.
        Bundle args = requireArguments();
        TextView view = new TextView(getContext());
        // getInt gives 0 for a key that is absent, so a missing id or points value shows as 0.
        view.setText(getString(R.string.complex_item_summary, getTitle(), args.getInt("menuItemId"), args.getInt("loyaltyPoints")));
        return view;
    }
}
