/*
 * Tests for the notifications screen. Notifications are written through DBHelper before the
 * activity is set up, so the screen reads them when it is created. The test checks that the newest
 * is listed first and that each delete tap removes the row from both the list and the database.
 * Once nothing is left, the empty message is shown.
 */
package com.zalvelor.zalvelor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.zalvelor.zalvelor.Utils.DBHelper;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.Collections;

public class NotificationsTest extends AppTest {

    @Test
    public void notificationsListNewestFirstAndDeleteRemovesThemFromTheDb() {
        ActivityController<MainActivity> c = mainWithMeals();
        MainActivity a = c.get();
        DBHelper db = new DBHelper(a);
        // Inserted in this order, so the delivery message is the newer one and must head the list.
        db.insertNotification("Lunch is served");
        db.insertNotification("Your order #1 has been delivered! ");
        c.setup();
        shadowOf(a).clickMenuItem(R.id.action_notifications);
        idle();
        RecyclerView list = (RecyclerView) a.findViewById(R.id.list_notification);
        // The list fills asynchronously, so the test waits for both rows before reading them.
        waitUntil(() -> list.getChildCount() == 2);
        assertEquals("Your order #1 has been delivered! ", ((TextView) list.getChildAt(0).findViewById(R.id.notification_text)).getText().toString());
        assertEquals("Lunch is served", ((TextView) list.getChildAt(1).findViewById(R.id.notification_text)).getText().toString());

        // After a delete the database is already updated, but the list redraws later, hence the
        // wait before tapping the remaining row.
        list.getChildAt(0).findViewById(R.id.bottom_wrapper_delete_notification).performClick();
        assertEquals(Arrays.asList("Lunch is served"), db.getAllNotifications());
        waitUntil(() -> list.getChildCount() == 1);
        list.getChildAt(0).findViewById(R.id.bottom_wrapper_delete_notification).performClick();
        assertEquals(Collections.emptyList(), db.getAllNotifications());
        assertEquals(View.VISIBLE, a.findViewById(R.id.emptyNotificationMsg).getVisibility());
    }
}
