/*
 * Binds seven views of a LocationFinderPresenter from a given root view into that presenter's
 * fields, and clears those fields again on unbind. The constructor looks up every view with a
 * required lookup, so a missing id or a view of the wrong type fails at construction instead of
 * leaving a null field. unbind can run once per binding, and a second call throws.
 */
package com.garrevio.whitelabel.activities.startactivity;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.constraintlayout.widget.Guideline;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garrevio.whitelabel.views.EditTextSimple;
import com.garrevio.whitelabel.views.ImageViewStyled;

import uk.co.hungrrr.redcloakfishbar.R;

public class LocationFinderPresenter_ViewBinding implements Unbinder {
    private LocationFinderPresenter target;

    public LocationFinderPresenter_ViewBinding(LocationFinderPresenter target, View view) {
        this.target = target;
        target.tvFindNearestTakeaway = Utils.findRequiredViewAsType(view, R.id.tvFindNearestTakeaway, "field 'tvFindNearestTakeaway'", TextView.class);
        // This id comes from the com.stripe.android R class, not the app's own R, so the layout
        // must hold a view with that library id.
        target.guideline = Utils.findRequiredViewAsType(view, com.stripe.android.R.id.guideline, "field 'guideline'", Guideline.class);
        target.etPostcode = Utils.findRequiredViewAsType(view, R.id.etPostcode, "field 'etPostcode'", EditTextSimple.class);
        target.ivLocationArrow = Utils.findRequiredViewAsType(view, R.id.ivLocationArrow, "field 'ivLocationArrow'", ImageViewStyled.class);
        target.cbSearch = Utils.findRequiredViewAsType(view, R.id.cbSearch, "field 'cbSearch'", Button.class);
        target.tvOrDivider = Utils.findRequiredViewAsType(view, R.id.tvOrDivider, "field 'tvOrDivider'", TextView.class);
        target.cbOrderToYourTable = Utils.findRequiredViewAsType(view, R.id.cbOrderToYourTable, "field 'cbOrderToYourTable'", Button.class);
    }

    @Override
    public void unbind() {
        LocationFinderPresenter target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // The stored target is cleared before the fields, so any later unbind call reaches the
        // exception above.
        this.target = null;

        target.tvFindNearestTakeaway = null;
        target.guideline = null;
        target.etPostcode = null;
        target.ivLocationArrow = null;
        target.cbSearch = null;
        target.tvOrDivider = null;
        target.cbOrderToYourTable = null;
    }
}
