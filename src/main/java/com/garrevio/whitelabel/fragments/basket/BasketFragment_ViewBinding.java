/*
 * Connects the basket screen's layout to its fields. The constructor looks up each view by id and
 * stores it in the matching field of the target. For eleven of those views it also installs a
 * debounced click listener that calls a handler method on the target. The same views are kept in
 * clickViews so that unbind, after clearing each field it set and dropping the target, can still
 * reach them to remove those listeners. A binding is single use: after unbind it holds no target
 * and a second unbind throws.
 */
package com.garrevio.whitelabel.fragments.basket;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.garrevio.whitelabel.views.EditTextSimple;
import com.garrevio.whitelabel.views.GrayToggleButton;
import com.garrevio.whitelabel.views.ImageViewStyled;
import com.garrevio.whitelabel.views.QuantityButtonStyled;
import com.garrevio.whitelabel.views.StyledButton;
import com.garrevio.whitelabel.views.TextViewStyled;

import uk.co.hungrrr.redcloakfishbar.R;

/**
 * Binds the views and click handlers of {@link BasketFragment}.
 */
public final class BasketFragment_ViewBinding implements Unbinder {
	/**
	 * Non-null from construction until unbind. unbind nulls it first, and that null is what makes
	 * a repeated unbind throw instead of clearing the fragment again.
	 */
	private BasketFragment target;

	/**
	 * The clickable views, kept so unbind can detach their listeners.
	 */
	private final View[] clickViews;

	/**
	 * Every lookup is required: a missing id or wrong view type in the layout throws at bind time.
	 */
	public BasketFragment_ViewBinding(BasketFragment target, View source) {
		this.target = target;

		// findRequiredView returns a plain View, so fields bound this way are plain View
		// references and any view class at that id satisfies them.
		target.llBasketRoot = Utils.findRequiredView(source, R.id.llBasketRoot, "field 'llBasketRoot'");
		// The description string only feeds the exception message, so a failure here names the
		// field llBasketRootContent.
		target.llBasketRootContent = Utils.findRequiredViewAsType(source, R.id.llBasketRootContent, "field 'llBasketRootContent'", LinearLayout.class);
		target.basketEmpty = Utils.findRequiredView(source, R.id.basketEmpty, "field 'basketEmpty'");
		// The three RecyclerViews are required even when the basket has no surcharges or
		// discounts; an empty list still needs its view in the layout.
		target.rvBasketItems = Utils.findRequiredViewAsType(source, R.id.rvBasketItems, "field 'rvBasketItems'", RecyclerView.class);
		target.recyclerViewSurcharges = Utils.findRequiredViewAsType(source, R.id.recyclerViewSurcharges, "field 'recyclerViewSurcharges'", RecyclerView.class);
		target.recyclerViewDiscounts = Utils.findRequiredViewAsType(source, R.id.recyclerViewDiscounts, "field 'recyclerViewDiscounts'", RecyclerView.class);
		target.btnSubscriptionDiscardChanges = Utils.findRequiredViewAsType(source, R.id.btnSubscriptionDiscardChanges, "field 'btnSubscriptionDiscardChanges' and method 'onSubscriptionDiscardChanges'", Button.class);
		// Each onClick call comes after the assignment it reads; moved above that line it would
		// pass a null view and throw NullPointerException. The method reference is bound to this
		// target here.
		onClick(target.btnSubscriptionDiscardChanges, target::onSubscriptionDiscardChanges);
		target.llSubscriptionHeaderRoot = Utils.findRequiredView(source, R.id.llSubscriptionHeaderRoot, "field 'llSubscriptionHeaderRoot'");
		target.tvSubscriptionHeaderLabel = Utils.findRequiredViewAsType(source, R.id.tvSubscriptionHeaderLabel, "field 'tvSubscriptionHeaderLabel'", TextView.class);
		// Each of the three cycle buttons gets its own handler, named like its field; the binding
		// does not link them as a group or make them exclusive.
		target.btnWeekly = Utils.findRequiredViewAsType(source, R.id.btnWeekly, "field 'btnWeekly' and method 'btnWeekly'", GrayToggleButton.class);
		onClick(target.btnWeekly, target::btnWeekly);
		target.btnFortnightly = Utils.findRequiredViewAsType(source, R.id.btnFortnightly, "field 'btnFortnightly' and method 'btnFortnightly'", GrayToggleButton.class);
		onClick(target.btnFortnightly, target::btnFortnightly);
		target.btnMonthly = Utils.findRequiredViewAsType(source, R.id.btnMonthly, "field 'btnMonthly' and method 'btnMonthly'", GrayToggleButton.class);
		onClick(target.btnMonthly, target::btnMonthly);
		target.llSubscriptionCyclePickerLayout = Utils.findRequiredView(source, R.id.llSubscriptionCyclePickerLayout, "field 'llSubscriptionCyclePickerLayout'");
		target.divSubscriptionCycles = Utils.findRequiredView(source, R.id.divSubscriptionCycles, "field 'divSubscriptionCycles'");
		target.bViewRewardOptions = Utils.findRequiredViewAsType(source, R.id.bViewRewardOptions, "field 'bViewRewardOptions' and method 'onViewRewardOptions'", Button.class);
		onClick(target.bViewRewardOptions, target::onViewRewardOptions);
		target.viewLocationLabel = Utils.findRequiredViewAsType(source, R.id.viewLocationLabel, "field 'viewLocationLabel'", TextView.class);
		// The layout id is snake case (view_location_root) while the field is camel case, so
		// renaming either side means editing this lookup; view_location_divider below works the
		// same way.
		target.viewLocationRoot = Utils.findRequiredView(source, R.id.view_location_root, "field 'viewLocationRoot' and method 'onViewLocation'");
		onClick(target.viewLocationRoot, target::onViewLocation);
		target.viewLocationDivider = Utils.findRequiredView(source, R.id.view_location_divider, "field 'viewLocationDivider'");
		target.ivTablePickerArrow = Utils.findRequiredViewAsType(source, R.id.ivTablePickerArrow, "field 'ivTablePickerArrow'", ImageViewStyled.class);
		target.tvTableName = Utils.findRequiredViewAsType(source, R.id.tvTableName, "field 'tvTableName'", TextView.class);
		// The field and id differ: flTableSelector is found at R.id.flTableSelectorPlaceholder,
		// and that FrameLayout receives the onTableSelectorTapped click.
		target.flTableSelector = Utils.findRequiredViewAsType(source, R.id.flTableSelectorPlaceholder, "field 'flTableSelector' and method 'onTableSelectorTapped'", FrameLayout.class);
		onClick(target.flTableSelector, target::onTableSelectorTapped);
		target.llTableSelectorProgressBarContainer = Utils.findRequiredView(source, R.id.llTableSelectorProgressBarContainer, "field 'llTableSelectorProgressBarContainer'");
		target.divTableSelector = Utils.findRequiredView(source, R.id.divTableSelector, "field 'divTableSelector'");
		// The two total containers are bound with different layout classes, RelativeLayout here
		// and LinearLayout at llBottomTotalCostContainer, so changing either root class in the
		// layout must be matched in its lookup.
		target.llTopTotalCostContainer = Utils.findRequiredViewAsType(source, R.id.llTopTotalCostContainer, "field 'llTopTotalCostContainer'", RelativeLayout.class);
		target.topTotalItemCountView = Utils.findRequiredViewAsType(source, R.id.topTotalItemCountView, "field 'topTotalItemCountView'", TextView.class);
		target.topTotalCostView = Utils.findRequiredViewAsType(source, R.id.topTotalCostView, "field 'topTotalCostView'", TextView.class);
		target.llMembersDiscountLayout = Utils.findRequiredView(source, R.id.llMembersDiscountLayout, "field 'llMembersDiscountLayout'");
		target.tvMembersDiscountCost = Utils.findRequiredViewAsType(source, R.id.tvMembersDiscountCost, "field 'tvMembersDiscountCost'", TextView.class);
		target.divMembersDiscount = Utils.findRequiredView(source, R.id.divMembersDiscount, "field 'divMembersDiscount'");
		target.tvMembersDiscountName = Utils.findRequiredViewAsType(source, R.id.tvMembersDiscountName, "field 'tvMembersDiscountName'", TextView.class);
		target.llReferFriendDiscountLayout = Utils.findRequiredView(source, R.id.llReferFriendDiscountLayout, "field 'llReferFriendDiscountLayout'");
		target.tvReferFriendDiscountCost = Utils.findRequiredViewAsType(source, R.id.tvReferFriendDiscountCost, "field 'tvReferFriendDiscountCost'", TextView.class);
		target.divReferFriendDiscount = Utils.findRequiredView(source, R.id.divReferFriendDiscount, "field 'divReferFriendDiscount'");
		target.tvReferFriendDiscountName = Utils.findRequiredViewAsType(source, R.id.tvReferFriendDiscountName, "field 'tvReferFriendDiscountName'", TextView.class);
		// Checkout goes through the same debounced listener as the other handlers, so a second tap
		// arriving before the re-enable message runs does not call onCheckout again.
		target.cbCheckout = Utils.findRequiredViewAsType(source, R.id.cbCheckout, "field 'cbCheckout' and method 'onCheckout'", Button.class);
		onClick(target.cbCheckout, target::onCheckout);
		target.llVoucherLayout = Utils.findRequiredView(source, R.id.llVoucherLayout, "field 'llVoucherLayout'");
		target.etVoucher = Utils.findRequiredViewAsType(source, R.id.etVoucher, "field 'etVoucher'", EditTextSimple.class);
		// Apply is a styled text view rather than a button, but any view can take a click
		// listener, so it is wired like the buttons.
		target.tvApplyVoucher = Utils.findRequiredViewAsType(source, R.id.tvApplyVoucher, "field 'tvApplyVoucher' and method 'onVoucherApply'", TextViewStyled.class);
		onClick(target.tvApplyVoucher, target::onVoucherApply);
		// Neither remove-coupon view gets a click listener from this binding, and neither is in
		// clickViews, so unbind leaves their listeners untouched.
		target.btnRemoveCoupon = Utils.findRequiredViewAsType(source, R.id.btnRemoveCoupon, "field 'btnRemoveCoupon'", ImageButton.class);
		target.btnRemoveCouponStyled = Utils.findRequiredViewAsType(source, R.id.btnRemoveCouponStyled, "field 'btnRemoveCouponStyled'", QuantityButtonStyled.class);
		target.llLoyaltyOptionsGroup = Utils.findRequiredView(source, R.id.llLoyaltyOptionsGroup, "field 'llLoyaltyOptionsGroup'");
		target.llPlainLoyaltyOptions = Utils.findRequiredViewAsType(source, R.id.llPlainLoyaltyOptions, "field 'llPlainLoyaltyOptions'", LinearLayout.class);
		target.llOrderLoyaltyPointsOptions = Utils.findRequiredViewAsType(source, R.id.llOrderLoyaltyPointsOptions, "field 'llOrderLoyaltyPointsOptions'", LinearLayout.class);
		target.tvPointsYouWillEarn = Utils.findRequiredViewAsType(source, R.id.tvPointsYouWillEarn, "field 'tvPointsYouWillEarn'", TextView.class);
		target.tvLoyaltyPointsAvailable = Utils.findRequiredViewAsType(source, R.id.tvLoyaltyPointsAvailable, "field 'tvLoyaltyPointsAvailable'", TextView.class);
		target.btnRemoveLoyalty = Utils.findRequiredViewAsType(source, R.id.btnRemoveLoyalty, "field 'btnRemoveLoyalty' and method 'onRemoveLoyalty'", ImageButton.class);
		onClick(target.btnRemoveLoyalty, target::onRemoveLoyalty);
		target.tvLoyaltyOrderPointsLabel = Utils.findRequiredViewAsType(source, R.id.tvLoyaltyOrderPointsLabel, "field 'tvLoyaltyOrderPointsLabel'", TextView.class);
		target.btnLoyaltyOrderPointsRedeem = Utils.findRequiredViewAsType(source, R.id.btnLoyaltyOrderPointsRedeem, "field 'btnLoyaltyOrderPointsRedeem' and method 'onLoyaltyPointsRedeem'", StyledButton.class);
		onClick(target.btnLoyaltyOrderPointsRedeem, target::onLoyaltyPointsRedeem);
		// The three option buttons are looked up as StyledButton and, like the remove-coupon
		// views, get no listener here.
		target.btnOption1 = Utils.findRequiredViewAsType(source, R.id.btnOption1, "field 'btnOption1'", StyledButton.class);
		target.btnOption2 = Utils.findRequiredViewAsType(source, R.id.btnOption2, "field 'btnOption2'", StyledButton.class);
		target.btnOption3 = Utils.findRequiredViewAsType(source, R.id.btnOption3, "field 'btnOption3'", StyledButton.class);
		target.llLoyaltyDeduction = Utils.findRequiredView(source, R.id.llLoyaltyDeduction, "field 'llLoyaltyDeduction'");
		target.tvLoyaltyDeductionName = Utils.findRequiredViewAsType(source, R.id.tvLoyaltyDeductionName, "field 'tvLoyaltyDeductionName'", TextView.class);
		target.tvLoyaltyDeductionCost = Utils.findRequiredViewAsType(source, R.id.tvLoyaltyDeductionCost, "field 'tvLoyaltyDeductionCost'", TextView.class);
		target.divLoyaltyDeduction = Utils.findRequiredView(source, R.id.divLoyaltyDeduction, "field 'divLoyaltyDeduction'");
		target.deliveryCostRoot = Utils.findRequiredView(source, R.id.deliveryCostRoot, "field 'deliveryCostRoot'");
		target.deliveryCostDivider = Utils.findRequiredView(source, R.id.deliveryCostDivider, "field 'deliveryCostDivider'");
		target.deliveryMethodCost = Utils.findRequiredViewAsType(source, R.id.deliveryMethodCost, "field 'deliveryMethodCost'", TextView.class);
		target.deliveryMethodName = Utils.findRequiredViewAsType(source, R.id.deliveryMethodName, "field 'deliveryMethodName'", TextView.class);
		target.divDeliveryMessage = Utils.findRequiredView(source, R.id.divDeliveryMessage, "field 'divDeliveryMessage'");
		// couponName and couponDeductCost come from the ids tvCoupon and tvDeductCost, not from
		// ids matching the field names.
		target.couponName = Utils.findRequiredViewAsType(source, R.id.tvCoupon, "field 'couponName'", TextView.class);
		target.couponDeductCost = Utils.findRequiredViewAsType(source, R.id.tvDeductCost, "field 'couponDeductCost'", TextView.class);
		target.couponDeductCostRoot = Utils.findRequiredView(source, R.id.couponDeductCostRoot, "field 'couponDeductCostRoot'");
		target.couponDeductCostDivider = Utils.findRequiredView(source, R.id.couponDeductCostDivider, "field 'couponDeductCostDivider'");
		target.deliveryPickerRoot = Utils.findRequiredView(source, R.id.deliveryPickerRoot, "field 'deliveryPickerRoot'");
		target.deliveryPickerDivider = Utils.findRequiredView(source, R.id.deliveryPickerDivider, "field 'deliveryPickerDivider'");
		target.deliveryPickerDeliveryButton = Utils.findRequiredViewAsType(source, R.id.deliveryPickerDeliveryButton, "field 'deliveryPickerDeliveryButton'", GrayToggleButton.class);
		target.deliveryPickerCollectionButton = Utils.findRequiredViewAsType(source, R.id.deliveryPickerCollectionButton, "field 'deliveryPickerCollectionButton'", GrayToggleButton.class);
		// The field drops the Button suffix of its id, collectionStorePickerRootButton, and is
		// held as a plain View.
		target.collectionStorePickerRoot = Utils.findRequiredView(source, R.id.collectionStorePickerRootButton, "field 'collectionStorePickerRoot'");
		target.collectionStorePickerDivider = Utils.findRequiredView(source, R.id.collectionStorePickerDivider, "field 'collectionStorePickerDivider'");
		target.collectionStorePickerNameView = Utils.findRequiredViewAsType(source, R.id.collectionStorePickerNameView, "field 'collectionStorePickerNameView'", TextView.class);
		target.collectionStorePickerArrow = Utils.findRequiredView(source, R.id.collectionStorePickerArrow, "field 'collectionStorePickerArrow'");
		target.collectionStorePickerLabel = Utils.findRequiredViewAsType(source, R.id.collectionStorePickerLabel, "field 'collectionStorePickerLabel'", TextView.class);
		target.collectionStorePickerLabelDivider = Utils.findRequiredView(source, R.id.collectionStorePickerLabelDivider, "field 'collectionStorePickerLabelDivider'");
		// Both placeholders are bound only as ViewGroup, so any container class in the layout is
		// accepted.
		target.vgDriverTipPlaceholder = Utils.findRequiredViewAsType(source, R.id.vgDriverTipPlaceholder, "field 'vgDriverTipPlaceholder'", ViewGroup.class);
		target.divDriverTip = Utils.findRequiredView(source, R.id.divDriverTip, "field 'divDriverTip'");
		target.vgRecommendedItemsPlaceholder = Utils.findRequiredViewAsType(source, R.id.vgRecommendedItemsPlaceholder, "field 'vgRecommendedItemsPlaceholder'", ViewGroup.class);
		target.tvDeliveryMessage = Utils.findRequiredViewAsType(source, R.id.tvDeliveryMessage, "field 'tvDeliveryMessage'", TextViewStyled.class);
		target.llBottomTotalCostContainer = Utils.findRequiredViewAsType(source, R.id.llBottomTotalCostContainer, "field 'llBottomTotalCostContainer'", LinearLayout.class);
		target.bottomTotalCostView = Utils.findRequiredViewAsType(source, R.id.bottomTotalCostView, "field 'bottomTotalCostView'", TextView.class);

		// Filled after every lookup, so no entry is null. It holds exactly the eleven views passed
		// to onClick above; a new click binding must be added here too, or unbind leaves its
		// listener, and through it the fragment, attached.
		clickViews = new View[] {target.btnSubscriptionDiscardChanges, target.btnWeekly, target.btnFortnightly, target.btnMonthly, target.bViewRewardOptions, target.viewLocationRoot, target.flTableSelector, target.cbCheckout, target.tvApplyVoucher, target.btnRemoveLoyalty, target.btnLoyaltyOrderPointsRedeem};
	}

	/**
	 * Wraps the handler in the library's debouncing listener. After a click, further clicks are
	 * dropped until a re-enable message posted to the main thread runs. That gate is shared by all
	 * listeners of this type, so near-simultaneous taps on checkout and a cycle button run only
	 * the first handler.
	 */
	private static void onClick(View view, Runnable handler) {
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				// Runs the bound method reference, which keeps the fragment reachable from the
				// view's listener until unbind removes it.
				handler.run();
			}
		});
	}

	@Override
	public void unbind() {
		// Read into a local so the fields can still be cleared on that fragment after this.target
		// is nulled.
		BasketFragment fragment = this.target;
		if ( fragment == null ) {
			throw new IllegalStateException("Bindings already cleared.");
		}
		// Nulled before anything else, so once unbind has started, a repeated call throws rather
		// than running twice.
		this.target = null;

		// Each view field is nulled so the fragment stops holding the old view tree; the fields
		// then read null until a new binding is made.
		fragment.llBasketRoot = null;
		fragment.llBasketRootContent = null;
		fragment.basketEmpty = null;
		fragment.rvBasketItems = null;
		fragment.recyclerViewSurcharges = null;
		fragment.recyclerViewDiscounts = null;
		fragment.btnSubscriptionDiscardChanges = null;
		fragment.llSubscriptionHeaderRoot = null;
		fragment.tvSubscriptionHeaderLabel = null;
		fragment.btnWeekly = null;
		fragment.btnFortnightly = null;
		fragment.btnMonthly = null;
		fragment.llSubscriptionCyclePickerLayout = null;
		fragment.divSubscriptionCycles = null;
		fragment.bViewRewardOptions = null;
		fragment.viewLocationLabel = null;
		fragment.viewLocationRoot = null;
		fragment.viewLocationDivider = null;
		fragment.ivTablePickerArrow = null;
		fragment.tvTableName = null;
		fragment.flTableSelector = null;
		fragment.llTableSelectorProgressBarContainer = null;
		fragment.divTableSelector = null;
		fragment.llTopTotalCostContainer = null;
		fragment.topTotalItemCountView = null;
		fragment.topTotalCostView = null;
		fragment.llMembersDiscountLayout = null;
		fragment.tvMembersDiscountCost = null;
		fragment.divMembersDiscount = null;
		fragment.tvMembersDiscountName = null;
		fragment.llReferFriendDiscountLayout = null;
		fragment.tvReferFriendDiscountCost = null;
		fragment.divReferFriendDiscount = null;
		fragment.tvReferFriendDiscountName = null;
		fragment.cbCheckout = null;
		fragment.llVoucherLayout = null;
		fragment.etVoucher = null;
		fragment.tvApplyVoucher = null;
		fragment.btnRemoveCoupon = null;
		fragment.btnRemoveCouponStyled = null;
		fragment.llLoyaltyOptionsGroup = null;
		fragment.llPlainLoyaltyOptions = null;
		fragment.llOrderLoyaltyPointsOptions = null;
		fragment.tvPointsYouWillEarn = null;
		fragment.tvLoyaltyPointsAvailable = null;
		fragment.btnRemoveLoyalty = null;
		fragment.tvLoyaltyOrderPointsLabel = null;
		fragment.btnLoyaltyOrderPointsRedeem = null;
		fragment.btnOption1 = null;
		fragment.btnOption2 = null;
		fragment.btnOption3 = null;
		fragment.llLoyaltyDeduction = null;
		fragment.tvLoyaltyDeductionName = null;
		fragment.tvLoyaltyDeductionCost = null;
		fragment.divLoyaltyDeduction = null;
		fragment.deliveryCostRoot = null;
		fragment.deliveryCostDivider = null;
		fragment.deliveryMethodCost = null;
		fragment.deliveryMethodName = null;
		fragment.divDeliveryMessage = null;
		fragment.couponName = null;
		fragment.couponDeductCost = null;
		fragment.couponDeductCostRoot = null;
		fragment.couponDeductCostDivider = null;
		fragment.deliveryPickerRoot = null;
		fragment.deliveryPickerDivider = null;
		fragment.deliveryPickerDeliveryButton = null;
		fragment.deliveryPickerCollectionButton = null;
		fragment.collectionStorePickerRoot = null;
		fragment.collectionStorePickerDivider = null;
		fragment.collectionStorePickerNameView = null;
		fragment.collectionStorePickerArrow = null;
		fragment.collectionStorePickerLabel = null;
		fragment.collectionStorePickerLabelDivider = null;
		fragment.vgDriverTipPlaceholder = null;
		fragment.divDriverTip = null;
		fragment.vgRecommendedItemsPlaceholder = null;
		fragment.tvDeliveryMessage = null;
		fragment.llBottomTotalCostContainer = null;
		fragment.bottomTotalCostView = null;

		// Listeners are cleared through the saved array because the fields used at bind time were
		// nulled above. Without this loop the views would keep listeners that hold the fragment
		// through the bound method references.
		for (View view : clickViews) {
			view.setOnClickListener(null);
		}
	}
}
