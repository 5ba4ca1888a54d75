/*
 * Connects an OrderTimeFragment to the views of its inflated layout. The constructor looks up each
 * required view by id, casts it to the type of the fragment field and assigns it. It also wires
 * nine payment and checkout buttons to fragment methods through debouncing click listeners. unbind
 * reverses this: it clears every assigned fragment field and removes those nine listeners. The
 * constructor must run with the layout root before the fragment reads these fields. unbind may run
 * only once after that.
 */
package com.garrevio.whitelabel.fragments.checkout.ordertime;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.garrevio.whitelabel.views.EditTextSimple;
import com.garrevio.whitelabel.views.ImageViewStyled;
import com.garrevio.whitelabel.views.TextViewStyled;

import uk.co.hungrrr.redcloakfishbar.R;

/**
 * Binds the views and click handlers of {@link OrderTimeFragment}.
 */
public final class OrderTimeFragment_ViewBinding implements Unbinder {
	/**
	 * The fragment being bound. It is null once unbind has run, and that is how a second unbind is
	 * detected.
	 */
	private OrderTimeFragment target;

	/**
	 * This field and the eight after it keep the clickable button views. unbind uses them to
	 * remove their listeners after the fragment's own fields are cleared.
	 */
	private View realexView;

	private View stripeView;

	private View squareView;

	private View loyaltyPointsView;

	private View manualPaymentView;

	private View wiPayView;

	private View payPalView;

	private View cashView;

	private View chargeRoomView;


	/**
	 * Every lookup here is required, so a layout missing any of these ids makes construction fail.
	 * The fragment then never sees a partly bound set of fields.
	 */
	public OrderTimeFragment_ViewBinding(OrderTimeFragment target, View source) {
		this.target = target;

		// The description string names the field, so a failed lookup or cast reports which
		// fragment field was affected.
		target.topTotalItemCountView = Utils.findRequiredViewAsType(source, R.id.tvItemCount, "field 'topTotalItemCountView'", TextView.class);
		target.topTotalCostView = Utils.findRequiredViewAsType(source, R.id.tvTotalCost, "field 'topTotalCostView'", TextView.class);
		target.vgSubscriptionInfoRoot = Utils.findRequiredViewAsType(source, R.id.vgSubscriptionInfoRoot, "field 'vgSubscriptionInfoRoot'", ViewGroup.class);
		target.tvSubscriptionInfoHeader = Utils.findRequiredViewAsType(source, R.id.tvSubscriptionInfoHeader, "field 'tvSubscriptionInfoHeader'", TextView.class);
		target.tvSubscriptionInfoContent = Utils.findRequiredViewAsType(source, R.id.tvSubscriptionInfoContent, "field 'tvSubscriptionInfoContent'", TextView.class);
		// Views bound with findRequiredView stay plain View; the others are cast to the declared
		// type, and a mismatch fails here.
		target.llTimeAndDatePickers = Utils.findRequiredView(source, R.id.llTimeAndDatePickers, "field 'llTimeAndDatePickers'");
		target.divAdditionalInfo = Utils.findRequiredView(source, R.id.divAdditionalInfo, "field 'divAdditionalInfo'");
		target.llDatePicker = Utils.findRequiredView(source, R.id.llDatePicker, "field 'llDatePicker'");
		target.divDatePicker = Utils.findRequiredView(source, R.id.divDatePicker, "field 'divDatePicker'");
		target.tvSelectedDate = Utils.findRequiredViewAsType(source, R.id.tvSelectedDate, "field 'tvSelectedDate'", TextView.class);
		// The cast target is the app's own ImageViewStyled, so the layout must declare that class
		// for this id.
		target.ivDatePickerArrow = Utils.findRequiredViewAsType(source, R.id.ivDatePickerArrow, "field 'ivDatePickerArrow'", ImageViewStyled.class);
		target.llDateProgressBarContainer = Utils.findRequiredView(source, R.id.llDateProgressBarContainer, "field 'llDateProgressBarContainer'");
		target.tvSelectTime = Utils.findRequiredViewAsType(source, R.id.tvSelectTime, "field 'tvSelectTime'", TextView.class);
		target.llTimePeriod = Utils.findRequiredView(source, R.id.llTimePeriod, "field 'llTimePeriod'");
		target.llProgressBarContainer = Utils.findRequiredView(source, R.id.llProgressBarContainer, "field 'llProgressBarContainer'");
		target.ivTimePickerArrow = Utils.findRequiredViewAsType(source, R.id.ivTimePickerArrow, "field 'ivTimePickerArrow'", ImageViewStyled.class);
		target.tvTimePeriod = Utils.findRequiredViewAsType(source, R.id.tvTimePeriod, "field 'tvTimePeriod'", TextView.class);
		// The layout must declare EditTextSimple at this id, or the cast fails.
		target.etAdditionalInformation = Utils.findRequiredViewAsType(source, R.id.etAdditionalInformation, "field 'etAdditionalInformation'", EditTextSimple.class);
		target.llButtonLayout = Utils.findRequiredViewAsType(source, R.id.llButtonLayout, "field 'llButtonLayout'", LinearLayout.class);
		target.llPaypalImages = Utils.findRequiredView(source, R.id.llPaypalImages, "field 'llPaypalImages'");

		// Each button is looked up first as a plain View. Its description names both the field and
		// the click method, because the same view serves both.
		View paypalBtn = Utils.findRequiredView(source, R.id.bPayPal, "field 'paypalButton' and method 'onPayWithPayPal'");
		// The cast runs after the lookup, so a view of the wrong type fails with the button's
		// field name.
		target.paypalButton = Utils.castView(paypalBtn, R.id.bPayPal, "field 'paypalButton'", Button.class);
		// Keeps the view in this binding's own field. The fragment's field is cleared on unbind
		// before the listener is removed, so the fragment's field cannot be used for that step.
		payPalView = paypalBtn;
		// The debouncing listener filters rapid repeat clicks before calling doClick, so a double
		// tap does not start the payment flow twice.
		paypalBtn.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View view) {
				// Calls the constructor parameter, not this.target, so the listener still reaches
				// the fragment after unbind nulls the field. This is why unbind must also remove
				// the listener.
				target.onPayWithPayPal();
			}
		});

		View cashBtn = Utils.findRequiredView(source, R.id.bPayCash, "field 'cashButton' and method 'onPayWithCash'");
		target.cashButton = Utils.castView(cashBtn, R.id.bPayCash, "field 'cashButton'", Button.class);
		cashView = cashBtn;
		cashBtn.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View view) {
				target.onPayWithCash();
			}
		});

		View chargeRoomBtn = Utils.findRequiredView(source, R.id.bChargeRoom, "field 'chargeRoomBtn' and method 'onChargeToRoomClicked'");
		target.chargeRoomBtn = Utils.castView(chargeRoomBtn, R.id.bChargeRoom, "field 'chargeRoomBtn'", Button.class);
		chargeRoomView = chargeRoomBtn;
		chargeRoomBtn.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View view) {
				target.onChargeToRoomClicked();
			}
		});

		// Google Pay pieces are bound only as views; no click handler is attached to them here.
		target.googlePayButtonRoot = Utils.findRequiredViewAsType(source, R.id.googlePayButtonRoot, "field 'googlePayButtonRoot'", FrameLayout.class);
		target.ivGooglePayIcon = Utils.findRequiredViewAsType(source, R.id.ivGooglePayIcon, "field 'ivGooglePayIcon'", ImageView.class);
		target.acceptedCardsLayoutRoot = Utils.findRequiredView(source, R.id.acceptedCardsLayoutRoot, "field 'acceptedCardsLayoutRoot'");
		target.acceptedCardsImagesRoot = Utils.findRequiredView(source, R.id.acceptedCardsImagesRoot, "field 'acceptedCardsImagesRoot'");

		// The Stripe, Square, Realex, WiPay, loyalty and manual payment buttons that follow use
		// the same lookup, cast, keep and listen steps as the PayPal button.
		View stripeBtn = Utils.findRequiredView(source, R.id.bPayWithStripe, "field 'stripeButton' and method 'onPayWithStripe'");
		target.stripeButton = Utils.castView(stripeBtn, R.id.bPayWithStripe, "field 'stripeButton'", Button.class);
		stripeView = stripeBtn;
		stripeBtn.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View view) {
				target.onPayWithStripe();
			}
		});

		View squareBtn = Utils.findRequiredView(source, R.id.bPayWithSquare, "field 'squareButton' and method 'onPayWithSquare'");
		target.squareButton = Utils.castView(squareBtn, R.id.bPayWithSquare, "field 'squareButton'", Button.class);
		squareView = squareBtn;
		squareBtn.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View view) {
				target.onPayWithSquare();
			}
		});

		View realexBtn = Utils.findRequiredView(source, R.id.bPayWithRealex, "field 'realexButton' and method 'onPayWithRealex'");
		target.realexButton = Utils.castView(realexBtn, R.id.bPayWithRealex, "field 'realexButton'", Button.class);
		realexView = realexBtn;
		realexBtn.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View view) {
				target.onPayWithRealex();
			}
		});

		View wiPayBtn = Utils.findRequiredView(source, R.id.bPayWithWiPay, "field 'wiPayButton' and method 'onPayWithWiPay'");
		target.wiPayButton = Utils.castView(wiPayBtn, R.id.bPayWithWiPay, "field 'wiPayButton'", Button.class);
		wiPayView = wiPayBtn;
		wiPayBtn.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View view) {
				target.onPayWithWiPay();
			}
		});

		// The field is named bPayLoyaltyPoints, so the description string carries that name and
		// not a loyaltyPointsButton form.
		View loyaltyPointsBtn = Utils.findRequiredView(source, R.id.bPayLoyaltyPoints, "field 'bPayLoyaltyPoints' and method 'onPayWithLoyaltyPoints'");
		target.bPayLoyaltyPoints = Utils.castView(loyaltyPointsBtn, R.id.bPayLoyaltyPoints, "field 'bPayLoyaltyPoints'", Button.class);
		loyaltyPointsView = loyaltyPointsBtn;
		loyaltyPointsBtn.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View view) {
				target.onPayWithLoyaltyPoints();
			}
		});

		View manualPaymentBtn = Utils.findRequiredView(source, R.id.bManualPayment, "field 'bManualPayment' and method 'onPayWithManualPayment'");
		target.bManualPayment = Utils.castView(manualPaymentBtn, R.id.bManualPayment, "field 'bManualPayment'", Button.class);
		manualPaymentView = manualPaymentBtn;
		manualPaymentBtn.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View view) {
				target.onPayWithManualPayment();
			}
		});

		target.llAllowSubstitutions = Utils.findRequiredViewAsType(source, R.id.llAllowSubstitutions, "field 'llAllowSubstitutions'", LinearLayout.class);
		target.cbAllowSubstitutions = Utils.findRequiredViewAsType(source, R.id.cbAllowSubstitutions, "field 'cbAllowSubstitutions'", CheckBox.class);
		target.tvAllowSubstitutions = Utils.findRequiredViewAsType(source, R.id.tvAllowSubstitutions, "field 'tvAllowSubstitutions'", TextView.class);
		target.llTopTotalCostContainer = Utils.findRequiredViewAsType(source, R.id.llTopTotalCostContainer, "field 'llTopTotalCostContainer'", RelativeLayout.class);
		// The layout must declare TextViewStyled for this message view, or the cast fails.
		target.tvDeliveryMessage = Utils.findRequiredViewAsType(source, R.id.tvDeliveryMessage, "field 'tvDeliveryMessage'", TextViewStyled.class);
		target.viewDeliveryMessageSpacing = Utils.findRequiredView(source, R.id.viewDeliveryMessageSpacing, "field 'viewDeliveryMessageSpacing'");
		target.llSubscriptionContainer = Utils.findRequiredViewAsType(source, R.id.llSubscriptionContainer, "field 'llSubscriptionContainer'", LinearLayout.class);
		// The subscription list is bound only as a RecyclerView; its adapter and layout manager
		// are set elsewhere.
		target.rvSubscriptionItems = Utils.findRequiredViewAsType(source, R.id.rvSubscriptionItems, "field 'rvSubscriptionItems'", RecyclerView.class);
	}

	@Override
	public void unbind() {
		OrderTimeFragment fragment = this.target;
		// unbind is allowed only once; the check relies on target having been set to null by an
		// earlier call.
		if ( fragment == null ) {
			throw new IllegalStateException("Bindings already cleared.");
		}
		// target is cleared before the fields, so even if clearing fails partway, another unbind
		// call is rejected.
		this.target = null;

		// Nulling each fragment field releases the view hierarchy from the fragment. Any later
		// read of these fields returns null.
		fragment.topTotalItemCountView = null;
		fragment.topTotalCostView = null;
		fragment.vgSubscriptionInfoRoot = null;
		fragment.tvSubscriptionInfoHeader = null;
		fragment.tvSubscriptionInfoContent = null;
		fragment.llTimeAndDatePickers = null;
		fragment.divAdditionalInfo = null;
		fragment.llDatePicker = null;
		fragment.divDatePicker = null;
		fragment.tvSelectedDate = null;
		fragment.ivDatePickerArrow = null;
		fragment.llDateProgressBarContainer = null;
		fragment.tvSelectTime = null;
		fragment.llTimePeriod = null;
		fragment.llProgressBarContainer = null;
		fragment.ivTimePickerArrow = null;
		fragment.tvTimePeriod = null;
		fragment.etAdditionalInformation = null;
		fragment.llButtonLayout = null;
		fragment.llPaypalImages = null;
		fragment.paypalButton = null;
		fragment.cashButton = null;
		fragment.chargeRoomBtn = null;
		fragment.googlePayButtonRoot = null;
		fragment.ivGooglePayIcon = null;
		fragment.acceptedCardsLayoutRoot = null;
		fragment.acceptedCardsImagesRoot = null;
		fragment.stripeButton = null;
		fragment.squareButton = null;
		fragment.realexButton = null;
		fragment.wiPayButton = null;
		fragment.bPayLoyaltyPoints = null;
		fragment.bManualPayment = null;
		fragment.llAllowSubstitutions = null;
		fragment.cbAllowSubstitutions = null;
		fragment.tvAllowSubstitutions = null;
		fragment.llTopTotalCostContainer = null;
		fragment.tvDeliveryMessage = null;
		fragment.viewDeliveryMessageSpacing = null;
		fragment.llSubscriptionContainer = null;
		fragment.rvSubscriptionItems = null;

		// Removing each listener detaches the anonymous listener that still holds the fragment
		// through the constructor parameter. Without this, the views would keep the fragment
		// reachable.
		realexView.setOnClickListener(null);
		realexView = null;
		stripeView.setOnClickListener(null);
		stripeView = null;
		squareView.setOnClickListener(null);
		squareView = null;
		loyaltyPointsView.setOnClickListener(null);
		loyaltyPointsView = null;
		manualPaymentView.setOnClickListener(null);
		manualPaymentView = null;
		wiPayView.setOnClickListener(null);
		wiPayView = null;
		payPalView.setOnClickListener(null);
		payPalView = null;
		cashView.setOnClickListener(null);
		cashView = null;
		chargeRoomView.setOnClickListener(null);
		// After this line the binding holds no view or fragment references.
		chargeRoomView = null;
	}
}
