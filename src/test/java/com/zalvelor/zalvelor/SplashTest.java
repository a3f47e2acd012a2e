/*
 * Starts SplashActivity and checks where it sends the user and what it stores. With nothing stored
 * it saves five localities, nine meals and seven categories and opens LocationSelection. With a
 * stored locality it opens FeedbackActivity while feedback is pending and MainActivity otherwise.
 * With the server out of reach it stays put and shows a snackbar and a refresh button that
 * relaunches itself.
 */
package com.zalvelor.zalvelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.zalvelor.zalvelor.Utils.StorageUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.HashSet;

public class SplashTest extends AppTest {

    @Test
    public void startStoresMenuAndLocalitiesThenAsksForLocality() {
        SplashActivity a = start(SplashActivity.class);
        assertEquals(LocationSelection.class.getName(), nextStarted(a).getComponent().getClassName());
        assertEquals(Arrays.asList("Koramangala", "Indiranagar", "HSR Layout", "BTM Layout", "Jayanagar"),
                StorageUtils.getLocalityList(a));
        assertEquals(9, StorageUtils.getMeals(a).size());
        // Compared as sets, so the category order is not checked.
        assertEquals(new HashSet<>(Arrays.asList("Rolls", "Sandwich", "Dessert", "Drinks", "Indian", "Oriental",
                "Continental")), new HashSet<>(StorageUtils.getCategories(a)));
    }

    @Test
    public void storedLocalityGoesToPendingFeedbackElseMain() {
        // Built without setup so storage can be written through c.get() before onCreate runs.
        ActivityController<SplashActivity> c = Robolectric.buildActivity(SplashActivity.class);
        StorageUtils.saveLocality(c.get(), "Jayanagar");
        StorageUtils.setFeedbackState(c.get(), true);
        // With a locality stored and feedback pending, feedback wins.
        assertEquals(FeedbackActivity.class.getName(), nextStarted(c.setup().get()).getComponent().getClassName());
        StorageUtils.setFeedbackState(c.get(), false);
        assertEquals(MainActivity.class.getName(),
                nextStarted(start(SplashActivity.class)).getComponent().getClassName());
    }

    @Test
    public void unreachableServerOffersRefreshWhichRelaunches() throws Exception {
        withServerUnreachable(() -> {
            SplashActivity a = start(SplashActivity.class);
            assertSnackbar(a, "Cannot connect to server ! Please Try Again");
            View refresh = a.findViewById(R.id.refresh);
            assertEquals(View.VISIBLE, refresh.getVisibility());
            assertNull(shadowOf(a).getNextStartedActivity());
            refresh.performClick();
            Intent next = nextStarted(a);
            assertEquals(SplashActivity.class.getName(), next.getComponent().getClassName());
            // The mask checks only the CLEAR_TOP bit, so other flags on the intent do not fail the
            // test.
            assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
        });
    }
}
