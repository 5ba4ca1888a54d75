/*
 * Presents a store on the start screen and starts an order from it. bind fills the view fields
 * through the generated view binding and wires the delivery, collection and other-stores buttons.
 * showStoreDetails fills the store panel; if no panel was bound, it sends the store to the flow's
 * postcode page instead. order records the order type and asks the server to select the store
 * behind a progress view. On success it opens MainActivity as a fresh task.
 */
package com.garrevio.whitelabel.activities.startactivity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.Guideline;

import com.garrevio.whitelabel.activities.MainActivity;
import com.garrevio.whitelabel.activities.startactivity.flow.postcodesearch.PostcodeSearchFragment;
import com.garrevio.whitelabel.di.AppComponent;
import com.garrevio.whitelabel.fragments.DialogHostFragment;
import com.garrevio.whitelabel.logic.usecases.user.UCUserChangeSelectedStore;
import com.garrevio.whitelabel.models.OrderType;
import com.garrevio.whitelabel.models.business.BusinessProfile;
import com.garrevio.whitelabel.models.business.Store;
import com.garrevio.whitelabel.models.cache.StoreCache;
import com.garrevio.whitelabel.models.cache.UserDetailsCache;
import com.garrevio.whitelabel.progress.ProgressStack;
import com.garrevio.whitelabel.views.EditTextSimple;
import com.garrevio.whitelabel.views.ImageViewStyled;

import java.util.List;

import javax.inject.Inject;

import butterknife.Unbinder;
import uk.co.hungrrr.redcloakfishbar.R;

/**
 * Shows a found store's details and takes the order on by delivery or collection to MainActivity.
 * Unbound (the start screen's own copy) it shows the store on the postcode page.
 */
public final class StoresResultsPresenter {

    /**
     * These view fields stay null until bind runs, so a null storeDescriptionLayout marks a
     * presenter with no panel of its own.
     */
    ViewGroup storeDescriptionLayout;
    ImageView ivStoreLogo;
    TextView tvLogoDistance;
    TextView tvAvailabilityHeader;
    TextView tvAvailabilityBody;
    TextView tvAvailabilityHeaderCentered;
    TextView tvAvailabilityBodyCentered;
    TextView tvViewOtherStores;
    TextView tvOrderToYourTable;
    Button cbProceedToMenu;
    Button btnDelivery;
    Button btnCollection;
    ViewGroup llProgressBarStoreDescription;
    ProgressBar pbStoreDescription;
    TextView tvFindNearestTakeaway;
    EditTextSimple etPostcode;
    ImageViewStyled ivLocationArrow;
    Button cbSearch;
    Button cbClickAndCollect;
    View tvOrDivider;
    ImageView ivStorePhone;
    Guideline guideline;

    @Inject
    StoreCache storeCache;

    @Inject
    UserDetailsCache userDetailsCache;

    @Inject
    BusinessProfile businessProfile;

    @Inject
    DialogHostFragment dialogHost;

    @Inject
    ProgressStack progressStack;

    @Inject
    UCUserChangeSelectedStore ucUserChangeSelectedStore;

    private final StartActivity activity;
    /**
     * The store last shown in the panel; order sends this one to the server.
     */
    private Store store;

    public StoresResultsPresenter(StartActivity activity) {
        this.activity = activity;
        AppComponent.get().inject(this);
    }

    /**
     * Clearing the task removes the start screen from the back stack, so Back from MainActivity
     * does not return here; CLEAR_TASK only takes effect together with NEW_TASK.
     */
    public static void openMain(Activity activity) {
        activity.startActivity(new Intent(activity, MainActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    public Unbinder bind(View view) {
        // The binding sets the view fields, so the listeners can only be attached after it; the
        // caller must unbind the returned Unbinder when its view goes away.
        Unbinder unbinder = new StoresResultsPresenter_ViewBinding(this, view);
        btnDelivery.setOnClickListener(v -> order(true));
        btnCollection.setOnClickListener(v -> order(false));
        tvViewOtherStores.setOnClickListener(v -> activity.showStorePicker());
        return unbinder;
    }

    /** Once the user is located, shows the nearest store. */
    public void showStores() {
        List<Store> stores = storeCache.getStores();
        // Only a list whose first store has a distance is shown, so stores with no distance yet
        // are skipped; an empty list or an unbound presenter shows nothing.
        if (storeDescriptionLayout != null && !stores.isEmpty() && stores.get(0).distance != null) {
            showStoreDetails(stores.get(0));
        }
    }

    public void showStoreDetails(Store store) {
        if (storeDescriptionLayout == null) {
            showOnPostcodePage(store);
            return;
        }
        this.store = store;
        tvAvailabilityHeader.setText(store.name);
        tvAvailabilityBody.setText(store.address);
        tvLogoDistance.setText(store.getDistanceText(false));
        // isOpenForDelivery can be null; Boolean.TRUE.equals counts null as closed, so a store
        // that allows delivery but has null here gets no delivery button.
        boolean delivers = store.deliveryAllowed && Boolean.TRUE.equals(store.isOpenForDelivery);
        btnDelivery.setVisibility(delivers ? View.VISIBLE : View.GONE);
        btnCollection.setVisibility(store.collectionAllowed ? View.VISIBLE : View.GONE);
        storeDescriptionLayout.setVisibility(View.VISIBLE);
    }

    private void showOnPostcodePage(Store store) {
        if (activity.flowAdapter == null) {
            return;
        }
        int page = 0;
        // Finds the postcode page's index; if there is none, the loop stops at getCount().
        while (page < activity.flowAdapter.getCount() && !(activity.flowAdapter.getItem(page) instanceof PostcodeSearchFragment)) {
            page++;
        }
        // addFragment appends, so the new page lands at index page. Example: with two pages and no
        // postcode page, page is 2 and the new fragment becomes item 2. A new fragment has no view
        // yet; it keeps the store until its view is created.
        if (page == activity.flowAdapter.getCount()) {
            activity.flowAdapter.addFragment(new PostcodeSearchFragment(), "postcodeSearchFlowFragment");
        }
        ((PostcodeSearchFragment) activity.flowAdapter.getItem(page)).showStoreDetails(store);
        activity.viewPager.setCurrentItem(page);
    }

    private void order(boolean delivery) {
        Store store = this.store;
        String tag = "selectingStoreTag";
        // The order type is set before the request, so it stays set even when selection fails.
        storeCache.orderType = delivery ? OrderType.DELIVERY : OrderType.COLLECTION;
        // The tag pairs this progress entry with the hide calls on both the result path and the
        // failure path.
        progressStack.show(activity.getString(R.string.progress_selecting_store, activity.getString(businessProfile.getStoreLabelRes(false))), tag);
        // The postcode is sent only for delivery; collection passes null.
        ucUserChangeSelectedStore.requestAsync(UCUserChangeSelectedStore.createRequest(store.id, delivery,
                dialogHost.getSchedule(store), null, delivery ? userDetailsCache.postcode : null, false))
                .subscribe(selected -> {
                    progressStack.hide(tag);
                    // A false result only removes the progress view and leaves the user on this
                    // screen.
                    if (selected) {
                        openMain(activity);
                    }
                }, true, () -> progressStack.hide(tag));
    }
}
