/*
 * Shows the category name, when one was passed, above the item's name in a single text view; both
 * come from the arguments that createArguments builds.
 */
package com.garrevio.whitelabel.fragments.menu;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garrevio.whitelabel.fragments.BaseFragment;

/**
 * The menu opened at an item: shows the category, when given, and the item's name.
 */
public class MenuFragment extends BaseFragment {

    /**
     * Stores the names and item id under fixed keys that onCreateView reads back; a null
     * categoryName comes back as null and drops the category line.
     */
    public static Bundle createArguments(int containerId, Integer categoryId, String categoryName, int itemId, String itemName) {
        Bundle args = buildArguments(containerId);
        args.putString("categoryName", categoryName);
        args.putInt("itemId", itemId);
        args.putString("itemName", itemName);
        return args;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        String category = requireArguments().getString("categoryName");
        TextView view = new TextView(getContext());
        // With category "Fish" and item "Cod" the text is "Fish\nCod"; with no category it is just
        // "Cod".
        view.setText((category != null ? category + "\n" : "") + requireArguments().getString("itemName"));
        return view;
    }
}
