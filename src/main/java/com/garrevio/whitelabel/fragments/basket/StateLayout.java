package com.garrevio.whitelabel.fragments.basket;

import android.view.View;
import android.widget.LinearLayout;

/**
 * Lays the basket content out again after a section changed what it shows.
 */
class StateLayout {

    private final View root;
    private final LinearLayout content;

    StateLayout(View root, LinearLayout content) {
        this.root = root;
        this.content = content;
    }

    void update() {
        // Measures the content again, then redraws the root, so a section that grew or shrank
        // shows at its new size.
        content.requestLayout();
        root.invalidate();
    }
}
