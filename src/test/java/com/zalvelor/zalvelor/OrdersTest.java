/*
 * Tests for the orders list and order tracking, run against the test server. Orders are posted
 * through order(), which waits for the clock to move on so that each later order has a strictly
 * later timestamp, which the newest-first checks rely on. shownOrders opens the orders menu and
 * reads the number and status of each row. A signed-in user gets their orders from the server; a
 * guest gets the phone's server orders while a push token is stored, and the locally saved orders
 * otherwise. The tracking tests check the rider marker, the 30-second refresh, the refresh on
 * resume, and the call action.
 */
package com.zalvelor.zalvelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.Gson;
import com.zalvelor.zalvelor.Model.Meal;
import com.zalvelor.zalvelor.Model.Order;
import com.zalvelor.zalvelor.Model.Token;
import com.zalvelor.zalvelor.Model.User;
import com.zalvelor.zalvelor.Services.RegisterationIntentService;
import com.zalvelor.zalvelor.Services.ZalvelorService;
import com.zalvelor.zalvelor.Utils.DBHelper;
import com.zalvelor.zalvelor.Utils.StorageUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;


public class OrdersTest extends AppTest {

    @Test
    public void signedInUserSeesOwnOrdersNewestFirstAndTracksTheDispatchedOne() {
        ActivityController<MainActivity> c = mainWithMeals();
        MainActivity a = c.get();
        User u = user("9811100013");
        u.setName("Asha Rao");
        u.setEmail("asha.orders@example.com");
        u.setPassword("secret12");
        // Registers a real user on the test server, then stores the returned token and the fetched
        // profile, which is what signing in leaves behind.
        Token token = await(cb -> ZalvelorService.getInstance().registerUser(u, cb));
        StorageUtils.saveLoginToken(a, token.getToken());
        User me = await(cb -> ZalvelorService.getInstance(a).getUserInfo(cb));
        StorageUtils.saveUser(a, me);
        String older = order("Cold Coffee", me), newer = order("Cold Coffee", me);
        // Only the newer order is dispatched, so it alone shows as on the way and has a track
        // button.
        server.dispatch(newer, "Ravi Kumar");
        c.setup();

        assertEquals(Arrays.asList("#" + newer, "On the way", "#" + older, "We’re cooking"), shownOrders(a));
        RecyclerView list = (RecyclerView) a.findViewById(R.id.list_orders);
        assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.track_button).getVisibility());
        list.getChildAt(0).findViewById(R.id.track_button).performClick();
        Intent track = nextStarted(a);
        assertEquals(TrackActivity.class.getName(), track.getComponent().getClassName());
        assertEquals(newer, track.getStringExtra("OrderNo"));
    }

    @Test
    public void guestSeesOrdersOfPhoneWhilePushTokenIsKeptElseLocalOnesNewestFirst() {
        ActivityController<MainActivity> c = mainWithMeals();
        MainActivity a = c.get();
        User guest = user("9811100014");
        String older = order("Egg Roll", guest), newer = order("Egg Roll", guest);
        StorageUtils.setPhone(a, "9811100014");
        // Running the registration service stores a push token. The test waits for the
        // sentToServer flag, which is set once the token has been sent.
        Robolectric.buildService(RegisterationIntentService.class).create().startCommand(0, 1);
        SharedPreferences prefs = a.getSharedPreferences("zalvelor", 0);
        waitUntil(() -> prefs.getBoolean("sentToServer", false));
        DBHelper db = new DBHelper(a);
        // Two orders saved only in the local database. They are shown only once the stored token
        // is removed.
        for (String no : new String[]{"901", "902"}) {
            Order o = new Order(new ArrayList<Meal>(), 90, guest);
            o.setOrderNumber(no);
            o.setStatus("confirmed");
            db.insertOrder(o);
        }
        c.setup();

        assertEquals(Arrays.asList("#" + newer, "We’re cooking", "#" + older, "We’re cooking"), shownOrders(a));
        // Removing the token switches the guest list to the local orders, newest (the one inserted
        // later) first.
        prefs.edit().remove("token").apply();
        assertEquals(Arrays.asList("#902", "We’re cooking", "#901", "We’re cooking"), shownOrders(a));
    }

    @Test
    public void noOrdersSaysSoAndAFailedFetchSaysNetworkError() {
        ActivityController<MainActivity> c = mainWithMeals();
        MainActivity a = c.setup().get();
        shadowOf(a).clickMenuItem(R.id.action_orders);
        idle();
        assertEquals(View.VISIBLE, a.findViewById(R.id.emptyOrderMsg).getVisibility());
        StorageUtils.saveLoginToken(a, "expired");
        // A bad token with a user holding only an id makes the server fetch fail, which shows the
        // network error snackbar.
        StorageUtils.saveUser(a, new Gson().fromJson("{\"_id\":\"u0\"}", User.class));
        shadowOf(a).clickMenuItem(R.id.action_orders);
        assertSnackbar(a, "Network Error !");
    }

    @Test
    public void trackingShowsRiderOnMapPollsEvery30sWhileInFrontAndCallsRider() {
        String no = order("Cold Coffee", user("9811100015"));
        server.dispatch(no, "Ravi Kumar");
        ActivityController<TrackActivity> c = Robolectric.buildActivity(TrackActivity.class, trackIntent(no)).setup();
        TrackActivity t = c.get();
        TextView rider = (TextView) t.findViewById(R.id.rider_name);
        GoogleMap map = ((SupportMapFragment) t.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
        waitUntil(() -> "Ravi Kumar".equals(rider.getText().toString()) && map.markers.size() == 1);
        Marker marker = map.markers.get(0);
        assertEquals("lat/lng: (12.9352,77.6245)", marker.getPosition().toString());

        // Moving the marker away and then advancing the main looper 30 seconds shows a poll
        // putting it back at the rider's position.
        marker.setPosition(new LatLng(0, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        waitUntil(() -> marker.getPosition().latitude == 12.9352);
        // While paused the marker is moved away again; resuming must fetch the position again and
        // restore it.
        c.pause();
        marker.setPosition(new LatLng(0, 0));
        c.resume();
        waitUntil(() -> marker.getPosition().latitude == 12.9352);

        shadowOf(t).clickMenuItem(R.id.track_call);
        Intent call = nextStarted(t);
        // Either a direct call or the dialer is accepted, as long as it targets the rider's
        // number.
        assertTrue(Arrays.asList(Intent.ACTION_CALL, Intent.ACTION_DIAL).contains(call.getAction()));
        assertEquals("tel:9800000001", call.getDataString());
    }

    @Test
    public void trackingAnOrderNotYetDispatchedSaysRiderDetailsAreUnavailableAndPollsOn() {
        String no = order("Cold Coffee", user("9811100016"));
        TrackActivity t = start(TrackActivity.class, trackIntent(no));
        assertSnackbar(t, "Could not retrieve rider details");
        server.dispatch(no, "Ravi Kumar");
        GoogleMap map = ((SupportMapFragment) t.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
        waitUntil(() -> { // 30 s on at each step: the next poll is due 30 s after the failed one came back
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
            return map.markers.size() == 1;
        });
    }

    /** Opens the orders screen from the menu and reads its rows: number and status of each. */
    private static List<String> shownOrders(Activity a) {
        shadowOf(a).clickMenuItem(R.id.action_orders);
        idle();
        RecyclerView list = (RecyclerView) a.findViewById(R.id.list_orders);
        // Waits until each adapter item has a child view. This assumes every row fits on screen,
        // since off-screen rows are never laid out.
        waitUntil(() -> list.getAdapter() != null && list.getChildCount() == list.getAdapter().getItemCount());
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(((TextView) list.getChildAt(i).findViewById(R.id.order_no)).getText().toString());
            rows.add(((TextView) list.getChildAt(i).findViewById(R.id.order_status)).getText().toString());
        }
        return rows;
    }

    private static Intent trackIntent(String orderNo) {
        return new Intent(RuntimeEnvironment.getApplication(), TrackActivity.class).putExtra("OrderNo", orderNo);
    }

    private static User user(String phone) {
        User user = new User();
        user.setPhone(phone);
        return user;
    }

    /** Posts an order of one meal as Checkout does; the next one gets a later timestamp. */
    private static String order(String mealName, User user) {
        String no = placeOrder(mealName, user);
        // The order is posted first, then the test waits until the clock has moved past that
        // moment, so the next order cannot share its timestamp.
        long placed = System.currentTimeMillis();
        waitUntil(() -> System.currentTimeMillis() > placed);
        return no;
    }
}
