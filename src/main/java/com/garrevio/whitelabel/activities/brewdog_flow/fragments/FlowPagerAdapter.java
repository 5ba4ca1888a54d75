package com.garrevio.whitelabel.activities.brewdog_flow.fragments;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The start screen's flow pages, in the order they were added; only the page in front is resumed.
 */
public class FlowPagerAdapter extends FragmentPagerAdapter {

    private final List<Fragment> fragments = new ArrayList<>();
    private final List<String> tags = new ArrayList<>();

    public FlowPagerAdapter(FragmentManager fragmentManager) {
        // With this behaviour only the visible page reaches RESUMED, and the other pages stop at
        // STARTED.
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    /** Appends the page; a page already in the pager stays where it is. */
    public void addFragment(Fragment fragment, String tag) {
        // Duplicates are judged by fragment identity, not by tag. Both lists change together, so
        // index i in tags always belongs to index i in fragments.
        if (fragments.contains(fragment)) {
            return;
        }
        fragments.add(fragment);
        tags.add(tag);
        notifyDataSetChanged();
    }

    @SuppressWarnings("unchecked")
    public <T extends Fragment> T findFragment(String tag) {
        int index = tags.indexOf(tag);
        // The cast is unchecked, so a wrong T fails at the caller's assignment, not here.
        return index < 0 ? null : (T) fragments.get(index);
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
