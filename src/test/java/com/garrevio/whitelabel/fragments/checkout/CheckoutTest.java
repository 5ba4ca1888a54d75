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
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.garrevio.whitelabel.ServerTestBase;
import com.garrevio.whitelabel.activities.MainActivity;
import com.garrevio.whitelabel.activities.startactivity.StartActivity;
import com.garrevio.whitelabel.billing.Billing;
import com.garrevio.whitelabel.fragments.BaseFragment;
import com.garrevio.whitelabel.fragments.checkout.ordertime.OrderTimeFragment;
import com.garrevio.whitelabel.fragments.subscriptions.SubscriptionsFragment;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import stubs.server.ApiServer;
import uk.co.hungrrr.redcloakfishbar.R;

public class CheckoutTest extends ServerTestBase {

    @After
    public void unpaid() {
        Billing.answerPaidForTest(false);
    }

    /** LoginForCheckoutFragment: a wrong password stays with the alert; the right one opens UserDetailsFragment. */
    @Test
    public void loginOpensDetailsAndAFailedLoginStays() {
        MainActivity main = checkout();
        login(main, "secret999");
        waitFor(() -> alert().contains("The email address or password is wrong."));
        assertTrue(screen(main) instanceof LoginForCheckoutFragment);
        login(main, "secret123");
        waitFor(() -> screen(main) instanceof UserDetailsFragment);
    }

    /** UserDetailsFragment: CountriesDialog sets the country and Cancel closes it; a refusal stays, Save opens OrderTimeFragment. */
    @Test
    public void detailsPickCountryAndSave() {
        MainActivity main = details();
        TextView country = main.findViewById(R.id.tvUserCountry);
        country.performClick();
        MaterialDialog dialog = waitForDialog(MaterialDialog.class);
        RecyclerView list = (RecyclerView) dialog.findViewById(R.id.rvAddresses);
        waitFor(() -> list.findViewHolderForAdapterPosition(1) != null);
        View row = list.findViewHolderForAdapterPosition(1).itemView;
        String picked = ((TextView) row.findViewById(R.id.tvCountry)).getText().toString();
        row.performClick();
        assertEquals(picked, country.getText().toString());
        assertTrue(dialog.isShowing());
        dialog.getActionButton(DialogAction.NEGATIVE).performClick();
        waitFor(() -> !dialog.isShowing());
        main.findViewById(R.id.btnSave).performClick();
        waitFor(() -> alert().contains("firstName is required"));
        assertTrue(screen(main) instanceof UserDetailsFragment);
        save(main);
        JsonObject saved = server.seed.getAsJsonArray("members").get(0).getAsJsonObject().getAsJsonObject("billingDetails");
        assertEquals(picked, new Locale("", saved.get("country").getAsString()).getDisplayCountry());
        assertEquals("Alex", saved.get("firstName").getAsString());
    }

    /** OrderTimeFragment: totals, delivery message and time; unpaid card shows so, cash and paid card place orders. */
    @Test
    public void orderTimeShowsBasketAndPlacesOrders() {
        MainActivity main = details();
        save(main);
        assertEquals("4 items", text(main, R.id.tvItemCount));
        assertEquals("\u00a323.05", text(main, R.id.tvTotalCost));
        assertEquals("Delivered in about 40 minutes", text(main, R.id.tvDeliveryMessage));
        assertEquals("Today", text(main, R.id.tvSelectedDate));
        assertEquals("As soon as possible", text(main, R.id.tvSelectTime));
        JsonArray orders = server.seed.getAsJsonArray("orders");

        main.findViewById(R.id.bPayWithStripe).performClick();
        waitFor(() -> alert().contains("The payment was not completed, so no order was placed."));
        assertEquals(0, orders.size());

        main.findViewById(R.id.bPayCash).performClick();
        waitFor(() -> alert().contains("Your order number is 1001."));
        JsonObject order = orders.get(0).getAsJsonObject();
        assertEquals("cash", order.get("paymentMethod").getAsString());
        assertEquals(3, order.getAsJsonArray("lines").size());
        assertEquals("0 items", text(main, R.id.tvItemCount));
        ApiServer.Session session = server.sessions.values().stream().filter(s -> s.member != null).findFirst().get();
        assertEquals(0, session.basket.getAsJsonArray("lines").size());

        session.basket.add("lines", server.seed.getAsJsonObject("basket").get("lines").deepCopy());
        Billing.answerPaidForTest(true);
        main.findViewById(R.id.bPayWithStripe).performClick();
        waitFor(() -> alert().contains("Your order number is 1002."));
        assertEquals("stripe", orders.get(1).getAsJsonObject().get("paymentMethod").getAsString());
    }

    /** SubscriptionsFragment: lists the member's subscriptions for the business; a failure shows the error. */
    @Test
    public void subscriptionsListedAndFailureShown() throws Exception {
        MainActivity main = details();
        ListView list = (ListView) open(main, SubscriptionsFragment.class).getView();
        waitFor(() -> list.getAdapter() != null);
        List<Object> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add(list.getAdapter().getItem(i));
        }
        assertEquals(Arrays.asList("Weekly veg box (weekly)", "Coffee beans (monthly)"), rows);

        server.seed.getAsJsonObject("business").addProperty("businessId", 2);
        ListView failed = (ListView) open(main, SubscriptionsFragment.class).getView();
        waitFor(() -> alert().contains("Unknown business"));
        assertNull(failed.getAdapter());
    }

    /** Country rules: the store's country, else the business's, else GB comes first; the rest sorted by name, case-insensitively. */
    @Test
    public void defaultCountryFirstThenSortedByName() {
        Locale saved = Locale.getDefault();
        Locale.setDefault(Locale.forLanguageTag("sv"));
        try {
            JsonObject store = server.seed.getAsJsonArray("stores").get(0).getAsJsonObject();
            JsonObject business = server.seed.getAsJsonObject("business");
            String[][] cases = {{"IE", "FR", "IE"}, {null, "FR", "FR"}, {null, null, "GB"}};
            for (String[] c : cases) {
                store.addProperty("countryCode", c[0]);
                business.addProperty("countryCode", c[1]);
                MainActivity main = details();
                String expected = new Locale("", c[2]).getDisplayCountry();
                assertEquals(expected, text(main, R.id.tvUserCountry));
                main.findViewById(R.id.tvUserCountry).performClick();
                Dialog dialog = waitForDialog(MaterialDialog.class);
                RecyclerView list = (RecyclerView) dialog.findViewById(R.id.rvAddresses);
                RecyclerView.Adapter adapter = list.getAdapter();
                List<String> names = new ArrayList<>();
                for (int i = 0; i < adapter.getItemCount(); i++) {
                    RecyclerView.ViewHolder holder = adapter.createViewHolder(list, 0);
                    adapter.bindViewHolder(holder, i);
                    names.add(((TextView) holder.itemView.findViewById(R.id.tvCountry)).getText().toString());
                }
                assertEquals(expected, names.get(0));
                List<String> rest = names.subList(1, names.size());
                List<String> sorted = new ArrayList<>(rest);
                sorted.sort(String.CASE_INSENSITIVE_ORDER);
                assertEquals(Locale.getISOCountries().length, rest.size());
                assertEquals(sorted, rest);
                dialog.dismiss();
            }
        } finally {
            Locale.setDefault(saved);
        }
    }

    private MainActivity main() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        View[] delivery = new View[1];
        waitFor(() -> (delivery[0] = find(start.getWindow().getDecorView(), "Delivery")) != null);
        delivery[0].performClick();
        waitForDialog(AlertDialog.class).getListView().performItemClick(null, 0, 0);
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(start).getNextStartedActivity()) != null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next[0]).setup().get();
        waitFor(() -> find(main.getWindow().getDecorView(), "Cod and Chips") != null);
        return main;
    }

    private MainActivity checkout() {
        MainActivity main = main();
        main.findViewById(R.id.cbCheckout).performClick();
        waitFor(() -> screen(main) instanceof LoginForCheckoutFragment || screen(main) instanceof UserDetailsFragment);
        return main;
    }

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

    private static void save(MainActivity main) {
        int[] ids = {R.id.etFirstName, R.id.etLastName, R.id.etAddressLine1, R.id.etTelephone};
        String[] values = {"Alex", "Kay", "3 Quay Street", "07700900456"};
        for (int i = 0; i < ids.length; i++) {
            ((EditText) main.findViewById(ids[i])).setText(values[i]);
        }
        main.findViewById(R.id.btnSave).performClick();
        waitFor(() -> screen(main) instanceof OrderTimeFragment);
    }

    private static Fragment open(MainActivity main, Class<? extends Fragment> screenClass) throws Exception {
        Fragment from = screen(main);
        Method openScreen = BaseFragment.class.getDeclaredMethod("openScreen", Class.class);
        openScreen.setAccessible(true);
        openScreen.invoke(from, screenClass);
        waitFor(() -> screen(main) != from && screen(main).getView() != null);
        return screen(main);
    }

    private static Fragment screen(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.mainContainer);
    }

    private static <T extends Dialog> T waitForDialog(Class<T> type) {
        waitFor(() -> type.isInstance(ShadowDialog.getLatestDialog()) && ShadowDialog.getLatestDialog().isShowing());
        return type.cast(ShadowDialog.getLatestDialog());
    }

    private static String alert() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? texts(dialog.getWindow().getDecorView()) : "";
    }

    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }
}
