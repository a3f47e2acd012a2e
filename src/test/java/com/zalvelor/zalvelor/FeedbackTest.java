/*
 * Drives FeedbackActivity. feedbackFor stores the order number to be rated and sets the
 * feedback-pending flag, which a successful post or a skip clears. A rating of 3 shows the reason
 * buttons and a rating of 5 hides them. Posting needs a rating, sends the rating and the reason to
 * the server for that order, opens MainActivity and finishes. A failed post shows a toast and
 * keeps the flag.
 */
package com.zalvelor.zalvelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.RatingBar;

import com.google.gson.JsonObject;
import com.zalvelor.zalvelor.Model.Order;
import com.zalvelor.zalvelor.Model.User;
import com.zalvelor.zalvelor.Utils.StorageUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;


public class FeedbackTest extends AppTest {

    private static FeedbackActivity feedbackFor(String orderNo) {
        FeedbackActivity a = start(FeedbackActivity.class);
        // Both values are written after the activity has started, so the post has to read them at
        // click time.
        StorageUtils.saveLatestOrderNo(a, orderNo);
        StorageUtils.setFeedbackState(a, true);
        return a;
    }

    private static void rate(FeedbackActivity a, float stars) {
        ((RatingBar) a.findViewById(R.id.feedback_rating)).setRating(stars);
    }

    /**
     * Returns a View visibility constant for the reason buttons.
     */
    private static int reasons(FeedbackActivity a) {
        return a.findViewById(R.id.reason_button_layout).getVisibility();
    }

    private static String started(FeedbackActivity a) {
        return nextStarted(a).getComponent().getClassName();
    }

    @Test
    public void lowRatingWithReasonIsPostedForLatestOrder() {
        User u = new User();
        u.setName("Feed Back");
        u.setPhone("9123400001");
        String no = placeOrder("Cold Coffee", u);

        FeedbackActivity a = feedbackFor(no);
        rate(a, 3);
        assertEquals(View.VISIBLE, reasons(a));
        // The third reason reaches the server as "Delivery was late".
        a.findViewById(R.id.reason_3).performClick();
        a.findViewById(R.id.feedback_post).performClick();
        assertEquals(MainActivity.class.getName(), started(a));
        // A successful post clears the pending flag and finishes the screen.
        assertFalse(StorageUtils.getFeedbackState(a));
        assertTrue(a.isFinishing());
        JsonObject order = server.getOrder(no);
        assertEquals(3, order.get("rating").getAsInt());
        assertEquals("Delivery was late", order.get("feedbackReason").getAsString());
    }

    @Test
    public void ratingNeededFailureToastAndSkip() {
        // No order was placed under this number, so the post later fails.
        FeedbackActivity a = feedbackFor("999999");
        a.findViewById(R.id.feedback_post).performClick();
        assertSnackbar(a, "Please Rate your Order");
        rate(a, 2);
        // Raising the rating from 2 to 5 hides the reasons again.
        rate(a, 5);
        assertEquals(View.INVISIBLE, reasons(a));
        a.findViewById(R.id.feedback_post).performClick();
        // The failure arrives asynchronously, so the test polls for the toast.
        waitUntil(() -> "Cannot Post Feedback due to some Error".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(a).getNextStartedActivity());
        // The failure starts nothing and keeps the flag; skipping then clears it and goes home.
        assertTrue(StorageUtils.getFeedbackState(a));
        a.findViewById(R.id.skip_feedback).performClick();
        assertEquals(MainActivity.class.getName(), started(a));
        assertFalse(StorageUtils.getFeedbackState(a));
    }
}
