/*
 * Drives the app's use cases end to end against a running test server and checks the caches,
 * session token and alert dialogs they leave behind. Each request goes through call, which
 * subscribes to the use case's requestAsync and blocks in waitFor until the success or error
 * callback marks the shared out array done. The failed field records which of the two callbacks
 * ran. Before every test Robolectric builds a Screen so that alerts have an activity to show on.
 * assertAlert reads the latest dialog, then dismisses and resets it, so each later check starts
 * with no dialog. Tests edit server.seed between calls and expect the next request to see the
 * change.
 */
package com.garrevio.whitelabel.logic.usecases;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import com.garrevio.whitelabel.ServerTestBase;
import com.garrevio.whitelabel.activities.BaseActivity;
import com.garrevio.whitelabel.di.AppComponent;
import com.garrevio.whitelabel.fragments.subscriptions.Subscription;
import com.garrevio.whitelabel.logic.usecases.get_custom_places.UCGetCustomPlaces;
import com.garrevio.whitelabel.logic.usecases.user.UCUpdateProfile;
import com.garrevio.whitelabel.logic.usecases.user.UCUpdateSubscriptionPaymentCard;
import com.garrevio.whitelabel.logic.usecases.user.UCUserChangeSelectedStore;
import com.garrevio.whitelabel.logic.usecases.user.UCUserLogin;
import com.garrevio.whitelabel.logic.usecases.user.UCUserPasswordReset;
import com.garrevio.whitelabel.models.OrderType;
import com.garrevio.whitelabel.models.business.AppInterfaceType;
import com.garrevio.whitelabel.models.cache.StoreCache;
import com.garrevio.whitelabel.models.cache.UserDetailsCache;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import uk.co.hungrrr.redcloakfishbar.R;

/**
 * Relies on ServerTestBase for the server field and for waitFor, both used below.
 */
public class UseCasesTest extends ServerTestBase {

    /** A plain screen in front, so alerts have an activity to show on. */
    public static class Screen extends BaseActivity {
    }

    private AppComponent app;
    private Screen screen;
    private UserDetailsCache user;
    private StoreCache stores;
    /**
     * Set only by call: it is reset to false before each request and set true only by the error
     * callback, so it describes the latest call alone.
     */
    private boolean failed;

    @Before
    public void showScreen() {
        // user and stores are fetched once here and read after later calls. The assertions
        // therefore depend on the component handing back the same cache objects each time.
        app = AppComponent.get();
        // setup() takes the activity through create, start and resume, so it is in front when a
        // use case shows an alert.
        screen = Robolectric.buildActivity(Screen.class).setup().get();
        user = app.userDetailsCache();
        stores = app.storeCache();
    }

    /** Login: the right password fills the caches and leaves guest mode; a wrong one gives false and its alert. */
    @Test
    public void login() {
        // An order left in the orders cache lets the test check that a successful login empties
        // it.
        app.ordersCache().orders.add("earlier order");
        // A wrong password must fail without setting a member or leaving guest mode.
        assertEquals(false, login("sam@example.com", "wrong"));
        assertAlert(R.string.login_invalid_credentials_title, text(R.string.login_invalid_credentials_body));
        assertNull(user.member);
        assertTrue(user.guestMode);

        // The address is typed with a different case, yet the login succeeds and the cached email
        // is the lower-case one.
        assertEquals(true, login("SAM@example.com", "secret123"));
        assertEquals(7, user.member.id);
        assertEquals("sam@example.com", user.email);
        assertEquals("secret123", user.password);
        assertNull(user.fbToken);
        assertEquals("Taylor", user.billingDetails.lastName);
        // The basket's copy of the user details is filled by the same login.
        assertEquals("sam@example.com", app.basketUserDetailsCache().email);
        assertEquals("12 Harbour Road", app.basketUserDetailsCache().billingDetails.addressLine1);
        assertFalse(user.guestMode);
        assertTrue(user.isLoggedIn());
        assertTrue(app.ordersCache().orders.isEmpty());
        // No dialog at all means the successful login showed no alert. The alert from the failed
        // login was already cleared by assertAlert.
        assertNull(ShadowDialog.getLatestDialog());
    }

    /** Password reset: bad code or password give their alerts and clear the stored code; a valid code logs in with the new password. */
    @Test
    public void passwordReset() {
        // The code is put in the cache first so the test can see that a failed reset clears it.
        user.setPasswordResetCode("BAD-1");
        assertEquals(false, reset("BAD-1", "newpass1"));
        assertAlert(R.string.forgot_password_error_invalid_reset_title, text(R.string.forgot_password_error_invalid_reset_body));
        assertNull(user.passwordResetCode);

        user.setPasswordResetCode("RESET-2468");
        // The code is accepted here, but "abc" is too short, so the password alert shows and the
        // cached code is cleared again.
        assertEquals(false, reset("RESET-2468", "abc"));
        assertAlert(R.string.forgot_password_error_invalid_password_title, text(R.string.forgot_password_error_invalid_password_body));
        assertNull(user.passwordResetCode);
        // A failed reset must not log anyone in.
        assertNull(user.member);

        // The request carries the code itself, so the reset works even though the cached code is
        // now null.
        assertEquals(true, reset("RESET-2468", "newpass1"));
        assertEquals(7, user.member.id);
        assertEquals("sam@example.com", user.email);
        assertEquals("newpass1", user.password);
        assertEquals("Sam", user.billingDetails.firstName);
        assertEquals("sam@example.com", app.basketUserDetailsCache().email);
        assertFalse(user.guestMode);
        assertTrue(user.isLoggedIn());
        // The old password no longer works, which shows the reset changed it on the server and not
        // only in the cache.
        assertEquals(false, login("sam@example.com", "secret123"));
        assertEquals(true, login("sam@example.com", "newpass1"));
    }

    /** Profile update: the cache holds what was sent; a short password and a missing field give their alerts. */
    @Test
    public void updateProfile() {
        // Profile updates are made as the logged-in member.
        login("sam@example.com", "secret123");
        // No password is sent, and invite code FRIEND10 is expected to come back verified.
        assertEquals(true, call(app.ucUpdateProfile(), profile("Alex", null, "FRIEND10")));
        assertEquals("Alex", user.firstName);
        assertEquals("Stone", user.lastName);
        assertEquals("3 Quay", user.addressLine1);
        assertEquals("Hove", user.town);
        assertEquals("BN3 2AA", user.postcode);
        assertEquals("07700900999", user.telephone);
        assertTrue(user.marketingOptIn);
        assertEquals("1990-01-02", user.dob);
        // inviteCodeUsed and the verification status follow the invite code sent in the request.
        assertTrue(user.inviteCodeUsed);
        assertEquals("VERIFIED", user.inviteVerificationStatus);

        // Here the expected alert body is the server's own message, unlike the fixed strings
        // checked for login and reset.
        assertEquals(false, call(app.ucUpdateProfile(), profile("Alex", "abc", null)));
        assertAlert(R.string.forgot_password_error_invalid_password_title, "Passwords need at least 6 characters");
        // An empty first name fails with a message naming the field, and the earlier "Alex" must
        // survive.
        assertEquals(false, call(app.ucUpdateProfile(), profile("", null, null)));
        assertAlert(R.string.error_saving, "firstName is required");
        assertEquals("Alex", user.firstName);
    }

    /** Change selected store: stores, basket, selected store, address id, location, postcode and order type are updated. */
    @Test
    public void changeSelectedStore() {
        // The interface type is set before the request because order-type handling depends on it,
        // as changeSelectedStoreOrderType shows.
        app.businessProfile().appInterfaceType = AppInterfaceType.POSTCODE_SEARCH;
        // A stale value lets the test see the use case clear cachedStoreData.
        stores.cachedStoreData = "old store data";
        // Store 1 as a delivery, with delivery address id 42 and postcode BN2 1TW, as the
        // assertions below check.
        assertEquals(true, selectStore(UCUserChangeSelectedStore.createRequest(1, true, null, 42, "BN2 1TW", true)));
        assertEquals(3, stores.getStores().size());
        assertEquals(1, stores.getSelectedStore().id);
        assertNull(stores.cachedStoreData);
        assertEquals(OrderType.DELIVERY, stores.orderType);
        assertTrue(app.basket().delivery.isDelivery);
        // 2.5 is the delivery cost the server gives for store 1 when the method is delivery.
        assertEquals(2.5, app.basket().delivery.cost, 0.001);
        assertEquals(Integer.valueOf(42), user.deliveryAddressId);
        // The coordinates are the location the server returns for the postcode.
        assertEquals(50.82, user.latitude, 0.0001);
        assertEquals(-0.11, user.longitude, 0.0001);
        assertEquals("BN2 1TW", user.postcode);
        assertTrue(app.businessProfile().estimatedTimeEnabled);
    }

    /** Change selected store, order type: follows the method for a postcode-search business, room and custom-place flags from the cached type; no change otherwise. */
    @Test
    public void changeSelectedStoreOrderType() {
        app.businessProfile().appInterfaceType = AppInterfaceType.POSTCODE_SEARCH;
        // With postcode search, a request with false sets COLLECTION and leaves no delivery
        // address id.
        assertEquals(true, selectStore(UCUserChangeSelectedStore.createRequest(2, false, null)));
        assertEquals(OrderType.COLLECTION, stores.orderType);
        assertNull(user.deliveryAddressId);
        // From COLLECTION, a table-service request turns the order type to TABLE.
        assertEquals(true, selectStore(UCUserChangeSelectedStore.createRequestForTableService(2)));
        assertEquals(OrderType.TABLE, stores.orderType);
        // With ROOM_ORDER already cached, the same table request keeps ROOM_ORDER instead of
        // switching to TABLE.
        stores.orderType = OrderType.ROOM_ORDER;
        assertEquals(true, selectStore(UCUserChangeSelectedStore.createRequestForTableService(2)));
        assertEquals(OrderType.ROOM_ORDER, stores.orderType);
        // In the same way, a cached CUSTOM_PLACE_ORDER is kept by a custom-place request, which
        // also selects store 3.
        stores.orderType = OrderType.CUSTOM_PLACE_ORDER;
        assertEquals(true, selectStore(UCUserChangeSelectedStore.createRequestForCustomPlace(3)));
        assertEquals(OrderType.CUSTOM_PLACE_ORDER, stores.orderType);
        assertEquals(3, stores.getSelectedStore().id);

        // With a store-list business the order type is left alone: the collection request succeeds
        // but CUSTOM_PLACE_ORDER stays.
        app.businessProfile().appInterfaceType = AppInterfaceType.STORE_LIST;
        assertEquals(true, selectStore(UCUserChangeSelectedStore.createRequest(2, false, null)));
        assertEquals(OrderType.CUSTOM_PLACE_ORDER, stores.orderType);
        // The delivery request for store 2 fails, and the selection stays on store 2 from the call
        // before.
        assertEquals(false, selectStore(UCUserChangeSelectedStore.createRequest(2, true, null)));
        assertEquals(2, stores.getSelectedStore().id);
    }

    /** Subscription payment card: a Stripe id or Realex reference is saved on the server; a refusal shows the fixed alert. */
    @Test
    public void updateSubscriptionPaymentCard() {
        login("sam@example.com", "secret123");
        // savedCard reads the server's stored state, so this checks what the server saved rather
        // than any cache.
        assertEquals(true, call(app.ucUpdateSubscriptionPaymentCard(), UCUpdateSubscriptionPaymentCard.createSelectStripeCardRequest("card_ok")));
        assertEquals("card_ok", savedCard().get("stripeId").getAsString());
        // Saving a Realex reference replaces the whole card object, so the earlier stripeId is
        // gone.
        assertEquals(true, call(app.ucUpdateSubscriptionPaymentCard(), UCUpdateSubscriptionPaymentCard.createSelectRealexCardRequest("rx-77")));
        assertEquals("rx-77", savedCard().get("realexReference").getAsString());
        assertFalse(savedCard().has("stripeId"));

        // card_declined is refused. The alert shows the fixed text, and the saved card stays the
        // Realex one.
        assertEquals(false, call(app.ucUpdateSubscriptionPaymentCard(), UCUpdateSubscriptionPaymentCard.createSelectStripeCardRequest("card_declined")));
        assertAlert(R.string.subscription_payment_card_selection_error_dialog_title, text(R.string.subscription_payment_card_selection_error_dialog_body));
        assertEquals("rx-77", savedCard().get("realexReference").getAsString());
    }

    /** Get subscriptions: the member's subscriptions; a false status arrives as an ApiException with its alert. */
    @Test
    public void getSubscriptions() {
        // The token is replaced with one the server does not know. The expected alert body is the
        // server's own message, and call returns null because only the error callback ran.
        app.ucGetSubscriptions().sessionLazy.get().setToken("expired");
        assertNull(call(app.ucGetSubscriptions(), 1));
        assertTrue(failed);
        assertAlert(R.string.error_general_header, "Your session has expired, please restart the app");

        // Logging in first gives the app a token the server recognises, so the same request then
        // succeeds.
        login("sam@example.com", "secret123");
        UCGetSubscriptions.Response response = call(app.ucGetSubscriptions(), 1);
        assertFalse(failed);
        List<String> names = new ArrayList<>();
        for (Subscription subscription : response.getResult().getSubscriptions()) {
            names.add(subscription.getName());
        }
        // The names are expected in the order the server lists the member's subscriptions.
        assertEquals(List.of("Weekly veg box", "Coffee beans"), names);
        assertTrue(response.getResult().getLoggedin());
    }

    /** Get custom places: sorted by display order; a store with none gives null. */
    @Test
    public void getCustomPlaces() {
        // Store 3 has custom places, and the use case is expected to hand them back sorted by
        // display order.
        List<? extends UCGetCustomPlaces.CustomPlace> places = call(app.ucGetCustomPlaces(), 3);
        List<String> names = new ArrayList<>();
        for (UCGetCustomPlaces.CustomPlace place : places) {
            names.add(place.getName());
        }
        assertEquals(List.of("Sunbed A", "Sunbed B", "Sunbed C"), names);
        // Store 1 has none. That gives a null result through the success callback, which is why
        // failed stays false.
        assertNull(call(app.ucGetCustomPlaces(), 1));
        assertFalse(failed);
    }

    /** Version too old: false, no cache or session change, the update alert. */
    @Test
    public void versionTooOld() {
        // A minAppVersion above the app's version makes the use case stop with the update alert.
        // Caches and session are left as they were.
        server.seed.addProperty("minAppVersion", "2050301");
        assertEquals(false, login("sam@example.com", "secret123"));
        assertAlert(R.string.update_required_title, text(R.string.update_required_body));
        assertNull(user.member);
        assertNull(user.password);
        assertTrue(user.guestMode);
        // The store change is refused the same way, with no stores, address id or basket change.
        assertEquals(false, selectStore(UCUserChangeSelectedStore.createRequest(1, false, null, 5, "BN2 1TW", false)));
        assertAlert(R.string.update_required_title, text(R.string.update_required_body));
        assertTrue(stores.getStores().isEmpty());
        assertNull(user.deliveryAddressId);
        assertFalse(app.basket().hasChanged);
        // Not even a session token from the rejected responses is kept.
        assertNull(app.ucUserLogin().sessionLazy.get().getToken());

        // With the lower value the same login goes through and no alert is shown.
        server.seed.addProperty("minAppVersion", "2050300");
        assertEquals(true, login("sam@example.com", "secret123"));
        assertNull(ShadowDialog.getLatestDialog());
    }

    /** Session token: the token the server issues is kept, sent back, and replaced when the server issues another. */
    @Test
    public void sessionToken() {
        // No token exists before the first request.
        assertNull(app.ucUserLogin().sessionLazy.get().getToken());
        login("sam@example.com", "secret123");
        String token = app.ucUserLogin().sessionLazy.get().getToken();
        assertEquals("sam@example.com", server.sessions.get(token).member.get("email").getAsString());
        // A request carrying a known token must not create another server session.
        int count = server.sessions.size();
        assertEquals(true, selectStore(UCUserChangeSelectedStore.createRequest(2, false, null)));
        assertEquals(count, server.sessions.size());
        // The server session for this token records the selected store.
        assertEquals(2, server.sessions.get(token).storeId);
        assertEquals(token, app.ucUserLogin().sessionLazy.get().getToken());

        // A token the server does not know is answered with a new one, which the app must adopt.
        // That new session has store 1 but no member, because the login belonged to the old
        // session.
        app.ucUserLogin().sessionLazy.get().setToken("stale");
        assertEquals(true, selectStore(UCUserChangeSelectedStore.createRequest(1, false, null)));
        String renewed = app.ucUserLogin().sessionLazy.get().getToken();
        assertNotEquals("stale", renewed);
        assertEquals(1, server.sessions.get(renewed).storeId);
        assertNull(server.sessions.get(renewed).member);
    }

    /** Segment: a login with a custom segment sets it; no custom data or no segment leaves it as it was. */
    @Test
    public void segmentChange() {
        assertEquals(true, login("sam@example.com", "secret123"));
        // The first member's login is expected to set segment 2.
        assertEquals(2, user.segment);
        // Logging in as the second member, member 8, must keep segment 2.
        assertEquals(true, login("jo@example.com", "harbour99"));
        assertEquals(8, user.member.id);
        assertEquals(2, user.segment);
        // Giving that member an empty customData object covers custom data that is present but has
        // no segment.
        server.seed.getAsJsonArray("members").get(1).getAsJsonObject().add("customData", new JsonObject());
        assertEquals(true, login("jo@example.com", "harbour99"));
        assertEquals(2, user.segment);
    }

    /** Failed call: onError runs; the general alert shows only when asked for. */
    @Test
    public void errorAlertOnFailedCall() {
        // With the server stopped, every request fails.
        server.stop();
        // With showError false the error callback still runs, but no dialog appears.
        assertNull(call(app.ucGetCustomPlaces(), 3, false));
        assertTrue(failed);
        assertNull(ShadowDialog.getLatestDialog());
        // With showError true the same kind of failure shows the general error alert.
        assertNull(call(app.ucUserLogin(), loginRequest("sam@example.com", "secret123"), true));
        assertTrue(failed);
        assertAlert(R.string.error_general_header, text(R.string.error_general_body));
        assertNull(user.member);
    }

    /**
     * Returns the use case's Boolean, or null when the error callback ran instead.
     */
    private Boolean login(String email, String password) {
        return call(app.ucUserLogin(), loginRequest(email, password));
    }

    private static UCUserLogin.Request loginRequest(String email, String password) {
        UCUserLogin.Request request = new UCUserLogin.Request();
        request.username = email;
        request.password = password;
        return request;
    }

    private Boolean reset(String code, String password) {
        UCUserPasswordReset.Request request = new UCUserPasswordReset.Request();
        request.resetCode = code;
        request.newPassword = password;
        return call(app.ucUserPasswordReset(), request);
    }

    private Boolean selectStore(UCUserChangeSelectedStore.RequestWrapper request) {
        return call(app.ucUserChangeSelectedStore(), request);
    }

    /**
     * The three arguments are the fields the tests vary. The rest are fixed so updateProfile can
     * check each one after a successful save.
     */
    private static UCUpdateProfile.Request profile(String firstName, String password, String inviteCode) {
        UCUpdateProfile.Request request = new UCUpdateProfile.Request();
        request.firstName = firstName;
        request.lastName = "Stone";
        request.addressLine1 = "3 Quay";
        request.town = "Hove";
        request.postcode = "BN3 2AA";
        request.country = "GB";
        request.telephone = "07700900999";
        request.marketing_opt_in = true;
        request.dob = "1990-01-02";
        request.password = password;
        request.inviteCode = inviteCode;
        return request;
    }

    private JsonObject savedCard() {
        return server.seed.getAsJsonArray("members").get(0).getAsJsonObject().getAsJsonObject("subscriptionCard");
    }

    /**
     * Shows the general error alert on failure unless a test asks otherwise.
     */
    private <P, R> R call(UseCase<P, R> useCase, P request) {
        return call(useCase, request, true);
    }

    /** Runs the use case the way the app does and waits for its success or error callback. */
    @SuppressWarnings("unchecked")
    private <P, R> R call(UseCase<P, R> useCase, P request, boolean showError) {
        // out[0] holds the result and out[1] the done marker. An array is used because lambdas can
        // only capture effectively final locals.
        Object[] out = new Object[2];
        // Reset per call so that failed reflects this request only.
        failed = false;
        useCase.requestAsync(request).subscribe(result -> {
            out[0] = result;
            out[1] = "done";
        }, showError, () -> {
            // On error no result is stored, so call returns null.
            failed = true;
            out[1] = "done";
        });
        // out[1] rather than out[0] is the signal, because a successful result may itself be null,
        // as with getCustomPlaces for store 1.
        waitFor(() -> out[1] != null);
        // The cast is unchecked, but the result was produced by a UseCase<P, R>, so it is an R or
        // null.
        return (R) out[0];
    }

    private String text(int res) {
        return screen.getString(res);
    }

    /** The latest dialog is showing with this title and body; it is then cleared. */
    private void assertAlert(int title, String body) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The title and body are read from the alertTitle and android.R.id.message views of the
        // AppCompat alert dialog layout.
        assertEquals(text(title), ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        assertEquals(body, ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // Dismissing the dialog and resetting ShadowDialog make getLatestDialog return null until
        // the next dialog. The tests rely on this to assert that no alert appeared.
        dialog.dismiss();
        ShadowDialog.reset();
    }
}
