package stubs.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Stands in for the ordering back end: answers every call of the app's Api from state held in
 * memory, seeded from seed.json. Each client gets a session (token, member once logged in, basket,
 * selected store, location). start(0) listens on any free loopback port.
 */
public final class ApiServer {

    private static final Gson GSON = new Gson();
    private static final String[] PROFILE = {"firstName", "lastName", "addressLine1", "addressLine2", "town", "postcode", "country", "telephone"};
    private static final List<String> PAYMENTS = Arrays.asList("cash", "manual", "room", "loyaltyPoints", "stripe", "square", "realex", "paypal", "wipay", "googlepay");

    /** The live state (business, stores, members, basket template, coupons, orders); tests may change it. */
    public final JsonObject seed;
    /** Sessions by token. */
    public final Map<String, Session> sessions = new HashMap<>();
    private final Set<String> nonces = new HashSet<>();
    private HttpServer http;

    /** One client of the server. */
    public static final class Session {
        public final String token = UUID.randomUUID().toString();
        public JsonObject member;
        public JsonObject basket;
        public int storeId;
        public String method;
        public boolean room;
        public Double lat;
        public Double lng;
    }

    public ApiServer() throws IOException {
        InputStream in = ApiServer.class.getResourceAsStream("/seed.json");
        try (Reader reader = new InputStreamReader(in != null ? in : new FileInputStream("stubs/api-server/resources/seed.json"), StandardCharsets.UTF_8)) {
            seed = GSON.fromJson(reader, JsonObject.class);
        }
    }

    public ApiServer start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.start();
        return this;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws IOException {
        ApiServer server = new ApiServer().start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Stand-in API server listening on loopback port " + server.port());
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        JsonObject out = new JsonObject();
        JsonObject result;
        int code = 200;
        synchronized (this) {
            JsonObject q = read(exchange.getRequestBody());
            Session s = sessions.get(str(q, "sessionToken"));
            boolean known = s != null;
            if (s == null) {
                s = new Session();
                s.basket = seed.getAsJsonObject("basket").deepCopy();
                sessions.put(s.token, s);
            }
            try {
                result = call(path.substring(path.lastIndexOf('/') + 1), q, s, known);
            } catch (RuntimeException e) {
                result = fail(e.toString());
                code = 500;
            }
            if (result == null) {
                result = fail("Unknown call " + path);
                code = 404;
            }
            out.addProperty("sessionToken", s.token);
        }
        out.add("minAppVersion", seed.get("minAppVersion"));
        out.add("result", result);
        byte[] body = GSON.toJson(out).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream o = exchange.getResponseBody()) {
            o.write(body);
        }
    }

    private JsonObject call(String name, JsonObject q, Session s, boolean known) {
        JsonObject b = s.basket;
        switch (name) {
            case "getNonce.json": {
                String nonce = UUID.randomUUID().toString();
                nonces.add(nonce);
                JsonObject r = ok();
                r.addProperty("nonce", nonce);
                return r;
            }
            case "startup.json": {
                if (!ourBusiness(q)) {
                    return fail("Unknown business");
                }
                JsonObject r = ok();
                r.add("business", seed.get("business"));
                r.add("colors", seed.get("colors"));
                return withStores(r, s);
            }
            case "searchPostcode.json": {
                if (!ourBusiness(q)) {
                    return fail("Unknown business");
                }
                if (!locate(s, str(q, "postcode"))) {
                    return fail("Postcode not found");
                }
                return withStores(ok(), s);
            }
            case "setLocation.json":
                return setLocation(q, s);
            case "changeSelectedStore.json":
                return changeSelectedStore(q, s);
            case "login.json":
                return login(q, s);
            case "passwordReset.json":
                return passwordReset(q, s);
            case "updateProfile.json":
                return updateProfile(q, s);
            case "updateSubscriptionPaymentCard.json": {
                String stripe = str(q, "stripeId");
                String card = stripe != null ? stripe : str(q, "realexReference");
                if (s.member == null) {
                    return fail("NOTLOGGEDIN");
                }
                if (empty(card) || arr(seed, "declinedCards").contains(new JsonPrimitive(card))) {
                    return fail("Card refused");
                }
                JsonObject saved = new JsonObject();
                saved.addProperty(stripe != null ? "stripeId" : "realexReference", card);
                s.member.add("subscriptionCard", saved);
                return ok();
            }
            case "getSubscriptions.json": {
                if (!ourBusiness(q)) {
                    return fail("Unknown business");
                }
                if (!known) {
                    return fail("Your session has expired, please restart the app");
                }
                JsonObject r = ok();
                r.addProperty("loggedin", s.member != null);
                r.add("subscriptions", s.member == null ? new JsonArray() : arr(s.member, "subscriptions"));
                return r;
            }
            case "getStoreCustomplaces.json":
            case "getStoreTables.json":
            case "getStoreRooms.json":
                return storeList(name, q);
            case "getMemberSummary.json": {
                if (s.member == null) {
                    return fail("Please log in first");
                }
                JsonObject r = ok();
                r.add("loyaltyCircle", s.member.get("loyaltyCircle"));
                return r;
            }
            case "pickBestStore.json": {
                JsonObject best = null;
                for (JsonObject st : stores(s)) {
                    if (best == null && delivers(s, st) && !flag(st, "isTemporarilyClosed")) {
                        best = st;
                    }
                }
                if (best != null) {
                    s.storeId = best.get("id").getAsInt();
                }
                JsonObject r = ok();
                r.addProperty("storeId", best == null ? null : best.get("id").getAsInt());
                return r;
            }
            case "placeOrder.json":
                return placeOrder(q, s);
            case "basketGet.json":
                break;
            case "basketClear.json":
                clear(b);
                break;
            case "basketChangeLineQuantity.json": {
                JsonObject line = find(arr(b, "lines"), "id", num(q, "basketLineId"));
                if (line == null) {
                    return fail("That item is no longer in your basket");
                }
                int quantity = line.get("quantity").getAsInt() + (int) num(q, "quantityChange");
                if (quantity > 0) {
                    line.addProperty("quantity", quantity);
                } else {
                    arr(b, "lines").remove(line);
                }
                linesChanged(b);
                break;
            }
            case "basketToggleSurcharge.json": {
                JsonObject surcharge = find(arr(b, "surcharges"), "typeId", num(q, "surcharge_type_id"));
                if (surcharge == null) {
                    return fail("Unknown surcharge");
                }
                surcharge.addProperty("selected", !flag(surcharge, "selected"));
                break;
            }
            case "basketApplyCoupon.json": {
                String code = String.valueOf(str(q, "couponCode")).trim().toUpperCase(Locale.ROOT);
                if (!obj(seed, "coupons").has(code)) {
                    return fail("Coupon code not recognised");
                }
                JsonObject coupon = new JsonObject();
                coupon.addProperty("name", code);
                b.add("coupon", coupon);
                break;
            }
            case "basketRemoveCoupon.json":
                b.add("coupon", JsonNull.INSTANCE);
                break;
            case "basketRedeemLoyaltyPoints.json": {
                JsonObject l = obj(b, "loyalty");
                int points = (int) num(q, "points");
                int available = (int) (num(l, "pointsAvailable") + num(l, "pointsRedeemed"));
                int max = num(l, "maxPointsPerOrder") > 0 ? Math.min(available, (int) num(l, "maxPointsPerOrder")) : available;
                if (points < num(l, "minPointsToRedeem") || points > max) {
                    return fail("You can redeem between " + (int) num(l, "minPointsToRedeem") + " and " + max + " points");
                }
                l.addProperty("pointsRedeemed", points);
                l.addProperty("pointsAvailable", available - points);
                break;
            }
            case "basketRemoveLoyaltyPoints.json":
                returnPoints(b);
                removeLines(b, "loyaltyPoints");
                break;
            case "basketRemoveRestrictedItems.json":
                removeLines(b, "restricted");
                break;
            case "revertToCurrentSubscription.json":
                if (!b.has("subscriptionLines")) {
                    return fail("There is no saved subscription");
                }
                b.add("lines", b.get("subscriptionLines").deepCopy());
                b.addProperty("hasSubscriptionChanges", false);
                break;
            case "updateSubscription.json":
                b.add("subscriptionLines", arr(b, "lines").deepCopy());
                b.addProperty("hasSubscriptionChanges", false);
                break;
            default:
                return null;
        }
        JsonObject r = ok();
        r.add("basket", basket(s));
        return r;
    }

    private JsonObject setLocation(JsonObject q, Session s) {
        if (str(q, "locationId") != null) {
            JsonObject st = find(arr(seed, "stores"), "locationId", num(q, "locationId"));
            if (st == null) {
                return fail("Unknown location");
            }
            s.lat = num(st, "latitude");
            s.lng = num(st, "longitude");
        } else if (str(q, "latitude") != null && str(q, "longitude") != null) {
            s.lat = num(q, "latitude");
            s.lng = num(q, "longitude");
        } else {
            return fail("No location given");
        }
        return withStores(ok(), s);
    }

    private JsonObject changeSelectedStore(JsonObject q, Session s) {
        JsonObject st = find(arr(seed, "stores"), "id", num(q, "store_id"));
        if (st == null) {
            return fail("Unknown store");
        }
        String method = String.valueOf(str(q, "method"));
        boolean table = method.equals("table");
        boolean room = table && flag(q, "is_table_order_to_room");
        boolean place = table && !room && flag(q, "is_table_order_to_customplace");
        String offer = method.equals("delivery") ? "deliveryAllowed" : method.equals("collection") ? "collectionAllowed"
                : room ? "roomOrderAllowed" : place ? "customPlaceOrdering" : table ? "hasTable" : "";
        if (!flag(st, offer)) {
            return fail("This store does not take " + (room ? "room" : place ? "custom place" : method) + " orders");
        }
        locate(s, str(q, "postcode"));
        boolean delivery = method.equals("delivery");
        if (delivery && !delivers(s, st)) {
            return fail("This store does not deliver to your address");
        }
        s.storeId = st.get("id").getAsInt();
        s.method = method;
        s.room = room;
        JsonObject b = s.basket;
        JsonObject d = obj(b, "delivery");
        JsonObject server = obj(st, "serverOnly");
        d.addProperty("isDelivery", delivery);
        d.addProperty("cost", delivery ? num(server, "deliveryCost") : 0);
        d.addProperty("minimumSpend", delivery ? num(server, "minimumSpend") : 0);
        if (!delivery) {
            d.addProperty("driverTip", 0);
        }
        String cycle = str(q, "subscriptionType");
        if (cycle != null && !cycle.equalsIgnoreCase(str(b, "subscriptionCycle"))) {
            b.addProperty("subscriptionCycle", cycle.toUpperCase(Locale.ROOT));
            b.addProperty("hasSubscriptionChanges", true);
        }
        JsonObject r = withStores(ok(), s);
        r.add("basket", basket(s));
        return r;
    }

    private JsonObject login(JsonObject q, Session s) {
        if (!nonces.remove(str(q, "nonce"))) {
            return fail("Invalid nonce");
        }
        if (str(q, "password") == null && str(q, "fbAccessToken") != null) {
            return fail("Facebook login failed");
        }
        JsonObject m = member(str(q, "username"));
        if (m == null || !str(m, "password").equals(str(q, "password"))) {
            return fail("Login credentials invalid");
        }
        logIn(s, m);
        JsonObject r = ok();
        r.add("member", memberJson(m));
        r.add("driverAppSettings", seed.get("driverAppSettings"));
        return r;
    }

    private JsonObject passwordReset(JsonObject q, Session s) {
        if (!nonces.remove(str(q, "nonce"))) {
            return fail("Invalid nonce");
        }
        JsonObject m = null;
        for (JsonElement e : arr(seed, "members")) {
            String code = str(e.getAsJsonObject(), "resetCode");
            if (code != null && code.equals(str(q, "resetCode"))) {
                m = e.getAsJsonObject();
            }
        }
        String password = str(q, "newPassword");
        if (m == null) {
            return fail("INVALIDRESETCODE");
        }
        if (password == null || password.length() < 6) {
            return fail("INVALIDPASSWORD");
        }
        m.addProperty("password", password);
        m.remove("resetCode");
        logIn(s, m);
        JsonObject r = ok();
        r.add("member", memberJson(m));
        return r;
    }

    private JsonObject updateProfile(JsonObject q, Session s) {
        JsonObject m = s.member;
        if (!nonces.remove(str(q, "nonce"))) {
            return fail("Invalid nonce");
        }
        if (m == null) {
            return fail("NOTLOGGEDIN", "Please log in first");
        }
        for (String field : new String[]{"firstName", "lastName", "addressLine1", "telephone"}) {
            if (empty(str(q, field))) {
                return fail("MISSINGFIELDS", field + " is required");
            }
        }
        String email = str(q, "email") != null ? str(q, "email") : str(m, "email");
        if (email == null || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            return fail("INVALIDEMAIL", "Please enter a valid email address");
        }
        if (member(email) != null && member(email) != m) {
            return fail("USEREXISTS", "That email address belongs to another account");
        }
        String password = str(q, "password");
        if (!empty(password) && password.length() < 6) {
            return fail("INVALIDPASSWORD", "Passwords need at least 6 characters");
        }
        JsonObject details = obj(m, "billingDetails");
        for (String field : PROFILE) {
            if (q.has(field)) {
                details.add(field, q.get(field));
            }
        }
        m.addProperty("email", email);
        m.addProperty("marketing_opt_in", flag(q, "marketing_opt_in"));
        if (flag(q, "clearDob") || str(q, "dob") != null) {
            m.add("dob", flag(q, "clearDob") ? JsonNull.INSTANCE : q.get("dob"));
        }
        if (!empty(password)) {
            m.addProperty("password", password);
        }
        JsonObject r = ok();
        r.addProperty("message", "user updated");
        String invite = str(q, "inviteCode");
        if (!empty(invite)) {
            boolean known = arr(seed, "inviteCodes").contains(new JsonPrimitive(invite.trim().toUpperCase(Locale.ROOT)));
            r.addProperty("inviteVerificationStatus", known ? "VERIFIED" : "INVALID");
        }
        return r;
    }

    private JsonObject storeList(String name, JsonObject q) {
        JsonObject st = find(arr(seed, "stores"), "id", num(q, "storeId"));
        if (st == null) {
            return fail("Unknown store");
        }
        String key = name.equals("getStoreCustomplaces.json") ? "customplaces" : name.equals("getStoreTables.json") ? "tables" : "rooms";
        JsonElement seeded = obj(st, "serverOnly").get(key);
        JsonArray list = new JsonArray();
        if (seeded != null && seeded.isJsonArray()) {
            list = seeded.getAsJsonArray();
        } else if (seeded != null && seeded.isJsonPrimitive()) {
            int count = seeded.getAsInt();
            for (int i = 1; i <= count; i++) {
                if (key.equals("customplaces")) {
                    JsonObject place = new JsonObject();
                    place.addProperty("id", i);
                    place.addProperty("name", "Spot " + i);
                    place.addProperty("display_order", count + 1 - i);
                    list.add(place);
                } else {
                    list.add(String.valueOf(i));
                }
            }
        }
        JsonArray answer = list;
        if (key.equals("tables")) {
            answer = new JsonArray();
            for (JsonElement e : list) {
                JsonObject t = new JsonObject();
                t.add("name", e);
                answer.add(t);
            }
        }
        JsonObject r = ok();
        r.add(key, answer);
        return r;
    }

    private JsonObject placeOrder(JsonObject q, Session s) {
        JsonObject b = basket(s);
        String payment = str(q, "paymentMethod");
        if (arr(b, "lines").size() == 0) {
            return fail("Your basket is empty");
        }
        if (!PAYMENTS.contains(payment)) {
            return fail("Unknown payment method");
        }
        if (payment.equals("room") && !s.room) {
            return fail("Charging to a room is only for room orders");
        }
        JsonObject l = obj(b, "loyalty");
        int available = (int) num(l, "pointsAvailable");
        if (payment.equals("loyaltyPoints")) {
            int needed = (int) Math.ceil(num(b, "total") / num(l, "pointValue") - 1e-9);
            if (s.member == null || num(l, "pointValue") <= 0 || needed > available) {
                return fail("You do not have enough points to pay for this order");
            }
            available -= needed;
        }
        int orderId = (int) num(seed, "nextOrderId");
        seed.addProperty("nextOrderId", orderId + 1);
        JsonObject order = new JsonObject();
        order.addProperty("orderId", orderId);
        order.addProperty("storeId", s.storeId);
        order.addProperty("method", s.method);
        order.addProperty("memberId", s.member == null ? null : s.member.get("id").getAsInt());
        for (String field : new String[]{"paymentMethod", "notes", "allowSubstitutions"}) {
            order.add(field, q.get(field));
        }
        order.add("lines", arr(b, "lines").deepCopy());
        order.add("total", b.get("total"));
        arr(seed, "orders").add(order);
        if (s.member != null) {
            s.member.addProperty("loyaltyPoints", available + (int) num(l, "pointsToEarn"));
            JsonObject circle = obj(s.member, "loyaltyCircle");
            circle.addProperty("collectedCount", (int) num(circle, "collectedCount") + 1);
        }
        l.addProperty("pointsAvailable", available);
        l.addProperty("pointsRedeemed", 0);
        clear(b);
        JsonObject r = ok();
        r.addProperty("orderId", orderId);
        r.add("basket", basket(s));
        return r;
    }

    /** Works out line prices, coupon, loyalty and the total from what the basket holds. */
    private JsonObject basket(Session s) {
        JsonObject b = s.basket;
        JsonObject d = obj(b, "delivery");
        double subtotal = 0;
        for (JsonElement e : arr(b, "lines")) {
            JsonObject line = e.getAsJsonObject();
            double price = num(line, "loyaltyPoints") > 0 ? 0 : money(num(line, "unitPrice") * num(line, "quantity"));
            line.addProperty("price", price);
            subtotal += price;
        }
        double rest = subtotal - num(b, "membersDiscount");
        for (JsonElement e : arr(b, "surcharges")) {
            rest += flag(e.getAsJsonObject(), "selected") ? num(e.getAsJsonObject(), "amount") : 0;
        }
        for (JsonElement e : arr(b, "discounts")) {
            rest -= num(e.getAsJsonObject(), "amount");
        }
        if (flag(d, "isDelivery")) {
            rest += num(d, "cost") + num(d, "driverTip");
        }
        if (b.get("coupon") instanceof JsonObject) {
            JsonObject coupon = b.getAsJsonObject("coupon");
            JsonObject rule = obj(seed, "coupons").getAsJsonObject(str(coupon, "name"));
            if (rule != null) {
                coupon.addProperty("amount", money(rule.has("percent") ? subtotal * num(rule, "percent") / 100 : num(rule, "amount")));
            }
            rest -= num(coupon, "amount");
        }
        rest = Math.max(0, rest);
        if (b.get("loyalty") instanceof JsonObject) {
            JsonObject l = b.getAsJsonObject("loyalty");
            double off = num(l, "pointsRedeemed") > 0 ? num(l, "pointsRedeemed") * num(l, "pointValue")
                    : s.member != null ? num(l, "referralAmount") : 0;
            off = money(Math.min(off, rest));
            l.addProperty("discountAmount", off);
            l.addProperty("pointsToEarn", (int) Math.floor(subtotal));
            rest -= off;
        }
        b.addProperty("total", arr(b, "lines").size() == 0 ? 0 : money(rest));
        return b;
    }

    private void logIn(Session s, JsonObject m) {
        s.member = m;
        if (s.basket.get("loyalty") instanceof JsonObject) {
            JsonObject l = s.basket.getAsJsonObject("loyalty");
            l.addProperty("pointsAvailable", (int) (num(m, "loyaltyPoints") - num(l, "pointsRedeemed")));
            l.addProperty("referralAmount", num(m, "referralAmount"));
        }
    }

    private static JsonObject memberJson(JsonObject m) {
        JsonObject j = new JsonObject();
        for (String field : new String[]{"id", "email", "billingDetails", "customData"}) {
            j.add(field, m.get(field));
        }
        return j;
    }

    private JsonObject member(String email) {
        for (JsonElement e : arr(seed, "members")) {
            if (String.valueOf(str(e.getAsJsonObject(), "email")).equalsIgnoreCase(String.valueOf(email).trim())) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private boolean ourBusiness(JsonObject q) {
        return num(q, "businessId") == num(obj(seed, "business"), "businessId");
    }

    /** Moves the session to a seeded postcode; false when the postcode is unknown. */
    private boolean locate(Session s, String postcode) {
        for (Map.Entry<String, JsonElement> e : obj(seed, "postcodes").entrySet()) {
            if (postcode != null && e.getKey().replace(" ", "").equalsIgnoreCase(postcode.replace(" ", ""))) {
                s.lat = num(e.getValue().getAsJsonObject(), "lat");
                s.lng = num(e.getValue().getAsJsonObject(), "lng");
                return true;
            }
        }
        return false;
    }

    /** The stores, nearest first when the session has a location. */
    private List<JsonObject> stores(Session s) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : arr(seed, "stores")) {
            list.add(e.getAsJsonObject());
        }
        if (s.lat != null) {
            list.sort(Comparator.comparingDouble(st -> distance(s, st)));
        }
        return list;
    }

    private JsonObject withStores(JsonObject r, Session s) {
        JsonArray profiles = new JsonArray();
        JsonArray data = new JsonArray();
        for (JsonObject st : stores(s)) {
            JsonObject profile = st.deepCopy();
            profile.remove("serverOnly");
            profiles.add(profile);
            JsonObject d = new JsonObject();
            d.add("storeId", st.get("id"));
            d.addProperty("distance", distance(s, st));
            d.addProperty("isOpenForDelivery", delivers(s, st));
            data.add(d);
        }
        if (s.lat != null) {
            JsonObject location = new JsonObject();
            location.addProperty("lat", s.lat);
            location.addProperty("lng", s.lng);
            r.add("location", location);
        }
        r.add("storeProfiles", profiles);
        r.add("stores", data);
        return r;
    }

    /** Great-circle kilometres from the session's location, or null without one. */
    private static Double distance(Session s, JsonObject st) {
        if (s.lat == null) {
            return null;
        }
        double lat1 = Math.toRadians(s.lat);
        double lat2 = Math.toRadians(num(st, "latitude"));
        double h = Math.pow(Math.sin((lat2 - lat1) / 2), 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(Math.toRadians(num(st, "longitude") - s.lng) / 2), 2);
        return money(12742 * Math.asin(Math.sqrt(h)));
    }

    private static boolean delivers(Session s, JsonObject st) {
        Double km = distance(s, st);
        return flag(st, "deliveryAllowed") && (km == null || km <= num(obj(st, "serverOnly"), "deliveryRadius"));
    }

    private static void clear(JsonObject b) {
        returnPoints(b);
        b.add("lines", new JsonArray());
        b.add("coupon", JsonNull.INSTANCE);
    }

    private static void returnPoints(JsonObject b) {
        if (b.get("loyalty") instanceof JsonObject) {
            JsonObject l = b.getAsJsonObject("loyalty");
            l.addProperty("pointsAvailable", (int) (num(l, "pointsAvailable") + num(l, "pointsRedeemed")));
            l.addProperty("pointsRedeemed", 0);
        }
    }

    /** Drops the lines whose given field is set (true or above 0). */
    private static void removeLines(JsonObject b, String field) {
        JsonArray kept = new JsonArray();
        for (JsonElement e : arr(b, "lines")) {
            if (!flag(e.getAsJsonObject(), field)) {
                kept.add(e);
            }
        }
        b.add("lines", kept);
        linesChanged(b);
    }

    private static void linesChanged(JsonObject b) {
        if (flag(b, "isEditingSubscription")) {
            b.addProperty("hasSubscriptionChanges", true);
        }
    }

    private static JsonObject ok() {
        JsonObject r = new JsonObject();
        r.addProperty("status", true);
        r.addProperty("message", "");
        return r;
    }

    private static JsonObject fail(String message) {
        return fail(message, null);
    }

    private static JsonObject fail(String message, String detail) {
        JsonObject r = new JsonObject();
        r.addProperty("status", false);
        r.addProperty("message", message);
        r.addProperty("message_detail", detail);
        return r;
    }

    private static JsonObject read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        JsonElement e = GSON.fromJson(bytes.toString("UTF-8"), JsonElement.class);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    private static JsonObject find(JsonArray list, String key, double value) {
        for (JsonElement e : list) {
            if (num(e.getAsJsonObject(), key) == value) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static double num(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? 0 : e.getAsDouble();
    }

    private static boolean flag(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e != null && e.isJsonPrimitive() && (e.getAsJsonPrimitive().isBoolean() ? e.getAsBoolean() : e.getAsDouble() > 0);
    }

    /** The child object under key, added empty when missing. */
    private static JsonObject obj(JsonObject o, String key) {
        if (!(o.get(key) instanceof JsonObject)) {
            o.add(key, new JsonObject());
        }
        return o.getAsJsonObject(key);
    }

    private static JsonArray arr(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    private static boolean empty(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static double money(double value) {
        return Math.round(value * 100) / 100.0;
    }
}
