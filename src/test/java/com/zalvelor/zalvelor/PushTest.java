/*
 * Sends push intents to the message service and checks what each message type leaves behind: the
 * posted notification, rows in the notifications table, the stored order's status and shared
 * preferences. Every push goes through the one ServiceController built for each test instance, and
 * its results show up later than the call, so each check first polls with waitUntil on the
 * database or preferences. The token tests count started registration-service intents to check
 * that a token refresh clears sentToServer and starts one registration, and that MainActivity
 * starts none once sentToServer is true.
 */
package com.zalvelor.zalvelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.zalvelor.zalvelor.Model.Meal;
import com.zalvelor.zalvelor.Model.Order;
import com.zalvelor.zalvelor.Model.User;
import com.zalvelor.zalvelor.Services.MyGcmListenerService;
import com.zalvelor.zalvelor.Services.MyInstanceIDListener;
import com.zalvelor.zalvelor.Services.RegisterationIntentService;
import com.zalvelor.zalvelor.Utils.DBHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.ArrayList;
import java.util.Arrays;

public class PushTest extends AppTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The preferences file the assertions read for the track, latestOrderNo, meals, userPhone and
     * sentToServer values.
     */
    private final SharedPreferences prefs = app.getSharedPreferences("zalvelor", 0);
    private final DBHelper db = new DBHelper(app);
    private final ShadowNotificationManager shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    /**
     * Created once per test instance, and every push reuses it through startCommand, so one
     * service object sees all the pushes of a test.
     */
    private final ServiceController<MyGcmListenerService> gcm = Robolectric.buildService(MyGcmListenerService.class).create();

    @Test
    public void dispatchedPushMarksTheOrderAndNotifiesWithTrack() {
        Order order = new Order(new ArrayList<Meal>(), 110, new User());
        order.setOrderNumber("1207");
        order.setStatus("confirmed");
        // The order must be stored before the push so there is a row whose status can move from
        // confirmed to dispatched.
        db.insertOrder(order);
        push("type", "dispatched", "orderNumber", "1207");
        // The one stored notification is the signal to go on; the later asserts assume the order
        // status and preferences were written by the time it appears.
        waitUntil(() -> db.getAllNotifications().size() == 1);

        String text = "Your order #1207 has been dispatched! Track it from the app";
        Notification n = shown.getNotification(MyGcmListenerService.NOTIFICATION_ID);
        assertEquals(text, n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("Track", n.actions[0].title.toString());
        // The Track action's PendingIntent wraps an Intent, and the shadow gives back the Intent
        // it was created with.
        Intent track = shadowOf(n.actions[0].actionIntent).getSavedIntent();
        assertEquals(TrackActivity.class.getName(), track.getComponent().getClassName());
        assertEquals("1207", track.getStringExtra("OrderNo"));
        assertEquals(Arrays.asList(text), db.getAllNotifications());
        assertEquals("dispatched", db.getAllOrders().get(0).getStatus());
        assertTrue(prefs.getBoolean("track", false));
        assertEquals("1207", prefs.getString("latestOrderNo", null));
    }

    @Test
    public void deliveredMealChangeVerifiedPhoneAndOtherPushes() {
        // Preset to true so the later false proves the delivered push cleared it.
        prefs.edit().putBoolean("track", true).apply();
        push("type", "delivered", "orderNumber", "1208");
        waitUntil(() -> db.getAllNotifications().size() == 1);
        Notification n = shown.getNotification(MyGcmListenerService.NOTIFICATION_ID);
        assertNull(n.actions);
        assertEquals(MainActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
        assertFalse(prefs.getBoolean("track", true));
        assertTrue(prefs.getBoolean("feedbackState", false));

        // Emptied first so the wait can only succeed once a fresh menu has been stored.
        prefs.edit().putString("meals", "[]").putString("categories", "[]").apply();
        push("type", "mealChange");
        waitUntil(() -> prefs.getString("categories", "").contains("Rolls"));
        assertEquals(9, new com.google.gson.Gson().fromJson(prefs.getString("meals", null), Meal[].class).length);

        push("type", "verifiedPhone", "phone", "9811100017");
        // A one-slot array lets the lambda keep the intent it took, since getNextStartedActivity
        // hands each started activity out once.
        Intent[] started = new Intent[1];
        waitUntil(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(AddressActivity.class.getName(), started[0].getComponent().getClassName());
        assertEquals("9811100017", prefs.getString("userPhone", null));

        push("title", "Free brownie", "content", "With every dinner", "image", "http://127.0.0.1:1/brownie.png");
        push("type", "offer", "title", "Monsoon menu", "content", "New soups are in");
        // Of the five pushes in this test only delivered and offer add rows, so the count stops at
        // 2, with the newer offer text listed ahead of the older delivered text.
        waitUntil(() -> db.getAllNotifications().size() == 2);
        assertEquals(Arrays.asList("New soups are in", "Your order #1208 has been delivered! "), db.getAllNotifications());
        // Read again under the same id: the offer notification has taken the place of the
        // delivered one.
        n = shown.getNotification(MyGcmListenerService.NOTIFICATION_ID);
        assertEquals("Monsoon menu", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("New soups are in", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void tokenRefreshRegistersTheNewTokenWithTheServer() {
        prefs.edit().putBoolean("sentToServer", true).apply();
        Robolectric.buildService(MyInstanceIDListener.class).create().get().onTokenRefresh();
        assertFalse(prefs.getBoolean("sentToServer", true));
        assertEquals(1, registrationsStarted());
        // Robolectric records startService calls without running them, so the test runs the
        // registration service itself.
        Robolectric.buildService(RegisterationIntentService.class).create().startCommand(0, 1);
        waitUntil(() -> prefs.getBoolean("sentToServer", false));
        assertNotNull(prefs.getString("token", null));
    }

    @Test
    public void mainActivityRegistersOnlyUntilTheTokenIsSent() {
        ActivityController<MainActivity> c = mainWithMeals();
        c.setup();
        assertEquals(1, registrationsStarted());
        // After the first MainActivity started one registration, this flag should keep a second
        // MainActivity from starting another, so the count stays 1.
        prefs.edit().putBoolean("sentToServer", true).apply();
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(1, registrationsStarted());
    }

    private int registrationsStarted() {
        int n = 0;
        for (Intent i : shadowOf(app).getAllStartedServices()) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(RegisterationIntentService.class.getName())) n++;
        }
        return n;
    }

    /**
     * Takes key/value pairs in order, such as "type", "offer"; an odd count throws at extras[i +
     * 1].
     */
    private void push(String... extras) {
        db.getAllOrders(); // the tables exist before the service's thread opens the database too
        Intent intent = new Intent(app, MyGcmListenerService.class);
        for (int i = 0; i < extras.length; i += 2) intent.putExtra(extras[i], extras[i + 1]);
        gcm.withIntent(intent).startCommand(0, 1);
    }
}
