package com.garrevio.whitelabel.activities.startactivity;

import android.content.Context;
import android.location.Location;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.Guideline;

import com.garrevio.whitelabel.di.AppComponent;
import com.garrevio.whitelabel.fragments.DialogHostFragment;
import com.garrevio.whitelabel.logic.usecases.startup.UCSearchPostcode;
import com.garrevio.whitelabel.logic.usecases.user.UCUserChangeSelectedStore;
import com.garrevio.whitelabel.logic.usecases.user.UCUserSetLocation;
import com.garrevio.whitelabel.models.OrderType;
import com.garrevio.whitelabel.models.business.BusinessProfile;
import com.garrevio.whitelabel.models.business.Store;
import com.garrevio.whitelabel.models.cache.StoreCache;
import com.garrevio.whitelabel.progress.ProgressStack;
import com.garrevio.whitelabel.utils.location.LocationCallback;
import com.garrevio.whitelabel.utils.location.LocationRequester;
import com.garrevio.whitelabel.views.EditTextSimple;
import com.garrevio.whitelabel.views.ImageViewStyled;

import javax.inject.Inject;

import butterknife.Unbinder;
import rx.functions.Action0;
import rx.subscriptions.CompositeSubscription;
import uk.co.hungrrr.redcloakfishbar.R;

/**
 * Finds stores from the user's location or a postcode. For a table or room order it selects the
 * nearest store that takes one and then runs the complete action.
 */
public final class LocationFinderPresenter implements LocationCallback {

    TextView tvFindNearestTakeaway;
    Guideline guideline;
    EditTextSimple etPostcode;
    ImageViewStyled ivLocationArrow;
    Button cbSearch;
    TextView tvOrDivider;
    Button cbOrderToYourTable;

    @Inject
    StoreCache storeCache;

    @Inject
    DialogHostFragment dialogHost;

    @Inject
    BusinessProfile businessProfile;

    @Inject
    ProgressStack progressStack;

    @Inject
    UCUserSetLocation ucUserSetLocation;

    @Inject
    UCSearchPostcode ucSearchPostcode;

    @Inject
    UCUserChangeSelectedStore ucUserChangeSelectedStore;

    private final StartActivity activity;
    private Context context;
    private Action0 onComplete;
    private Action0 onStoresFound;
    private boolean selectNearest;

    public LocationFinderPresenter(StartActivity activity) {
        this.activity = activity;
        // The context starts as the activity. attach() can replace it with a fragment's context
        // for toasts and strings.
        this.context = activity;
        // Injection happens in the constructor, so the injected fields are set before bind() runs.
        AppComponent.get().inject(this);
    }

    public void attach(Context context) {
        this.context = context;
    }

    /** Binds the postcode panel; a postcode search or a located user ends in onStoresFound. */
    public Unbinder bind(View view, Action0 onStoresFound) {
        this.onStoresFound = onStoresFound;
        // The binding fills the view fields that the listeners below use, so it must come first.
        Unbinder unbinder = new LocationFinderPresenter_ViewBinding(this, view);
        cbSearch.setOnClickListener(v -> searchPostcode(etPostcode.getText().toString()));
        ivLocationArrow.setOnClickListener(v -> onLocationRequested());
        cbOrderToYourTable.setOnClickListener(v -> {
            // This is set before the search, because the store chosen afterwards must take this
            // order type.
            storeCache.orderType = OrderType.TABLE;
            findStore();
        });
        return unbinder;
    }

    /** Nothing is kept running between resumes. */
    public void onResume(CompositeSubscription scope) {
    }

    public void setOnCompleteAction(Action0 onComplete) {
        this.onComplete = onComplete;
    }

    public void onLocationRequested() {
        // selectNearest decides, once stores arrive, whether to only list them or to pick one and
        // finish. Each request sets it, so the latest request wins.
        selectNearest = false;
        // The requester reports back through the LocationCallback methods below.
        new LocationRequester(activity, this);
    }

    public void findStore() {
        selectNearest = true;
        new LocationRequester(activity, this);
    }

    public void selectStore(Store store) {
        String tag = "selectingStoreTag";
        // The same tag shows and hides the progress, so both the result and the error path must
        // hide it, or it stays on screen.
        progressStack.show(context.getString(R.string.progress_selecting_store, context.getString(businessProfile.getStoreLabelRes(false))), tag);
        ucUserChangeSelectedStore.requestAsync(UCUserChangeSelectedStore.createRequestForTableService(store.id))
                .subscribe(selected -> {
                    progressStack.hide(tag);
                    // onComplete is null until setOnCompleteAction runs, and a false result leaves
                    // the user on this screen.
                    if (selected && onComplete != null) {
                        onComplete.call();
                    }
                }, true, () -> progressStack.hide(tag));
    }

    private void searchPostcode(String postcode) {
        // A postcode search never auto-selects: found stores only go to onStoresFound.
        selectNearest = false;
        ucSearchPostcode.requestAsync(postcode).subscribe(found -> {
            if (found) {
                onStoresKnown();
            } else {
                Toast.makeText(context, R.string.start_postcode_not_found, Toast.LENGTH_LONG).show();
            }
        }, true, () -> { });
    }

    /** Stores come back nearest first: the first that takes the order is the one chosen. */
    private void onStoresKnown() {
        if (!selectNearest) {
            if (onStoresFound != null) {
                onStoresFound.call();
            }
            return;
        }
        for (Store store : storeCache.getStores()) {
            // A room order needs room ordering allowed and not blocked. Any other order needs a
            // store with a table, and its tables must not be blocked.
            boolean takesOrder = storeCache.isRoomOrder() ? store.roomOrderAllowed && !store.roomBlocked : store.hasTable && !store.tableBlocked;
            // Stores the dialog host reports as unavailable are skipped even when they take the
            // order.
            if (takesOrder && !dialogHost.isUnavailable(store)) {
                selectStore(store);
                return;
            }
        }
        // This is also reached with an empty store list.
        Toast.makeText(context, R.string.start_no_store_found, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onLocationFound(Location location) {
        // createRequest takes longitude before latitude. Both are doubles, so swapping them would
        // still compile.
        ucUserSetLocation.requestAsync(UCUserSetLocation.createRequest(location.getLongitude(), location.getLatitude()))
                .subscribe(saved -> {
                    if (saved) {
                        onStoresKnown();
                    } else {
                        // A failed save shows the same message as a failed location fix.
                        onLocationError();
                    }
                }, true, () -> { });
    }

    @Override
    public void onLocationError() {
        Toast.makeText(context, R.string.start_location_not_found, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onLocationTimeout() {
        // A timeout, missing GPS and any other failure all end in the same message.
        onLocationError();
    }

    @Override
    public void onGpsUnavailable() {
        onLocationError();
    }
}
