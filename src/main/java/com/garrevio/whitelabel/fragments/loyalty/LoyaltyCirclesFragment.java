/*
 * Shows how many loyalty orders the member has collected as one text line, with the count carried
 * in the fragment's arguments.
 */
package com.garrevio.whitelabel.fragments.loyalty;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garrevio.whitelabel.fragments.BaseFragment;

import uk.co.hungrrr.redcloakfishbar.R;

/**
 * The member's order-count loyalty: how many orders are collected.
 */
public class LoyaltyCirclesFragment extends BaseFragment {

    /**
     * Adds the count under "collectedCount" to the base arguments for the container; onCreateView
     * reads it back under the same key, so both sides must keep that key.
     */
    public static Bundle createArguments(int containerId, int collectedCount) {
        Bundle args = buildArguments(containerId);
        args.putInt("collectedCount", collectedCount);
        return args;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView view = new TextView(getContext());
        view.setText(getString(R.string.loyalty_circles_collected, requireArguments().getInt("collectedCount")));
        return view;
    }
}
