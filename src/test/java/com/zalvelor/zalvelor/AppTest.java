package com.zalvelor.zalvelor;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalvelor.zalvelor.Model.Meal;
import com.zalvelor.zalvelor.Services.CartService;
import com.zalvelor.zalvelor.Services.ZalvelorService;
import com.zalvelor.zalvelor.Utils.StorageUtils;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.MealServer;

/**
 * Runs the app under Robolectric against one meal server stand-in on a free loopback port, which the
 * app's server setting points at before the app first uses it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static MealServer server;

    @Before
    public void startServerAndEmptyCart() throws IOException {
        if (server == null) {
            server = MealServer.start(0);
            System.setProperty("zalvelor.baseUrl", server.getBaseUrl());
        }
        CartService.clearCart();
    }

    /** Runs the main looper (and time) on until the condition holds, for up to ten seconds. */
    protected static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    protected static <T extends Activity> T start(Class<T> type) {
        return Robolectric.buildActivity(type).setup().get();
    }

    /** The activity that the given one started last, waiting for it to be started. */
    protected static Intent nextStarted(Activity activity) {
        final Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /** The text of the Snackbar showing in the activity, waiting for one. */
    protected static String snackbar(Activity activity) {
        final TextView[] text = new TextView[1];
        waitUntil(() -> (text[0] = (TextView) find(activity.getWindow().getDecorView(), android.support.design.R.id.snackbar_text)) != null);
        return text[0].getText().toString();
    }

    private static View find(View view, int id) {
        if (view.getId() == id && view.isShown()) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), id);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The server's meals, stored as SplashActivity stores them. */
    protected static List<Meal> storeMeals(Activity activity) {
        List<Meal> meals = ZalvelorService.getInstance().getMeals().toBlocking().first();
        StorageUtils.saveMeals(activity, meals);
        assertNotNull(meals);
        return meals;
    }

    protected static Meal meal(List<Meal> meals, String name) {
        for (Meal meal : meals) if (meal.getName().equals(name)) return meal;
        throw new AssertionError("no meal " + name);
    }
}
