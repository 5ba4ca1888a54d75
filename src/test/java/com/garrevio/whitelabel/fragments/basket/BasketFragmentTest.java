/*
 * Drives BasketFragment inside MainActivity under Robolectric, reaching it the way a user would:
 * open() launches StartActivity, optionally logs in, picks an order method and a store, then
 * builds MainActivity from the intent StartActivity started. Each test first edits the server's
 * seed basket or business JSON, then presses the fragment's views and checks texts, visibility and
 * the fragment's basketState and orderSelection fields. Some tests also change those fields
 * directly and force a redraw. An RxJava scheduling hook counts actions still in progress, and
 * settle runs the main looper until that count reaches zero, so act presses a control and returns
 * only after the server's answer is shown.
 */
package com.garrevio.whitelabel.fragments.basket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.garrevio.whitelabel.ServerTestBase;
import com.garrevio.whitelabel.activities.MainActivity;
import com.garrevio.whitelabel.activities.startactivity.StartActivity;
import com.garrevio.whitelabel.fragments.MapFragment;
import com.garrevio.whitelabel.fragments.checkout.LoginForCheckoutFragment;
import com.garrevio.whitelabel.fragments.checkout.UserDetailsFragment;
import com.garrevio.whitelabel.fragments.complexitem.ComplexItemFragment;
import com.garrevio.whitelabel.fragments.loyalty.LoyaltyCirclesFragment;
import com.garrevio.whitelabel.fragments.menu.MenuFragment;
import com.garrevio.whitelabel.logic.usecases.user.UCUserChangeSelectedStore;
import com.garrevio.whitelabel.models.OrderType;
import com.garrevio.whitelabel.models.basket.LoyaltyBrief;
import com.garrevio.whitelabel.models.basket.LoyaltyType;
import com.garrevio.whitelabel.models.business.Store;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.joda.time.DateTimeZone;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import rx.plugins.RxJavaHooks;
import stubs.server.ApiServer;

import uk.co.hungrrr.redcloakfishbar.R;

public class BasketFragmentTest extends ServerTestBase {

    /**
     * Counts actions scheduled through RxJava that have not finished running; settle waits for
     * zero.
     */
    private static final AtomicInteger BUSY = new AtomicInteger();
    /**
     * Captured at class load so that reset can restore the zone that gatesCheckoutInOrder
     * replaces.
     */
    private static final DateTimeZone ZONE = DateTimeZone.getDefault();
    private MainActivity main;
    private BasketFragment f;

    @Before
    public void countServerCalls() {
        // Reset for each test so a count left over from an earlier test cannot block settle.
        BUSY.set(0);
        RxJavaHooks.setOnScheduleAction(action -> {
            // Counted when scheduled rather than when run, so work that is queued but not yet
            // started still keeps settle waiting.
            BUSY.incrementAndGet();
            return () -> {
                try {
                    action.call();
                } finally {
                    BUSY.decrementAndGet();
                }
            };
        });
    }

    @After
    public void reset() {
        // Removes the counting hook and returns Joda's clock and default zone to the system ones.
        RxJavaHooks.reset();
        DateTimeUtils.setCurrentMillisSystem();
        DateTimeZone.setDefault(ZONE);
    }

    /** Job 1: lines, count, totals, charges and credits; emptied basket shows the empty state and the rewards button. */
    @Test
    public void showsBasketAndEmptyState() {
        // Orders-type loyalty matters here only for the rewards screen reached from the empty
        // basket.
        server.seed.getAsJsonObject("business").addProperty("loyaltyType", "ORDERS");
        open(true, "Delivery", 0);
        // rv lays the list out first; the three seeded lines make three rows.
        assertEquals(3, rv(R.id.rvBasketItems).getChildCount());
        assertEquals("Cod and Chips", text(row(R.id.rvBasketItems, 0), R.id.tvLineName));
        assertEquals("£17.00", text(row(R.id.rvBasketItems, 0), R.id.tvLinePrice));
        // Three lines hold four items because the first line has quantity 2, as the later
        // increment to 3 shows.
        assertEquals("4 items", text(R.id.topTotalItemCountView));
        assertEquals("Total: £21.05", text(R.id.topTotalCostView));
        assertEquals("£21.05", text(R.id.bottomTotalCostView));
        assertEquals("Eco packaging", text(row(R.id.recyclerViewSurcharges, 0), R.id.tvRowName));
        assertEquals("-£1.00", text(row(R.id.recyclerViewDiscounts, 0), R.id.tvRowAmount));
        assertEquals("Members 5%", text(R.id.tvMembersDiscountName));
        assertEquals("-£0.50", text(R.id.tvMembersDiscountCost));
        assertEquals("Harbour Points", text(R.id.tvReferFriendDiscountName));
        assertEquals("- £2.00", text(R.id.tvReferFriendDiscountCost));
        assertEquals("Delivery", text(R.id.deliveryMethodName));
        assertEquals("£2.50", text(R.id.deliveryMethodCost));
        assertTrue(shown(R.id.vgDriverTipPlaceholder));
        assertEquals("£1.00", text(v(R.id.vgDriverTipPlaceholder), R.id.tvRowAmount));
        assertEquals("Delivered in about 40 minutes", text(R.id.tvDeliveryMessage));
        assertFalse(shown(R.id.basketEmpty));
        // hideTotals is set on the live store object; the line change that follows triggers the
        // redraw that hides both total containers.
        f.orderSelection.getSelectedStore().hideTotals = true;
        line(2, R.id.btnLineDecrement);
        assertFalse(shown(R.id.llTopTotalCostContainer));
        assertFalse(shown(R.id.llBottomTotalCostContainer));
        // Decrements the first line until basketState has no lines; each press settles before the
        // loop checks again.
        while (f.basketState.lines.length > 0) {
            line(0, R.id.btnLineDecrement);
        }
        assertTrue(shown(R.id.basketEmpty));
        assertFalse(shown(R.id.llBasketRoot));
        assertTrue(shown(R.id.bViewRewardOptions));
        // With ORDERS loyalty, the empty state's rewards button opens LoyaltyCirclesFragment,
        // whose text counts orders.
        tap(R.id.bViewRewardOptions);
        assertEquals("Orders collected: 3", screen(LoyaltyCirclesFragment.class));
    }

    /** Job 2: quantity up and down, a loyalty line's decrement returns its points, a line opens its item, a suggestion the menu. */
    @Test
    public void changesLinesAndOpensItems() {
        // Adds a fourth line bought with 50 points, and the seed records 50 redeemed and 80
        // available.
        seedLines().add(json("{'id':9,'menuItemId':109,'name':'Free Pie','quantity':1,'unitPrice':3,'loyaltyPoints':50}"));
        JsonObject loyalty = server.seed.getAsJsonObject("basket").getAsJsonObject("loyalty");
        loyalty.addProperty("pointsRedeemed", 50);
        loyalty.addProperty("pointsAvailable", 80);
        open(false, "Delivery", 0);
        // Cod and Chips goes from 2 to 3, so the count goes from 5 items to 6.
        line(0, R.id.btnLineIncrement);
        assertEquals("3", text(row(R.id.rvBasketItems, 0), R.id.tvLineQuantity));
        assertEquals("6 items", text(R.id.topTotalItemCountView));
        // The first decrement removes the quantity-1 line at position 2, moving Free Pie up to
        // position 2; the second decrement removes Free Pie, returning its 50 points for 80 + 50 =
        // 130 available.
        line(2, R.id.btnLineDecrement);
        assertEquals("Free Pie", text(row(R.id.rvBasketItems, 2), R.id.tvLineName));
        line(2, R.id.btnLineDecrement);
        assertEquals(2, rv(R.id.rvBasketItems).getChildCount());
        assertEquals(0, f.basketState.loyalty.pointsRedeemed);
        assertEquals(130, f.basketState.loyalty.pointsAvailable);
        // A row tap opens ComplexItemFragment, whose text names the item and its menu id.
        row(R.id.rvBasketItems, 0).performClick();
        assertEquals("Cod and Chips\nItem 101, 0 points", screen(ComplexItemFragment.class));
        back();
        ((ViewGroup) v(R.id.vgRecommendedItemsPlaceholder)).getChildAt(0).performClick();
        // The first recommended item opens MenuFragment showing that item.
        assertEquals("Onion Rings", screen(MenuFragment.class));
    }

    /** Job 3: an empty code sends nothing, an unknown one alerts, a known one lowers the total; both remove buttons. */
    @Test
    public void appliesAndRemovesCoupons() {
        open(false, "Delivery", 0);
        // Applying an empty code opens no dialog, which the unchanged count of shown dialogs
        // proves.
        int dialogs = ShadowDialog.getShownDialogs().size();
        tap(R.id.tvApplyVoucher);
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        coupon("NOPE");
        dialog("Coupon code not recognised");
        // SAVE5 takes £5.00 off the guest's £23.05 for £18.05, and removing the coupon brings back
        // £23.05.
        coupon("SAVE5");
        assertEquals("SAVE5", text(R.id.tvCoupon));
        assertEquals("-£5.00", text(R.id.tvDeductCost));
        assertEquals("Total: £18.05", text(R.id.topTotalCostView));
        // Only the plain remove button shows until couponManager.styledRemoveButton is set.
        assertFalse(shown(R.id.btnRemoveCouponStyled));
        act(() -> tap(R.id.btnRemoveCoupon));
        assertFalse(shown(R.id.couponDeductCostRoot));
        assertEquals("Total: £23.05", text(R.id.topTotalCostView));
        // The flag takes effect on the next draw, forced here by opening an item and coming back.
        f.couponManager.styledRemoveButton = true;
        row(R.id.rvBasketItems, 0).performClick();
        screen(ComplexItemFragment.class);
        back();
        assertFalse(shown(R.id.btnRemoveCoupon));
        coupon("TENOFF");
        // TENOFF is taken off as £2.11.
        assertEquals("-£2.11", text(R.id.tvDeductCost));
        act(() -> tap(R.id.btnRemoveCouponStyled));
        assertNull(f.basketState.getCoupon());
        assertFalse(shown(R.id.couponDeductCostRoot));
    }

    /** Job 4: a member's redeem options, redeeming one, removing the points. */
    @Test
    public void redeemsAndRemovesPoints() {
        open(true, "Delivery", 0);
        // The member earns 21 and has 130 available; at £0.10 a point the options are a third and
        // two thirds of 130 rounded down, 43 and 86, plus all 130.
        assertEquals("Harbour Points you will earn: 21", text(R.id.tvPointsYouWillEarn));
        assertEquals("Harbour Points from previous orders: 130", text(R.id.tvLoyaltyPointsAvailable));
        assertOptions("Redeem 43\n(-£4.30)", "Redeem 86\n(-£8.60)", "Redeem 130\n(-£13.00)");
        // Redeeming 86 hides the options and shows £8.60 off; the total of £14.45 is £8.60 under
        // £23.05 rather than under £21.05.
        act(() -> tap(R.id.btnOption2));
        assertFalse(shown(R.id.llLoyaltyOptionsGroup));
        assertEquals("Harbour Points (86)", text(R.id.tvLoyaltyDeductionName));
        assertEquals("- £8.60", text(R.id.tvLoyaltyDeductionCost));
        assertEquals("Total: £14.45", text(R.id.topTotalCostView));
        // Removing the points brings back the options and all 130 points.
        act(() -> tap(R.id.btnRemoveLoyalty));
        assertFalse(shown(R.id.llLoyaltyDeduction));
        assertTrue(shown(R.id.llLoyaltyOptionsGroup));
        assertEquals(130, f.basketState.loyalty.pointsAvailable);
    }

    /** Job 5: a surcharge toggles on and off and the total follows. */
    @Test
    public void togglesSurcharge() {
        open(false, "Delivery", 0);
        act(() -> row(R.id.recyclerViewSurcharges, 0).findViewById(R.id.cbRow).performClick());
        // The checkbox is looked up again after settle, and £0.20 is added while it is checked.
        CheckBox box = row(R.id.recyclerViewSurcharges, 0).findViewById(R.id.cbRow);
        assertTrue(box.isChecked());
        assertEquals("Total: £23.25", text(R.id.topTotalCostView));
        act(box::performClick);
        assertFalse(((CheckBox) row(R.id.recyclerViewSurcharges, 0).findViewById(R.id.cbRow)).isChecked());
        assertEquals("Total: £23.05", text(R.id.topTotalCostView));
    }

    /** Job 6: delivery/collection picker of a multi-store and a fixed-store business, the store picker, map, re-check of open stores; the basket opens before a store is chosen. */
    @Test
    public void switchesDeliveryAndCollection() {
        // A guest delivery basket at store position 0.
        open(false, "Delivery", 0);
        assertTrue(shown(R.id.deliveryPickerRoot));
        assertTrue(v(R.id.deliveryPickerDeliveryButton).isSelected());
        assertFalse(shown(R.id.view_location_root));
        tap(R.id.deliveryPickerCollectionButton);
        // The store list dialog is found by "Store"; position 1 is the Pier store.
        act(() -> ((AlertDialog) dialog("Store")).getListView().performItemClick(null, 1, 1));
        assertFalse(f.basketState.delivery.isDelivery);
        assertTrue(v(R.id.deliveryPickerCollectionButton).isSelected());
        assertEquals("Harbour Kitchen Pier", text(R.id.collectionStorePickerNameView));
        assertTrue(shown(R.id.collectionStorePickerArrow));
        assertFalse(shown(R.id.deliveryCostRoot));
        assertEquals("View location", text(R.id.viewLocationLabel));
        tap(R.id.view_location_root);
        assertTrue(screen(MapFragment.class).startsWith("Harbour Kitchen Pier\nPier Head, Brighton"));
        back();
        // Closing every store and redrawing puts the collection picker into its no-open-store
        // state, and view_location_root then offers a re-check instead of the map.
        for (Store store : f.orderSelection.getStores()) {
            store.isTemporarilyClosed = true;
        }
        act(() -> f.basketState.update(f.basketState, false));
        assertEquals("No store is open for collection right now", text(R.id.collectionStorePickerLabel));
        assertEquals("Check for open Stores", text(R.id.viewLocationLabel));
        assertFalse(shown(R.id.collectionStorePickerRootButton));
        // The re-check leaves store 1 selected.
        act(() -> tap(R.id.view_location_root));
        assertEquals(1, f.orderSelection.getSelectedStore().id);
        for (Store store : f.orderSelection.getStores()) {
            store.isTemporarilyClosed = false;
        }
        act(() -> tap(R.id.deliveryPickerDeliveryButton));
        assertTrue(f.basketState.delivery.isDelivery);
        assertEquals("£2.50", text(R.id.deliveryMethodCost));
        // With fixedStore, collection uses the selected store and the picker loses its arrow.
        f.storeConfig.fixedStore = true;
        act(() -> f.basketState.update(f.basketState, false));
        act(() -> tap(R.id.deliveryPickerCollectionButton));
        assertFalse(f.basketState.delivery.isDelivery);
        assertEquals("Harbour Kitchen Marina", text(R.id.collectionStorePickerNameView));
        assertFalse(shown(R.id.collectionStorePickerArrow));
        f.orderSelection.selectStore(0, false);
        // A new MainActivity built without an intent still shows the basket fragment; f is swapped
        // to it so the helpers read the new view.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        f = (BasketFragment) main.getSupportFragmentManager().findFragmentById(R.id.mainContainer);
        settle();
        assertEquals("Total: £19.55", text(R.id.topTotalCostView));
    }

    /** Job 7: custom place, room and table choice from the server, both pickers, a redraw keeping the choice, the error and "required" alerts. */
    @Test
    public void picksPlaceRoomAndTable() {
        // "Order To Sunbed" opens a custom-place basket that has no delivery picker.
        open(false, "Order To Sunbed", 0);
        assertEquals("Choose your Sunbed", ((TextView) v(R.id.tvTableName)).getHint().toString());
        assertFalse(shown(R.id.deliveryPickerRoot));
        // Checking out before a place is chosen stops at the "choose" alert.
        tap(R.id.cbCheckout);
        dialog("Please choose your sunbed before checking out.");
        act(() -> tap(R.id.flTableSelectorPlaceholder));
        MaterialDialog places = (MaterialDialog) dialog("Pick your Sunbed");
        assertEquals("[Sunbed A, Sunbed B, Sunbed C]", places.getItems().toString());
        // Drives the MaterialDialog list directly: select index 1, then press the positive action.
        places.setSelectedIndex(1);
        places.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals("Sunbed B", text(R.id.tvTableName));
        assertEquals("Sunbed B", f.orderSelection.selectedCustomPlace);
        // A redraw keeps the chosen place.
        redraw();
        assertEquals("Sunbed B", text(R.id.tvTableName));
        // Switching orderType directly gives the room and table forms of the required alert, and
        // each picker shows a load error.
        f.orderSelection.orderType = OrderType.ROOM_ORDER;
        tap(R.id.cbCheckout);
        dialog("Please choose your room before checking out.");
        act(() -> tap(R.id.flTableSelectorPlaceholder));
        dialog("We could not load the rooms. Please try again later.");
        f.orderSelection.orderType = OrderType.TABLE;
        tap(R.id.cbCheckout);
        dialog("Please choose your table before checking out.");
        act(() -> tap(R.id.flTableSelectorPlaceholder));
        dialog("We could not load the tables. Please try again later.");
        f.orderSelection.orderType = OrderType.ROOM_ORDER;
        // A table-service change to store 2 lets the room picker load its 20 rooms.
        act(() -> f.changeSelectedStore(UCUserChangeSelectedStore.createRequestForTableService(2)));
        act(() -> tap(R.id.flTableSelectorPlaceholder));
        RecyclerView rooms = dialog("Pick your room").findViewById(R.id.rvTables);
        assertEquals(20, rooms.getAdapter().getItemCount());
        ((EditText) dialog("Pick your room").findViewById(R.id.editText)).setText("1");
        // The filter "1" leaves 11 rooms; waitFor covers the filter applying after setText.
        waitFor(() -> rooms.getAdapter().getItemCount() == 11);
        // layout gives the dialog's list child rows; the fourth row, index 3, is Room 12, stored
        // as "12".
        layout(rooms).getChildAt(3).performClick();
        assertEquals("Room 12", text(R.id.tvTableName));
        assertEquals("12", f.orderSelection.selectedRoom);
        // With the store closed, checkout shows a not-taking-orders alert worded for each order
        // type; the table case needs selectedTable set to get past the required check.
        f.orderSelection.getSelectedStore().isTemporarilyClosed = true;
        tap(R.id.cbCheckout);
        dialog("This hotel is not taking room orders right now.");
        f.orderSelection.orderType = OrderType.CUSTOM_PLACE_ORDER;
        tap(R.id.cbCheckout);
        dialog("Ordering to your table is not open at this store right now.");
        f.orderSelection.orderType = OrderType.TABLE;
        f.orderSelection.selectedTable = "2";
        tap(R.id.cbCheckout);
        dialog("This venue is not taking table orders right now.");
    }

    /** Job 8: cycle buttons, discarding changes and updating the subscription. */
    @Test
    public void editsSubscription() {
        // Seeded as an edited weekly subscription whose subscription lines equal the basket lines,
        // so there are no changes yet and discard and checkout stay hidden.
        JsonObject basket = server.seed.getAsJsonObject("basket");
        basket.addProperty("subscriptionCycle", "WEEKLY");
        basket.addProperty("isEditingSubscription", true);
        basket.add("subscriptionLines", seedLines().deepCopy());
        open(true, "Delivery", 0);
        assertEquals("Editing your subscription", text(R.id.tvSubscriptionHeaderLabel));
        assertTrue(v(R.id.btnWeekly).isSelected());
        assertFalse(shown(R.id.btnSubscriptionDiscardChanges));
        assertFalse(shown(R.id.cbCheckout));
        // A cycle change is sent and settled; a later line change turns checkout into "Update
        // subscription".
        act(() -> tap(R.id.btnMonthly));
        assertTrue(v(R.id.btnMonthly).isSelected());
        assertFalse(v(R.id.btnWeekly).isSelected());
        line(0, R.id.btnLineIncrement);
        assertEquals("Update subscription", text(R.id.cbCheckout));
        tap(R.id.btnSubscriptionDiscardChanges);
        // Discarding restores the subscription lines, so the first line is back at quantity 2.
        act(() -> confirm("Discard changes?"));
        assertEquals(2, f.basketState.lines[0].quantity);
        assertFalse(shown(R.id.btnSubscriptionDiscardChanges));
        assertFalse(shown(R.id.cbCheckout));
        line(0, R.id.btnLineIncrement);
        assertTrue(shown(R.id.btnSubscriptionDiscardChanges));
        // Updating keeps the change: the flag clears, checkout hides again and quantity 3 stays.
        act(() -> tap(R.id.cbCheckout));
        assertFalse(f.basketState.hasSubscriptionChanges);
        assertFalse(shown(R.id.cbCheckout));
        assertEquals(3, f.basketState.lines[0].quantity);
    }

    /** Job 9: a guest checks out to the login, which logs in to the details; a member goes straight to the details. */
    @Test
    public void checksOutToLoginOrDetails() {
        open(false, "Delivery", 0);
        // A guest's checkout opens LoginForCheckoutFragment, and logging in there opens the
        // details.
        tap(R.id.cbCheckout);
        screen(LoginForCheckoutFragment.class);
        View login = main.getSupportFragmentManager().findFragmentById(R.id.mainContainer).getView();
        ((EditText) login.findViewById(R.id.etEmail)).setText("sam@example.com");
        ((EditText) login.findViewById(R.id.etPassword)).setText("secret123");
        act(() -> login.findViewById(R.id.btnLogin).performClick());
        screen(UserDetailsFragment.class);
        // Back at the basket as a member, checkout goes straight to the details.
        back();
        tap(R.id.cbCheckout);
        screen(UserDetailsFragment.class);
    }

    /** Rules: redeem options by thirds, halves or two thirds, capped by points, per-order maximum and order total; order-count loyalty. */
    @Test
    public void computesRedeemOptions() {
        open(true, "Delivery", 0);
        LoyaltyBrief loyalty = f.basketState.loyalty;
        // Fields are changed on basketState.loyalty and shown by redraw. 500 points at £1 each
        // would exceed the £21.05 total, so one option of 22 points is capped at £21.05.
        loyalty.pointsAvailable = 500;
        loyalty.pointValue = 1;
        redraw();
        assertOptions("Redeem 22\n(-£21.05)");
        // At £0.10 a point and at most 60 per order, thirds of 60 give 20, 40 and 60.
        loyalty.pointValue = 0.1;
        loyalty.maxPointsPerOrder = 60;
        redraw();
        assertOptions("Redeem 20\n(-£2.00)", "Redeem 40\n(-£4.00)", "Redeem 60\n(-£6.00)");
        // 50 points give halves, 25 and 50.
        loyalty.pointsAvailable = 50;
        loyalty.maxPointsPerOrder = 200;
        redraw();
        assertOptions("Redeem 25\n(-£2.50)", "Redeem 50\n(-£5.00)");
        // With a minimum of 19, half of 36 (18) is below it, so two thirds (24) and all 36 are
        // offered; 10 points offer nothing.
        loyalty.pointsAvailable = 36;
        loyalty.minPointsToRedeem = 19;
        redraw();
        assertOptions("Redeem 24\n(-£2.40)", "Redeem 36\n(-£3.60)");
        loyalty.pointsAvailable = 10;
        redraw();
        assertOptions();
        // A minimum order total of 50, above this basket's total, hides the whole options group.
        loyalty.minimumOrderTotal = 50;
        redraw();
        assertFalse(shown(R.id.llLoyaltyOptionsGroup));
        // ORDERS loyalty shows an order counter, whose button reads View at 3 orders and Redeem at
        // 6.
        loyalty.type = LoyaltyType.ORDERS;
        loyalty.pointsAvailable = 3;
        redraw();
        assertEquals("Harbour Points orders", text(R.id.tvLoyaltyOrderPointsLabel));
        assertEquals("View", text(R.id.btnLoyaltyOrderPointsRedeem));
        loyalty.pointsAvailable = 6;
        redraw();
        assertEquals("Redeem", text(R.id.btnLoyaltyOrderPointsRedeem));
        tap(R.id.btnLoyaltyOrderPointsRedeem);
        assertEquals("Orders collected: 6", screen(LoyaltyCirclesFragment.class));
    }

    /** Rules: checkout stops at the first failing gate, in order: closure, opening later, closed, conflict, minimum spend, restricted, incompatible. */
    @Test
    public void gatesCheckoutInOrder() {
        // The UTC zone and a clock fixed at 12:00 make the opening-hours checks repeatable; reset
        // restores both.
        DateTimeZone.setDefault(DateTimeZone.UTC);
        DateTimeUtils.setCurrentMillisFixed(new DateTime(2024, 1, 3, 12, 0, DateTimeZone.UTC).getMillis());
        // Adds a restricted line and a collection-only line, then makes every gate fail at once.
        seedLines().add(json("{'id':4,'menuItemId':104,'name':'Cider','quantity':1,'unitPrice':4,'restricted':true}"));
        seedLines().add(json("{'id':5,'menuItemId':105,'name':'Hamper','quantity':1,'unitPrice':9,'collectionOnly':true}"));
        open(false, "Delivery", 0);
        Store store = f.orderSelection.getSelectedStore();
        store.isTemporarilyClosed = true;
        store.closedMessage = "Closed for refit";
        store.deliveryHours = week("13:00-22:00");
        f.basketState.checkoutConflictMessage = "Menus cannot be mixed";
        f.basketState.delivery.minimumSpend = 100;
        // Each gate is lifted in turn, so each checkout shows the next one: closure with its
        // message, opening at 13:00, closed outside 08:00-09:00, menu conflict, then the £100
        // minimum.
        checkout("Closed for refit", "Harbour Kitchen Marina");
        store.isTemporarilyClosed = false;
        checkout("Harbour Kitchen Marina is not open for delivery yet. This store opens at 13:00.");
        store.deliveryHours = week("08:00-09:00");
        checkout("delivery is not available at this store right now.", "Delivery unavailable");
        store.deliveryHours = null;
        checkout("Menus cannot be mixed", "Cannot check out");
        f.basketState.checkoutConflictMessage = null;
        checkout("Delivery orders must be at least £100.00.");
        f.basketState.delivery.minimumSpend = 0;
        tap(R.id.cbCheckout);
        // Confirming the restricted-items alert removes that line, leaving four.
        act(() -> confirm("Some items can only be sold between 00:00 and 00:01."));
        assertEquals(4, f.basketState.lines.length);
        checkout("Some items in your basket are only available for collection.");
        // Position 3 holds the collection-only line; removing it lets the guest reach login.
        line(3, R.id.btnLineDecrement);
        tap(R.id.cbCheckout);
        screen(LoginForCheckoutFragment.class);
        // A fresh fragment marked as coming from checkout replaces the basket; with delivery
        // closed, checkout offers a switch to collection.
        f = BasketFragment.newInstance(R.id.mainContainer);
        BasketFragment.withComingFromCheckout(f.getArguments(), true);
        main.getSupportFragmentManager().beginTransaction().replace(R.id.mainContainer, f).commitNow();
        store.deliveryHours = week("08:00-09:00");
        tap(R.id.cbCheckout);
        act(() -> confirm("Use collection"));
        assertFalse(f.basketState.delivery.isDelivery);
        f.orderSelection.getSelectedStore().collectionHours = week("08:00-09:00");
        tap(R.id.cbCheckout);
        // With collection closed as well, the dialog has no "Use collection"; its negative action
        // starts StartActivity and finishes MainActivity.
        MaterialDialog choice = (MaterialDialog) dialog("store no longer available");
        assertNull(find(choice.getWindow().getDecorView(), "Use collection"));
        choice.getActionButton(DialogAction.NEGATIVE).performClick();
        assertEquals(StartActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    /** Rules: a weekday subscription lists lines with its header only, another cycle adds the cycle picker, no cycle is a plain list. */
    @Test
    public void choosesItemsPresenter() {
        JsonObject basket = server.seed.getAsJsonObject("basket");
        // WEEKDAYS shows the subscription header but no cycle picker.
        basket.addProperty("subscriptionCycle", "WEEKDAYS");
        basket.addProperty("isEditingSubscription", true);
        open(true, "Delivery", 0);
        assertTrue(shown(R.id.llSubscriptionHeaderRoot));
        assertFalse(shown(R.id.llSubscriptionCyclePickerLayout));
        assertFalse(shown(R.id.divSubscriptionCycles));
        // After moving to store 2 the cycle picker shows, but without btnWeekly.
        act(() -> f.changeSelectedStore(UCUserChangeSelectedStore.createRequest(2, false, null)));
        assertTrue(shown(R.id.llSubscriptionHeaderRoot));
        assertTrue(shown(R.id.llSubscriptionCyclePickerLayout));
        assertTrue(shown(R.id.divSubscriptionCycles));
        assertFalse(shown(R.id.btnWeekly));
        // Clearing the cycle on every server session makes the next store change load a basket
        // with no subscription, so neither part shows.
        for (ApiServer.Session session : server.sessions.values()) {
            session.basket.add("subscriptionCycle", JsonNull.INSTANCE);
        }
        act(() -> f.changeSelectedStore(UCUserChangeSelectedStore.createRequest(1, true, null)));
        assertFalse(shown(R.id.llSubscriptionHeaderRoot));
        assertFalse(shown(R.id.llSubscriptionCyclePickerLayout));
    }

    private void open(boolean member, String method, int pick) {
        // Uses a fresh StartActivity on each call and waits until the method's control exists in
        // its decor view.
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        View root = start.getWindow().getDecorView();
        waitFor(() -> find(root, method) != null);
        if (member) {
            find(root, "Log in").performClick();
            // The login dialog's first two EditTexts, in view order, take the email and the
            // password.
            List<EditText> fields = edits(dialog("Log in").getWindow().getDecorView(), new ArrayList<>());
            fields.get(0).setText("sam@example.com");
            fields.get(1).setText("secret123");
            ((AlertDialog) dialog("Log in")).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // Login is complete once the "Log in" control disappears.
            waitFor(() -> find(root, "Log in") == null);
        }
        // The method opens a store dialog, and pick selects its position.
        find(root, method).performClick();
        ((AlertDialog) dialog("Store")).getListView().performItemClick(null, pick, 0);
        Intent[] next = new Intent[1];
        // getNextStartedActivity removes each intent it returns, so the polled intent is kept for
        // building MainActivity.
        waitFor(() -> (next[0] = shadowOf(start).getNextStartedActivity()) != null);
        main = Robolectric.buildActivity(MainActivity.class, next[0]).setup().get();
        // The basket fragment must be what MainActivity shows in mainContainer for this intent.
        f = (BasketFragment) main.getSupportFragmentManager().findFragmentById(R.id.mainContainer);
        settle();
    }

    private void line(int index, int button) {
        // Clicks a control inside a basket row, then settles.
        act(() -> row(R.id.rvBasketItems, index).findViewById(button).performClick());
    }

    private void coupon(String code) {
        ((TextView) v(R.id.etVoucher)).setText(code);
        act(() -> tap(R.id.tvApplyVoucher));
    }

    private void checkout(String... alert) {
        tap(R.id.cbCheckout);
        // Finds the dialog by the first text; every text must appear in the dialog's combined
        // texts, which the failure message shows. The dialog is then dismissed so the next gate's
        // dialog can be found.
        String shown = texts(dialog(alert[0]).getWindow().getDecorView());
        for (String text : alert) {
            assertTrue(shown, shown.contains(text));
        }
        dialog(alert[0]).dismiss();
    }

    private void redraw() {
        // Passing basketState to its own update with false redraws from its current, directly
        // edited fields.
        act(() -> f.basketState.update(f.basketState, false));
    }

    private void assertOptions(String... labels) {
        // Exactly labels.length of the three option buttons are visible, in order, each with its
        // label.
        int[] buttons = {R.id.btnOption1, R.id.btnOption2, R.id.btnOption3};
        for (int i = 0; i < buttons.length; i++) {
            assertEquals(i < labels.length, shown(buttons[i]));
            if (i < labels.length) {
                assertEquals(labels[i], text(buttons[i]));
            }
        }
    }

    private static String[] week(String hours) {
        // Seven identical daily entries.
        String[] days = new String[7];
        Arrays.fill(days, hours);
        return days;
    }

    private void act(Runnable action) {
        action.run();
        settle();
    }

    /** Runs the main looper until no server call is under way and every answer is handled. */
    private static void settle() {
        // Repeats because handling one answer on the main looper may schedule more work.
        do {
            waitFor(() -> BUSY.get() == 0);
            shadowOf(Looper.getMainLooper()).idle();
        } while (BUSY.get() > 0);
    }

    /** The showing dialog (not a progress one) whose texts contain the given text, once it appears. */
    private static Dialog dialog(String text) {
        Dialog[] found = new Dialog[1];
        waitFor(() -> {
            // Progress dialogs are skipped, and the last matching dialog in shown order wins.
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (d.isShowing() && !(d instanceof ProgressDialog) && texts(d.getWindow().getDecorView()).contains(text)) {
                    found[0] = d;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    private void confirm(String text) {
        ((MaterialDialog) dialog(text)).getActionButton(DialogAction.POSITIVE).performClick();
    }

    private String screen(Class<? extends Fragment> type) {
        Fragment[] top = new Fragment[1];
        // Waits until the fragment in mainContainer is of the given type and has a view.
        waitFor(() -> type.isInstance(top[0] = main.getSupportFragmentManager().findFragmentById(R.id.mainContainer))
                && top[0].getView() != null);
        // Returns the text only when the root view is a TextView; otherwise it returns an empty
        // string.
        return top[0].getView() instanceof TextView ? ((TextView) top[0].getView()).getText().toString() : "";
    }

    private void back() {
        // f's view is null while another fragment replaces it, so this pops the back stack until
        // the basket is back.
        while (f.getView() == null) {
            main.getSupportFragmentManager().popBackStackImmediate();
        }
    }

    private View v(int id) {
        return f.getView().findViewById(id);
    }

    private void tap(int id) {
        // Pending posts run first, so the view is current when it is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        v(id).performClick();
    }

    private boolean shown(int id) {
        return v(id).getVisibility() == View.VISIBLE;
    }

    private String text(int id) {
        return text(f.getView(), id);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private RecyclerView rv(int id) {
        return layout((RecyclerView) v(id));
    }

    private static RecyclerView layout(RecyclerView list) {
        // Measured 1000 wide and at most 4000 high, then laid out, so the RecyclerView creates
        // child rows for getChildAt.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1000, list.getMeasuredHeight());
        return list;
    }

    private View row(int listId, int index) {
        return layout((RecyclerView) v(listId)).getChildAt(index);
    }

    private static JsonObject json(String s) {
        // Gson's lenient parsing accepts the single-quoted JSON the tests write.
        return new Gson().fromJson(s, JsonObject.class);
    }

    private JsonArray seedLines() {
        // Returns the live array from the seed, so added lines appear in the next basket the
        // server sends.
        return server.seed.getAsJsonObject("basket").getAsJsonArray("lines");
    }

    private static List<EditText> edits(View view, List<EditText> found) {
        // Collects depth first, in view order.
        if (view instanceof EditText) {
            found.add((EditText) view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            edits(((ViewGroup) view).getChildAt(i), found);
        }
        return found;
    }
}
