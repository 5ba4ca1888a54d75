/*
 * On view creation, injects its dependencies, binds the views through
 * OrderTimeFragment_ViewBinding, shows the item count and total, the store's delivery message for
 * delivery orders, and today and ASAP as the date and time. Cash, manual, room and loyalty points
 * go straight to placeOrder; the other payment handlers first call Billing.pay with the basket
 * total and place the order only if it returns true, otherwise showing an alert. placeOrder shows
 * a tagged progress indicator and sends the notes and substitution choice; onOrderPlaced hides the
 * indicator and, while the view is still bound, refreshes the totals and shows the new order's id.
 */
package com.garrevio.whitelabel.fragments.checkout.ordertime;

import android.os.Bundle;
import android.view.LayoutInflater;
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

import com.garrevio.whitelabel.billing.Billing;
import com.garrevio.whitelabel.di.AppComponent;
import com.garrevio.whitelabel.fragments.BaseFragment;
import com.garrevio.whitelabel.logic.usecases.order.UCPlaceOrder;
import com.garrevio.whitelabel.models.basket.Basket;
import com.garrevio.whitelabel.models.business.Store;
import com.garrevio.whitelabel.models.cache.StoreCache;
import com.garrevio.whitelabel.progress.ProgressStack;
import com.garrevio.whitelabel.utils.ShareHelper;
import com.garrevio.whitelabel.views.EditTextSimple;
import com.garrevio.whitelabel.views.ImageViewStyled;
import com.garrevio.whitelabel.views.TextViewStyled;

import javax.inject.Inject;

import uk.co.hungrrr.redcloakfishbar.R;

/**
 * The last checkout step: the basket's totals and the order's time, then one button per payment
 * method. Card and wallet methods ask the billing service first; every method places the order
 * through {@link UCPlaceOrder}.
 */
public class OrderTimeFragment extends BaseFragment {
    /**
     * One tag shared by show and both hide calls, so they all act on this screen's indicator.
     */
    private static final String PROGRESS_TAG = "placeOrder";

    /**
     * These view fields are filled by the view binding; onOrderPlaced treats a null
     * topTotalItemCountView as no bound view.
     */
    TextView topTotalItemCountView;
    TextView topTotalCostView;
    ViewGroup vgSubscriptionInfoRoot;
    TextView tvSubscriptionInfoHeader;
    TextView tvSubscriptionInfoContent;
    View llTimeAndDatePickers;
    View divAdditionalInfo;
    View llDatePicker;
    View divDatePicker;
    TextView tvSelectedDate;
    ImageViewStyled ivDatePickerArrow;
    View llDateProgressBarContainer;
    TextView tvSelectTime;
    View llTimePeriod;
    View llProgressBarContainer;
    ImageViewStyled ivTimePickerArrow;
    TextView tvTimePeriod;
    EditTextSimple etAdditionalInformation;
    LinearLayout llButtonLayout;
    View llPaypalImages;
    Button paypalButton;
    Button cashButton;
    Button chargeRoomBtn;
    FrameLayout googlePayButtonRoot;
    ImageView ivGooglePayIcon;
    View acceptedCardsLayoutRoot;
    View acceptedCardsImagesRoot;
    Button stripeButton;
    Button squareButton;
    Button realexButton;
    Button wiPayButton;
    Button bPayLoyaltyPoints;
    Button bManualPayment;
    LinearLayout llAllowSubstitutions;
    CheckBox cbAllowSubstitutions;
    TextView tvAllowSubstitutions;
    RelativeLayout llTopTotalCostContainer;
    TextViewStyled tvDeliveryMessage;
    View viewDeliveryMessageSpacing;
    LinearLayout llSubscriptionContainer;
    RecyclerView rvSubscriptionItems;

    @Inject
    Basket basket;
    @Inject
    StoreCache storeCache;
    @Inject
    ProgressStack progressStack;
    @Inject
    UCPlaceOrder ucPlaceOrder;

    /**
     * Kept so onDestroyView can release the bound views.
     */
    private Unbinder unbinder;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AppComponent.get().inject(this);
        View view = inflater.inflate(R.layout.order_time_fragment, container, false);
        // Must run before showTotals and the lines below, which all read bound fields.
        unbinder = new OrderTimeFragment_ViewBinding(this, view);
        showTotals();
        Store store = storeCache.getSelectedStore();
        // A null store, no delivery info or a collection order sets null, which leaves the message
        // empty.
        tvDeliveryMessage.setText(store != null && basket.delivery != null && basket.delivery.isDelivery ? store.deliveryMessage : null);
        tvSelectedDate.setText(R.string.order_time_today);
        tvSelectTime.setText(R.string.order_time_asap);
        // The wallet button's root goes through the billing route with the method name
        // "googlepay".
        googlePayButtonRoot.setOnClickListener(v -> payWithBilling("googlepay"));
        return view;
    }

    @Override
    public void onDestroyView() {
        // Releases the bindings before the parent destroys the view.
        unbinder.unbind();
        super.onDestroyView();
    }

    /**
     * No billing call: the order is placed directly with the cash method.
     */
    void onPayWithCash() {
        placeOrder(UCPlaceOrder.CASH);
    }

    void onPayWithManualPayment() {
        placeOrder(UCPlaceOrder.MANUAL);
    }

    void onChargeToRoomClicked() {
        placeOrder(UCPlaceOrder.ROOM);
    }

    void onPayWithLoyaltyPoints() {
        placeOrder(UCPlaceOrder.LOYALTY_POINTS);
    }

    /**
     * Billing first, then the order, under the method name "stripe".
     */
    void onPayWithStripe() {
        payWithBilling("stripe");
    }

    void onPayWithSquare() {
        payWithBilling("square");
    }

    void onPayWithRealex() {
        payWithBilling("realex");
    }

    void onPayWithPayPal() {
        payWithBilling("paypal");
    }

    void onPayWithWiPay() {
        payWithBilling("wipay");
    }

    private void showTotals() {
        // getQuantityString picks the plural form from the count and also formats it into the
        // text, for example one item versus three items.
        topTotalItemCountView.setText(getResources().getQuantityString(R.plurals.total_items, basket.getItemCount(), basket.getItemCount()));
        topTotalCostView.setText(ShareHelper.formatPrice(basket.getTotal()));
    }

    private void payWithBilling(String method) {
        // Billing is asked for the basket total; on false no order is placed and the
        // payment-not-taken alert shows.
        if (Billing.pay(method, basket.getTotal())) {
            // The same method name given to billing is sent as the order's payment method.
            placeOrder(method);
        } else {
            showAlert(getString(R.string.payment_not_taken_title), getString(R.string.payment_not_taken_body), null);
        }
    }

    private void placeOrder(String method) {
        // Shown before the request so it covers the wait; the last subscribe callback also hides
        // it, so it does not depend on a result arriving.
        progressStack.show(R.string.progress_placing_order, PROGRESS_TAG);
        // The notes are sent exactly as typed, untrimmed, with the substitutions check box state.
        UCPlaceOrder.Request request = UCPlaceOrder.createRequest(method, etAdditionalInformation.getText().toString(), cbAllowSubstitutions.isChecked());
        ucPlaceOrder.requestAsync(request).subscribe(this::onOrderPlaced, true, () -> progressStack.hide(PROGRESS_TAG));
    }

    private void onOrderPlaced(Integer orderId) {
        // Hidden before the guard, so the indicator goes away even when the screen has gone.
        progressStack.hide(PROGRESS_TAG);
        // Skips the redraw and alert when the fragment is detached or its views are unbound.
        if (isAdded() && topTotalItemCountView != null) {
            showTotals();
            // The order_placed_body string is formatted with the returned order id.
            showAlert(getString(R.string.order_placed_title), getString(R.string.order_placed_body, orderId), null);
        }
    }
}
