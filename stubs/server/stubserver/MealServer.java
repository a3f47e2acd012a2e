// Stand-in for the app's meal server (not available): answers every ApiService endpoint on 127.0.0.1 from
// meal-server-data.json, keeping users, tokens, OTPs, payments and orders in memory while it runs. The images that
// its answers name are plain placeholders it makes: one solid colour for each meal, rider and the offer.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.LocalTime;
import java.util.*;
import java.util.function.UnaryOperator;

import javax.imageio.ImageIO;

public class MealServer {
    private static final Gson GSON = new Gson();

    /** A refused request: its status and the message sent as both "message" and "error". */
    public static class Fail extends RuntimeException {
        public final int status;
        Fail(int status, String message) { super(message); this.status = status; }
    }

    private static class Req {
        String method, tail, body, auth, pushToken;
        Map<String, String> query = new HashMap<>();
    }

    private static class Page {
        final String html;
        Page(String html) { this.html = html; }
    }

    private interface Handler { Object on(Req r); }

    private final HttpServer mServer;
    private final JsonObject mData;
    private final Map<String, Handler> mRoutes = new LinkedHashMap<>();
    private final Map<String, JsonObject> mMeals = new LinkedHashMap<>();
    private final Map<String, JsonObject> mUsers = new LinkedHashMap<>();     // user id -> user
    private final Map<String, String> mLogins = new HashMap<>();              // login token -> user id
    private final Set<String> mPushTokens = new HashSet<>();
    private final Map<String, String> mOtps = new HashMap<>();                // phone -> otp
    private final Map<String, JsonObject> mPayRequests = new HashMap<>();     // hash -> payment request
    private final Map<String, String> mPayments = new HashMap<>();            // payment id -> hash
    private final Map<String, String> mConfirmed = new HashMap<>();           // hash -> confirmed payment id
    private final Map<String, JsonObject> mOrders = new LinkedHashMap<>();    // order number -> order
    private final Map<String, String> mOrderUser = new HashMap<>();           // order number -> user id
    private final Map<String, Color> mImages = new HashMap<>();               // image path -> its colour
    private final SecureRandom mRandom = new SecureRandom();
    private int mNextOrder = 1001;

    public volatile PaymentGateway gateway = new PaymentGateway() {
        public boolean isPaid(String paymentId) { return false; }
    };

    private MealServer(int port) throws IOException {
        Reader in = new InputStreamReader(MealServer.class.getResourceAsStream("/meal-server-data.json"), StandardCharsets.UTF_8);
        mData = JsonParser.parseReader(in).getAsJsonObject();
        in.close();
        for (JsonElement e : mData.getAsJsonArray("meals")) mMeals.put(str(e.getAsJsonObject(), "_id"), e.getAsJsonObject());
        List<JsonObject> owners = new ArrayList<>(mMeals.values());
        for (JsonElement e : mData.getAsJsonArray("riders")) owners.add(e.getAsJsonObject());
        owners.add(mData.getAsJsonObject("offer"));
        for (int i = 0; i < owners.size(); i++) {
            Color color = Color.getHSBColor((float) i / owners.size(), 0.6f, 0.85f);
            withImages(owners.get(i), path -> { mImages.put(path, color); return path; });
        }
        route("GET /api/meals", r -> { JsonArray a = new JsonArray(); for (JsonObject m : mMeals.values()) a.add(withImageUrls(m)); return a; });
        route("GET /api/detail/offer", r -> withImageUrls(mData.getAsJsonObject("offer")));
        route("GET /images/*", r -> png(mImages.get("/images/" + r.tail)));
        route("POST /api/orders", this::postOrder);
        route("GET /api/orders/track/*", this::track);
        route("GET /api/orders/deets/*", this::tokenOrders);
        route("POST /api/orders/feedback", this::feedback);
        route("GET /api/detail/app-version", this::appVersion);
        route("POST /api/detail/verify-phone", this::verifyPhone);
        route("GET /api/detail/is-closed", this::isClosed);
        route("POST /api/detail/send-otp", this::sendOtp);
        route("POST /api/detail/coupon-code", this::coupon);
        route("POST /api/detail/register-token", this::registerToken);
        route("GET /api//*", this::userByPhone);
        route("GET /api/detail/get-areas", r -> mData.get("areas"));
        route("GET /api/users/me", r -> publicUser(mUsers.get(signedIn(r))));
        route("POST /auth/local", this::login);
        route("POST /api/users", this::register);
        route("GET /api/orders/me/*", this::myOrders);
        route("POST /api/users/forgot", this::forgot);
        route("GET /api/orders/payment-link", this::paymentLink);
        route("POST /api/orders/confirm-payment", this::confirmPayment);
        route("GET /pay/*", this::payPage);
        route("GET /payment-done", r -> new Page("<html><body><p>Payment " + esc(r.query.get("payment_id")) + " submitted.</p></body></html>"));
        route("POST /kitchen/dispatch", r -> { dispatch(r.query.get("order"), r.query.get("rider")); return mOrders.get(r.query.get("order")); });
        route("POST /kitchen/deliver", r -> { deliver(r.query.get("order")); return mOrders.get(r.query.get("order")); });
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        mServer.createContext("/", this::handle);
    }

    public static MealServer start(int port) throws IOException {
        MealServer s = new MealServer(port);
        s.mServer.start();
        return s;
    }

    public int getPort() { return mServer.getAddress().getPort(); }

    public String getBaseUrl() { return "http://127.0.0.1:" + getPort(); }

    public void stop() { mServer.stop(0); }

    /** The OTP last sent to that phone, as in the send-otp reply; the SMS carries it plus 473. */
    public synchronized String lastOtp(String phone) { return mOtps.get(phone); }

    /** A copy of a kept order, or null. */
    public synchronized JsonObject getOrder(String orderNo) {
        JsonObject o = mOrders.get(orderNo);
        return o == null ? null : o.deepCopy();
    }

    public synchronized void dispatch(String orderNo, String riderName) {
        JsonObject o = order(orderNo);
        if (rider(riderName) == null) throw new Fail(404, "No rider named " + riderName);
        if (!"confirmed".equals(str(o, "status"))) throw new Fail(409, "Order " + orderNo + " is " + str(o, "status"));
        o.addProperty("status", "dispatched");
        o.addProperty("rider", riderName);
    }

    public synchronized void deliver(String orderNo) {
        JsonObject o = order(orderNo);
        if (!"dispatched".equals(str(o, "status"))) throw new Fail(409, "Order " + orderNo + " is " + str(o, "status"));
        o.addProperty("status", "delivered");
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 && args[0].matches("\\d+") ? Integer.parseInt(args[0]) : 8080;
        MealServer s = start(port);
        System.out.println("Meal server on " + s.getBaseUrl());
    }

    // ---- routing ----

    private void route(String key, Handler h) { mRoutes.put(key, h); }

    private void handle(HttpExchange x) throws IOException {
        int status = 200;
        String type = "application/json; charset=utf-8", out = null;
        byte[] bytes = null;
        try {
            Req r = new Req();
            r.method = x.getRequestMethod();
            r.body = new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            r.auth = x.getRequestHeaders().getFirst("Authorization");
            r.pushToken = x.getRequestHeaders().getFirst("x-zalvelor-token");
            String q = x.getRequestURI().getRawQuery();
            if (q != null) for (String kv : q.split("&")) {
                int i = kv.indexOf('=');
                if (i > 0) r.query.put(dec(kv.substring(0, i)), dec(kv.substring(i + 1)));
            }
            Object res;
            synchronized (this) { res = dispatchRequest(r, x.getRequestURI().getRawPath()); }
            if (res instanceof byte[]) {
                type = "image/png";
                bytes = (byte[]) res;
            } else if (res instanceof Page) {
                type = "text/html; charset=utf-8";
                out = ((Page) res).html;
            } else {
                out = GSON.toJson(res instanceof JsonElement ? (JsonElement) res : GSON.toJsonTree(res));
            }
        } catch (Fail f) {
            status = f.status;
            out = GSON.toJson(json("message", f.getMessage(), "error", f.getMessage()));
        } catch (RuntimeException e) {
            status = 500;
            out = GSON.toJson(json("message", "Server error: " + e, "error", "Server error: " + e));
        }
        if (bytes == null) bytes = out.getBytes(StandardCharsets.UTF_8);
        x.getResponseHeaders().set("Content-Type", type);
        x.sendResponseHeaders(status, bytes.length);
        OutputStream os = x.getResponseBody();
        os.write(bytes);
        os.close();
    }

    private Object dispatchRequest(Req r, String path) {
        for (Map.Entry<String, Handler> e : mRoutes.entrySet()) {
            String[] k = e.getKey().split(" ");
            if (!k[0].equals(r.method)) continue;
            if (k[1].endsWith("*") ? path.startsWith(k[1].substring(0, k[1].length() - 1)) : path.equals(k[1])) {
                if (k[1].endsWith("*")) r.tail = dec(path.substring(k[1].length() - 1));
                return e.getValue().on(r);
            }
        }
        throw new Fail(404, "No such endpoint: " + r.method + " " + path);
    }

    // ---- endpoints ----

    private Object postOrder(Req r) {
        JsonObject o = body(r);
        JsonArray meals = o.has("meals") && o.get("meals").isJsonArray() ? o.getAsJsonArray("meals") : null;
        if (meals == null || meals.size() == 0) throw new Fail(400, "Your cart is empty");
        JsonObject user = obj(o, "userInfo");
        if (user == null || str(user, "phone") == null) throw new Fail(400, "A verified phone number is needed");
        String hash = str(o, "internalHash");
        if (hash != null && !same(mConfirmed.get(hash), str(obj(o, "paymentData"), "txnId"))) throw new Fail(402, "Payment was not completed");
        String type = null;
        for (JsonElement e : meals) {
            JsonObject m = e.getAsJsonObject(), stock = mMeals.get(str(m, "_id"));
            if (stock == null) throw new Fail(400, "Unknown meal " + str(m, "name"));
            int q = num(m, "quantity"), left = num(stock, "quantityLeft");
            if (q < 1 || q > left) throw new Fail(400, "Only " + left + " left of " + str(stock, "name"));
            if (type != null && !type.equals(str(stock, "type"))) throw new Fail(400, "Please place a separate order for " + str(stock, "type"));
            type = str(stock, "type");
        }
        for (JsonElement e : meals) {
            JsonObject stock = mMeals.get(str(e.getAsJsonObject(), "_id"));
            stock.addProperty("quantityLeft", num(stock, "quantityLeft") - num(e.getAsJsonObject(), "quantity"));
        }
        mConfirmed.remove(hash); // a payment pays for one order
        return record(o, userOf(r));
    }

    private Object track(Req r) {
        JsonObject o = order(r.tail);
        if (!"dispatched".equals(str(o, "status"))) throw new Fail(404, "delivered".equals(str(o, "status"))
                ? "Order " + r.tail + " has been delivered" : "Order " + r.tail + " has not been dispatched yet");
        return withImageUrls(rider(str(o, "rider")));
    }

    private Object tokenOrders(Req r) {
        if (r.pushToken == null || !mPushTokens.contains(r.pushToken)) throw new Fail(401, "Unknown device");
        JsonArray a = new JsonArray();
        for (JsonObject o : mOrders.values()) if (r.tail.equals(str(obj(o, "userInfo"), "phone"))) a.add(o);
        return a;
    }

    private Object feedback(Req r) {
        JsonObject f = body(r), o = order(str(f, "orderNumber"));
        double rating;
        try { rating = Double.parseDouble(str(f, "rating")); } catch (RuntimeException e) { rating = 0; }
        if (rating < 1 || rating > 5) throw new Fail(400, "Rating must be 1 to 5");
        o.addProperty("rating", rating);
        if (str(f, "reason") != null) o.addProperty("feedbackReason", str(f, "reason"));
        return json("status", "received");
    }

    private Object appVersion(Req r) {
        String v = r.query.get("version");
        if (v == null || !v.matches("\\d+(\\.\\d+)*")) throw new Fail(400, "Bad version " + v);
        String[] a = v.split("\\."), min = str(mData, "minSupportedVersion").split("\\.");
        int c = 0;
        for (int i = 0; i < Math.max(a.length, min.length) && c == 0; i++)
            c = Integer.compare(i < a.length ? Integer.parseInt(a[i]) : 0, i < min.length ? Integer.parseInt(min[i]) : 0);
        return json("response", c >= 0 ? "Supported" : "Not Supported");
    }

    private Object verifyPhone(Req r) {
        String phone = str(body(r), "phone");
        if (phone == null || !phone.matches("0\\d{10}")) throw new Fail(400, "Invalid phone number");
        String number = str(mData, "callVerifyNumber");
        System.out.println("Waiting for a call from " + phone + " to " + number);
        return number;
    }

    private Object isClosed(Req r) {
        JsonObject h = mData.getAsJsonObject("openingHours");
        LocalTime now = LocalTime.now();
        return json("closed", now.isBefore(LocalTime.parse(str(h, "open"))) || !now.isBefore(LocalTime.parse(str(h, "close"))));
    }

    private Object sendOtp(Req r) {
        String phone = str(body(r), "phone");
        if (phone == null || !phone.matches("\\d{10}")) throw new Fail(400, "Invalid phone number");
        int otp = 1000 + mRandom.nextInt(9000);
        mOtps.put(phone, String.valueOf(otp));
        System.out.println("SMS from FOODPT to " + phone + ": Your Zalvelor oh-tee-pee is " + (otp + 473));
        return json("otp", String.valueOf(otp));
    }

    private Object coupon(Req r) {
        JsonObject b = body(r), c = null;
        String code = str(b, "couponCode");
        for (JsonElement e : mData.getAsJsonArray("coupons"))
            if (str(e.getAsJsonObject(), "code").equalsIgnoreCase(code == null ? "" : code.trim())) c = e.getAsJsonObject();
        if (c == null) throw new Fail(400, "Invalid coupon code");
        int total = num(b, "total"), value = num(c, "value");
        if (LocalDate.now().isAfter(LocalDate.parse(str(c, "expires")))) throw new Fail(400, "This coupon has expired");
        if (total < num(c, "minTotal")) throw new Fail(400, "This coupon needs an order of at least Rs " + num(c, "minTotal"));
        JsonObject user = obj(b, "user");
        if ("true".equals(str(c, "oncePerUser")) && user != null) for (JsonObject o : mOrders.values()) {
            JsonObject used = obj(o, "coupon"), u = obj(o, "userInfo");
            if (used != null && str(c, "code").equalsIgnoreCase(str(used, "couponCode")) && u != null
                    && (same(str(u, "phone"), str(user, "phone")) || same(str(u, "email"), str(user, "email"))))
                throw new Fail(400, "You have already used this coupon");
        }
        boolean percent = "percent".equals(str(c, "type"));
        int discount = percent ? Math.min(total * value / 100, num(c, "maxDiscount")) : Math.min(value, total);
        return json("discount", discount, "coupon", json("couponCode", str(c, "code"), "total", total, "type", str(c, "type"),
                "reason", percent ? value + "% off, up to Rs " + num(c, "maxDiscount") : "Rs " + value + " off"));
    }

    private Object registerToken(Req r) {
        String t = str(body(r), "token");
        if (t == null || t.isEmpty()) throw new Fail(400, "No token");
        mPushTokens.add(t);
        return json("status", "registered");
    }

    private Object userByPhone(Req r) {
        for (JsonObject u : mUsers.values()) if (r.tail.equals(str(u, "phone"))) return str(u, "name");
        throw new Fail(404, "No user with phone " + r.tail);
    }

    private Object login(Req r) {
        JsonObject b = body(r), u = userByEmail(str(b, "email"));
        // 400, not 401: the JVM's HttpURLConnection drops a 401's body on a streamed POST, so the app could not read it.
        if (u == null) throw new Fail(400, "This email is not registered.");
        if (!str(u, "password").equals(str(b, "password"))) throw new Fail(400, "This password is not correct.");
        return token(str(u, "_id"));
    }

    private Object register(Req r) {
        JsonObject b = body(r);
        String name = str(b, "name"), email = str(b, "email"), password = str(b, "password");
        if (blank(name) || blank(email) || blank(password)) throw new Fail(400, "Name, email and password are required");
        if (userByEmail(email) != null) throw new Fail(422, "The specified email address is already in use.");
        String id = "u" + (mUsers.size() + 1);
        String letters = name.replaceAll("[^A-Za-z]", "").toUpperCase();
        JsonObject u = json("_id", id, "name", name, "email", email.trim(), "password", password, "phone", str(b, "phone"),
                "referralCode", letters.substring(0, Math.min(4, letters.length())) + (100 + mUsers.size() + 1));
        mUsers.put(id, u);
        return token(id);
    }

    private Object myOrders(Req r) {
        String uid = signedIn(r);
        if (!uid.equals(r.tail)) throw new Fail(403, "These are not your orders");
        JsonArray a = new JsonArray();
        for (Map.Entry<String, JsonObject> e : mOrders.entrySet())
            if (uid.equals(mOrderUser.get(e.getKey())) || uid.equals(str(obj(e.getValue(), "userInfo"), "_id"))) a.add(e.getValue());
        return a;
    }

    private Object forgot(Req r) {
        JsonObject u = userByEmail(str(body(r), "email"));
        if (u == null) throw new Fail(404, "No account with that email");
        System.out.println("Mail to " + str(u, "email") + ": a link to reset your Zalvelor password");
        return "Password reset mail sent to " + str(u, "email");
    }

    private Object paymentLink(Req r) {
        JsonObject p = new JsonObject();
        for (String k : new String[]{"name", "email", "phone", "paymentDue"}) {
            if (blank(r.query.get(k))) throw new Fail(400, "Missing " + k);
            p.addProperty(k, r.query.get(k));
        }
        if (!r.query.get("paymentDue").matches("[1-9]\\d*")) throw new Fail(400, "Bad paymentDue");
        String hash = hex(16);
        mPayRequests.put(hash, p);
        return json("link", getBaseUrl() + "/pay/" + hash, "internalHash", hash);
    }

    private Object confirmPayment(Req r) {
        String id = str(body(r), "payment_id"), hash = id == null ? null : mPayments.get(id);
        if (hash == null) throw new Fail(404, "Unknown payment " + id);
        if (!gateway.isPaid(id)) throw new Fail(402, "Payment was not completed");
        mConfirmed.put(hash, id);
        return "confirmed";
    }

    private Object payPage(Req r) {
        JsonObject p = mPayRequests.get(r.tail);
        if (p == null) throw new Fail(404, "Unknown payment request");
        String id = "MOJO" + hex(5).toUpperCase();
        mPayments.put(id, r.tail);
        String back = getBaseUrl() + "/payment-done?payment_id=" + id + "&payment_request_id=" + r.tail;
        return new Page("<html><body><h3>Pay Rs " + esc(str(p, "paymentDue")) + "</h3><p>" + esc(str(p, "name")) + ", "
                + esc(str(p, "email")) + "</p><a id=\"pay\" href=\"" + back + "\">Pay now</a></body></html>");
    }

    // ---- helpers ----

    private String record(JsonObject o, String userId) {
        String no = String.valueOf(mNextOrder++);
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        o.addProperty("orderNumber", no);
        o.addProperty("timestamp", f.format(new Date()));
        o.addProperty("status", "confirmed");
        mOrders.put(no, o);
        if (userId != null) mOrderUser.put(no, userId);
        return no;
    }

    /** A copy of a meal ("images"), rider ("photoUrl") or the offer ("image") with each image path passed through f. */
    private static JsonObject withImages(JsonObject o, UnaryOperator<String> f) {
        JsonObject c = o.deepCopy();
        if (c.has("images")) for (JsonElement e : c.getAsJsonArray("images"))
            e.getAsJsonObject().addProperty("url", f.apply(str(e.getAsJsonObject(), "url")));
        for (String k : new String[]{"photoUrl", "image"}) if (str(c, k) != null) c.addProperty(k, f.apply(str(c, k)));
        return c;
    }

    /** A copy whose image paths are full addresses on this server, so they follow its port. */
    private JsonObject withImageUrls(JsonObject o) {
        return withImages(o, path -> getBaseUrl() + path);
    }

    private static byte[] png(Color color) {
        if (color == null) throw new Fail(404, "No such image");
        BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 48; x++) for (int y = 0; y < 48; y++) image.setRGB(x, y, color.getRGB());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    private JsonObject order(String no) {
        JsonObject o = no == null ? null : mOrders.get(no);
        if (o == null) throw new Fail(404, "No order with number " + no);
        return o;
    }

    private JsonObject rider(String name) {
        for (JsonElement e : mData.getAsJsonArray("riders")) if (str(e.getAsJsonObject(), "name").equals(name)) return e.getAsJsonObject();
        return null;
    }

    private String userOf(Req r) {
        return r.auth != null && r.auth.startsWith("Bearer ") ? mLogins.get(r.auth.substring(7)) : null;
    }

    private String signedIn(Req r) {
        String uid = userOf(r);
        if (uid == null) throw new Fail(401, "Please sign in again");
        return uid;
    }

    private JsonObject userByEmail(String email) {
        for (JsonObject u : mUsers.values()) if (email != null && str(u, "email").equalsIgnoreCase(email.trim())) return u;
        return null;
    }

    private JsonObject publicUser(JsonObject u) {
        JsonObject c = u.deepCopy();
        c.remove("password");
        return c;
    }

    private JsonObject token(String uid) {
        String t = hex(20);
        mLogins.put(t, uid);
        return json("token", t);
    }

    /** A JSON object from key, value pairs; null values are left out. */
    private static JsonObject json(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) if (kv[i + 1] != null)
            o.add((String) kv[i], kv[i + 1] instanceof JsonElement ? (JsonElement) kv[i + 1] : GSON.toJsonTree(kv[i + 1]));
        return o;
    }

    private static JsonObject body(Req r) {
        try {
            return JsonParser.parseString(r.body).getAsJsonObject();
        } catch (RuntimeException e) {
            throw new Fail(400, "Expected a JSON object");
        }
    }

    private static JsonObject obj(JsonObject o, String k) {
        return o != null && o.has(k) && o.get(k).isJsonObject() ? o.getAsJsonObject(k) : null;
    }

    private static String str(JsonObject o, String k) {
        return o != null && o.has(k) && o.get(k).isJsonPrimitive() ? o.get(k).getAsString() : null;
    }

    private static int num(JsonObject o, String k) {
        try { return o.has(k) ? o.get(k).getAsInt() : 0; } catch (RuntimeException e) { return 0; }
    }

    private static boolean blank(String s) { return s == null || s.trim().isEmpty(); }

    private static boolean same(String a, String b) { return a != null && a.equalsIgnoreCase(b); }

    private static String dec(String s) { return URLDecoder.decode(s, StandardCharsets.UTF_8); }

    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        mRandom.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }
}
