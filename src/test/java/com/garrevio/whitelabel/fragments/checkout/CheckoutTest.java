/*
 * Drives the app's checkout and member screens end to end under Robolectric against the stub
 * server in server, checking both what the UI shows and how the server's seed JSON changes. The
 * private helpers build on one another. main opens StartActivity, picks Delivery and launches the
 * MainActivity it asks for. checkout taps the checkout button, and details also logs in when the
 * login form shows. Every step that depends on the server is followed by waitFor on a screen, a
 * dialog or alert text. Billing's test answers are set through static calls, so unpaid resets them
 * after each test.
 */
package com.garrevio.whitelabel.fragments.checkout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.garrevio.whitelabel.ServerTestBase;
import com.garrevio.whitelabel.activities.MainActivity;
import com.garrevio.whitelabel.activities.startactivity.StartActivity;
import com.garrevio.whitelabel.billing.Billing;
import com.garrevio.whitelabel.fragments.checkout.ordertime.OrderTimeFragment;
import com.garrevio.whitelabel.fragments.subscriptions.SubscriptionsFragment;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import stubs.server.ApiServer;
import uk.co.hungrrr.redcloakfishbar.R;

public class CheckoutTest extends ServerTestBase {

    /**
     * Runs after every test so that a paid answer or chosen card does not carry into the next
     * test; the realex choice with a null reference is the state in which
     * subscriptionCardFromBilling expects its no-card alert.
     */
    @After
    public void unpaid() {
        Billing.answerPaidForTest(false);
        Billing.chooseCardForTest("realex", null);
    }

    /** LoginForCheckoutFragment: a wrong password stays with the alert; the right one opens UserDetailsFragment. */
    @Test
    public void loginOpensDetailsAndAFailedLoginStays() {
        MainActivity main = checkout();
        login(main, "secret999");
        // The alert alone does not prove the screen stayed, hence the instanceof check that
        // follows.
        waitFor(() -> alert().contains("The email address or password is wrong."));
        assertTrue(screen(main) instanceof LoginForCheckoutFragment);
        // The retry happens in the same activity, so the form's fields are simply retyped by
        // login.
        login(main, "secret123");
        waitFor(() -> screen(main) instanceof UserDetailsFragment);
    }

    /** Password reset on LoginForCheckoutFragment: a wrong code stays with its alert; the seed's code opens UserDetailsFragment. */
    @Test
    public void passwordResetOpensDetails() {
        MainActivity main = checkout();
        resetPassword(main, "BAD-1");
        waitFor(() -> alert().contains("The reset code is wrong or has expired."));
        assertTrue(screen(main) instanceof LoginForCheckoutFragment);
        resetPassword(main, "RESET-2468");
        waitFor(() -> screen(main) instanceof UserDetailsFragment);
        assertEquals("Sam", text(main, R.id.etFirstName));
        // The new password is the one resetPassword typed, read back from the first seeded member,
        // whose record all these tests treat as the signed-in account.
        assertEquals("newpass1", server.seed.getAsJsonArray("members").get(0).getAsJsonObject().get("password").getAsString());
    }

    /** UserDetailsFragment: filled from the member's billing details after login, and from the last save after one. */
    @Test
    public void detailsFormShowsCachedDetails() {
        // The seed is edited before details() so that the login answer carries IE; names are
        // compared through Locale so the check holds under any default locale.
        JsonObject billing = server.seed.getAsJsonArray("members").get(0).getAsJsonObject().getAsJsonObject("billingDetails");
        billing.addProperty("country", "IE");
        MainActivity main = details();
        assertEquals("Sam", text(main, R.id.etFirstName));
        assertEquals("12 Harbour Road", text(main, R.id.etAddressLine1));
        assertEquals(new Locale("", "IE").getDisplayCountry(), text(main, R.id.tvUserCountry));
        ((EditText) main.findViewById(R.id.etDob)).setText("1990-01-02");
        save(main);
        // Clears the whole back stack so cbCheckout can be tapped again; the second visit must
        // show Alex, which save wrote, instead of Sam.
        main.getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        main.findViewById(R.id.cbCheckout).performClick();
        // Waiting on getView as well ensures the fields exist before text reads them.
        waitFor(() -> screen(main) instanceof UserDetailsFragment && screen(main).getView() != null);
        assertEquals("Alex", text(main, R.id.etFirstName));
        assertEquals("1990-01-02", text(main, R.id.etDob));
        assertEquals(new Locale("", "IE").getDisplayCountry(), text(main, R.id.tvUserCountry));
    }

    /** UserDetailsFragment: CountriesDialog sets the country and Cancel closes it; a refusal stays, Save opens OrderTimeFragment. */
    @Test
    public void detailsPickCountryAndSave() {
        MainActivity main = details();
        TextView country = main.findViewById(R.id.tvUserCountry);
        // Row 1 is used because row 0 holds the default country, so clicking row 0 might leave the
        // field unchanged.
        country.performClick();
        MaterialDialog dialog = waitForDialog(MaterialDialog.class);
        RecyclerView list = (RecyclerView) dialog.findViewById(R.id.rvAddresses);
        waitFor(() -> list.findViewHolderForAdapterPosition(1) != null);
        View row = list.findViewHolderForAdapterPosition(1).itemView;
        String picked = ((TextView) row.findViewById(R.id.tvCountry)).getText().toString();
        row.performClick();
        assertEquals(picked, country.getText().toString());
        // Picking a row updates the field but leaves the dialog open; only the negative button
        // closes it.
        assertTrue(dialog.isShowing());
        dialog.getActionButton(DialogAction.NEGATIVE).performClick();
        waitFor(() -> !dialog.isShowing());
        ((EditText) main.findViewById(R.id.etFirstName)).setText("");
        main.findViewById(R.id.btnSave).performClick();
        waitFor(() -> alert().contains("firstName is required"));
        assertTrue(screen(main) instanceof UserDetailsFragment);
        // save refills every field, first name included, so this save succeeds and the seed holds
        // the picked country's code.
        save(main);
        JsonObject saved = server.seed.getAsJsonArray("members").get(0).getAsJsonObject().getAsJsonObject("billingDetails");
        // The seed keeps a country code, so it is turned back into a display name to match the
        // picked row's text.
        assertEquals(picked, new Locale("", saved.get("country").getAsString()).getDisplayCountry());
        assertEquals("Alex", saved.get("firstName").getAsString());
    }

    /** OrderTimeFragment: totals, delivery message and time; unpaid card shows so, cash and paid card place orders. */
    @Test
    public void orderTimeShowsBasketAndPlacesOrders() {
        MainActivity main = details();
        save(main);
        // The count of 4 items comes from 3 order lines, so it is not the number of lines.
        assertEquals("4 items", text(main, R.id.tvItemCount));
        assertEquals("\u00a323.05", text(main, R.id.tvTotalCost));
        assertEquals("Delivered in about 40 minutes", text(main, R.id.tvDeliveryMessage));
        assertEquals("Today", text(main, R.id.tvSelectedDate));
        assertEquals("As soon as possible", text(main, R.id.tvSelectTime));
        JsonArray orders = server.seed.getAsJsonArray("orders");

        // unpaid() left Billing answering unpaid, so Stripe ends with the not-completed alert;
        // orders is the seed's own array, so its size follows later orders.
        main.findViewById(R.id.bPayWithStripe).performClick();
        waitFor(() -> alert().contains("The payment was not completed, so no order was placed."));
        assertEquals(0, orders.size());

        main.findViewById(R.id.bPayCash).performClick();
        waitFor(() -> alert().contains("Your order number is 1001."));
        JsonObject order = orders.get(0).getAsJsonObject();
        assertEquals("cash", order.get("paymentMethod").getAsString());
        assertEquals(3, order.getAsJsonArray("lines").size());
        // A placed order empties the basket, both on screen and in the member's server session.
        assertEquals("0 items", text(main, R.id.tvItemCount));
        // Finds the session with a signed-in member; the seed basket's lines are deep-copied into
        // it so later changes to the session basket do not touch the seed.
        ApiServer.Session session = server.sessions.values().stream().filter(s -> s.member != null).findFirst().get();
        assertEquals(0, session.basket.getAsJsonArray("lines").size());

        session.basket.add("lines", server.seed.getAsJsonObject("basket").get("lines").deepCopy());
        // Billing now reports payment done, so Stripe places the next order, 1002, with
        // paymentMethod stripe.
        Billing.answerPaidForTest(true);
        main.findViewById(R.id.bPayWithStripe).performClick();
        waitFor(() -> alert().contains("Your order number is 1002."));
        assertEquals("stripe", orders.get(1).getAsJsonObject().get("paymentMethod").getAsString());
    }

    /** The start screen's member button opens SubscriptionsFragment: the member's subscriptions; a failure shows the error. */
    @Test
    public void memberButtonListsSubscriptions() {
        StartActivity start = loginOnStart();
        ListView list = subscriptions(start).findViewById(R.id.lvSubscriptions);
        // The adapter is set only once the server answers, hence the wait.
        waitFor(() -> list.getAdapter() != null);
        List<Object> rows = new ArrayList<>();
        // Reads adapter items rather than row views, so the rows compare as the strings the
        // adapter holds.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add(list.getAdapter().getItem(i));
        }
        assertEquals(Arrays.asList("Weekly veg box (weekly)", "Coffee beans (monthly)"), rows);

        // With businessId 2 the server answers Unknown business; a second tap opens a new
        // MainActivity from the same start screen.
        server.seed.getAsJsonObject("business").addProperty("businessId", 2);
        ListView failed = subscriptions(start).findViewById(R.id.lvSubscriptions);
        waitFor(() -> alert().contains("Unknown business"));
        // On failure no adapter is ever set.
        assertNull(failed.getAdapter());
    }

    /** SubscriptionsFragment's card buttons: no card from billing sends nothing; a chosen Realex card is saved. */
    @Test
    public void subscriptionCardFromBilling() {
        MainActivity main = subscriptions(loginOnStart());
        JsonObject member = server.seed.getAsJsonArray("members").get(0).getAsJsonObject();
        // No card is chosen yet, so Stripe ends with the no-card alert and the member record gains
        // no subscriptionCard.
        main.findViewById(R.id.btnStripeCard).performClick();
        waitFor(() -> alert().contains("No card was chosen, so nothing was changed."));
        assertNull(member.get("subscriptionCard"));
        // Closed so that only the Realex result dialog is showing for the next check.
        ShadowDialog.getLatestDialog().dismiss();
        // The chosen reference rx-77 should land under realexReference.
        Billing.chooseCardForTest("realex", "rx-77");
        main.findViewById(R.id.btnRealexCard).performClick();
        waitFor(() -> alert().contains("Your subscriptions will be paid with this card."));
        assertEquals("rx-77", member.getAsJsonObject("subscriptionCard").get("realexReference").getAsString());
    }

    /** Country rules: the store's country, else the business's, else GB comes first; the rest sorted by name, case-insensitively. */
    @Test
    public void defaultCountryFirstThenSortedByName() {
        // Swedish is made the default so display names and their order follow non-English names;
        // finally restores the saved locale for later tests.
        Locale saved = Locale.getDefault();
        Locale.setDefault(Locale.forLanguageTag("sv"));
        try {
            JsonObject store = server.seed.getAsJsonArray("stores").get(0).getAsJsonObject();
            JsonObject business = server.seed.getAsJsonObject("business");
            // With no billing country, the field falls back to the rule under test.
            server.seed.getAsJsonArray("members").get(0).getAsJsonObject().getAsJsonObject("billingDetails").remove("country");
            // Each case is store code, business code and expected code; for example, {null, "FR",
            // "FR"} means no store code, so the business's France comes first.
            String[][] cases = {{"IE", "FR", "IE"}, {null, "FR", "FR"}, {null, null, "GB"}};
            for (String[] c : cases) {
                // addProperty with a null string stores a JSON null.
                store.addProperty("countryCode", c[0]);
                business.addProperty("countryCode", c[1]);
                // A fresh details screen per case makes the server read the new seed values.
                MainActivity main = details();
                String expected = new Locale("", c[2]).getDisplayCountry();
                assertEquals(expected, text(main, R.id.tvUserCountry));
                main.findViewById(R.id.tvUserCountry).performClick();
                Dialog dialog = waitForDialog(MaterialDialog.class);
                RecyclerView list = (RecyclerView) dialog.findViewById(R.id.rvAddresses);
                RecyclerView.Adapter adapter = list.getAdapter();
                List<String> names = new ArrayList<>();
                // Binds every position into a new holder, since the RecyclerView only lays out
                // rows that fit on screen.
                for (int i = 0; i < adapter.getItemCount(); i++) {
                    RecyclerView.ViewHolder holder = adapter.createViewHolder(list, 0);
                    adapter.bindViewHolder(holder, i);
                    names.add(((TextView) holder.itemView.findViewById(R.id.tvCountry)).getText().toString());
                }
                assertEquals(expected, names.get(0));
                List<String> rest = names.subList(1, names.size());
                List<String> sorted = new ArrayList<>(rest);
                sorted.sort(String.CASE_INSENSITIVE_ORDER);
                // The rest holds one row per ISO country, so the default appears twice: first and
                // again at its sorted place.
                assertEquals(Locale.getISOCountries().length, rest.size());
                assertEquals(sorted, rest);
                // Closed before the next case opens another screen and dialog.
                dialog.dismiss();
            }
        } finally {
            Locale.setDefault(saved);
        }
    }

    /**
     * Shared start of each checkout test: an empty basket is never assumed, since the menu must
     * show Cod and Chips.
     */
    private MainActivity main() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        // One-element arrays let the lambdas hand the found view and intent back out.
        View[] delivery = new View[1];
        waitFor(() -> (delivery[0] = find(start.getWindow().getDecorView(), "Delivery")) != null);
        delivery[0].performClick();
        // Picks the first choice of the list dialog the Delivery tap opens.
        waitForDialog(AlertDialog.class).getListView().performItemClick(null, 0, 0);
        Intent[] next = new Intent[1];
        // The intent StartActivity tried to start is replayed by hand to build MainActivity.
        waitFor(() -> (next[0] = shadowOf(start).getNextStartedActivity()) != null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next[0]).setup().get();
        waitFor(() -> find(main.getWindow().getDecorView(), "Cod and Chips") != null);
        return main;
    }

    /**
     * Either screen can come up, depending on whether the session already has a member.
     */
    private MainActivity checkout() {
        MainActivity main = main();
        main.findViewById(R.id.cbCheckout).performClick();
        waitFor(() -> screen(main) instanceof LoginForCheckoutFragment || screen(main) instanceof UserDetailsFragment);
        return main;
    }

    /**
     * Logs in only when the login form shows, and returns once UserDetailsFragment is current.
     */
    private MainActivity details() {
        MainActivity main = checkout();
        if (screen(main) instanceof LoginForCheckoutFragment) {
            login(main, "secret123");
            waitFor(() -> screen(main) instanceof UserDetailsFragment);
        }
        return main;
    }

    private static void login(MainActivity main, String password) {
        ((EditText) main.findViewById(R.id.etEmail)).setText("sam@example.com");
        ((EditText) main.findViewById(R.id.etPassword)).setText(password);
        main.findViewById(R.id.btnLogin).performClick();
    }

    private static void resetPassword(MainActivity main, String code) {
        main.findViewById(R.id.btnResetPassword).performClick();
        AlertDialog dialog = waitForDialog(AlertDialog.class);
        // Types the reset code and the new password newpass1, which passwordResetOpensDetails then
        // finds in the seed.
        type(dialog.getWindow().getDecorView(), 0, code, "newpass1");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    /**
     * Signs in through the start screen's own login dialog; the member's email showing on that
     * screen marks success.
     */
    private StartActivity loginOnStart() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        waitFor(() -> start.findViewById(R.id.btnLogin) != null);
        start.findViewById(R.id.btnLogin).performClick();
        AlertDialog dialog = waitForDialog(AlertDialog.class);
        type(dialog.getWindow().getDecorView(), 0, "sam@example.com", "secret123");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> find(start.getWindow().getDecorView(), "sam@example.com") != null);
        return start;
    }

    /** Taps the member button and starts the MainActivity it asks for, on its subscriptions. */
    private static MainActivity subscriptions(StartActivity start) {
        // The MainActivity is built from the intent the start screen tried to start.
        start.findViewById(R.id.btnUserAction).performClick();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(start).getNextStartedActivity()).setup().get();
        waitFor(() -> screen(main) instanceof SubscriptionsFragment);
        return main;
    }

    /**
     * Fills the four fields with fixed values; tests read Alex back from the seed as proof of a
     * save.
     */
    private static void save(MainActivity main) {
        int[] ids = {R.id.etFirstName, R.id.etLastName, R.id.etAddressLine1, R.id.etTelephone};
        String[] values = {"Alex", "Kay", "3 Quay Street", "07700900456"};
        for (int i = 0; i < ids.length; i++) {
            ((EditText) main.findViewById(ids[i])).setText(values[i]);
        }
        main.findViewById(R.id.btnSave).performClick();
        waitFor(() -> screen(main) instanceof OrderTimeFragment);
    }

    /**
     * Returns the fragment in mainContainer, or null when none is there yet.
     */
    private static Fragment screen(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.mainContainer);
    }

    private static <T extends Dialog> T waitForDialog(Class<T> type) {
        // Requires both the type and isShowing, so a dismissed dialog of the same type is not
        // returned.
        waitFor(() -> type.isInstance(ShadowDialog.getLatestDialog()) && ShadowDialog.getLatestDialog().isShowing());
        return type.cast(ShadowDialog.getLatestDialog());
    }

    private static String alert() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Gives an empty string when no dialog shows, so contains checks fail and the wait
        // continues.
        return dialog != null && dialog.isShowing() ? texts(dialog.getWindow().getDecorView()) : "";
    }

    private static String text(MainActivity main, int id) {
        // EditText extends TextView, so this reads both fields and labels.
        return ((TextView) main.findViewById(id)).getText().toString();
    }
}
