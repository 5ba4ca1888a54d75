/*
 * Renders the basket screen for the selected store: line items, totals, surcharges, discounts,
 * coupon, loyalty redemption, the delivery or collection picker, the table, room or custom place
 * selector, and the checks that guard checkout. onCreateView binds the views, injects dependencies
 * and builds the presenters and adapters. onResume subscribes to the store and basket change
 * streams, and both of them redraw through updateUi. User actions go to asynchronous use cases,
 * each wrapped in progressIndicator.show and hide under a shared tag string. The fragment both
 * reads and writes the shared StoreCache and Basket objects, for example the selected table, room,
 * custom place and order type. onCheckout runs an ordered chain of checks before it opens the user
 * details screen or the login screen.
 */
package com.garrevio.whitelabel.fragments.basket;

import android.app.AlertDialog;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.garrevio.whitelabel.Analytics;
import com.garrevio.whitelabel.BaseComponent;
import com.garrevio.whitelabel.CouponManager;
import com.garrevio.whitelabel.EditTextStyler;
import com.garrevio.whitelabel.activities.BaseActivity;
import com.garrevio.whitelabel.activities.MainActivity;
import com.garrevio.whitelabel.di.AppComponent;
import com.garrevio.whitelabel.fragments.BaseFragment;
import com.garrevio.whitelabel.fragments.DialogHostFragment;
import com.garrevio.whitelabel.fragments.MapFragment;
import com.garrevio.whitelabel.fragments.checkout.LoginForCheckoutFragment;
import com.garrevio.whitelabel.fragments.checkout.UserDetailsFragment;
import com.garrevio.whitelabel.fragments.complexitem.ComplexItemFragment;
import com.garrevio.whitelabel.fragments.deeplink.DeepLinkHelper;
import com.garrevio.whitelabel.fragments.loyalty.LoyaltyCirclesFragment;
import com.garrevio.whitelabel.fragments.menu.MenuFragment;
import com.garrevio.whitelabel.fragments.storepicker.StorePickerFragment;
import com.garrevio.whitelabel.logic.usecases.UCGetStoreTables;
import com.garrevio.whitelabel.logic.usecases.basket.UCBasketApplyCoupon;
import com.garrevio.whitelabel.logic.usecases.basket.UCBasketChangeLineQuantity;
import com.garrevio.whitelabel.logic.usecases.basket.UCBasketRedeemLoyaltyPoints;
import com.garrevio.whitelabel.logic.usecases.basket.UCBasketRemoveCoupon;
import com.garrevio.whitelabel.logic.usecases.basket.UCBasketRemoveLoyaltyPoints;
import com.garrevio.whitelabel.logic.usecases.basket.UCBasketRemoveRestrictedItems;
import com.garrevio.whitelabel.logic.usecases.basket.UCBasketToggleSurcharge;
import com.garrevio.whitelabel.logic.usecases.get_custom_places.UCGetCustomPlaces;
import com.garrevio.whitelabel.logic.usecases.get_rooms.UCGetStoreRooms;
import com.garrevio.whitelabel.logic.usecases.subscription.UCRevertToCurrentSubscription;
import com.garrevio.whitelabel.logic.usecases.subscription.UCUpdateSubscription;
import com.garrevio.whitelabel.logic.usecases.user.UCUserChangeSelectedStore;
import com.garrevio.whitelabel.logic.usecases.user.UCUserGetMemberSummary;
import com.garrevio.whitelabel.logic.usecases.user.UCUserPickBestStore;
import com.garrevio.whitelabel.models.OrderType;
import com.garrevio.whitelabel.models.basket.Basket;
import com.garrevio.whitelabel.models.basket.BasketLine;
import com.garrevio.whitelabel.models.basket.Coupon;
import com.garrevio.whitelabel.models.basket.Delivery;
import com.garrevio.whitelabel.models.basket.Discount;
import com.garrevio.whitelabel.models.basket.LoyaltyBrief;
import com.garrevio.whitelabel.models.basket.LoyaltyType;
import com.garrevio.whitelabel.models.basket.RecommendedItem;
import com.garrevio.whitelabel.models.basket.Surcharge;
import com.garrevio.whitelabel.models.business.BusinessProfile;
import com.garrevio.whitelabel.models.business.BusinessType;
import com.garrevio.whitelabel.models.business.SaleSegment;
import com.garrevio.whitelabel.models.business.Store;
import com.garrevio.whitelabel.models.business.SubscriptionPlan;
import com.garrevio.whitelabel.models.business.Weekdays;
import com.garrevio.whitelabel.models.items.ItemCache;
import com.garrevio.whitelabel.models.loyalty.LoyaltySettings;
import com.garrevio.whitelabel.models.session.LoyaltyCircle;
import com.garrevio.whitelabel.models.session.LoyaltyCircleCache;
import com.garrevio.whitelabel.models.cache.StoreCache;
import com.garrevio.whitelabel.models.cache.UserDetailsCache;
import com.garrevio.whitelabel.progress.ProgressStack;
import com.garrevio.whitelabel.utils.DateTimeHelper;
import com.garrevio.whitelabel.utils.ShareHelper;
import com.garrevio.whitelabel.views.EditTextSimple;
import com.garrevio.whitelabel.views.GrayToggleButton;
import com.garrevio.whitelabel.views.ImageViewStyled;
import com.garrevio.whitelabel.views.QuantityButtonStyled;
import com.garrevio.whitelabel.views.StyledButton;
import com.garrevio.whitelabel.views.TextViewStyled;
import com.garrevio.whitelabel.views.ThemedDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import javax.inject.Inject;

import uk.co.hungrrr.redcloakfishbar.R;

/**
 * Implements BasketListener so that the item and recommended-item presenters, which receive this
 * fragment in their constructors, can send line clicks, quantity changes and recommended-item taps
 * back here.
 */
public final class BasketFragment extends BaseFragment implements BasketListener {

    /**
     * Only the account id goes into the arguments, through BaseFragment.buildArguments. The
     * coming-from-checkout flag has to be added to the same Bundle with withComingFromCheckout,
     * and onCreateView reads it back.
     */
    public static BasketFragment newInstance(int accountId) {
        BasketFragment fragment = new BasketFragment();
        Bundle args = BaseFragment.buildArguments(accountId);
        fragment.setArguments(args);
        return fragment;
    }

    //injected dependencies
    @Inject
    BusinessProfile storeConfig;
    /**
     * Holds the selected store, the list of stores, the order type and the chosen table, room or
     * custom place. This fragment writes those selections directly, and onResume subscribes to its
     * store-change stream.
     */
    @Inject
    StoreCache orderSelection;
    /**
     * Login state from this cache chooses the screen that checkout opens, which loyalty sections
     * and labels appear, and the subscription header and checkout button text.
     */
    @Inject
    UserDetailsCache userDetailsCache;
    /**
     * The basket being shown. It supplies the lines, totals, delivery, loyalty brief, coupon,
     * surcharges and discounts. onResume observes its changes so that every basket update redraws
     * the screen.
     */
    @Inject
    Basket basketState;
    @Inject
    ItemCache itemCache;
    /**
     * Read only in onMemberSummaryLoaded, to pass the collected count of the cached loyalty circle
     * to the loyalty screen.
     */
    @Inject
    LoyaltyCircleCache loyaltyCircleRepository;
    @Inject
    LoyaltySettings loyaltySettings;
    /**
     * Decides once, in onCreateView, which of the two remove-coupon buttons is shown and wired.
     */
    @Inject
    CouponManager couponManager;
    /**
     * Supplies primaryColor for tinting the remove icons. It is also handed to the subscription
     * and scheduled item presenters.
     */
    @Inject
    BaseComponent settings;
    /**
     * Records the basket screen view in onCreateView and each successful quantity change.
     */
    @Inject
    Analytics analytics;
    /**
     * Each show call is paired with hide calls that use the same tag string in both the success
     * and failure callbacks, so the indicator is taken down whichever way the request ends.
     */
    @Inject
    ProgressStack progressIndicator;
    /**
     * Answers every availability question in this fragment: whether a store is open now or later
     * for an order type, which subscription cycles it supports, its schedule, the nearest store,
     * the collection store choice and whether it accepts orders.
     */
    @Inject
    DialogHostFragment storeAvailability;

    //use cases we call to perform actions
    @Inject
    UCUserChangeSelectedStore changeSelectedStoreUseCase;
    /**
     * Used both by the delivery button when the store is not fixed and by the view-location row
     * when no collection store is available.
     */
    @Inject
    UCUserPickBestStore pickBestStoreUseCase;
    @Inject
    UCUpdateSubscription updateSubscriptionUseCase;
    @Inject
    UCRevertToCurrentSubscription revertSubscriptionUseCase;
    @Inject
    UCBasketApplyCoupon applyCouponUseCase;
    @Inject
    UCBasketRemoveCoupon removeCouponUseCase;
    @Inject
    UCBasketChangeLineQuantity changeLineQuantityUseCase;
    @Inject
    UCBasketToggleSurcharge toggleSurchargeUseCase;
    @Inject
    UCUserGetMemberSummary getMemberSummaryUseCase;
    @Inject
    UCBasketRemoveLoyaltyPoints removeLoyaltyPointsUseCase;
    @Inject
    UCBasketRedeemLoyaltyPoints redeemLoyaltyPointsUseCase;
    /**
     * Called only from the restricted-items dialog that onCheckout shows.
     */
    @Inject
    UCBasketRemoveRestrictedItems removeRestrictedItemsUseCase;
    /**
     * The table, room and custom place lists are fetched only when the selector is tapped, not
     * when the screen is drawn.
     */
    @Inject
    UCGetStoreTables getStoreTablesUseCase;
    @Inject
    UCGetStoreRooms getStoreRoomsUseCase;
    @Inject
    UCGetCustomPlaces getCustomPlacesUseCase;

    //references to interactive controls in the view
    @BindView(R.id.llBasketRoot) View llBasketRoot;
    /**
     * Together with llBasketRoot, this layout is handed to StateLayout in onCreateView.
     */
    @BindView(R.id.llBasketRootContent) LinearLayout llBasketRootContent;
    /**
     * Shown instead of llBasketRoot when the basket has no lines.
     */
    @BindView(R.id.basketEmpty) View basketEmpty;
    @BindView(R.id.rvBasketItems) RecyclerView rvBasketItems;
    @BindView(R.id.recyclerViewSurcharges) RecyclerView recyclerViewSurcharges;
    @BindView(R.id.recyclerViewDiscounts) RecyclerView recyclerViewDiscounts;
    /**
     * The subscription header views are filled in by itemsPresenter.bindSubscriptionHeader on each
     * redraw.
     */
    @BindView(R.id.btnSubscriptionDiscardChanges) Button btnSubscriptionDiscardChanges;
    @BindView(R.id.llSubscriptionHeaderRoot) View llSubscriptionHeaderRoot;
    @BindView(R.id.tvSubscriptionHeaderLabel) TextView tvSubscriptionHeaderLabel;
    @BindView(R.id.btnWeekly) GrayToggleButton btnWeekly;
    @BindView(R.id.btnFortnightly) GrayToggleButton btnFortnightly;
    @BindView(R.id.btnMonthly) GrayToggleButton btnMonthly;
    @BindView(R.id.llSubscriptionCyclePickerLayout) View llSubscriptionCyclePickerLayout;
    @BindView(R.id.divSubscriptionCycles) View divSubscriptionCycles;
    /**
     * Hidden whenever the basket has lines. It is shown only in the empty-basket branch of
     * updateUi, under the rewards conditions there.
     */
    @BindView(R.id.bViewRewardOptions) Button bViewRewardOptions;
    @BindView(R.id.viewLocationLabel) TextView viewLocationLabel;
    /**
     * Tapping this row runs onViewLocation, which opens the map or searches for open stores again,
     * depending on collectionStoreAvailable.
     */
    @BindView(R.id.view_location_root) View viewLocationRoot;
    @BindView(R.id.view_location_divider) View viewLocationDivider;
    @BindView(R.id.ivTablePickerArrow) ImageViewStyled ivTablePickerArrow;
    @BindView(R.id.tvTableName) TextView tvTableName;
    /**
     * The field name differs from the view id. Taps on it go to onTableSelectorTapped.
     */
    @BindView(R.id.flTableSelectorPlaceholder) FrameLayout flTableSelector;
    /**
     * Besides swapping with the table name and arrow, its visibility is what isLoadingTables
     * checks to ignore repeated taps.
     */
    @BindView(R.id.llTableSelectorProgressBarContainer) View llTableSelectorProgressBarContainer;
    @BindView(R.id.divTableSelector) View divTableSelector;

    //top part of view, with the item count and total
    @BindView(R.id.llTopTotalCostContainer) RelativeLayout llTopTotalCostContainer;
    /**
     * Item count and total at the top. They are hidden together with the bottom total when the
     * store hides totals for the current amount.
     */
    @BindView(R.id.topTotalItemCountView) TextView topTotalItemCountView;
    @BindView(R.id.topTotalCostView) TextView topTotalCostView;

    /**
     * The members discount row appears only when the basket's membersDiscount is above zero.
     */
    @BindView(R.id.llMembersDiscountLayout) View llMembersDiscountLayout;
    @BindView(R.id.tvMembersDiscountCost) TextView tvMembersDiscountCost;
    @BindView(R.id.divMembersDiscount) View divMembersDiscount;
    @BindView(R.id.tvMembersDiscountName) TextView tvMembersDiscountName;
    /**
     * The refer-a-friend row appears only for logged-in users with a positive discount and a
     * positive referral amount.
     */
    @BindView(R.id.llReferFriendDiscountLayout) View llReferFriendDiscountLayout;
    @BindView(R.id.tvReferFriendDiscountCost) TextView tvReferFriendDiscountCost;
    @BindView(R.id.divReferFriendDiscount) View divReferFriendDiscount;
    @BindView(R.id.tvReferFriendDiscountName) TextView tvReferFriendDiscountName;

    /**
     * Its text and visibility change while a subscription is being edited; see the end of the
     * non-empty branch in updateUi.
     */
    @BindView(R.id.cbCheckout) Button cbCheckout;

    /**
     * Coupon entry row. Its visibility is decided once, in onCreateView.
     */
    @BindView(R.id.llVoucherLayout) View llVoucherLayout;
    @BindView(R.id.etVoucher) EditTextSimple etVoucher;
    @BindView(R.id.tvApplyVoucher) TextViewStyled tvApplyVoucher;
    /**
     * Plain and styled remove-coupon buttons. Exactly one of them is made visible and given a
     * click listener.
     */
    @BindView(R.id.btnRemoveCoupon) ImageButton btnRemoveCoupon;
    @BindView(R.id.btnRemoveCouponStyled) QuantityButtonStyled btnRemoveCouponStyled;

    /**
     * Holds two alternative child layouts: plain points options and order-count options.
     * updateLoyalty shows at most one of them.
     */
    @BindView(R.id.llLoyaltyOptionsGroup) View llLoyaltyOptionsGroup;
    @BindView(R.id.llPlainLoyaltyOptions) LinearLayout llPlainLoyaltyOptions;
    @BindView(R.id.llOrderLoyaltyPointsOptions) LinearLayout llOrderLoyaltyPointsOptions;
    @BindView(R.id.tvPointsYouWillEarn) TextView tvPointsYouWillEarn;
    @BindView(R.id.tvLoyaltyPointsAvailable) TextView tvLoyaltyPointsAvailable;
    @BindView(R.id.btnRemoveLoyalty) ImageButton btnRemoveLoyalty;
    @BindView(R.id.tvLoyaltyOrderPointsLabel) TextView tvLoyaltyOrderPointsLabel;
    /**
     * Its text switches between a redeem label and a view label, depending on the points available
     * for ORDERS loyalty.
     */
    @BindView(R.id.btnLoyaltyOrderPointsRedeem) StyledButton btnLoyaltyOrderPointsRedeem;

    /**
     * Up to three redeem buttons. updateLoyalty hides all three first and then shows only those
     * that have an option at their index.
     */
    @BindView(R.id.btnOption1) StyledButton btnOption1;
    @BindView(R.id.btnOption2) StyledButton btnOption2;
    @BindView(R.id.btnOption3) StyledButton btnOption3;
    @BindView(R.id.llLoyaltyDeduction) View llLoyaltyDeduction;
    @BindView(R.id.tvLoyaltyDeductionName) TextView tvLoyaltyDeductionName;
    @BindView(R.id.tvLoyaltyDeductionCost) TextView tvLoyaltyDeductionCost;
    @BindView(R.id.divLoyaltyDeduction) View divLoyaltyDeduction;

    /**
     * Delivery cost row. It is shown only for delivery with a cost above zero.
     */
    @BindView(R.id.deliveryCostRoot) View deliveryCostRoot;
    @BindView(R.id.deliveryCostDivider) View deliveryCostDivider;
    @BindView(R.id.deliveryMethodCost) TextView deliveryMethodCost;
    @BindView(R.id.deliveryMethodName) TextView deliveryMethodName;

    @BindView(R.id.divDeliveryMessage) View divDeliveryMessage;

    /**
     * Coupon name and deducted amount. They are shown only when the basket has a coupon.
     */
    @BindView(R.id.tvCoupon) TextView couponName;
    @BindView(R.id.tvDeductCost) TextView couponDeductCost;
    @BindView(R.id.couponDeductCostRoot) View couponDeductCostRoot;
    @BindView(R.id.couponDeductCostDivider) View couponDeductCostDivider;

    /**
     * The delivery and collection toggle. Besides the rules in updateDeliveryPicker, updateUi
     * hides it for table, room and custom place orders.
     */
    @BindView(R.id.deliveryPickerRoot) View deliveryPickerRoot;
    @BindView(R.id.deliveryPickerDivider) View deliveryPickerDivider;
    @BindView(R.id.deliveryPickerDeliveryButton) GrayToggleButton deliveryPickerDeliveryButton;
    @BindView(R.id.deliveryPickerCollectionButton) GrayToggleButton deliveryPickerCollectionButton;

    /**
     * Shows the collection store name. The arrow and a click listener are added only when more
     * than one collection store is available.
     */
    @BindView(R.id.collectionStorePickerRootButton) View collectionStorePickerRoot;
    @BindView(R.id.collectionStorePickerDivider) View collectionStorePickerDivider;
    @BindView(R.id.collectionStorePickerNameView) TextView collectionStorePickerNameView;
    @BindView(R.id.collectionStorePickerArrow) View collectionStorePickerArrow;
    @BindView(R.id.collectionStorePickerLabel) TextView collectionStorePickerLabel;
    @BindView(R.id.collectionStorePickerLabelDivider) View collectionStorePickerLabelDivider;

    @BindView(R.id.vgDriverTipPlaceholder) ViewGroup vgDriverTipPlaceholder;
    @BindView(R.id.divDriverTip) View divDriverTip;
    /**
     * Created in onCreateView and updated on each redraw with the tipping permission, the delivery
     * flag and the current tip.
     */
    private DriverTipPresenter driverTipPresenter;

    @BindView(R.id.vgRecommendedItemsPlaceholder) ViewGroup vgRecommendedItemsPlaceholder;
    /**
     * Receives the basket's recommended items on every redraw of a non-empty basket.
     */
    private RecommendedItemsPresenter recommendedItemsPresenter;

    @BindView(R.id.tvDeliveryMessage) TextViewStyled tvDeliveryMessage;

    //bottom part of view, with the total
    @BindView(R.id.llBottomTotalCostContainer) LinearLayout llBottomTotalCostContainer;
    @BindView(R.id.bottomTotalCostView) TextView bottomTotalCostView;

    /**
     * Replaced by setupAdapter whenever the store changes, because its concrete type depends on
     * the store and the subscription cycle.
     */
    private ItemsPresenter itemsPresenter;

    /**
     * Surcharge toggles are routed to onSurchargeToggled, which sends a toggle request by
     * surcharge type id.
     */
    private SurchargesAdapter surchargesAdapter;
    private DiscountsAdapter discountsAdapter;

    /**
     * One redeem choice: how many points to spend and the money value deducted for them.
     * updateLoyalty caps that value at the cart total.
     */
    private static class RedeemOption {
        final int points;
        final double discount;

        RedeemOption(int points, double discount) {
            this.points = points;
            this.discount = discount;
        }
    }
    /**
     * Rebuilt on every updateLoyalty call. It holds at most three options, ordered from the fewest
     * points to the most, with the largest amount always last.
     */
    private final ArrayList<RedeemOption> redeemOptions = new ArrayList<>(3);

    /**
     * Set by updateDeliveryPicker and updateCollectionStorePicker. onViewLocation reads it to
     * choose between opening the map and searching for open stores again. It starts as true.
     */
    private boolean collectionStoreAvailable = true;

    /**
     * Created in onCreateView and attached to the fragment's subscriptions in each onResume.
     */
    private DeepLinkHelper deepLinkHelper;

    /**
     * Bundle key that withComingFromCheckout writes and onCreateView reads.
     */
    private static final String TAG_COMING_FROM_CHECKOUT = "TAG_COMING_FROM_CHECKOUT";
    /**
     * When true, a closed store during checkout produces a choice dialog offering collection or a
     * new search instead of a plain alert.
     */
    private boolean comingFromCheckout;

    /**
     * Built from the two root layouts. Its update method is also given to the recommended items
     * presenter.
     */
    private StateLayout stateLayout;

    /**
     * Stores the coming-from-checkout flag in the given arguments
     *
     * @param args               the fragment arguments, may be null
     * @param comingFromCheckout the coming from checkout
     * @return the same arguments
     */
    public static Bundle withComingFromCheckout(Bundle args, boolean comingFromCheckout) {

        // A null Bundle is returned unchanged and nothing is stored, so the flag stays false for
        // that fragment.
        if (args != null) {
            args.putBoolean(TAG_COMING_FROM_CHECKOUT, comingFromCheckout);
        }

        return args;
    }

    /**
     * Assigned to the delivery toggle in both branches of updateDeliveryPicker.
     */
    private final View.OnClickListener deliveryClickListener = this::onDeliveryClicked;

    /**
     * Switches to collection. With a fixed store it keeps the current store; otherwise
     * storeAvailability chooses a collection store from all stores. The request passes false as
     * the delivery flag, together with that store's schedule.
     */
    private final View.OnClickListener collectionClickListener = new View.OnClickListener() {
        @Override public void onClick(View view) {
            Store selectedStore;

            if (storeConfig.fixedStore) {
                selectedStore = orderSelection.getSelectedStore();
            } else {
                selectedStore = storeAvailability.getCollectionStore(orderSelection.getStores());
            }

            // When no store can be found, the tap does nothing.
            if (selectedStore != null) {
                requestStoreChange(UCUserChangeSelectedStore.createRequest(selectedStore.id, false, storeAvailability.getSchedule(selectedStore)));
            }
        }
    };

    /**
     * Used when several collection stores are available, so that the collection toggle opens the
     * store picker instead of switching directly.
     */
    private final View.OnClickListener collectionPickerClickListener = this::onCollectionPickerClicked;

    /**
     * Set on the collection store row only when more than one collection store exists and the
     * order is not a table order.
     */
    private final View.OnClickListener collectionStoreClickListener = this::onCollectionStoreClicked;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The views must be bound and the dependencies injected before anything below runs,
        // because the setup steps read injected fields such as orderSelection, storeAvailability,
        // couponManager and settings.
        View view = inflater.inflate(R.layout.basket_fragment, container, false);
        ButterKnife.bind(this, view);
        AppComponent.get().inject(this);

        // The StateLayout needs the bound root views, so it is created right after
        // ButterKnife.bind.
        stateLayout = new StateLayout(llBasketRoot, llBasketRootContent);

        // The flag stays false when there are no arguments or the key is missing.
        if (getArguments() != null) {
            comingFromCheckout = getArguments().getBoolean(TAG_COMING_FROM_CHECKOUT, false);
        }

        // setupAdapter, reached from here, reads the selected store and the basket's subscription
        // cycle to choose the item presenter.
        setupBasketItemsList(rvBasketItems);
        setupSurchargesList(recyclerViewSurcharges);
        setupDiscountsList(recyclerViewDiscounts);


        //Setup coupon ui
        new EditTextStyler(getContext()).apply(etVoucher);
        // The second argument to setHintText is a flag of EditTextSimple.
        etVoucher.setHintText(getString(R.string.checkout_fragment_hint_voucher_code), true);
        tvApplyVoucher.setText(R.string.checkout_fragment_apply_voucher);
        // Tints the loyalty remove icon with the configured primary colour so that it matches the
        // theme.
        btnRemoveLoyalty.setColorFilter(settings.primaryColor.getValue(), PorterDuff.Mode.SRC_IN);
        cbCheckout.setText(R.string.checkout_fragment_secure_checkout);
        bViewRewardOptions.setText(R.string.checkout_fragment_view_reward_options);

        ivTablePickerArrow.setVectorDrawable(R.drawable.vector_down_arrow, true);

        // Only the visible button gets a click listener. Both listeners end in removeCoupon.
        if (couponManager.useStyledRemoveButton()) {
            btnRemoveCouponStyled.setVisibility(View.VISIBLE);
            btnRemoveCoupon.setVisibility(View.GONE);
            btnRemoveCouponStyled.setOnClickListener(this::onRemoveCouponStyledClicked);
        } else {
            btnRemoveCouponStyled.setVisibility(View.GONE);
            btnRemoveCoupon.setVisibility(View.VISIBLE);
            btnRemoveCoupon.setColorFilter(settings.primaryColor.getValue(), PorterDuff.Mode.SRC_IN);
            btnRemoveCoupon.setOnClickListener(this::onRemoveCouponClicked);
        }

        // Coupons are offered only when the business enables them and the basket has no
        // subscription cycle. This is evaluated once per view creation, not on each redraw.
        boolean isCouponAvailable = storeConfig.couponsEnabled && basketState.subscriptionCycle == null;
        llVoucherLayout.setVisibility(isCouponAvailable ? View.VISIBLE : View.GONE);

        // Picks the selector hint. A room order gets the room hint, and a custom place order gets
        // the store's custom place name. A store that uses tables or rooms gets the literal
        // Table/Room text; any other case gets the business's capitalised table label.
        if (orderSelection.orderType != null && orderSelection.orderType == OrderType.ROOM_ORDER) {
            tvTableName.setHint(this.getString(R.string.basket_choose_your_room));
        } else if (orderSelection.orderType != null && orderSelection.orderType == OrderType.CUSTOM_PLACE_ORDER) {
            // Assumes a selected store exists for custom place orders; getSelectedStore() is
            // dereferenced without a null check here.
            tvTableName.setHint(this.getString(R.string.basket_choose_your_custom_place, orderSelection.getSelectedStore().customPlaceName));
        } else if (orderSelection.getSelectedStore() != null && orderSelection.getSelectedStore().usesTableOrRoom) {
            String tableRoom = "Table/Room";
            tvTableName.setHint(this.getString(R.string.basket_choose_your_table, tableRoom));
        } else {
            tvTableName.setHint(this.getString(R.string.basket_choose_your_table, getString(storeConfig.getTableLabelRes(true))));
        }

        // The presenter owns the tip placeholder and its divider. updateUi later decides whether
        // it is shown.
        driverTipPresenter = new DriverTipPresenter(getContext(), vgDriverTipPlaceholder, divDriverTip, true, false);
        // Sets up this screen's header for the current container id; null is passed as the second
        // argument.
        setupHeader(getContainerId(), null);

        analytics.trackScreen("Basket");

        // The helper is attached to the fragment's subscriptions in onResume, so it is active only
        // while the fragment is resumed.
        deepLinkHelper = new DeepLinkHelper(true, null, null, null, null);

        // Gets this fragment as the listener for recommended-item taps and the StateLayout's
        // update method as a callback.
        recommendedItemsPresenter = new RecommendedItemsPresenter(this, vgRecommendedItemsPlaceholder, stateLayout::update);

        basketState.hasChanged = false;

        return view;
    }

    /**
     * Clicked the styled button to remove coupon
     *
     * @param view the view
     */
    private void onRemoveCouponStyledClicked(View view) {
        // Both remove-coupon buttons end up here, so the styled and plain variants behave the same
        // way.
        removeCoupon();
    }

    /**
     * Clicked the icon to remove coupon
     *
     * @param view the view
     */
    private void onRemoveCouponClicked(View view) {
        removeCoupon();
    }

    /**
     * The delivery message appears only for delivery orders whose selected store has a non-empty
     * message. updateUi calls this in both the empty and the non-empty branch.
     */
    private void updateDeliveryMessage() {

        Store store = orderSelection.getSelectedStore();
        if (store != null
                && store.deliveryMessage != null
                && !store.deliveryMessage.isEmpty()
                && basketState.delivery.isDelivery) {
            tvDeliveryMessage.setText(store.deliveryMessage);
            tvDeliveryMessage.setVisibility(View.VISIBLE);
            divDeliveryMessage.setVisibility(View.VISIBLE);
        } else {
            tvDeliveryMessage.setVisibility(View.GONE);
            divDeliveryMessage.setVisibility(View.GONE);
        }
    }

    /**
     * Turns off the list's own nested scrolling on API 21 and above and uses a vertical linear
     * layout with the default animator. The adapter then comes from setupAdapter.
     */
    private void setupBasketItemsList(@NonNull RecyclerView recyclerView) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            recyclerView.setNestedScrollingEnabled(false);
        }
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(mLayoutManager);

        DefaultItemAnimator itemAnimator = new DefaultItemAnimator();
        recyclerView.setItemAnimator(itemAnimator);
        setupAdapter(recyclerView);
    }

    /**
     * Sets adapter for recyclerView based on whether the basket is a subscription or scheduled order
     *
     * @param recyclerView the recycler view
     */
    public void setupAdapter(RecyclerView recyclerView) {

        // Chooses the presenter. A WEEKDAYS cycle in a store that supports WEEKDAYS gets
        // SubscriptionItemsPresenter; any other non-null cycle with a store gets
        // ScheduledItemsPresenter; no store or no cycle gets SimpleItemsPresenter. For example, a
        // WEEKDAYS basket in a store without WEEKDAYS support falls to ScheduledItemsPresenter.
        Store store = orderSelection.getSelectedStore();
        if (store != null
                && storeAvailability.supportsCycle(store, SubscriptionPlan.Cycle.WEEKDAYS)
                && basketState.subscriptionCycle != null
                && basketState.subscriptionCycle == SubscriptionPlan.Cycle.WEEKDAYS) {
            itemsPresenter = new SubscriptionItemsPresenter(this.getContext(), basketState, this, settings);
        } else if (store != null
                && basketState.subscriptionCycle != null) {
            itemsPresenter = new ScheduledItemsPresenter(this.getContext(), basketState, this, settings);
        } else {
            itemsPresenter = new SimpleItemsPresenter(this.getContext(), basketState, this);
        }
        // Replacing the adapter here drops the previous presenter's adapter. onStoreChanged relies
        // on this to switch presenters after a store change.
        recyclerView.setAdapter(itemsPresenter.getAdapter());
    }

    /**
     * Inits surcharge list
     *
     * @param recyclerView the recycler view
     */
    private void setupSurchargesList(@NonNull RecyclerView recyclerView) {
        // Same list setup as the basket items: no nested scrolling on API 21 and above, and a
        // vertical layout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            recyclerView.setNestedScrollingEnabled(false);
        }
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(mLayoutManager);
        // The adapter reports toggles through onSurchargeToggled.
        surchargesAdapter = new SurchargesAdapter(this::onSurchargeToggled);
        recyclerView.setAdapter(surchargesAdapter);
    }

    /**
     * Surcharge row toggled
     * @param item the surcharge
     * @param isChecked the toggle state reported by the adapter
     */
    private void onSurchargeToggled(Surcharge item, boolean isChecked) {
        // Only the surcharge type id is sent. The isChecked value reported by the adapter is not
        // part of the request.
        UCBasketToggleSurcharge.Request surchargeRequest = new UCBasketToggleSurcharge.Request();
        surchargeRequest.surcharge_type_id = item.typeId;
        // The tag toggleSurcharge is reused by both callbacks below to hide this indicator.
        progressIndicator.show(R.string.progress_basket_change, "toggleSurcharge");
        toggleSurchargeUseCase.requestAsync(surchargeRequest).subscribe(this::onSurchargeToggleResult, true, this::onSurchargeToggleFailed);
    }

    private void onSurchargeToggleResult(Boolean isSuccess) {
        progressIndicator.hide("toggleSurcharge");
        // The UI is refreshed only when the use case reports success.
        if (isSuccess) {
            refreshUi();
        }
    }

    private void onSurchargeToggleFailed() { progressIndicator.hide("toggleSurcharge"); }

    private void setupDiscountsList(@NonNull RecyclerView recyclerView) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            recyclerView.setNestedScrollingEnabled(false);
        }
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(mLayoutManager);
        // Discounts have no interaction, so the adapter is created without a callback.
        discountsAdapter = new DiscountsAdapter();
        recyclerView.setAdapter(discountsAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Both streams are added to the fragment's subscriptions container. Each store change
        // rebuilds the item presenter and redraws; each basket change redraws.
        subscriptions.add(
                orderSelection.observeStoreChanges().subscribe(this::onStoreChanged)
        );
        subscriptions.add(
                basketState.observeChanges().subscribe(this::onBasketChanged)
        );

        // The removed-items notice is checked only when the fragment is visible to the user.
        if (getUserVisibleHint()) {
            checkRemovedItems();
        }

        // Draws the current state once straight away, without waiting for either stream to emit.
        updateUi();

        // Attaches deep-link handling to the same subscriptions container on every resume.
        deepLinkHelper.attach(subscriptions, true);

    }

    /**
     * The emitted value is not used. The presenter is rebuilt first because its type depends on
     * the new store, and updateUi then calls into that presenter.
     */
    private void onStoreChanged(Integer itemCount) {
        setupAdapter(rvBasketItems);
        updateUi();
    }

    /**
     * Redraws first and then shows the removed-items notice. Both come from the same emitted
     * basket change.
     */
    private void onBasketChanged(Basket basket) {
        //update ui
        updateUi();

        //check if we need to handle items removed and notify user
        if (getUserVisibleHint()) {
            checkRemovedItems();
        }
    }

    /**
     * With the checks in onResume and onBasketChanged, the removed-items notice appears whether
     * the fragment becomes visible after it is resumed or is resumed while already visible.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            if (isResumed()) {
                checkRemovedItems();
            }
        }
    }

    /**
     * Notifies the user once if items were removed from the basket
     */
    public void checkRemovedItems() {
        // Clearing the basket flag after the message means each removal is announced once, even
        // though three callers run this check.
        if (basketState.hasRemovedItems()) {
            showMessage(R.string.basket_dialog_item_removed_title, R.string.basket_dialog_item_removed_body);
            basketState.setRemovedItems(false);
        }
    }

    /**
     * Increments/Decrements quantity of item in cart
     *
     * @param item        the item
     * @param isIncrement the is increment
     */
    private void changeLineQuantity(BasketLine item, boolean isIncrement) {
        // The request changes the quantity by a delta of +1 or -1 on the given line id, not by an
        // absolute quantity.
        UCBasketChangeLineQuantity.Request changeLineQuantityRequest = new UCBasketChangeLineQuantity.Request();
        changeLineQuantityRequest.basketLineId = item.id;
        changeLineQuantityRequest.quantityChange = isIncrement ? +1 : -1;
        progressIndicator.show(R.string.progress_basket_change, "changeLineQuantity");
        // The lambda captures the line and the request so that the analytics event can report the
        // same delta that was sent.
        changeLineQuantityUseCase.requestAsync(changeLineQuantityRequest).subscribe(result -> onLineQuantityChanged(item, changeLineQuantityRequest, result), true, this::onLineQuantityFailed);
    }

    private void onLineQuantityChanged(BasketLine item, UCBasketChangeLineQuantity.Request changeLineQuantityRequest, Boolean result) {
        progressIndicator.hide("changeLineQuantity");

        // Analytics and a refresh happen only on success. For example, a decrement records a
        // change of -1 for that line and store.
        if (result) {
            analytics.trackQuantityChange(item, changeLineQuantityRequest.quantityChange, orderSelection.getSelectedStore());
            refreshUi();
        }
    }

    private void onLineQuantityFailed() { progressIndicator.hide("changeLineQuantity"); }

    /**
     * Updates UI, only when there are no active subscriptions
     */
    void refreshUi() {
        // updateUi runs here only when subscriptions is null. While the fragment holds
        // subscriptions, the basket observer added in onResume performs the redraw on each basket
        // change.
        if (subscriptions == null) {
            updateUi();
        }
    }

    /**
     * Updates UI:
     * Items list
     * Surcharges
     * Discounts (including Member discount)
     * Coupon/Voucher
     * Loyalty
     */
    private void updateUi() {
        // The selected store may be null. Every use of it below is checked, except where a called
        // method reads it itself.
        Store store = orderSelection.getSelectedStore();
        BasketLine[] lines = basketState.lines;
        // A null or empty lines array shows the empty-basket view. Any line at all draws the full
        // basket.
        if (lines != null && lines.length > 0) {

            Delivery basketDelivery = basketState.delivery;

            //totals
            updateTotals();
            //order method picker
            updateDeliveryPicker(basketDelivery);

            // The presenter must be refreshed before its header and cycle picker are bound,
            // because the divider visibility below asks it whether a cycle picker exists.
            itemsPresenter.refresh();
            // The header depends on login state, whether a subscription is being edited and
            // whether that subscription has unsaved changes.
            itemsPresenter.bindSubscriptionHeader(userDetailsCache.isLoggedIn(), basketState.isEditingSubscription, basketState.hasSubscriptionChanges, llSubscriptionHeaderRoot, tvSubscriptionHeaderLabel, btnSubscriptionDiscardChanges);
            itemsPresenter.bindCyclePicker(orderSelection.getSelectedStore(), storeAvailability, basketState, llSubscriptionCyclePickerLayout, btnWeekly, btnFortnightly, btnMonthly);
            // The cycle divider follows the presenter's own answer, so a simple presenter and a
            // subscription presenter can differ.
            divSubscriptionCycles.setVisibility(itemsPresenter.hasCyclePicker() ? View.VISIBLE : View.GONE);

            //discounts
            updateDiscounts();

            //member discount
            updateMembersDiscount();

            //refer a friend
            updateReferFriendDiscount();

            //delivery cost
            updateDeliveryCost(basketDelivery);

            //driver tip (only show if store allows tipping)
            driverTipPresenter.update(
                    store != null && store.allowsDriverTips(),
                    basketState.delivery.isDelivery, basketDelivery.driverTip
            );

            //coupon
            updateCoupon(basketState.getCoupon());

            //surcharges
            updateSurcharges();

            //loyalty
            updateLoyalty();

            // Swaps the empty placeholder out for the basket content.
            basketEmpty.setVisibility(View.GONE);
            llBasketRoot.setVisibility(View.VISIBLE);

            // Runs after updateDeliveryPicker, so table, room and custom place orders override any
            // visibility the picker chose for the delivery toggle.
            if (orderSelection.isTableOrder()) {
                deliveryPickerRoot.setVisibility(View.GONE);
            }

            if (orderSelection.isRoomOrder()) {
                deliveryPickerRoot.setVisibility(View.GONE);
            }

            if (orderSelection.isCustomPlaceOrder()) {
                deliveryPickerRoot.setVisibility(View.GONE);
            }

            // Shows or hides the selector for table, room and custom place orders.
            updateTableSelectorVisibility();

            // Re-applies the stored table, room or custom place on every redraw. A null value clears
            // the label and centres it.
            if (orderSelection.isRoomOrder()) {
                // The stored room is written back through selectRoom, which also sets the label
                // and its gravity.
                selectRoom(orderSelection.selectedRoom);
            } else if (orderSelection.isCustomPlaceOrder()) {
                selectCustomPlace(orderSelection.selectedCustomPlace);
            } else {
                selectTable(orderSelection.selectedTable);
            }

            // The rewards shortcut belongs to the empty-basket state, so it is hidden while the
            // basket has lines.
            bViewRewardOptions.setVisibility(View.GONE);

            // The recommended items come fresh from the basket on every redraw.
            recommendedItemsPresenter.setItems(basketState.getRecommendedItems());

            // While a logged-in user edits a subscription, the button reads as an update;
            // otherwise it reads as secure checkout. Only the text changes here.
            boolean ignoreErrorsAndProceed = basketState.isEditingSubscription && userDetailsCache.isLoggedIn();
            int buttonTextRes = ignoreErrorsAndProceed ? R.string.checkout_fragment_update_subscription : R.string.checkout_fragment_secure_checkout;
            cbCheckout.setText(buttonTextRes);

            // While a subscription is being edited, the button is hidden until there are changes
            // to submit.
            boolean hideCheckoutButton = basketState.isEditingSubscription && !basketState.hasSubscriptionChanges;
            cbCheckout.setVisibility(hideCheckoutButton ? View.GONE : View.VISIBLE);

            // The delivery message depends on the delivery flag, so it is refreshed on every
            // redraw.
            updateDeliveryMessage();
        } else {
            // Empty basket: the content is hidden and the placeholder is shown.
            llBasketRoot.setVisibility(View.GONE);
            basketEmpty.setVisibility(View.VISIBLE);

            // The rewards button needs a logged-in user, ORDERS loyalty and a selected store with
            // a positive loyalty threshold or reward. For example, a threshold of 10 and a reward
            // of 0 is enough to show it.
            boolean showRewardsButton = userDetailsCache.isLoggedIn() &&
                    storeConfig.getLoyaltyType() != null
                    && storeConfig.getLoyaltyType() == LoyaltyType.ORDERS
                    && store != null
                    && (store.loyaltyThreshold > 0 || store.loyaltyReward > 0);
            bViewRewardOptions.setVisibility(showRewardsButton ? View.VISIBLE : View.GONE);
            // Even an empty basket hides or shows the delivery message by the same rules.
            updateDeliveryMessage();
        }
    }

    @OnClick(R.id.btnSubscriptionDiscardChanges)
    void onSubscriptionDiscardChanges() {
        // Asks for confirmation before reverting. Only the positive button starts the revert
        // request.
        showConfirmation(R.string.subscription_discard_changes_title,
                R.string.subscription_discard_changes_message,
                getString(R.string.subscription_discard_changes_button),
                getString(R.string.cancel),
                new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);

                        // The tag revsub is hidden by both the result and the failure callback.
                        progressIndicator.show(R.string.progress_updating_order_options, "revsub");
                        // The result callback only hides the indicator. Any redraw comes from the
                        // basket observer, not from here.
                        revertSubscriptionUseCase.requestAsync(null).subscribe(this::onRevertResult, true, this::onRevertFailed);
                    }
                    private void onRevertResult(Boolean response) { progressIndicator.hide("revsub"); }
                    private void onRevertFailed() { progressIndicator.hide("revsub"); }
                });
    }

    @OnClick(R.id.btnWeekly)
    void btnWeekly() {
        // All three cycle buttons go through setSubscriptionCycle.
        setSubscriptionCycle(SubscriptionPlan.Cycle.WEEKLY);
    }

    @OnClick(R.id.btnFortnightly)
    void btnFortnightly() {
        setSubscriptionCycle(SubscriptionPlan.Cycle.FORTNIGHTLY);
    }

    @OnClick(R.id.btnMonthly)
    void btnMonthly() {
        setSubscriptionCycle(SubscriptionPlan.Cycle.MONTHLY);
    }

    /**
     * Sets basket subscription cycle and changes the store if need be
     *
     * @param updatedCycle cycle to change to
     */
    public void setSubscriptionCycle(SubscriptionPlan.Cycle updatedCycle) {
        // Nothing happens without a selected store or when the store does not support the
        // requested cycle.
        Store selectedStore = orderSelection.getSelectedStore();
        if (selectedStore != null) {
            if (storeAvailability.supportsCycle(selectedStore, updatedCycle)) {
                // The request keeps the current store and delivery mode and carries the schedule
                // derived from the new cycle.
                UCUserChangeSelectedStore.RequestWrapper changeSelectedStoreRequest =
                        UCUserChangeSelectedStore.createRequest(selectedStore.id, basketState.delivery.isDelivery, SubscriptionPlan.Cycle.toSchedule(updatedCycle));

                // Going through requestStoreChange lets a subscription business confirm any
                // weekday conflicts before the change is made.
                requestStoreChange(changeSelectedStoreRequest);
            }
        }
    }

    @OnClick(R.id.bViewRewardOptions)
    void onViewRewardOptions() {
        // The member summary is fetched first so that the loyalty circle cache is current when the
        // loyalty screen opens.
        progressIndicator.show(R.string.progress_getting_reward_points, "onViewRewardOptions");
        getMemberSummaryUseCase.requestAsync(null).subscribe(this::onMemberSummaryLoaded, true, this::onMemberSummaryFailed);
    }

    private void onMemberSummaryLoaded(Boolean isSuccess) {
        progressIndicator.hide("onViewRewardOptions");

        // Navigation happens whatever Boolean the use case returns. A missing cached circle passes
        // a collected count of 0.
        LoyaltyCircle circleFromCache = loyaltyCircleRepository.getCached();

        int containerId = getContainerId();
        int collectedRubberStampCount = circleFromCache != null ? circleFromCache.collectedCount : 0;

        navigateTo(LoyaltyCirclesFragment.class, LoyaltyCirclesFragment.createArguments(containerId, collectedRubberStampCount));
    }

    private void onMemberSummaryFailed() { progressIndicator.hide("onViewRewardOptions"); }

    /**
     * Show the table/room/custom place selector when such an order is selected
     */
    private void updateTableSelectorVisibility() {
        // The selector appears for table orders and for order types ROOM_ORDER or
        // CUSTOM_PLACE_ORDER; every other order type hides all three views.
        if (orderSelection.isTableOrder() ||
                orderSelection.orderType != null && orderSelection.orderType == OrderType.ROOM_ORDER ||
                orderSelection.orderType != null && orderSelection.orderType == OrderType.CUSTOM_PLACE_ORDER) {

            divTableSelector.setVisibility(View.VISIBLE);
            flTableSelector.setVisibility(View.VISIBLE);
            tvTableName.setVisibility(View.VISIBLE);

        } else {
            divTableSelector.setVisibility(View.GONE);
            flTableSelector.setVisibility(View.GONE);
            tvTableName.setVisibility(View.GONE);
        }
    }

    /**
     * Show/hide the table selector progress bar
     *
     * @param showOrHide whether to show the progress bar instead of the table selector
     */
    public void showTableSelectorProgress(boolean showOrHide) {
        // The progress bar takes the place of the table name and arrow while a list loads. Passing
        // false restores them.
        if (showOrHide) {
            llTableSelectorProgressBarContainer.setVisibility(View.VISIBLE);
            tvTableName.setVisibility(View.GONE);
            ivTablePickerArrow.setVisibility(View.GONE);
        } else {
            llTableSelectorProgressBarContainer.setVisibility(View.GONE);
            tvTableName.setVisibility(View.VISIBLE);
            ivTablePickerArrow.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Clicked the table button
     */
    @OnClick(R.id.flTableSelectorPlaceholder)
    void onTableSelectorTapped() {
        // isLoadingTables is true only for table orders, so this early return blocks repeated taps
        // only while tables are loading.
        if (isLoadingTables()) {
            return;
        }

        // The progress bar is shown before the request starts. Every load and failure callback
        // below turns it off again.
        showTableSelectorProgress(true);

        boolean isRoom = orderSelection.isRoomOrder();
        boolean isCustomPlace = orderSelection.isCustomPlaceOrder();

        // The order type decides which list is fetched. Anything that is neither a room nor a
        // custom place is treated as a table order.
        if (isRoom) { //room order selected
            loadRooms();
        } else if (isCustomPlace){ //custom place selected
            loadCustomPlaces();
        } else { //table order selected
            loadTables();
        }
    }

    private void loadCustomPlaces() {
        // Reads both names and the id from the selected store, so a selected store must exist when
        // a custom place order is tapped.
        String customPlaceName = orderSelection.getSelectedStore().customPlaceName;
        String pluralCustomPlaceName = orderSelection.getSelectedStore().customPlaceNamePlural;
        String dialogBody = getString(R.string.basket_table_selection_required_dialog_body, customPlaceName);

        // The custom place name and dialog body are captured now so that both callbacks can show
        // the same alert.
        getCustomPlacesUseCase.requestAsync(orderSelection.getSelectedStore().id).subscribe(
                customPlaceResponse -> onCustomPlacesLoaded(customPlaceName, dialogBody, pluralCustomPlaceName, customPlaceResponse),
                true,
                () -> onCustomPlacesFailed(customPlaceName, dialogBody)
        );
    }

    /**
     * The list is raw, so each element is cast to UCGetCustomPlaces.CustomPlace and only its name
     * is kept.
     */
    private void onCustomPlacesLoaded(String customPlaceName, String dialogBody, String pluralCustomPlaceName, List customPlaceResponse) {
        showTableSelectorProgress(false);
        if (customPlaceResponse != null) {
            if (!customPlaceResponse.isEmpty()) {
                String[] listOfCustomPlaces = new String[customPlaceResponse.size()];
                for (int i = 0; i < customPlaceResponse.size(); i++) {
                    listOfCustomPlaces[i] = ((UCGetCustomPlaces.CustomPlace) customPlaceResponse.get(i)).getName();
                }
                // More than 15 names opens the searchable dialog; 15 or fewer opens the
                // single-choice list. For example, 16 places get the filter box.
                if (listOfCustomPlaces.length > 15) {
                    showFilterableTablePicker(listOfCustomPlaces, false, true);
                } else {
                    showTablePicker(listOfCustomPlaces, false, true);
                }
            } else {
                // An empty list shows the custom place name as the title with the
                // selection-required body.
                showAlert(customPlaceName, dialogBody, null);
            }
        } else {
            // A null list builds an English message from the plural name. For example, a plural of
            // Lockers gives the title No Lockers found.
            String infoMessage = "Error occurred while fetching the " + pluralCustomPlaceName + ". Please try again later.";
            String dialogTitle = "No " + pluralCustomPlaceName + " found.";
            showAlert(dialogTitle, infoMessage, null);
        }
    }

    /**
     * A failed request shows the same alert as an empty list.
     */
    private void onCustomPlacesFailed(String customPlaceName, String dialogBody) {
        showTableSelectorProgress(false);

        //generic error
        showAlert(customPlaceName, dialogBody, null);
    }

    /**
     * The dialog strings are read before the request so that both callbacks use them.
     */
    private void loadRooms() {
        String dialogTitle = getString(R.string.basket_error_loading_rooms_dialog_title);
        String dialogBody = getString(R.string.basket_error_loading_rooms_dialog_body);

        getStoreRoomsUseCase.requestAsync(orderSelection.getSelectedStore().id).subscribe(
                roomResponse -> onRoomsLoaded(dialogTitle, dialogBody, roomResponse),
                true,
                () -> onRoomsFailed(dialogTitle, dialogBody)
        );
    }

    /**
     * A null or an empty room array both end in the same error alert.
     */
    private void onRoomsLoaded(String dialogTitle, String dialogBody, String[] response) {
        showTableSelectorProgress(false);
        if (response != null) {
            if (response != null && response.length > 0) {
                String[] listOfRooms = new String[response.length];

                for (int i = 0; i < response.length; i++) {
                    listOfRooms[i] = response[i];
                }

                // The same rule of more than 15 entries chooses the filterable picker, with isRoom
                // set to true.
                if (listOfRooms.length > 15) {
                    showFilterableTablePicker(listOfRooms, true, false);
                } else {
                    showTablePicker(listOfRooms, true, false);
                }
            } else {
                showAlert(dialogTitle, dialogBody, null);
            }
        } else {
            showAlert(dialogTitle, dialogBody, null);
        }
    }

    private void onRoomsFailed(String dialogTitle, String dialogBody) {
        showTableSelectorProgress(false);

        //show generic error
        showAlert(dialogTitle, dialogBody, null);
    }

    private void loadTables() {
        // The title uses the capitalised plural table label and the body uses the lower-case
        // plural. Both are built before the request.
        String dialogErrorTitle = getString(R.string.basket_error_loading_tables_dialog_title, getString(storeConfig.getTablesLabelRes(true, true)));
        String dialogErrorMessage = getString(R.string.basket_error_loading_tables_dialog_body, getString(storeConfig.getTablesLabelRes(false, true)));

        // A new empty request is sent for each tap. Which store's tables are returned is decided
        // by the use case.
        getStoreTablesUseCase.requestAsync(new UCGetStoreTables.Request()).subscribe(
                result -> onTablesLoaded(dialogErrorTitle, dialogErrorMessage, result),
                true,
                () -> onTablesFailed(dialogErrorTitle, dialogErrorMessage)
        );
    }

    private void onTablesLoaded(String dialogErrorTitle, String dialogErrorMessage, UCGetStoreTables.Response result) {
        showTableSelectorProgress(false);
        if (result != null) {
            // Tables are listed only when the response has a result with a non-empty tables array.
            // Any missing level shows the generic error.
            if (result.result != null &&
                    result.result.tables != null &&
                    result.result.tables.length > 0) {

                String[] listOfTables = new String[result.result.tables.length];

                for (int i = 0; i < result.result.tables.length; i++) {
                    // Only the table names are passed to the picker, and they come back as the
                    // selection.
                    listOfTables[i] = result.result.tables[i].name;
                }

                if (listOfTables.length > 15) {
                    showFilterableTablePicker(listOfTables, false, false);
                } else {
                    showTablePicker(listOfTables, false, false);
                }
            } else {
                //no tables available - show generic error
                showAlert(dialogErrorTitle, dialogErrorMessage, null);
            }
        } else {
            //show generic error
            showAlert(dialogErrorTitle, dialogErrorMessage, null);
        }
    }

    /**
     * Failure shows the same generic alert as an empty response.
     */
    private void onTablesFailed(String dialogErrorTitle, String dialogErrorMessage) {
        showTableSelectorProgress(false);

        //show generic error
        showAlert(dialogErrorTitle, dialogErrorMessage, null);
    }

    /**
     * Searchable list dialog for long lists. Choosing an entry dismisses the dialog and stores it
     * as the room, custom place or table.
     */
    private void showFilterableTablePicker(String[] result,
                                           boolean isRoom,
                                           boolean isCustomPlace) {
        final AlertDialog tableDialog;

        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        View view = layoutInflater.inflate(R.layout.table_picker_filterable_dialog, null, false);

        // The adapter receives the full list here and then narrows it through its filter as the
        // user types.
        final TableFilterAdapter adapter = new TableFilterAdapter();

        RecyclerView recyclerView = view.findViewById(R.id.rvTables);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setAdapter(adapter);

        adapter.setItems(result);

        EditText searchEditText = view.findViewById(R.id.editText);
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                //filter the adapter
                adapter.getFilter().filter(charSequence.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // Title rules: room, then custom place, then a store that uses tables or rooms, then the
        // business table label. The usesTableOrRoom check applies only when the list is neither
        // rooms nor custom places.
        String tableTitle;
        if (isRoom) {
            tableTitle = getString(R.string.basket_pick_your_room);
        } else if (isCustomPlace) {
            tableTitle = getString(R.string.basket_pick_your_table, orderSelection.getSelectedStore().customPlaceName);
        } else if (orderSelection.getSelectedStore().usesTableOrRoom) {
            String tableRoom = "Table/Room";
            tableTitle = getString(R.string.basket_pick_your_table, tableRoom);
        } else {
            tableTitle = getString(R.string.basket_pick_your_table, getString(storeConfig.getTableLabelRes(true)));
        }


        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setView(view);
        builder.setTitle(tableTitle);
        tableDialog = builder.create();

        // The window animation and rounded background have to be set after create() and before
        // show(), because the dialog window exists only once the dialog is created.
        tableDialog.getWindow().getAttributes().windowAnimations = R.style.AlertDialogUpDownAnim;
        tableDialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog_rounded_corners);
        tableDialog.show();


        // The selection listener is attached after the dialog exists, because the callback has to
        // dismiss that dialog.
        adapter.setOnTableSelectedListener(table -> onFilteredTablePicked(tableDialog, isRoom, isCustomPlace, table));
    }

    private void onFilteredTablePicked(AlertDialog tableDialog, boolean isRoom, boolean isCustomPlace, String table) {
        // The dialog is dismissed first, and the chosen name is then stored through the matching
        // select method.
        tableDialog.dismiss();
        if (isRoom) {
            selectRoom(table);
        } else if (isCustomPlace) {
            selectCustomPlace(table);
        } else {
            selectTable(table);
        }
    }


    /**
     * Single-choice list for 15 entries or fewer. It preselects the current choice, and OK applies
     * whatever is selected.
     */
    private void showTablePicker(final String[] result,
                                 final boolean isRoom,
                                 final boolean isCustomPlace) {
        String selected;
        if (isRoom) {
            selected = orderSelection.selectedRoom;
        } else if (isCustomPlace) {
            selected = orderSelection.selectedCustomPlace;
        } else {
            selected = orderSelection.selectedTable;
        }

        // Index of the current choice in the list, or -1 when there is none. For example, with a
        // selected value of 5 and a list of 3 and 5, pos becomes 1.
        int pos = -1;
        if (selected != null) {
            int i = 0;
            for (String s : result) {
                if (s.equals(selected)) {
                    pos = i;
                    break;
                }
                ++i;
            }
        }

        // All three titles are built every time. The one used is then picked by type.
        String default_title = getString(R.string.basket_pick_your_table, getString(storeConfig.getTableLabelRes(true)));

        String room_title = getString(R.string.basket_pick_your_room);
        String custom_place_title = getString(R.string.basket_pick_your_table, orderSelection.getSelectedStore().customPlaceName);
        String title;
        if (isRoom) {
            title = room_title;
        } else if (isCustomPlace) {
            title = custom_place_title;
        } else {
            title = default_title;
        }
        // A store that uses tables or rooms overrides the title for every list type here, room and
        // custom place included.
        if (orderSelection.getSelectedStore().usesTableOrRoom) {
            String tableRoom = "Table/Room";
            title = getString(R.string.basket_pick_your_table, tableRoom);
        }

        ThemedDialog.builder(getContext())
                .title(title)
                .items(result)
                .positiveText(R.string.ok)
                .onPositive((dialog, which) -> onTablePicked(result, isRoom, isCustomPlace, dialog, which))
                .negativeText(R.string.cancel)
                .onNegative((dialog, which) -> cancelDialog(dialog, which))
                .itemsCallbackSingleChoice(pos, (dialog, itemView, position, text) -> onItemSelected(dialog, itemView, position, text))
                .show();
    }

    private void onTablePicked(String[] result, boolean isRoom, boolean isCustomPlace, MaterialDialog dialog, DialogAction which) {
        // dialog.getSelectedIndex() gives -1 when the user confirms without choosing, in which case nothing
        // changes. Otherwise it indexes straight into the list that was shown.
        int selection = dialog.getSelectedIndex();
        if (selection != -1) {
            String selectedOption = result[selection];
            if (isRoom) {
                selectRoom(selectedOption);
            } else if (isCustomPlace) {
                selectCustomPlace(selectedOption);
            } else {
                selectTable(selectedOption);
            }
        }
    }

    private static void cancelDialog(MaterialDialog dialog, DialogAction option) {
        dialog.cancel();
    }

    /**
     * Returning true lets the tapped radio item become selected. The actual choice is read on OK.
     */
    private static boolean onItemSelected(MaterialDialog dialog, View itemView, int position, CharSequence text) {
        return true;
    }

    /**
     * Writes the table to shared order state and updates the label. Null clears the label and
     * centres it.
     */
    private void selectTable(String table) {
        orderSelection.selectedTable = table;

        if (orderSelection.selectedTable != null) {
            tvTableName.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            // The label combines the capitalised table label with the chosen name, for example a
            // table label and 12.
            String tableName = getString(storeConfig.getTableLabelRes(true));
            tvTableName.setText(this.getString(R.string.basket_selected_table_label, tableName, table));
        } else {
            tvTableName.setGravity(Gravity.CENTER);
            tvTableName.setText("");
        }
    }

    /**
     * The same pattern for rooms: the shared state is written, and the label is left-aligned when
     * set and centred and blank when null.
     */
    private void selectRoom(String room) {
        orderSelection.selectedRoom = room;

        if (orderSelection.selectedRoom != null) {
            tvTableName.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            tvTableName.setText(this.getString(R.string.basket_selected_room_label, room));
        } else {
            tvTableName.setGravity(Gravity.CENTER);
            tvTableName.setText("");
        }
    }

    /**
     * Custom places show the raw name with no prefix label.
     */
    private void selectCustomPlace(String customPlace) {
        orderSelection.selectedCustomPlace = customPlace;

        if (orderSelection.selectedCustomPlace != null) {
            tvTableName.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            tvTableName.setText(customPlace);
        } else {
            tvTableName.setGravity(Gravity.CENTER);
            tvTableName.setText("");
        }
    }

    /**
     * True only while the progress bar is visible and the order is a table order.
     */
    public boolean isLoadingTables() {
        return llTableSelectorProgressBarContainer.getVisibility() == View.VISIBLE
                && orderSelection.isTableOrder();
    }

    /**
     * Shows/Hide surcharges
     */
    private void updateSurcharges() {
        // The list is shown only when the basket has at least one surcharge. The adapter then
        // re-reads its data.
        Surcharge[] surcharges = basketState.surcharges;
        if (surcharges != null && surcharges.length > 0) {
            recyclerViewSurcharges.setVisibility(View.VISIBLE);
            surchargesAdapter.refresh();
        } else {
            recyclerViewSurcharges.setVisibility(View.GONE);
        }
    }

    /**
     * Shows/Hide Discounts
     */
    private void updateDiscounts() {
        // The same rule as surcharges: a null or empty discounts array hides the list.
        Discount[] discounts = basketState.discounts;
        if (discounts != null && discounts.length > 0) {
            recyclerViewDiscounts.setVisibility(View.VISIBLE);
            discountsAdapter.refresh();
        } else {
            recyclerViewDiscounts.setVisibility(View.GONE);
        }
    }

    /**
     * Shows/Hide item count and totals
     */
    private void updateTotals() {
        // When the store hides totals for this amount, both the top and the bottom totals are
        // hidden together.
        int itemCount = basketState.getItemCount();
        double cartTotal = basketState.getTotal();
        Store selectedStore = orderSelection.getSelectedStore();
        if (selectedStore != null && selectedStore.isTotalHidden(cartTotal)) {
            llTopTotalCostContainer.setVisibility(View.GONE);
            llBottomTotalCostContainer.setVisibility(View.GONE);
        } else {
            llTopTotalCostContainer.setVisibility(View.VISIBLE);
            llBottomTotalCostContainer.setVisibility(View.VISIBLE);
            String total = ShareHelper.formatPrice(cartTotal);
            // The plural resource receives the count both to choose the plural form and as the
            // format argument.
            topTotalItemCountView.setText(getResources().getQuantityString(R.plurals.total_items, itemCount, itemCount));
            topTotalCostView.setText(getString(R.string.total_cost_header, total));
            bottomTotalCostView.setText(total);
        }
    }

    /**
     * Shows/Hide the members discount
     */
    private void updateMembersDiscount() {
        // A members discount of zero or less hides the row and its divider.
        if (basketState.membersDiscount > 0) {
            llMembersDiscountLayout.setVisibility(View.VISIBLE);
            divMembersDiscount.setVisibility(View.VISIBLE);
            tvMembersDiscountCost.setText(getString(R.string.price_discount, ShareHelper.formatPrice(basketState.membersDiscount)));
            // A null or empty discount name falls back to the default members discount label.
            String discountName = basketState.membersDiscountName != null && !basketState.membersDiscountName.isEmpty() ? basketState.membersDiscountName : getString(R.string.members_discount_default_label);
            tvMembersDiscountName.setText(discountName);
        } else {
            llMembersDiscountLayout.setVisibility(View.GONE);
            divMembersDiscount.setVisibility(View.GONE);
        }
    }

    /**
     * Shows refer a friend section (logged in users only)
     */
    private void updateReferFriendDiscount() {
        // Reads the same loyalty brief that updateLoyalty uses.
        LoyaltyBrief referAFriendInfo = basketState.loyalty;
        if (userDetailsCache.isLoggedIn() //if user is logged in
                && referAFriendInfo != null //and the refer a friend brief is available
                && referAFriendInfo.discountAmount > 0 //and a discount is applied
                && referAFriendInfo.referralAmount > 0) {

            llReferFriendDiscountLayout.setVisibility(View.VISIBLE);
            divReferFriendDiscount.setVisibility(View.VISIBLE);

            // Name fallback: the program name from the brief, then the business loyalty name, then
            // a generic loyalty label.
            String referralProgramName = referAFriendInfo.programName != null ? referAFriendInfo.programName : storeConfig.loyaltyName != null ? storeConfig.loyaltyName : getString(R.string.loyalty_generic_name);

            // When the referral is larger than the discount applied, the remainder is shown. For
            // example, a referral of 10 with a discount of 4 shows 6 left; with both at 10, only
            // the name is shown.
            if (referAFriendInfo.referralAmount > referAFriendInfo.discountAmount) {
                double amountLeft = referAFriendInfo.referralAmount - referAFriendInfo.discountAmount;
                String discountMessage = ShareHelper.formatPrice(amountLeft);
                String referAFriendMessage = getString(R.string.basket_loyalty_refer, referralProgramName, discountMessage);
                tvReferFriendDiscountName.setText(referAFriendMessage);
            } else {
                tvReferFriendDiscountName.setText(referralProgramName);
            }

            // The applied discount is shown as a negative amount.
            tvReferFriendDiscountCost.setText("- " + ShareHelper.formatPrice(referAFriendInfo.discountAmount));

        } else {
            llReferFriendDiscountLayout.setVisibility(View.GONE);
            divReferFriendDiscount.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the delivery cost
     *
     * @param deliveryBrief the delivery method costs summary
     */
    private void updateDeliveryCost(Delivery deliveryBrief) {
        // The cost row needs delivery to be selected and a cost above zero, so free delivery shows
        // no row.
        if (deliveryBrief.isDelivery && deliveryBrief.cost > 0) {
            deliveryCostRoot.setVisibility(View.VISIBLE);
            deliveryCostDivider.setVisibility(View.VISIBLE);

            String deliveryCost = ShareHelper.formatPrice(deliveryBrief.cost);

            // A label from the delivery brief wins; otherwise a generic name is chosen by cost.
            String deliveryName = deliveryBrief.label != null ?
                    deliveryBrief.label :
                    deliveryBrief.cost > 0 ?
                            getString(R.string.store_picker_delivery) :
                            getString(R.string.basket_fragment_free_delivery_label);
            deliveryMethodName.setText(!basketState.delivery.isDelivery ?
                    getString(R.string.order_method_picker_collection) :
                    deliveryName);
            deliveryMethodCost.setText(deliveryCost);
        } else {
            deliveryCostRoot.setVisibility(View.GONE);
            deliveryCostDivider.setVisibility(View.GONE);
        }
    }

    /**
     * Rendering the basket coupon
     * @param coupon the basket coupon
     */
    private void updateCoupon(Coupon coupon) {
        // A null coupon hides the row and its divider.
        if (coupon != null) {
            couponDeductCostRoot.setVisibility(View.VISIBLE);
            couponDeductCostDivider.setVisibility(View.VISIBLE);
            couponName.setText(coupon.name);
            // The coupon amount is shown with a leading minus.
            couponDeductCost.setText("-" + ShareHelper.formatPrice(coupon.amount));
        } else {
            couponDeductCostRoot.setVisibility(View.GONE);
            couponDeductCostDivider.setVisibility(View.GONE);
        }
    }

    /**
     * Clicked the delivery button on the order location picker
     *
     * @param view the view that was clicked
     */
    private void onDeliveryClicked(View view) {

        // With a fixed store, the current store switches to delivery with its own schedule.
        // Otherwise the best store is picked first and then selected for delivery.
        if (storeConfig.fixedStore) {
            //switch the selected store to delivery
            Store selectedStore = orderSelection.getSelectedStore();
            if (selectedStore != null) {
                requestStoreChange(UCUserChangeSelectedStore.createRequest(selectedStore.id, true, storeAvailability.getSchedule(selectedStore)));
            }
        } else {
            //get all available stores and select the best one
            String busyText = getString(R.string.progress_selecting_store, getString(storeConfig.getStoreLabelRes(false)));
            // The indicator text names the business's store label.
            progressIndicator.show(busyText, "selectingStore");
            pickBestStoreUseCase.requestAsync(null).subscribe(this::onBestStorePicked, true, this::onBestStoreFailed);
        }
    }

    private void onBestStorePicked(UCUserPickBestStore.Outcome result) {
        progressIndicator.hide("selectingStore");

        // When no best store is found, only the indicator is hidden and the selection stays as it
        // was.
        if (result.bestMatchStore != null) {
            Store bestMatchStore = result.bestMatchStore;
            requestStoreChange(UCUserChangeSelectedStore.createRequest(bestMatchStore.id, true, storeAvailability.getSchedule(bestMatchStore)));
        }
    }

    private void onBestStoreFailed() { progressIndicator.hide("selectingStore"); }

    /**
     * User selected a change in order place
     *
     * @param request The request containing details about the selected store and delivery
     */
    void requestStoreChange(UCUserChangeSelectedStore.RequestWrapper request) {
        // For subscription businesses, a change of store or of delivery mode is checked for
        // weekday conflicts. Same-store, same-mode requests and non-subscription businesses go
        // straight to changeSelectedStore.
        if (storeConfig.businessType == BusinessType.SUBSCRIPTION //if it's a subscription and we're changing stores
                && orderSelection.getSelectedStore() != null
                && (orderSelection.getSelectedStore().id != request.getStoreId() //or delivery
                || basketState.delivery.isDelivery != request.isForDelivery())) {

            // The basket reports which subscription weekdays the target store and mode cannot
            // serve.
            Set<Integer> incompatibleWeekdays = basketState.getIncompatibleWeekdays(request.getStoreId(), request.isForDelivery());

            if (incompatibleWeekdays != null && incompatibleWeekdays.size() > 0) { //if any weekdays differ for that store, ask the user to confirm
                // The conflicting weekdays are joined into one string for the dialog message.
                String weekdays = Weekdays.join(incompatibleWeekdays);
                ThemedDialog.showConfirm(getBaseActivity(), getString(R.string.store_select_subscription_weekdays_differ_title),
                        getString(R.string.store_select_subscription_weekdays_differ_message, weekdays),
                        getString(R.string.store_select_subscription_weekdays_differ_continue_button),
                        getString(R.string.cancel),
                        new MaterialDialog.ButtonCallback() {
                            @Override
                            public void onPositive(MaterialDialog dialog) {
                                super.onPositive(dialog);
                                // The store changes only if the user confirms. Cancelling leaves
                                // the current selection.
                                changeSelectedStore(request);
                            }
                        });
            } else {
                changeSelectedStore(request);
            }
        } else {
            changeSelectedStore(request);
        }
    }

    public void changeSelectedStore(UCUserChangeSelectedStore.RequestWrapper request) {
        // Every store change path ends here, under the changeSelectedStore progress tag.
        progressIndicator.show(R.string.progress_basket_change, "changeSelectedStore");
        changeSelectedStoreUseCase.requestAsync(request).subscribe(this::onStoreChangeResult, true, this::onStoreChangeFailed);
    }

    private void onStoreChangeResult(Boolean success) {
        progressIndicator.hide("changeSelectedStore");
        // Success refreshes the UI. The store-change stream observed in onResume also rebuilds the
        // presenter.
        if (success) {
            refreshUi();
        }
    }

    private void onStoreChangeFailed() { progressIndicator.hide("changeSelectedStore"); }

    /**
     * Clicked the collection button in the order location picker
     *
     * @param view the view that was clicked
     */
    private void onCollectionPickerClicked(View view) {
        // The collection toggle and the collection store row open the same picker.
        showStorePicker();
    }

    /**
     * Clicked the store picker in the order location picker
     *
     * @param view the view that was clicked
     */
    private void onCollectionStoreClicked(View view) {
        showStorePicker();
    }

    /**
     * Show the store picker
     */
    void showStorePicker() {
        StorePickerFragment picker = new StorePickerFragment();
        // The order type is set to COLLECTION before the picker opens, so the shared state changes
        // even if the user closes it without choosing.
        orderSelection.orderType = OrderType.COLLECTION;
        picker.showPicker(this::onStorePickerClosed, getFragmentManager());
    }

    /**
     * Executed when the store picker is dismissed
     *
     * @param newStore      the newly selected order location
     * @param userSelection whether the user closed the picker or picked a store
     */
    private void onStorePickerClosed(Store newStore, boolean userSelection) {
        // The UI is redrawn whether a store was picked or the picker was closed.
        updateUi();
    }

    /**
     * Updates the delivery/collection picker
     */
    private void updateDeliveryPicker(Delivery delivery) {
        // Set first so that the divider is correct even in the early branch below.
        viewLocationDivider.setVisibility(itemsPresenter.needsLocationDivider() ? View.VISIBLE : View.GONE);

        Store selectedStore = orderSelection.getSelectedStore();
        // With no selected store, the delivery picker, the collection store row and the
        // view-location row are all hidden.
        if (selectedStore == null) { //nothing chosen
            deliveryPickerRoot.setVisibility(View.GONE);
            deliveryPickerDivider.setVisibility(View.GONE);

            collectionStorePickerRoot.setVisibility(View.GONE);
            collectionStorePickerDivider.setVisibility(View.GONE);

            viewLocationRoot.setVisibility(View.GONE);
        } else {
            // One timestamp is used for every availability check in this pass, so all of them
            // agree on the current time.
            org.joda.time.DateTime now = DateTimeHelper.now();
            boolean deliveryAvailable = storeAvailability.isAvailableLater(selectedStore, OrderType.DELIVERY, now);
            boolean collectionAvailable = storeAvailability.isAvailableLater(selectedStore, OrderType.COLLECTION, now);

            if (storeConfig.fixedStore) {
                boolean showDelivery;
                boolean showCollection;

                boolean storeAvailableForDelivery = storeAvailability.isOpenFor(selectedStore, OrderType.DELIVERY, now);
                boolean userCanOrderFromStore;
                // Delivery is allowed for subscription businesses, when any store may deliver, or
                // when the selected store is the nearest one.
                if (storeConfig.businessType == BusinessType.SUBSCRIPTION ||
                        storeConfig.allowDeliveryFromAnyStore ||
                        selectedStore == storeAvailability.getNearestStore(orderSelection.getStores())) {
                    userCanOrderFromStore = true;
                } else {
                    userCanOrderFromStore = false;
                }

                // Delivery is shown only when the store is open for delivery now and the user may
                // order from it.
                showDelivery = storeAvailableForDelivery && userCanOrderFromStore;
                showCollection = storeAvailability.isOpenFor(selectedStore, OrderType.COLLECTION, now);

                // The toggle appears only when both methods are open now or later. For example, a
                // store open for delivery but never for collection hides the toggle.
                if ((showDelivery || deliveryAvailable) &&
                        (showCollection || collectionAvailable)) {
                    //show stuff
                    deliveryPickerRoot.setVisibility(View.VISIBLE);
                    deliveryPickerDivider.setVisibility(View.VISIBLE);

                    // setToggled's second argument is false for both buttons.
                    deliveryPickerCollectionButton.setToggled(!delivery.isDelivery, false);
                    deliveryPickerDeliveryButton.setToggled(delivery.isDelivery, false);

                    deliveryPickerDeliveryButton.setOnClickListener(deliveryClickListener);
                    deliveryPickerCollectionButton.setOnClickListener(collectionClickListener);
                } else {
                    //collapse
                    deliveryPickerRoot.setVisibility(View.GONE);
                    deliveryPickerDivider.setVisibility(View.GONE);
                }

                // For collection with a fixed store, the store row appears with no arrow and no
                // click action, since there is nothing else to pick.
                if (!delivery.isDelivery) {
                    //show collection store label and button

                    viewLocationRoot.setVisibility(View.VISIBLE);
                    viewLocationDivider.setVisibility(itemsPresenter.needsLocationDivider() ? View.VISIBLE : View.GONE);

                    collectionStorePickerRoot.setVisibility(View.VISIBLE);
                    collectionStorePickerArrow.setVisibility(View.GONE);

                    collectionStorePickerRoot.setOnClickListener(null);

                    // The display name is used unless the business wants the plain store name or
                    // the order is a table order.
                    boolean simple = !storeConfig.showPlainStoreName &&
                            !orderSelection.isTableOrder();

                    if (simple) {
                        collectionStorePickerNameView.setText(selectedStore.getDisplayName());
                    } else {
                        collectionStorePickerNameView.setText(selectedStore.name);
                    }

                    // A fixed collection store always counts as available, so view-location opens
                    // the map.
                    collectionStoreAvailable = true;
                } else {
                    viewLocationRoot.setVisibility(View.GONE);
                    collectionStorePickerRoot.setVisibility(View.GONE);
                }
            } else {
                // With a variable store, each open-now check feeds a count or flag over all
                // stores.
                boolean showCollection = storeAvailability.isOpenFor(selectedStore, OrderType.COLLECTION, now);
                boolean showDelivery = storeAvailability.isOpenFor(selectedStore, OrderType.DELIVERY, now);

                boolean orderFromStore = storeAvailability.canDeliver(orderSelection.getStores(), showDelivery);
                int collectionOptionsCount = storeAvailability.countCollectionStores(orderSelection.getStores(), showCollection);

                // The toggle appears only when delivery is possible and at least one collection
                // store exists.
                if (orderFromStore && collectionOptionsCount > 0) {
                    //show stuff
                    deliveryPickerRoot.setVisibility(View.VISIBLE);
                    deliveryPickerDivider.setVisibility(View.VISIBLE);

                    deliveryPickerCollectionButton.setToggled(!delivery.isDelivery, false);
                    deliveryPickerDeliveryButton.setToggled(delivery.isDelivery, false);

                    deliveryPickerDeliveryButton.setOnClickListener(deliveryClickListener);
                    //several collection stores open the picker, one switches straight to it
                    deliveryPickerCollectionButton.setOnClickListener(collectionOptionsCount > 1 ? collectionPickerClickListener : collectionClickListener);
                } else {
                    //collapse
                    deliveryPickerRoot.setVisibility(View.GONE);
                    deliveryPickerDivider.setVisibility(View.GONE);
                }

                // orderFromStore is passed as the showDelivery parameter, so the collection row
                // rules depend on delivery being possible.
                updateCollectionStorePicker(orderFromStore, delivery, collectionOptionsCount);
            }
        }
    }

    /**
     * Lays out the collection store row, its label and the view-location row from the delivery
     * mode, delivery availability and the number of collection stores.
     */
    private void updateCollectionStorePicker(boolean showDelivery, Delivery delivery, int collectionOptionsCount) {
        Store selectedStore = orderSelection.getSelectedStore();
        if (!delivery.isDelivery) {
            // A missing store blanks the name instead of leaving the previous one.
            if (selectedStore != null) {
                boolean simple = !storeConfig.showPlainStoreName &&
                        !orderSelection.isTableOrder();

                if (simple) {
                    collectionStorePickerNameView.setText(selectedStore.getDisplayName());
                } else {
                    collectionStorePickerNameView.setText(selectedStore.name);
                }
            } else {
                collectionStorePickerNameView.setText("");
            }

            boolean shouldShowCollectionSelector = true;

            //if more than 1 location to collect, show it
            if (collectionOptionsCount > 1 &&
                    !orderSelection.isTableOrder()) {
                collectionStorePickerArrow.setVisibility(View.VISIBLE);
                collectionStorePickerRoot.setOnClickListener(collectionStoreClickListener);
            } else {
                collectionStorePickerArrow.setVisibility(View.GONE);
                collectionStorePickerRoot.setOnClickListener(null);
            }

            // Label cases when delivery is not possible and the order is not a table order: with
            // collection stores, the label asks for a collection store; with none, it says no
            // stores are available. Other cases hide the label.
            if (!showDelivery && //no delivery fall back
                    collectionOptionsCount > 0 &&
                    !orderSelection.isTableOrder()) {
                collectionStorePickerLabel.setVisibility(View.VISIBLE);
                collectionStorePickerLabelDivider.setVisibility(View.VISIBLE);

                collectionStorePickerLabel.setText(this.getString(R.string.basket_store_picker_label_store_for_collection, getString(storeConfig.getStoreLabelRes(true))));

                viewLocationLabel.setText(R.string.checkout_fragment_view_location);
                collectionStoreAvailable = true;
            } else if (!showDelivery &&
                    !orderSelection.isTableOrder()) {
                collectionStorePickerLabel.setVisibility(View.VISIBLE);
                collectionStorePickerLabelDivider.setVisibility(View.VISIBLE);

                collectionStorePickerLabel.setText(this.getString(R.string.basket_store_picker_label_no_stores_available, getString(storeConfig.getStoreLabelRes(false))));

                String viewCollectionSubtext = getString(R.string.checkout_fragment_view_location_alt_check_open_stores, getString(storeConfig.getStoresLabelRes(true, true)));
                viewLocationLabel.setText(viewCollectionSubtext);
                // Marks collection as unavailable so that tapping view-location searches for open
                // stores instead of opening a map.
                collectionStoreAvailable = false;

                // With no collection stores the selector row is hidden, but the label and the
                // view-location row stay visible.
                shouldShowCollectionSelector = false;
            } else {
                collectionStorePickerLabel.setVisibility(View.GONE);
                collectionStorePickerLabelDivider.setVisibility(View.GONE);

                viewLocationLabel.setText(R.string.checkout_fragment_view_location);
                collectionStoreAvailable = true;
            }

            if (shouldShowCollectionSelector) {
                collectionStorePickerRoot.setVisibility(View.VISIBLE);
                collectionStorePickerDivider.setVisibility(View.VISIBLE);
            } else {
                collectionStorePickerRoot.setVisibility(View.GONE);
                collectionStorePickerDivider.setVisibility(View.GONE);
            }

            // The view-location row is always shown in collection mode.
            viewLocationRoot.setVisibility(View.VISIBLE);
            viewLocationDivider.setVisibility(itemsPresenter.needsLocationDivider() ? View.VISIBLE : View.GONE);
        } else if (!showDelivery) {
            //collapse it when there is nothing to collect from or the store is not open for delivery
            if (collectionOptionsCount == 0 || selectedStore == null
                    || !storeAvailability.isOpenFor(selectedStore, OrderType.DELIVERY, DateTimeHelper.now())) {
                // When none of these conditions holds, the views keep whatever visibility they had
                // before.
                collectionStorePickerRoot.setVisibility(View.GONE);
                collectionStorePickerDivider.setVisibility(View.GONE);

                viewLocationRoot.setVisibility(View.GONE);
                viewLocationDivider.setVisibility(View.GONE);
            }
        } else {
            //otherwise collapse it and all its parents
            collectionStorePickerRoot.setVisibility(View.GONE);
            collectionStorePickerDivider.setVisibility(View.GONE);

            viewLocationRoot.setVisibility(View.GONE);
            viewLocationDivider.setVisibility(View.GONE);
        }
    }

    @OnClick(R.id.view_location_root)
    void onViewLocation() {
        Store selectedStore = orderSelection.getSelectedStore();

        // With a store and an available collection, the map opens for that store. With no
        // available collection, a new best-store search starts. A missing store while collection
        // is marked available does nothing.
        if (selectedStore != null && collectionStoreAvailable) { //selected store and store is available - open maps
            navigateTo(MapFragment.class, MapFragment.createArguments(getContainerId(), selectedStore.id));
        } else if (!collectionStoreAvailable) { //else look for open stores again
            String progressMessage = getString(R.string.progress_checking_open_stores, getString(storeConfig.getStoresLabelRes(true, true)));
            progressIndicator.show(progressMessage, "selectingStore");
            // It shares the selectingStore tag with the delivery button's search.
            pickBestStoreUseCase.requestAsync(null).subscribe(result -> this.onOpenStoresChecked(result), true, this::onOpenStoresCheckFailed);
        }
    }

    /**
     * The outcome is not used directly. The refresh redraws from whatever state the use case left.
     */
    private void onOpenStoresChecked(UCUserPickBestStore.Outcome result) {
        progressIndicator.hide("selectingStore");
        refreshUi();
    }

    private void onOpenStoresCheckFailed() { progressIndicator.hide("selectingStore"); }

    /**
     * Updating the loyalty points ui: points to earn, points redeemed and redeem options
     */
    private void updateLoyalty() {

        LoyaltyBrief loyaltyPointsBrief = basketState.loyalty;

        double cartTotal = basketState.getTotal();

        // The options and buttons are reset at the start of each pass, so old options never stay
        // clickable.
        redeemOptions.clear();
        btnOption1.setVisibility(View.GONE);
        btnOption2.setVisibility(View.GONE);
        btnOption3.setVisibility(View.GONE);

        if (loyaltyPointsBrief != null
                && loyaltyPointsBrief.type != null
                && loyaltyPointsBrief.type == LoyaltyType.POINTS
                && loyaltyPointsBrief.pointsToEarn > 0) { //show how many points this order earns
            tvPointsYouWillEarn.setVisibility(View.VISIBLE);

            // Falls back to Points and capitalises the first character. For example, stamps
            // becomes Stamps.
            String stampName = this.storeConfig.loyaltyName != null ? this.storeConfig.loyaltyName : "Points";

            stampName = stampName.substring(0, 1).toUpperCase() + stampName.substring(1);

            String stampValue = String.valueOf(loyaltyPointsBrief.pointsToEarn);

            String label;

            // Logged-in users, or guests when the business allows guest loyalty, get the first
            // earn label; other guests get the second.
            if (userDetailsCache.isLoggedIn() || this.storeConfig.isLoyaltyForGuests()) {
                label = getString(R.string.checkout_fragment_loyalty_points_to_earn_label_1, stampName, stampValue);
            } else {
                label = getString(R.string.checkout_fragment_loyalty_points_to_earn_label_2, stampName, stampValue);
            }

            tvPointsYouWillEarn.setText(label);
        } else {
            tvPointsYouWillEarn.setVisibility(View.GONE);
        }

        // Redeemed points appear as a deduction line only for logged-in users.
        if (userDetailsCache.isLoggedIn() &&
                loyaltyPointsBrief != null && //and this order is redeeming points
                loyaltyPointsBrief.pointsRedeemed > 0) {
            llLoyaltyDeduction.setVisibility(View.VISIBLE);
            divLoyaltyDeduction.setVisibility(View.VISIBLE);
            String stampName = this.storeConfig.loyaltyName;
            // Shows the loyalty name followed by the redeemed count, for example Stamps (20).
            String stampValue = String.format("%s (%s)", stampName, loyaltyPointsBrief.pointsRedeemed);
            tvLoyaltyDeductionName.setText(stampValue);
            tvLoyaltyDeductionCost.setText("- " + ShareHelper.formatPrice(loyaltyPointsBrief.discountAmount));
        } else {
            llLoyaltyDeduction.setVisibility(View.GONE);
            divLoyaltyDeduction.setVisibility(View.GONE);
        }

        // The options group needs a logged-in user, a brief, a type other than NONE and no points
        // redeemed yet. Otherwise it is hidden and no options are built.
        if (!(userDetailsCache.isLoggedIn() &&
                loyaltyPointsBrief != null &&
                loyaltyPointsBrief.type != LoyaltyType.NONE &&
                loyaltyPointsBrief.pointsRedeemed == 0)) {
            llLoyaltyOptionsGroup.setVisibility(View.GONE);
        } else if (loyaltyPointsBrief != null &&
                loyaltyPointsBrief.type == LoyaltyType.POINTS &&
                cartTotal >= loyaltyPointsBrief.minimumOrderTotal && //order total must reach the redeemable minimum
                loyaltyPointsBrief.pointsAvailable > 0) {
            // POINTS options also require the cart total to reach the brief's minimum order total
            // and some points to be available.
            llLoyaltyOptionsGroup.setVisibility(View.VISIBLE);
            llPlainLoyaltyOptions.setVisibility(View.VISIBLE);
            llOrderLoyaltyPointsOptions.setVisibility(View.GONE);

            String stampsAvailabe = String.format("%s from previous orders: %s", storeConfig.loyaltyName, loyaltyPointsBrief.pointsAvailable);

            tvLoyaltyPointsAvailable.setText(stampsAvailabe);

            // The smallest number of points that may be redeemed, used to drop options that are
            // too small.
            int minimumStampsToUse = loyaltyPointsBrief.minPointsToRedeem;

            //points needed to cover the whole order
            int min_points_to_use = (int) (Math.ceil(cartTotal) / loyaltyPointsBrief.pointValue);
            // Points cover the rounded-up total, capped by the per-order maximum and then by the
            // points available. For example, a total of 12.30 at 0.5 per point needs 26, so a
            // maximum of 20 gives 20.
            if (min_points_to_use > loyaltyPointsBrief.maxPointsPerOrder) { //restrict to the maximum per order
                min_points_to_use = loyaltyPointsBrief.maxPointsPerOrder;
            }
            if (min_points_to_use > loyaltyPointsBrief.pointsAvailable) { //restrict to the points the user has
                min_points_to_use = loyaltyPointsBrief.pointsAvailable;
            }

            //not enough points
            if (min_points_to_use < minimumStampsToUse) {
                // Returning here leaves the group visible with the available text, but no redeem
                // buttons.
                return;
            }

            double points_in_money = min_points_to_use * loyaltyPointsBrief.pointValue;

            // The money value is capped at the cart total. For example, 13 points at 1.0 each on a
            // 12.30 basket deducts 12.30.
            if (points_in_money > cartTotal) {
                redeemOptions.add(new RedeemOption(min_points_to_use, cartTotal));
            } else {
                redeemOptions.add(new RedeemOption(min_points_to_use, points_in_money));
            }

            // Integer thirds of the full amount. For example, 20 points gives 6 and 12.
            int third = min_points_to_use / 3;
            int twoThird = third * 2;

            //if 1/3 is below the minimum, offer 1/2 or 2/3 instead
            if (third < minimumStampsToUse) {
                int half = min_points_to_use / 2;
                if (half < minimumStampsToUse) {
                    //get 2/3
                    if (twoThird >= minimumStampsToUse &&
                            twoThird != min_points_to_use) { //don't bother if it's only one option
                        redeemOptions.add(0, new RedeemOption(twoThird, twoThird * loyaltyPointsBrief.pointValue));
                    }
                } else if (half >= minimumStampsToUse
                        && twoThird != min_points_to_use) { //don't bother if it's only one option
                    redeemOptions.add(0, new RedeemOption(half, half * loyaltyPointsBrief.pointValue));
                }
            } else if (third != min_points_to_use //don't bother if it's only one option in reality
                    && third != twoThird) { //show 1/3, 2/3 and full amount

                redeemOptions.add(0, new RedeemOption(twoThird, twoThird * loyaltyPointsBrief.pointValue));
                redeemOptions.add(0, new RedeemOption(third, third * loyaltyPointsBrief.pointValue));
            }

            // Index 0 maps to btnOption1, 1 to btnOption2, 2 to btnOption3. Indices beyond 2 fall
            // to btnOption1 through the default label. Buttons with no option at their index stay
            // hidden.
            for (int i = redeemOptions.size() - 1; i >= 0; i--) {
                // Walks from the last option to the first and assigns each option to the button
                // for its index.
                final RedeemOption redeem_option_item = redeemOptions.get(i);

                StyledButton btnOption;

                switch (i) {
                    default:
                    case 0: {
                        btnOption = btnOption1;
                        break;
                    }
                    case 1: {
                        btnOption = btnOption2;
                        break;
                    }
                    case 2: {
                        btnOption = btnOption3;
                        break;
                    }
                }

                String discountMessage1 = ShareHelper.formatPrice(redeem_option_item.discount);
                // The label puts the points on the first line and the negative money value on the
                // second.
                String redeem_label = String.format("Redeem %s\n(-%s)", redeem_option_item.points, discountMessage1);

                btnOption.setText(redeem_label);
                btnOption.setVisibility(View.VISIBLE);

                // Each button captures its own option, so a tap redeems exactly the points shown
                // on it.
                btnOption.setOnClickListener(view -> redeemPoints(redeem_option_item, view));
            }
        } else if (loyaltyPointsBrief != null
                && loyaltyPointsBrief.type == LoyaltyType.ORDERS
                && loyaltyPointsBrief.pointsAvailable >= 0) {
            // ORDERS loyalty shows only the label and a single button, which opens the loyalty
            // screen.
            llLoyaltyOptionsGroup.setVisibility(View.VISIBLE);
            llOrderLoyaltyPointsOptions.setVisibility(View.VISIBLE);
            llPlainLoyaltyOptions.setVisibility(View.GONE);

            String labelText = this.getString(R.string.checkout_fragment_loyalty_order_label, this.storeConfig.loyaltyName);
            tvLoyaltyOrderPointsLabel.setText(labelText);

            // With 5 or more points available the button uses the redeem text; otherwise it uses
            // the view text. Both lead to the same handler.
            if (loyaltyPointsBrief.pointsAvailable >= 5) {
                btnLoyaltyOrderPointsRedeem.setText(R.string.checkout_fragment_redeem);
            } else {
                btnLoyaltyOrderPointsRedeem.setText(R.string.checkout_fragment_redeem_as_view);
            }
        } else {
            llLoyaltyOptionsGroup.setVisibility(View.GONE);
        }
    }

    /**
     * Only the point count is sent. The view argument is not used.
     */
    private void redeemPoints(final RedeemOption redeem_option_item, View v) {
        progressIndicator.show(R.string.progress_basket_change, "basket");

        redeemLoyaltyPointsUseCase.requestAsync(redeem_option_item.points).subscribe(this::onRedeemResult, true, this::onRedeemFailed);
    }

    private void onRedeemResult(Boolean success) {
        progressIndicator.hide("basket");
        // A successful redemption redraws the UI. The redeemed row then replaces the options,
        // because pointsRedeemed is above zero.
        if (success) {
            refreshUi();
        }
    }

    private void onRedeemFailed() { progressIndicator.hide("basket"); }

    /**
     * Clicked the redeem loyalty button for order total loyalty
     */
    @OnClick(R.id.btnLoyaltyOrderPointsRedeem)
    void onLoyaltyPointsRedeem() {
        // Passes the points available as the count shown on the loyalty screen.
        if (basketState != null && basketState.loyalty != null) {
            navigateTo(LoyaltyCirclesFragment.class, LoyaltyCirclesFragment.createArguments(getContainerId(), basketState.loyalty.pointsAvailable));
        }
    }

    /**
     * Removing the redeemed loyalty points
     */
    @OnClick(R.id.btnRemoveLoyalty)
    void onRemoveLoyalty() {

        // The basket tag is shared with coupon removal and point redemption. Each of them shows
        // and hides under the same tag.
        progressIndicator.show(R.string.progress_basket_change, "basket");
        removeLoyaltyPointsUseCase.requestAsync(null).subscribe(this::onRemoveLoyaltyResult, true, this::onRemoveLoyaltyFailed);
    }

    private void onRemoveLoyaltyResult(Boolean isSuccess) {
        progressIndicator.hide("basket");
        if (isSuccess) {
            refreshUi();
        }
    }

    private void onRemoveLoyaltyFailed() { progressIndicator.hide("basket"); }

    /**
     * Clicked on basket item
     *
     * @param item the item that was clicked
     */
    @Override
    public void onLineClicked(BasketLine item) {
        // Opens the line in the item editor, passing the line id, the menu item id and the loyalty
        // points, with the line name as the title.
        navigateToWithTitle(ComplexItemFragment.class, ComplexItemFragment.createArguments(getContainerId(), true, item.id, item.menuItemId, item.loyaltyPoints), null, item.name);
    }

    /**
     * Clicked on basket item increment Qty
     *
     * @param item the item that was clicked
     */
    @Override
    public void onLineIncrement(BasketLine item) {
        changeLineQuantity(item, true);
    }

    /**
     * Clicked on basket item decrement qty
     * Or clicked on points/stamp line item
     * @param item the item that was clicked
     */
    @Override
    public void onLineDecrement(BasketLine item) {
        // A line that carries loyalty points is not decremented. It removes the redeemed points
        // instead.
        if (item.loyaltyPoints > 0) {
            //remove points
            onRemoveLoyalty();
        } else {
            changeLineQuantity(item, false);
        }
    }

    @Override
    public void onRecommendedItemClicked(RecommendedItem item) {
        // Opens the menu at the recommended item, with null for the second and third arguments.
        navigateTo(MenuFragment.class, MenuFragment.createArguments(getContainerId(), null, null, item.id, item.name));
    }

    /**
     * Clicked the coupon apply button
     */
    @OnClick(R.id.tvApplyVoucher)
    void onVoucherApply() {
        // An empty code sends nothing. The text is not trimmed, so spaces are sent as they are.
        String coupon = etVoucher.getText().toString();
        if (!coupon.isEmpty()) {
            progressIndicator.show(R.string.progress_basket_change, "applyingCoupon");
            applyCouponUseCase.requestAsync(coupon).subscribe(this::onCouponApplied, true, this::onApplyCouponFailed);
        }
    }

    private void onCouponApplied(Boolean success) {
        progressIndicator.hide("applyingCoupon");
        if (success) {
            refreshUi();
        }
    }

    private void onApplyCouponFailed() { progressIndicator.hide("applyingCoupon"); }

    /**
     * Clicked the coupon remove button
     */
    void removeCoupon() {
        // Both remove-coupon buttons start this request under the shared basket tag.
        progressIndicator.show(R.string.progress_basket_change, "basket");
        removeCouponUseCase.requestAsync(null).subscribe(this::onCouponRemoved, true, this::onRemoveCouponFailed);
    }

    private void onCouponRemoved(Boolean isSuccess) {
        progressIndicator.hide("basket");
        if (isSuccess) {
            refreshUi();
        }
    }

    private void onRemoveCouponFailed() { progressIndicator.hide("basket"); }

    /**
     * Clicked the checkout button
     */
    @OnClick(R.id.cbCheckout)
    void onCheckout() {
        Store store = orderSelection.getSelectedStore();
        Delivery selectedDelivery = basketState.delivery;

        // One timestamp is used for all the open-now and open-later checks in this checkout
        // attempt.
        org.joda.time.DateTime now = DateTimeHelper.now();

        // A subscription with pending edits is sent as an update, and none of the checkout checks
        // below run.
        if (basketState.isEditingSubscription && basketState.hasSubscriptionChanges) {
            progressIndicator.show(R.string.progress_updating_subscription, "updatesub");
            updateSubscriptionUseCase.requestAsync(null).subscribe(this::onSubscriptionUpdated, true, this::onUpdateSubscriptionFailed);
        } else {
            // Room, custom place and table orders only need a chosen place and a store that
            // accepts orders. The delivery, conflict and minimum-spend checks below do not apply
            // to them.
            if (orderSelection.isRoomOrder()) {
                if (orderSelection.selectedRoom != null) { //room has been selected. Can proceed straight away
                    if (storeAvailability.acceptsOrders(store)) {
                        // Logged-in users go to user details; guests go to the login-for-checkout
                        // screen.
                        openScreen(userDetailsCache.isLoggedIn() ? UserDetailsFragment.class : LoginForCheckoutFragment.class);
                    } else {
                        showAlert(getString(R.string.basket_store_not_accepting_room_orders_dialog_title),
                                getString(R.string.basket_store_not_accepting_room_orders_dialog_body),
                                null);
                    }
                } else {
                    // The selection-required dialog here uses the literal Room and room.
                    showAlert(getString(R.string.basket_table_selection_required_dialog_title, "Room"),
                            getString(R.string.basket_table_selection_required_dialog_body, "room"),
                            null);
                }
            } else if (orderSelection.isCustomPlaceOrder()) {
                if (orderSelection.selectedCustomPlace != null) { //custom place has been selected. Can proceed straight away
                    if (storeAvailability.acceptsOrders(store)) {
                        openScreen(userDetailsCache.isLoggedIn() ? UserDetailsFragment.class : LoginForCheckoutFragment.class);
                    } else {
                        // When the store does not accept the custom place order, the message uses
                        // the table and store labels.
                        String tableName = getString(storeConfig.getTableLabelRes(false));
                        String tableNameCapitalized = getString(storeConfig.getTableLabelRes(true));

                        String slotGroupCapitalized = getString(storeConfig.getStoreLabelRes(false));
                        showAlert(getString(R.string.select_time_fragment_table_time_not_available_dialog_title, tableNameCapitalized),
                                getString(R.string.select_time_fragment_table_time_not_available_dialog_body, tableName, slotGroupCapitalized),
                                null);
                    }
                } else {
                    // Reads the custom place name from the selected store, lower-cased for the
                    // body.
                    showAlert(getString(R.string.basket_table_selection_required_dialog_title, orderSelection.getSelectedStore().customPlaceName),
                            getString(R.string.basket_table_selection_required_dialog_body, orderSelection.getSelectedStore().customPlaceName.toLowerCase()),
                            null);
                }
            } else if (orderSelection.isTableOrder()) {
                if (orderSelection.selectedTable != null) { //table has been selected. Can proceed straight away
                    if (storeAvailability.acceptsOrders(store)) {
                        openScreen(userDetailsCache.isLoggedIn() ? UserDetailsFragment.class : LoginForCheckoutFragment.class);
                    } else {
                        showAlert(getString(R.string.basket_store_not_accepting_table_orders_dialog_title),
                                getString(R.string.basket_store_not_accepting_table_orders_dialog_body),
                                null);
                    }
                } else {
                    showAlert(getString(R.string.basket_table_selection_required_dialog_title, getString(storeConfig.getTableLabelRes(true))),
                            getString(R.string.basket_table_selection_required_dialog_body, getString(storeConfig.getTableLabelRes(false))),
                            null);
                }
            } else {
                // Delivery and collection orders are checked in this order: temporarily closed,
                // opens later, closed, basket conflict, minimum spend, restricted items, then line
                // compatibility.
                OrderType orderType = selectedDelivery.isDelivery ? OrderType.DELIVERY : OrderType.COLLECTION;
                // A temporary closure with a non-empty closing message takes priority over every
                // other check.
                if (store != null && store.isTemporarilyClosed && store.getClosedMessage() != null && !store.getClosedMessage().isEmpty()) {
                    showAlert(store.name,
                            store.getClosedMessage(),
                            null);
                } else if (store != null
                        && !storeAvailability.isOpenFor(store, orderType, now) //store is not open now
                        && storeAvailability.isAvailableLater(store, orderType, now)
                        ) { //but opens later - tell the user when
                    // A store that is closed now but opens later for this method reports its next
                    // opening time for the selected mode.
                    showAlert(getString(R.string.checkout_fragment_no_open_store_title),
                            getString(R.string.checkout_fragment_no_open_store_body,
                                    store.name,
                                    getString(storeConfig.getStoreLabelRes(false)),
                                    selectedDelivery.isDelivery ? "delivery" : "collection",
                                    DateTimeHelper.Formatter.format(storeAvailability.getNextOpeningTime(store, selectedDelivery.isDelivery))),
                            null);
                } else if (store == null || !storeAvailability.isOpenFor(store, orderType, now)) {
                    // Reached when there is no store or the store is not open for this method now
                    // and not later.
                    String storeGroupName = getString(storeConfig.getStoreLabelRes(false));

                    if (comingFromCheckout) {
                        // The message resource is picked by the business country from the three
                        // given variants and lower-cased into the body.
                        int message = storeConfig.pickByCountry(R.string.startup_postcode_UK, R.string.startup_postcode_CA, R.string.startup_postcode_US);
                        String stringHelper = getString(message).toLowerCase();

                        String dialogBody = getString(R.string.checkout_fragment_store_no_longer_available_body,
                                storeGroupName,
                                stringHelper);

                        // The collection button is offered only when the same store is open for
                        // collection now. Otherwise its text is passed as null.
                        boolean canPlaceCollectionOrder = store != null && storeAvailability.isOpenFor(store, OrderType.COLLECTION, now);

                        String retryButton = !canPlaceCollectionOrder ?
                                null :
                                getString(R.string.checkout_fragment_store_no_longer_available_use_collection);

                        String newSearch = getString(R.string.checkout_fragment_store_no_longer_available_new_search);

                        showChoiceDialog(getString(R.string.checkout_fragment_store_no_longer_available_title, storeGroupName),
                                dialogBody,
                                retryButton,
                                newSearch,
                                true,
                                new MaterialDialog.ButtonCallback() {
                                    @Override
                                    public void onPositive(MaterialDialog dialog) { //use collection
                                        super.onPositive(dialog);
                                        // Switches the same store to collection with its schedule.
                                        if (store != null) {
                                            requestStoreChange(UCUserChangeSelectedStore.createRequest(store.id, false, storeAvailability.getSchedule(store)));
                                        }
                                    }

                                    @Override
                                    public void onNegative(MaterialDialog dialog) {
                                        super.onNegative(dialog);
                                        // The new-search button sends the user back to the start
                                        // only when the hosting activity is MainActivity.
                                        BaseActivity activity = getBaseActivity();
                                        if (activity != null && activity instanceof MainActivity) {
                                            ((MainActivity) activity).onNavToStartTapped();
                                        }
                                    }
                                });
                    } else {
                        // When not coming from checkout, a plain alert names the method, for
                        // example delivery, and the store label.
                        String orderMethodTitle = getString(selectedDelivery.isDelivery ? R.string.label_delivery : R.string.label_collection);

                        showAlert(getString(R.string.checkout_fragment_time_segment_error_title, orderMethodTitle),
                                getString(R.string.checkout_fragment_time_segment_error_message,
                                        orderMethodTitle.toLowerCase(),
                                        storeGroupName), null);
                    }
                } else if (basketState.hasCheckoutConflict()) {
                    // The basket supplies its own conflict message.
                    showAlert(getString(R.string.basket_item_checkout_conflict_error_title),
                            basketState.getCheckoutConflictMessage(),
                            null);
                } else if (selectedDelivery.isDelivery && !basketState.meetsMinimumSpend()) {
                    // Minimum spend is enforced only for delivery, and the alert shows the
                    // delivery's minimum spend amount.
                    String minSpendAmount = ShareHelper.formatPrice(selectedDelivery.minimumSpend);
                    showAlert(getString(R.string.basket_not_enough_min_spend_title),
                            getString(R.string.basket_not_enough_min_spend_body,
                                    minSpendAmount
                            ), null);
                } else if (!basketState.canSellRestrictedItems(store)) {
                    //some basket items can't be sold at this time
                    SaleSegment restrictedItemSaleSegment =
                            store.restrictedItemSaleSegment;

                    if (restrictedItemSaleSegment == null) { //internal error
                        // Logs the unexpected state and stops without showing anything.
                        timber.log.Timber.e("impossible case: restricted item sale segment null, when basket said we're not ok to sell an item");
                        return;
                    }

                    String title = getString(R.string.basket_restricted_items_title);
                    // The body is formatted with the sale segment's start and end times in the
                    // device locale.
                    String message = String.format(Locale.getDefault(),
                            getString(R.string.basket_restricted_items_body),
                            DateTimeHelper.Formatter.format(restrictedItemSaleSegment.startTime),
                            DateTimeHelper.Formatter.format(restrictedItemSaleSegment.endTime));

                    // The user can remove the restricted items or cancel. The dialog
                    // auto-dismisses on either button.
                    ThemedDialog.builder(getContext())
                            .cancelable(true)
                            .autoDismiss(true)
                            .title(title)
                            .content(message)
                            .positiveText(R.string.basket_restricted_items_remove)
                            .negativeText(R.string.cancel)
                            .onPositive((dialog, which) -> onRemoveRestrictedConfirmed(dialog, which))
                            .onNegative((dialog, which) -> dismissDialog(dialog, which))
                            .show();
                } else {

                    // The last gate: the first line that is incompatible with the current delivery
                    // mode shows a message and stops the checkout.
                    BasketLine[] lines = basketState.lines;
                    for (BasketLine item : lines) {
                        if (!item.isCompatibleWith(basketState.delivery)) {
                            showMessage(R.string.basket_incompatible_items,
                                    basketState.delivery.isDelivery ? R.string.basket_incompatible_items_collection :
                                            R.string.basket_incompatible_items_delivery);
                            return;
                        }
                    }


                    // Every check has passed, so the next screen depends only on login state.
                    openScreen(userDetailsCache.isLoggedIn() ? UserDetailsFragment.class : LoginForCheckoutFragment.class);
                }
            }
        }
    }

    /**
     * The result does not trigger a redraw here. Only the indicator is hidden.
     */
    private void onSubscriptionUpdated(Boolean response) {
        progressIndicator.hide("updatesub");
    }

    private void onUpdateSubscriptionFailed() {
        progressIndicator.hide("updatesub");
    }

    private void onRemoveRestrictedConfirmed(MaterialDialog dialog, DialogAction option) {
        // Starts the removal and then dismisses the dialog. The progress indicator covers the
        // request.
        progressIndicator.show(R.string.progress_basket_change, "removeRestricted");
        removeRestrictedItemsUseCase.requestAsync(null).subscribe(this::onRestrictedItemsRemoved, true, this::onRemoveRestrictedFailed);
        dialog.dismiss();
    }

    private void onRestrictedItemsRemoved(Boolean success) {
        progressIndicator.hide("removeRestricted");
        // A successful removal redraws the UI, so the next checkout can pass the restricted-items
        // check.
        if (success) {
            refreshUi();
        }
    }

    private void onRemoveRestrictedFailed() {
        progressIndicator.hide("removeRestricted");
    }

    /**
     * Used as the negative action of the restricted-items dialog.
     */
    private static void dismissDialog(MaterialDialog dialog, DialogAction option) {
        dialog.dismiss();
    }

    /**
     * Returning false leaves back presses to the host instead of handling them here.
     */
    @Override
    public boolean consumesBackPress() {
        return false;
    }
}
