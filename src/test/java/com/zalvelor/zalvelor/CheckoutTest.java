/*
 * Drives the checkout flow against the test server. checkout builds a Checkout activity for a
 * guest with a stored phone, a fixed address and chosen server meals in the cart, and the tests
 * then check its prices, tax, coupons, delivery slots and payment choices. A cash order goes
 * straight to OrderPlaced. A card order passes through InstaMojoActivity's web view and is
 * confirmed only once the server's gateway reports it paid. A Paytm order is read from the stored
 * checkout order. Each placed order is checked in the local database and on the server under the
 * same number. clockAt fixes the hour the slots depend on, and any swapped gateway is put back in
 * a finally block.
 */
package com.zalvelor.zalvelor;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.dd.CircularProgressButton;
import com.facebook.FacebookSdk;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.paytm.pgsdk.PaytmGateway;
import com.paytm.pgsdk.PaytmPaymentCallback;
import com.zalvelor.zalvelor.Model.Address;
import com.zalvelor.zalvelor.Model.Meal;
import com.zalvelor.zalvelor.Model.Order;
import com.zalvelor.zalvelor.Model.User;
import com.zalvelor.zalvelor.Services.CartService;
import com.zalvelor.zalvelor.Utils.DBHelper;
import com.zalvelor.zalvelor.Utils.StorageUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubserver.PaymentGateway;

public class CheckoutTest extends AppTest {
    /**
     * Counter mixed into phone() so that two numbers made in the same millisecond still differ.
     */
    private static int sPhones;
    @Test
    public void cashOrderIsPostedStoredAndPlaced() {
        // The clock is set before the activity is built, because the slots shown depend on the
        // hour.
        clockAt(10, 10);
        Checkout a = checkout(phone(), "Paneer Butter Masala Bowl", "Paneer Butter Masala Bowl");
        assertEquals("12 Hill Road, Indiranagar", text(a, R.id.textView_address));
        // Each cart line is one child of the meal list.
        View row = ((android.view.ViewGroup) a.findViewById(R.id.meal_list)).getChildAt(0);
        // Two adds of the bowl merge into one row, "x 2", priced at 2 × ₹180 = ₹360.
        assertEquals("Paneer Butter Masala Bowl x 2", text(row, R.id.meal_name));
        assertEquals("₹360", text(row, R.id.price));
        assertEquals("₹47", text(a, R.id.checkout_taxes));
        // The total is the subtotal plus tax: 360 + 47 = 407.
        assertEquals("₹407", text(a, R.id.total));
        Spinner slots = (Spinner) a.findViewById(R.id.slotList);
        // At 10:10 a lunch cart is offered four hourly slots, from 12PM to 4PM.
        assertEquals(asList("12PM-1PM", "1PM-2PM", "2PM-3PM", "3PM-4PM"), slots(a));
        applyCoupon(a, "FLAT50");
        // The coupon is checked asynchronously, so the test polls until the total drops by 50,
        // from 407 to 357.
        waitUntil(() -> text(a, R.id.total).equals("₹357"));
        assertEquals("(-) ₹50", text(a, R.id.checkout_discounts));
        // The second slot, "1PM-2PM", is the one the server later reports as deliveryTime.
        slots.setSelection(1);
        a.findViewById(R.id.cashPay).performClick();
        a.findViewById(R.id.btn_place).performClick();
        Intent placed = nextStarted(a);
        assertEquals(OrderPlaced.class.getName(), placed.getComponent().getClassName());
        String no = placed.getStringExtra("OrderNumber");
        Order stored = new DBHelper(a).getAllOrders().get(0);
        assertEquals(no, stored.getOrderNumber());
        assertEquals("confirmed", stored.getStatus());
        // The stored amount due is the discounted total.
        assertEquals(357, stored.getPaymentDue());
        assertEquals("1PM-2PM", server.getOrder(no).getAsJsonObject("userInfo").get("deliveryTime").getAsString());
    }

    @Test
    public void cardPaymentIsConfirmedFromTheGatewayPage() throws Exception {
        clockAt(10, 10);
        Checkout a = checkout(phone(), "Grilled Veg Sandwich", "Grilled Veg Sandwich");
        a.findViewById(R.id.cardPay).performClick();
        a.findViewById(R.id.btn_place).performClick();
        // Placing a card order starts the payment screen, and the test launches InstaMojoActivity
        // with that intent; the gateway link travels in the extra read below.
        Intent pay = nextStarted(a);
        InstaMojoActivity mojo = start(InstaMojoActivity.class, pay);
        WebView web = (WebView) mojo.findViewById(R.id.webView);
        String link = pay.getStringExtra("com.zalvelor.instamojolink");
        assertEquals(link, shadowOf(web).getLastLoadedUrl());
        WebViewClient client = shadowOf(web).getWebViewClient();
        // paidUrl fetches the gateway page and takes its return address. Reporting that page's
        // start while the server's gateway still says unpaid keeps the user there with a snackbar.
        client.onPageStarted(web, paidUrl(link), null);
        assertSnackbar(mojo, "Payment was not completed");
        assertNull(shadowOf(mojo).getNextStartedActivity());
        PaymentGateway unpaid = server.gateway;
        // The gateway now treats every payment id as paid. The previous one is restored in finally
        // so later tests see an unpaid gateway again.
        server.gateway = id -> true;
        try {
            // The same return address, this time loaded through shouldOverrideUrlLoading, confirms
            // the order and opens OrderPlaced.
            client.shouldOverrideUrlLoading(web, paidUrl(link));
            Intent placed = nextStarted(mojo);
            assertEquals(OrderPlaced.class.getName(), placed.getComponent().getClassName());
            Order stored = new DBHelper(mojo).getAllOrders().get(0);
            assertEquals(placed.getStringExtra("OrderNumber"), stored.getOrderNumber());
            assertEquals("confirmed", stored.getStatus());
            // Two sandwiches at ₹110 each come to ₹220, and tax makes the stored amount due ₹248.
            assertEquals(248, stored.getPaymentDue());
            JsonObject kept = server.getOrder(stored.getOrderNumber());
            JsonObject meal = kept.getAsJsonArray("meals").get(0).getAsJsonObject();
            assertEquals("Grilled Veg Sandwich", meal.get("name").getAsString());
            assertEquals(2, meal.get("quantity").getAsInt());
            // The server copy keeps the meal, its quantity and the address passed to Checkout.
            assertEquals("12 Hill Road", kept.getAsJsonObject("userInfo").getAsJsonObject("address").get("address").getAsString());
        } finally {
            server.gateway = unpaid;
        }
    }

    @Test
    public void paytmPaysTheStoredCheckoutOrder() {
        // The activity is built but not set up, so the stored order exists before onCreate reads
        // it.
        ActivityController<PaytmActivity> c = Robolectric.buildActivity(PaytmActivity.class);
        Meal coffee = meal(storeMeals(c.get()), "Cold Coffee");
        coffee.setQuantity(2);
        User user = new User();
        user.setName("Paytm User");
        user.setPhone(phone());
        // The amount 181 given to the Order is what must reach the server as paymentDue.
        StorageUtils.saveCheckoutOrder(c.get(), new Order(Collections.singletonList(coffee), 181, user));
        PaytmActivity unpaid = c.setup().get();
        // With the default PaytmGateway the payment is not completed, and the status text says so.
        waitUntil(() -> text(unpaid, R.id.paytm_status).equals("Payment was not completed"));
        // This gateway reports success at once, so the next PaytmActivity places the order. A
        // default instance is restored in finally.
        PaytmGateway.setInstance(new PaytmGateway() {
            @Override
            public void startPayment(Activity activity, String orderId, int amount, PaytmPaymentCallback callback) {
                callback.onPaid("TXN-" + orderId);
            }
        });
        try {
            PaytmActivity paid = start(PaytmActivity.class);
            Intent placed = nextStarted(paid);
            String no = placed.getStringExtra("OrderNumber");
            assertEquals(OrderPlaced.class.getName(), placed.getComponent().getClassName());
            assertEquals(no, new DBHelper(paid).getAllOrders().get(0).getOrderNumber());
            assertEquals(181, server.getOrder(no).get("paymentDue").getAsInt());
            assertEquals(true, server.getOrder(no).get("onlinePayment").getAsBoolean());
        } finally {
            PaytmGateway.setInstance(new PaytmGateway());
        }
    }

    @Test
    public void taxIsCutToWholeAndRefusedCouponsShowTheServersError() throws Exception {
        clockAt(10, 10);
        Checkout a = checkout(phone(), "Paneer Butter Masala Bowl");
        // One bowl: ₹180 plus ₹23 tax gives ₹203.
        assertEquals("₹23", text(a, R.id.checkout_taxes));
        assertEquals("₹203", text(a, R.id.total));
        applyCoupon(a, "NOSUCH");
        assertSnackbar(a, "Invalid coupon code");
        applyCoupon(a, "FLAT50");
        // FLAT50 needs ₹300, and the ₹180 order is too small, so the server's refusal text is
        // shown.
        assertSnackbar(a, "This coupon needs an order of at least Rs 300");
        // When the server cannot be reached, a fixed network message is shown instead.
        withServerUnreachable(() -> {
            applyCoupon(a, "FLAT50");
            assertSnackbar(a, "Network Error !");
        });
        // When the server's error carries no text, no snackbar is checked; the test only waits for
        // the coupon button's progress to return to 0.
        withEmptyServerErrors(() -> {
            applyCoupon(a, "FLAT50");
            waitUntil(() -> ((CircularProgressButton) a.findViewById(R.id.coupon_btn)).getProgress() == 0);
        });
        // After every refusal the total is unchanged and the discount row stays hidden.
        assertEquals("₹203", text(a, R.id.total));
        assertEquals(View.GONE, a.findViewById(R.id.checkout_discount_wrapper).getVisibility());
    }

    @Test
    public void slotsFollowTheHourAndTheCartType() {
        String phone = phone();
        clockAt(12, 45);
        // At 12:45 a lunch cart's slots start at 2PM.
        assertEquals(asList("2PM-3PM", "3PM-4PM"), slots(checkout(phone, "Paneer Butter Masala Bowl")));
        // The cart is cleared between checkouts so that the type follows only the new meal.
        CartService.clearCart();
        clockAt(16, 10);
        // At 16:10 a snacks cart gets the next two hourly slots.
        assertEquals(asList("5PM-6PM", "6PM-7PM"), slots(checkout(phone, "Egg Roll")));
        CartService.clearCart();
        // At the same hour a lunch cart gets the evening slots, 7PM to 11PM.
        assertEquals(asList("7PM-8PM", "8PM-9PM", "9PM-10PM", "10PM-11PM"), slots(checkout(phone, "Paneer Butter Masala Bowl")));
    }

    @Test
    public void placingNeedsPaymentTypeOpenSlotAndMinimum() {
        String phone = phone();
        clockAt(22, 10);
        Checkout late = checkout(phone, "Cold Coffee");
        // At 22:10 no slot is left, so the spinner holds the single entry "No Slots".
        assertEquals(asList("No Slots"), slots(late));
        // The checks run in order: payment type first, then slot, then the minimum.
        late.findViewById(R.id.btn_place).performClick();
        assertSnackbar(late, "Please select a Payment Type");
        late.findViewById(R.id.cashPay).performClick();
        late.findViewById(R.id.btn_place).performClick();
        assertSnackbar(late, "Please choose a valid slot");
        CartService.clearCart();
        clockAt(10, 10);
        Checkout early = checkout(phone, "Cold Coffee");
        early.findViewById(R.id.cashPay).performClick();
        early.findViewById(R.id.btn_place).performClick();
        // Cold Coffee at ₹80 is under the ₹100 minimum even with a valid slot.
        assertSnackbar(early, "Minimum order should be ₹100");
        // Pending work is run first, so that a late activity start would show up in the checks
        // below.
        idle();
        assertNull(shadowOf(late).getNextStartedActivity());
        assertNull(shadowOf(early).getNextStartedActivity());
    }

    private static String phone() {
        // The number is a 7 followed by nine digits, taken from the clock times ten plus the
        // counter, modulo 10^9.
        return String.format("7%09d", (System.currentTimeMillis() * 10 + sPhones++) % 1000000000L);
    }

    /** Checkout for a guest with a verified phone and the given server meals in the cart. */
    private static Checkout checkout(String phone, String... names) {
        // The address travels as JSON under "com.zalvelor.address" and is shown as "12 Hill Road,
        // Indiranagar".
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Checkout.class)
                .putExtra("com.zalvelor.address", new Gson().toJson(new Address("12 Hill Road", "Indiranagar", "Home")));
        FacebookSdk.sdkInitialize(RuntimeEnvironment.getApplication()); // as MainActivity, on the way here, does
        ActivityController<Checkout> c = Robolectric.buildActivity(Checkout.class, intent);
        List<Meal> meals = storeMeals(c.get());
        for (String name : names) CartService.getInstance(c.get()).addMeal(meal(meals, name));
        StorageUtils.setPhone(c.get(), phone);
        User guest = new User();
        guest.setName("Guest " + phone);
        guest.setEmail("guest" + phone + "@example.com");
        StorageUtils.saveGuestUser(c.get(), guest);
        // setup() comes after every storage write so that onCreate sees the cart, the phone and
        // the guest.
        Checkout a = c.setup().get();
        idle();
        return a;
    }

    private static void applyCoupon(Checkout a, String code) {
        ((EditText) a.findViewById(R.id.coupon_text)).setText(code);
        a.findViewById(R.id.coupon_btn).performClick();
    }

    private static List<String> slots(Checkout a) {
        Spinner spinner = (Spinner) a.findViewById(R.id.slotList);
        List<String> slots = new ArrayList<>();
        for (int i = 0; i < spinner.getCount(); i++) slots.add(spinner.getItemAtPosition(i).toString());
        return slots;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** The return address (with a payment_id) that the gateway's page at the link offers. */
    private static String paidUrl(String link) throws Exception {
        // Takes the first href on the page; m.find() has to succeed before group(1) can be read.
        try (InputStream in = new URL(link).openStream()) {
            Matcher m = Pattern.compile("href=\"([^\"]+)\"").matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            m.find();
            return m.group(1);
        }
    }
}
