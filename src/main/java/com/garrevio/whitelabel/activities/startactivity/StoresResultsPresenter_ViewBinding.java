/*
 * Binds twenty-two views of a StoresResultsPresenter from a given root view into that presenter's
 * fields, and clears them again on unbind. Twenty of them use a required lookup that fails at
 * construction if the id is missing or has the wrong type. tvOrDivider is required but bound as a
 * plain View. guideline is optional, looked up by a Stripe library id, and left null when the
 * layout lacks it. unbind clears the stored target first and then every one of the twenty-two
 * fields, and a second call throws.
 */
package com.garrevio.whitelabel.activities.startactivity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.Guideline;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garrevio.whitelabel.views.EditTextSimple;
import com.garrevio.whitelabel.views.ImageViewStyled;

import uk.co.hungrrr.redcloakfishbar.R;

public class StoresResultsPresenter_ViewBinding implements Unbinder {
    private StoresResultsPresenter target;

    /**
     * The lookups run in field order against the one root view, so that view must hold the store
     * description, availability, order buttons, postcode search and phone views at once.
     */
    public StoresResultsPresenter_ViewBinding(StoresResultsPresenter target, View view) {
        this.target = target;
        target.storeDescriptionLayout = Utils.findRequiredViewAsType(view, R.id.storeDescriptionLayout, "field 'storeDescriptionLayout'", ViewGroup.class);
        target.ivStoreLogo = Utils.findRequiredViewAsType(view, R.id.ivStoreLogo, "field 'ivStoreLogo'", ImageView.class);
        target.tvLogoDistance = Utils.findRequiredViewAsType(view, R.id.tvLogoDistance, "field 'tvLogoDistance'", TextView.class);
        target.tvAvailabilityHeader = Utils.findRequiredViewAsType(view, R.id.tvAvailabilityHeader, "field 'tvAvailabilityHeader'", TextView.class);
        target.tvAvailabilityBody = Utils.findRequiredViewAsType(view, R.id.tvAvailabilityBody, "field 'tvAvailabilityBody'", TextView.class);
        target.tvAvailabilityHeaderCentered = Utils.findRequiredViewAsType(view, R.id.tvAvailabilityHeaderCentered, "field 'tvAvailabilityHeaderCentered'", TextView.class);
        target.tvAvailabilityBodyCentered = Utils.findRequiredViewAsType(view, R.id.tvAvailabilityBodyCentered, "field 'tvAvailabilityBodyCentered'", TextView.class);
        target.tvViewOtherStores = Utils.findRequiredViewAsType(view, R.id.tvViewOtherStores, "field 'tvViewOtherStores'", TextView.class);
        target.tvOrderToYourTable = Utils.findRequiredViewAsType(view, R.id.tvOrderToYourTable, "field 'tvOrderToYourTable'", TextView.class);
        target.cbProceedToMenu = Utils.findRequiredViewAsType(view, R.id.cbProceedToMenu, "field 'cbProceedToMenu'", Button.class);
        target.btnDelivery = Utils.findRequiredViewAsType(view, R.id.btnDelivery, "field 'btnDelivery'", Button.class);
        target.btnCollection = Utils.findRequiredViewAsType(view, R.id.btnCollection, "field 'btnCollection'", Button.class);
        target.llProgressBarStoreDescription = Utils.findRequiredViewAsType(view, R.id.llProgressBarStoreDescription, "field 'llProgressBarStoreDescription'", ViewGroup.class);
        target.pbStoreDescription = Utils.findRequiredViewAsType(view, R.id.pbStoreDescription, "field 'pbStoreDescription'", ProgressBar.class);
        target.tvFindNearestTakeaway = Utils.findRequiredViewAsType(view, R.id.tvFindNearestTakeaway, "field 'tvFindNearestTakeaway'", TextView.class);
        target.etPostcode = Utils.findRequiredViewAsType(view, R.id.etPostcode, "field 'etPostcode'", EditTextSimple.class);
        target.ivLocationArrow = Utils.findRequiredViewAsType(view, R.id.ivLocationArrow, "field 'ivLocationArrow'", ImageViewStyled.class);
        target.cbSearch = Utils.findRequiredViewAsType(view, R.id.cbSearch, "field 'cbSearch'", Button.class);
        target.cbClickAndCollect = Utils.findRequiredViewAsType(view, R.id.cbClickAndCollect, "field 'cbClickAndCollect'", Button.class);
        // findRequiredView returns an untyped View, so the field takes whatever view class the
        // layout has under this id, while its absence still fails binding.
        target.tvOrDivider = Utils.findRequiredView(view, R.id.tvOrDivider, "field 'tvOrDivider'");
        target.ivStorePhone = Utils.findRequiredViewAsType(view, R.id.ivStorePhone, "field 'ivStorePhone'", ImageView.class);
        // Per ButterKnife's optional lookup, a missing view leaves this field null instead of
        // throwing, so code using guideline must allow for null; the id comes from the
        // com.stripe.android R class.
        target.guideline = Utils.findOptionalViewAsType(view, com.stripe.android.R.id.guideline, "field 'guideline'", Guideline.class);
    }

    @Override
    public void unbind() {
        StoresResultsPresenter target = this.target;
        if (target == null) {
            // Thrown when unbind runs again, because the first call already cleared the target.
            throw new IllegalStateException("Bindings already cleared.");
        }
        // The target is cleared before its fields, so a repeated call fails at the check above and
        // does not touch the presenter again.
        this.target = null;

        target.storeDescriptionLayout = null;
        target.ivStoreLogo = null;
        target.tvLogoDistance = null;
        target.tvAvailabilityHeader = null;
        target.tvAvailabilityBody = null;
        target.tvAvailabilityHeaderCentered = null;
        target.tvAvailabilityBodyCentered = null;
        target.tvViewOtherStores = null;
        target.tvOrderToYourTable = null;
        target.cbProceedToMenu = null;
        target.btnDelivery = null;
        target.btnCollection = null;
        target.llProgressBarStoreDescription = null;
        target.pbStoreDescription = null;
        target.tvFindNearestTakeaway = null;
        target.etPostcode = null;
        target.ivLocationArrow = null;
        target.cbSearch = null;
        target.cbClickAndCollect = null;
        target.tvOrDivider = null;
        target.ivStorePhone = null;
        // guideline is cleared like the others, so after unbind every bound field is null whether
        // or not the view was found.
        target.guideline = null;
    }
}
