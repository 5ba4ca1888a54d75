/*
 * Drives StartActivity under Robolectric against the server from ServerTestBase, whose seed JSON
 * (business and stores) each test edits before launching, because every launch builds a fresh
 * activity that loads from that server. Tests read and press the current ViewPager page's
 * order-type buttons, store-list rows and alert dialogs through the helpers at the bottom. They
 * then check which activity was started next and which store and method the server's session
 * recorded. Location, permissions and the geocoder are fed in through Robolectric shadows, and
 * waitFor polls until asynchronous results show up. AppComponent's appConfig (baseUrl, startMode,
 * businessId) is shared state that some tests change partway through.
 */
package com.garrevio.whitelabel.activities.startactivity;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static android.location.LocationManager.GPS_PROVIDER;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.GradientDrawable;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.garrevio.whitelabel.ServerTestBase;
import com.garrevio.whitelabel.activities.MainActivity;
import com.garrevio.whitelabel.activities.startactivity.storelist.StoreListFragment;
import com.garrevio.whitelabel.di.AppComponent;
import com.garrevio.whitelabel.fragments.permission.PermissionPresenter;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import stubs.server.ApiServer;
import uk.co.hungrrr.redcloakfishbar.R;

/**
 * The Robolectric qualifiers fix the screen at 411dp by 891dp, so layouts do not depend on
 * Robolectric's default device size.
 */
@Config(qualifiers = "w411dp-h891dp")
public class StartActivityTest extends ServerTestBase {

    /**
     * Store names as the pickers and list rows show them; rows() appends a distance after a space,
     * so the tests compare these names exactly or as prefixes. The seed's store ids are 1, 2 and 3
     * in this order, as the storeId assertions show.
     */
    private static final String MARINA = "Harbour Kitchen Marina", PIER = "Harbour Kitchen Pier", STATION = "Harbour Kitchen Station";
    /**
     * Latitude then longitude, since giveLocation and allowLocation read index 0 and index 1; from
     * AT_STATION the STATION row reads 0.0 km.
     */
    private static final double[] AT_STATION = {50.8291, -0.1411}, EDINBURGH = {55.9521, -3.189};
    /**
     * Fully qualified name that awaitStarted returns when MainActivity was the activity started.
     */
    private static final String MAIN = MainActivity.class.getName();

    /** Against the stand-in server StartActivity reaches the order-method buttons. */
    @Test
    public void reachesOrderMethodButtons() {
        // Returns only once page 0 has built at least one button; the expected list follows the
        // container's child order.
        StartActivity a = launchOrderMethod();
        assertEquals(0, a.viewPager.getCurrentItem());
        assertEquals(asList("Delivery", "Collection", "Order To Your Table", "Order from Room", "Book a Table",
                "Order To Beach", "Order To Sunbed"), buttons(a));
    }

    /** Startup: start mode 1103 plays the splash; a restart that is not fresh skips it. */
    @Test
    public void splashForStartMode1103() {
        // Set before launching, so the first activity starts in mode 1103 with the splash visible;
        // the second launch keeps the same mode, so only the FRESH=false extra makes the splash
        // GONE.
        AppComponent.get().appConfig().startMode = 1103;
        assertEquals(View.VISIBLE, launchOrderMethod().findViewById(R.id.clSplash).getVisibility());
        StartActivity again = launch(new Intent().putExtra("FRESH", false));
        assertEquals(View.GONE, again.findViewById(R.id.clSplash).getVisibility());
    }

    /** Startup: a minimum version above the app's opens AppUpdateFragment, not the flow; Back follows allowBackOnUpdate. */
    @Test
    public void updateRequiredOpensAppUpdate() {
        // The seed holds the minimum version as a string; launchToUpdate waits for the fragment
        // tagged "appUpdate", and the null flowAdapter shows the page flow was not built.
        server.seed.addProperty("minAppVersion", "2060000");
        StartActivity a = launchToUpdate();
        assertNull(a.flowAdapter);
        // Back finishes the first activity; allowBackOnUpdate is set to false only afterwards, so
        // only the second launch sees it.
        a.onBackPressed();
        assertTrue(a.isFinishing());
        business().addProperty("allowBackOnUpdate", false);
        StartActivity b = launchToUpdate();
        b.onBackPressed();
        assertFalse(b.isFinishing());
    }

    /** Startup: an unknown business, or no server, finishes StartActivity and starts it again. */
    @Test
    public void failedStartRestarts() {
        // Only the seeded business gets id 99 while appConfig keeps its own id, unlike
        // setBusiness, which changes both, so the app asks for a business the server no longer
        // has.
        business().addProperty("businessId", 99);
        assertRestarted(launch(null));
        // Points the app at a port that closedPort has just released, so startup cannot reach any
        // server; assertRestarted again expects a restart with CLEAR_TOP.
        AppComponent.get().appConfig().baseUrl = "http://127.0.0.1:" + closedPort() + "/";
        assertRestarted(launch(null));
    }

    /** ORDER_METHOD: the single collection store is chosen via setLocation and changeSelectedStore; a new store version clears the basket; a failed setLocation ends the busy state. */
    @Test
    public void singleStoreSelectedAndBasketClearedOnNewVersion() {
        // keepOnlyStore makes store 3 the only store, and removing customPlaceOrdering from it
        // leaves the single button "Place Your Order".
        keepOnlyStore(3).remove("customPlaceOrdering");
        StartActivity a = launchOrderMethod();
        assertEquals(asList("Place Your Order"), buttons(a));
        // The working url is kept so it can be restored after the failed attempt.
        String serverUrl = AppComponent.get().appConfig().baseUrl;
        // While baseUrl points at the freed port, the click's setLocation call fails and an alert
        // with OK appears.
        AppComponent.get().appConfig().baseUrl = "http://127.0.0.1:" + closedPort() + "/";
        click(a, "Place Your Order");
        dialogWith(BUTTON_POSITIVE, "OK").dismiss();
        // No ProgressDialog may still be showing after the error, so the busy state ended with the
        // failure.
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressDialog && d.isShowing()));
        AppComponent.get().appConfig().baseUrl = serverUrl;
        // With the url restored, the same button reaches the server and MainActivity is started.
        click(a, "Place Your Order");
        assertEquals(MAIN, awaitStarted(a));
        // session() picks the first session that has a store; s keeps that object, so later reads
        // of s.basket see the server's current lines.
        ApiServer.Session s = session();
        assertEquals(3, s.storeId);
        assertEquals("collection", s.method);
        // Compared with a 1e-9 tolerance because the latitude is a double.
        assertEquals(AT_STATION[0], s.lat, 1e-9);
        // The basket holds three lines before the store version changes.
        assertEquals(3, s.basket.getAsJsonArray("lines").size());
        // Bumping the seeded store's version makes the next pick of store 3 clear the basket;
        // waitFor is needed because the clearing can finish after the click returns.
        store(3).addProperty("version", 2);
        click(a, "Place Your Order");
        waitFor(() -> s.basket.getAsJsonArray("lines").size() == 0);
        assertEquals(MAIN, awaitStarted(a));
    }

    /** ORDER_METHOD: Collection with several stores opens the store picker; a custom place opens the table picker limited to its stores. */
    @Test
    public void pickersSelectStoreAndOpenMain() {
        // Naming store 3's custom place "Beach" gives "Order To Beach" in place of "Order To
        // Sunbed", so six buttons show instead of seven.
        store(3).addProperty("customPlaceName", "Beach");
        StartActivity a = launchOrderMethod();
        assertEquals(asList("Delivery", "Collection", "Order To Your Table", "Order from Room", "Book a Table", "Order To Beach"), buttons(a));
        click(a, "Collection");
        // The store picker is found by its Cancel button and lists all three stores in seed order.
        AlertDialog picker = dialogWith(BUTTON_NEGATIVE, "Cancel");
        assertEquals(asList(MARINA, PIER, STATION), items(picker));
        // Position 1 is PIER, hence storeId 2 and method "collection".
        picker.getListView().performItemClick(null, 1, 1);
        assertEquals(MAIN, awaitStarted(a));
        assertEquals(2, session().storeId);
        assertEquals("collection", session().method);
        click(a, "Order To Beach");
        AlertDialog tables = dialogWith(BUTTON_NEGATIVE, "Cancel");
        // Only PIER and STATION are offered for the custom place; position 1 is STATION, store 3,
        // and the session records method "table".
        assertEquals(asList(PIER, STATION), items(tables));
        tables.getListView().performItemClick(null, 1, 1);
        assertEquals(MAIN, awaitStarted(a));
        assertEquals(3, session().storeId);
        assertEquals("table", session().method);
    }

    /** ORDER_METHOD: table order asks for location; refused it says so, granted it picks the nearest store with tables. */
    @Test
    public void tableOrderFindsNearestTableStore() {
        StartActivity a = launchOrderMethod();
        click(a, "Order To Your Table");
        // The first click asks for ACCESS_FINE_LOCATION under
        // PermissionPresenter.REQUEST_LOCATION.
        assertEquals(PermissionPresenter.REQUEST_LOCATION, shadowOf(a).getLastRequestedPermission().requestCode);
        // The denial is passed straight into onRequestPermissionsResult, because Robolectric shows
        // no system prompt.
        permissionResult(a, PackageManager.PERMISSION_DENIED);
        assertEquals("We could not find your location.", ShadowToast.getTextOfLatestToast());
        // A last known fix at AT_STATION plus a granted permission lets the second click go
        // through without asking again.
        giveLocation(a, AT_STATION);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(ACCESS_FINE_LOCATION);
        click(a, "Order To Your Table");
        assertEquals(MAIN, awaitStarted(a));
        // From AT_STATION the STATION row reads 0.0 km, yet store 2 is chosen, so the choice is
        // limited to stores that take table orders.
        assertEquals(2, session().storeId);
        assertEquals("table", session().method);
    }

    /** ORDER_METHOD: a booking widget opens WebViewDialog on its url with "?platform=android". */
    @Test
    public void bookingWidgetOpensWebView() {
        StartActivity a = launchOrderMethod();
        click(a, "Book a Table");
        // The web view dialog sits on page 0's child fragment manager under the tag
        // "simpleWebViewDialog" and is added asynchronously, hence the wait.
        waitFor(() -> a.flowAdapter.getItem(0).getChildFragmentManager().findFragmentByTag("simpleWebViewDialog") != null);
        DialogFragment d = (DialogFragment) a.flowAdapter.getItem(0).getChildFragmentManager().findFragmentByTag("simpleWebViewDialog");
        // find searches the dialog's view tree depth first for the first WebView; its shadow
        // reports the url it last loaded.
        WebView web = find(d.requireDialog().getWindow().getDecorView(), WebView.class);
        assertEquals("https://example.com/book?platform=android", shadowOf(web).getLastLoadedUrl());
    }

    /** STORE_LIST: with location the list fills nearest first with distances, on the style's row colour; a store that loses its distance hides it; a tap opens that store's order methods. */
    @Test
    public void storeListFromLocationOpensStore() {
        StartActivity a = launchStoreList(AT_STATION);
        // Rows are sorted by distance from AT_STATION: 0.0, then 1.4, then 3.3 km.
        assertEquals(asList(STATION + " 0.0 km", PIER + " 1.4 km", MARINA + " 3.3 km"), rows(a));
        RecyclerView list = a.findViewById(R.id.rvStores);
        // The row background is a GradientDrawable, and its fill colour is compared as an ARGB
        // int.
        assertEquals(0xfff2f2f2, ((GradientDrawable) list.getChildAt(0).getBackground()).getColor().getDefaultColor());
        StoreListFragment page = (StoreListFragment) a.flowAdapter.getItem(0);
        // Clearing store 3's distance in the fragment's cache and reporting the location as
        // unavailable redraws the rows; STATION's tvDistance is then hidden, so rows() yields only
        // its name.
        page.storeCache.getStore(3).distance = null;
        page.viewModel.onLocationUnavailable();
        waitFor(() -> rows(a).get(0).equals(STATION));
        tap(a, STATION);
        // A row tap moves the pager to page 1; the wait also covers the buttons being built.
        waitFor(() -> a.viewPager.getCurrentItem() == 1 && !buttons(a).isEmpty());
        assertEquals(asList("Delivery", "Collection", "Delivery from the Marina", "Order To Sunbed"), buttons(a));
        // After tapping STATION, this button leads to a session that records storeId 1.
        click(a, "Delivery from the Marina");
        assertEquals(MAIN, awaitStarted(a));
        assertEquals(1, session().storeId);
    }

    /** STORE_LIST: refusing location, or no fix in time, still lists the stores, without distance. */
    @Test
    public void storeListWithoutLocation() {
        // Denying the ask dialog still lists all three stores in seed order, with no distance.
        assertEquals(asList(MARINA, PIER, STATION), rows(launchStoreList(null)));
        // Because the permission is granted before launch, no ask dialog appears; the GPS provider
        // is enabled but has no last known location.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(ACCESS_FINE_LOCATION);
        StartActivity b = launch(null);
        shadowOf((LocationManager) b.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(GPS_PROVIDER, true);
        waitFor(() -> b.flowAdapter != null);
        // 21 seconds of main-looper time pass without a fix, after which an OK alert appears;
        // pressing OK lets the list fill.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
        dialogWith(BUTTON_POSITIVE, "OK").getButton(BUTTON_POSITIVE).performClick();
        waitFor(() -> !rows(b).isEmpty());
        assertEquals(asList(MARINA, PIER, STATION), rows(b));
    }

    /** STORE_LIST: a location with no address, or a failed save, still lists the stores; leaving while the save runs drops its answer. */
    @Test
    public void storeListWhenLocationIsNotSaved() throws InterruptedException {
        business().addProperty("appInterfaceType", "STORE_LIST");
        StartActivity a = launch(null);
        // With found false the geocoder returns no address for the fix, yet the list still fills
        // in seed order.
        allowLocation(a, dialogWith(BUTTON_NEGATIVE, "Don't Allow"), AT_STATION, false);
        waitFor(() -> rows(a).size() == 3);
        assertEquals(asList(MARINA, PIER, STATION), rows(a));
        // allowLocation granted the permission, so it is denied again to make the next launch show
        // the ask dialog.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(ACCESS_FINE_LOCATION);
        StartActivity b = launch(null);
        AlertDialog ask = dialogWith(BUTTON_NEGATIVE, "Don't Allow");
        String serverUrl = AppComponent.get().appConfig().baseUrl;
        // The freed port makes saving the location fail; the list still fills, and then the
        // working url is restored.
        AppComponent.get().appConfig().baseUrl = "http://127.0.0.1:" + closedPort() + "/";
        allowLocation(b, ask, AT_STATION, true);
        waitFor(() -> rows(b).size() == 3);
        AppComponent.get().appConfig().baseUrl = serverUrl;
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(ACCESS_FINE_LOCATION);
        // Kept as a controller so the activity can be paused, stopped and destroyed while its save
        // is still running.
        ActivityController<StartActivity> left = Robolectric.buildActivity(StartActivity.class).setup();
        ask = dialogWith(BUTTON_NEGATIVE, "Don't Allow");
        // This thread holds the server's monitor while the save starts and the activity is
        // destroyed; progressBar2 becoming visible marks the save as under way.
        synchronized (server) {
            allowLocation(left.get(), ask, AT_STATION, true);
            waitFor(() -> left.get().findViewById(R.id.progressBar2).getVisibility() == View.VISIBLE);
            left.pause().stop().destroy();
        }
        // The sessions map is read under the same monitor; a session gaining a latitude shows that
        // the save reached the server after the destroy.
        waitFor(() -> {
            synchronized (server) {
                return server.sessions.values().stream().anyMatch(s -> s.lat != null);
            }
        });
        // Until the old handler is restored, any uncaught exception on this thread is rethrown as
        // an AssertionError, so a failure while the late answer is handled on the main looper
        // fails the test.
        Thread main = Thread.currentThread();
        Thread.UncaughtExceptionHandler handler = main.getUncaughtExceptionHandler();
        main.setUncaughtExceptionHandler((thread, e) -> {
            throw new AssertionError(e);
        });
        try {
            // Gives the answer half a second to arrive before the main looper runs its queue.
            Thread.sleep(500);
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            // The previous handler comes back even if idle throws.
            main.setUncaughtExceptionHandler(handler);
        }
    }

    /** POSTCODE_SEARCH: a postcode finds the nearest store's details; delivery shows only when it delivers there and leads to MainActivity. */
    @Test
    public void postcodeSearchToDelivery() {
        // POSTCODE_SEARCH is set on the seed before launch; the wait is for the search button to
        // exist.
        business().addProperty("appInterfaceType", "POSTCODE_SEARCH");
        StartActivity a = launch(null);
        waitFor(() -> a.findViewById(R.id.cbSearch) != null);
        // A postcode that finds nothing only raises a toast; waitFor is needed because the answer
        // arrives asynchronously.
        search(a, "ZZ9 9ZZ");
        waitFor(() -> "We could not find that postcode.".equals(ShadowToast.getTextOfLatestToast()));
        // Store 1 is 1.1 km from this postcode, so a radius of 0.5 hides Delivery and a radius of
        // 5 shows it; each change is picked up by a new search. Lowercase and uppercase forms of
        // the postcode find the same store.
        store(1).getAsJsonObject("serverOnly").addProperty("deliveryRadius", 0.5);
        search(a, "bn2 1tw");
        waitFor(() -> MARINA.equals(text(a, R.id.tvAvailabilityHeader)));
        assertEquals("1.1 km", text(a, R.id.tvLogoDistance));
        assertEquals(View.GONE, a.findViewById(R.id.btnDelivery).getVisibility());
        store(1).getAsJsonObject("serverOnly").addProperty("deliveryRadius", 5);
        search(a, "BN2 1TW");
        waitFor(() -> a.findViewById(R.id.btnDelivery).getVisibility() == View.VISIBLE);
        a.findViewById(R.id.btnDelivery).performClick();
        assertEquals(MAIN, awaitStarted(a));
        assertEquals(1, session().storeId);
        assertEquals("delivery", session().method);
    }

    /** Go back: the go-back control returns to the previous page and opens nothing; a second pick reuses the order-method page, whose button opens MainActivity once. */
    @Test
    public void goBackReturnsToPreviousPage() {
        // With no location, the list keeps seed order.
        StartActivity a = launchStoreList(null);
        tap(a, MARINA);
        waitFor(() -> a.viewPager.getCurrentItem() == 1);
        // The go-back control returns to page 0 without starting any activity.
        a.findViewById(R.id.llGoBackContainer).performClick();
        assertEquals(0, a.viewPager.getCurrentItem());
        assertNull(shadowOf(a).getNextStartedActivity());
        tap(a, PIER);
        // Waits until the order page shows PIER's buttons, recognised here by "Book a Table".
        waitFor(() -> buttons(a).contains("Book a Table"));
        assertEquals(asList("Delivery", "Collection", "Order To Your Table", "Order from Room", "Delivery from the Marina",
                "Book a Table", "Order To Beach"), buttons(a));
        // Still two pages, so the order-method page was reused rather than added.
        assertEquals(2, a.flowAdapter.getCount());
        click(a, "Collection");
        assertEquals(MAIN, awaitStarted(a));
        // awaitStarted already took MainActivity's intent from the queue, so null here means only
        // one start was queued.
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    /** Deep link: a launch intent naming a store opens that store's details. */
    @Test
    public void deepLinkOpensStoreDetails() {
        // EXTRA_STORE_ID 2 is PIER; its details open on page 1 with Delivery hidden and Collection
        // shown.
        StartActivity a = launch(new Intent().putExtra(StartupPresenter.EXTRA_STORE_ID, 2));
        waitFor(() -> PIER.equals(text(a, R.id.tvAvailabilityHeader)));
        assertEquals(1, a.viewPager.getCurrentItem());
        assertEquals(View.GONE, a.findViewById(R.id.btnDelivery).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.btnCollection).getVisibility());
    }

    /** StartViewModel rules without a store: closed or blocked stores drop their methods, 1051 says Takeaway, 1103 Book a Table; one store with tables is no single store. */
    @Test
    public void buttonRulesWithoutStore() {
        // Store 1 is closed, store 2 is table-blocked and its first booking widget is renamed
        // "Reserve"; every later launch in this test reads these edits.
        store(1).addProperty("isTemporarilyClosed", true);
        store(2).addProperty("tableBlocked", true);
        store(2).getAsJsonArray("bookingWidgets").get(0).getAsJsonObject().addProperty("buttonName", "Reserve");
        // setBusiness changes both the seeded business id and appConfig's, so the app and the
        // server agree.
        setBusiness(1051);
        // Under 1051, Delivery and Order To Your Table are gone, Collection reads Takeaway, and
        // Reserve replaces Book a Table.
        assertEquals(asList("Takeaway", "Order from Room", "Reserve", "Order To Beach", "Order To Sunbed"), buttons(launchOrderMethod()));
        setBusiness(1103);
        assertEquals(asList("Collection", "Order from Room", "Book a Table", "Order To Beach", "Order To Sunbed"), buttons(launchOrderMethod()));
        // With store 1 alone and open again, four buttons show; Collection still opens a one-store
        // picker rather than the single "Place Your Order" button that store 3 alone produced.
        keepOnlyStore(1).remove("isTemporarilyClosed");
        StartActivity a = launchOrderMethod();
        assertEquals(asList("Delivery", "Collection", "Order To Your Table", "Order from Room"), buttons(a));
        click(a, "Collection");
        assertEquals(asList(MARINA), items(dialogWith(BUTTON_NEGATIVE, "Cancel")));
    }

    /** StartViewModel rules for a store: business 181 offers delivery by the store's own flag, and with a delivery zone only when open for delivery. */
    @Test
    public void business181DeliveryRule() {
        setBusiness(181);
        // Store 1 gets a delivery zone and store 3 the deliveryAllowed flag; EDINBURGH is the
        // location given to the store list.
        store(1).addProperty("deliveryZone", "BN");
        store(3).addProperty("deliveryAllowed", true);
        StartActivity a = launchStoreList(EDINBURGH);
        tap(a, MARINA);
        waitFor(() -> buttons(a).contains("Order To Your Table"));
        // MARINA, which has a zone, shows no Delivery here.
        assertEquals(asList("Collection", "Order To Your Table", "Order from Room"), buttons(a));
        a.findViewById(R.id.llGoBackContainer).performClick();
        tap(a, STATION);
        waitFor(() -> buttons(a).contains("Order To Sunbed"));
        // STATION shows Delivery through its own flag.
        assertEquals(asList("Delivery", "Collection", "Delivery from the Marina", "Order To Sunbed"), buttons(a));
    }

    /**
     * setup() takes the activity through create, start and resume; a null intent gives a default
     * one.
     */
    private StartActivity launch(Intent intent) {
        return Robolectric.buildActivity(StartActivity.class, intent).setup().get();
    }

    /**
     * Returns once the current page has any order-type button.
     */
    private StartActivity launchOrderMethod() {
        StartActivity a = launch(null);
        waitFor(() -> !buttons(a).isEmpty());
        return a;
    }

    private StartActivity launchToUpdate() {
        StartActivity a = launch(null);
        waitFor(() -> a.getSupportFragmentManager().findFragmentByTag("appUpdate") != null);
        return a;
    }

    /**
     * The ask dialog is found by its "Don't Allow" button; a null point presses that button, any
     * other point goes through allowLocation. The wait for exactly three rows matches the three
     * seeded stores.
     */
    private StartActivity launchStoreList(double[] at) {
        business().addProperty("appInterfaceType", "STORE_LIST");
        StartActivity a = launch(null);
        AlertDialog ask = dialogWith(BUTTON_NEGATIVE, "Don't Allow");
        if (at == null) {
            ask.getButton(BUTTON_NEGATIVE).performClick();
        } else {
            allowLocation(a, ask, at, true);
        }
        waitFor(() -> rows(a).size() == 3);
        return a;
    }

    /** Allows the location on the store list's dialog; the geocoder finds the address there, or none. */
    private static void allowLocation(StartActivity a, AlertDialog ask, double[] at, boolean found) {
        // The geocoder shadow returns this one address, or an empty list when found is false.
        Address address = new Address(Locale.UK);
        address.setLatitude(at[0]);
        address.setLongitude(at[1]);
        // Uses the geocoder held by page 0's StoreListFragment, so page 0 must already be a store
        // list.
        shadowOf(((StoreListFragment) a.flowAdapter.getItem(0)).geocoderWrapper.getGeocoder())
                .setFromLocation(found ? Collections.singletonList(address) : Collections.emptyList());
        giveLocation(a, at);
        // Order matters: the fix is in place before the positive button is pressed, and the
        // permission is granted before the result is delivered, so code run from the result sees
        // both.
        ask.getButton(BUTTON_POSITIVE).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(ACCESS_FINE_LOCATION);
        permissionResult(a, PackageManager.PERMISSION_GRANTED);
    }

    private static void giveLocation(StartActivity a, double[] at) {
        LocationManager manager = (LocationManager) a.getSystemService(Context.LOCATION_SERVICE);
        Location location = new Location(GPS_PROVIDER);
        location.setLatitude(at[0]);
        location.setLongitude(at[1]);
        shadowOf(manager).setProviderEnabled(GPS_PROVIDER, true);
        // Enables GPS and sets this as its last known fix; no location updates are sent.
        shadowOf(manager).setLastKnownLocation(GPS_PROVIDER, location);
    }

    private static void permissionResult(StartActivity a, int result) {
        // Delivers one permission and one result under the location request code.
        a.onRequestPermissionsResult(PermissionPresenter.REQUEST_LOCATION, new String[]{ACCESS_FINE_LOCATION}, new int[]{result});
    }

    private static void assertRestarted(StartActivity a) {
        // Waits for the finish, then expects the next start to be StartActivity with
        // FLAG_ACTIVITY_CLEAR_TOP set.
        waitFor(a::isFinishing);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(StartActivity.class.getName(), next.getComponent().getClassName());
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    private static int closedPort() {
        // Port 0 asks the system for a free port; the socket closes when the try block ends,
        // leaving nothing listening there.
        try (java.net.ServerSocket socket = new java.net.ServerSocket(0)) {
            return socket.getLocalPort();
        } catch (java.io.IOException e) {
            throw new RuntimeException(e);
        }
    }

    private JsonObject business() {
        // Returns the live seed object, so edits change what the server sends afterwards.
        return server.seed.getAsJsonObject("business");
    }

    private void setBusiness(int id) {
        business().addProperty("businessId", id);
        // Both sides must match; editing only the seed leaves the app asking for its old id, which
        // failedStartRestarts relies on.
        AppComponent.get().appConfig().businessId = id;
    }

    private JsonObject store(int id) {
        // Linear search by id; an unknown id fails with an AssertionError carrying that id.
        for (JsonElement e : server.seed.getAsJsonArray("stores")) {
            if (e.getAsJsonObject().get("id").getAsInt() == id) {
                return e.getAsJsonObject();
            }
        }
        throw new AssertionError(id);
    }

    private JsonObject keepOnlyStore(int id) {
        JsonObject store = store(id);
        JsonArray only = new JsonArray();
        only.add(store);
        // Replaces the whole stores array; the returned object is the one now in the seed, so the
        // caller's edits reach the server.
        server.seed.add("stores", only);
        return store;
    }

    private ApiServer.Session session() {
        synchronized (server) {
            // Read under the server's monitor: returns the first session with a nonzero storeId in
            // the map's iteration order, or null when no session has chosen a store.
            return server.sessions.values().stream().filter(s -> s.storeId != 0).findFirst().orElse(null);
        }
    }

    private static List<String> buttons(StartActivity a) {
        List<String> texts = new ArrayList<>();
        // A missing pager, an unbuilt page view or a missing container each give an empty list, so
        // waitFor can poll this before the page exists.
        View page = a.viewPager == null ? null : a.flowAdapter.getItem(a.viewPager.getCurrentItem()).getView();
        ViewGroup group = page == null ? null : page.findViewById(R.id.llOrderTypesContainer);
        for (int i = 0; group != null && i < group.getChildCount(); i++) {
            texts.add(((TextView) group.getChildAt(i)).getText().toString());
        }
        return texts;
    }

    private static void click(StartActivity a, String button) {
        // Clicks the first button whose text matches exactly; when none matches, fails with that
        // text.
        ViewGroup group = a.flowAdapter.getItem(a.viewPager.getCurrentItem()).requireView().findViewById(R.id.llOrderTypesContainer);
        for (int i = 0; i < group.getChildCount(); i++) {
            if (((TextView) group.getChildAt(i)).getText().toString().equals(button)) {
                group.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError(button);
    }

    private static List<String> rows(StartActivity a) {
        List<String> rows = new ArrayList<>();
        RecyclerView list = a.findViewById(R.id.rvStores);
        // Reads only the rows the RecyclerView has laid out, and appends the distance only while
        // tvDistance is visible.
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView distance = row.findViewById(R.id.tvDistance);
            rows.add(((TextView) row.findViewById(R.id.tvStoreName)).getText()
                    + (distance.getVisibility() == View.VISIBLE ? " " + distance.getText() : ""));
        }
        return rows;
    }

    private static void tap(StartActivity a, String store) {
        RecyclerView list = a.findViewById(R.id.rvStores);
        for (int i = 0; i < list.getChildCount(); i++) {
            // Rebuilds the rows on each step and matches by prefix, so a name matches its row with
            // or without a distance.
            if (rows(a).get(i).startsWith(store)) {
                list.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError(store);
    }

    private static void search(StartActivity a, String postcode) {
        ((TextView) a.findViewById(R.id.etPostcode)).setText(postcode);
        // The search reads whatever etPostcode holds when cbSearch is clicked.
        a.findViewById(R.id.cbSearch).performClick();
    }

    private static String text(StartActivity a, int id) {
        TextView view = a.findViewById(id);
        // Returns null while the view does not exist yet, so callers can poll with equals.
        return view == null ? null : view.getText().toString();
    }

    private static String awaitStarted(StartActivity a) {
        Intent[] next = new Intent[1];
        // getNextStartedActivity removes each intent it returns, so intents without a component
        // are dropped while polling; the one-element array lets the lambda pass the match out.
        waitFor(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null && next[0].getComponent() != null);
        return next[0].getComponent().getClassName();
    }

    private static AlertDialog dialogWith(int which, String text) {
        waitFor(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            // Checks only the latest dialog, matched by the text on the given button, so a dialog
            // opened later hides an earlier one from this check.
            return d instanceof AlertDialog && d.isShowing() && ((AlertDialog) d).getButton(which) != null
                    && text.contentEquals(((AlertDialog) d).getButton(which).getText());
        });
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static List<String> items(AlertDialog dialog) {
        List<String> items = new ArrayList<>();
        ListAdapter adapter = dialog.getListView().getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Items are compared by their toString.
            items.add(adapter.getItem(i).toString());
        }
        return items;
    }

    private static <T extends View> T find(View view, Class<T> type) {
        // Searches depth first in child order; the first view of the type wins, and null comes
        // back when there is none.
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
