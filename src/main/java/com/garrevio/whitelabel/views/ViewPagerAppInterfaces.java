package com.garrevio.whitelabel.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/**
 * The pager that holds the start screen's flow pages.
 */
public class ViewPagerAppInterfaces extends ViewPager {

    /**
     * Only this attribute constructor exists, so the pager comes from a layout.
     */
    public ViewPagerAppInterfaces(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
