package com.zalvelor.zalvelor;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.sun.net.httpserver.HttpServer;
import com.zalvelor.zalvelor.Model.Meal;
import com.zalvelor.zalvelor.Model.Order;
import com.zalvelor.zalvelor.Model.User;
import com.zalvelor.zalvelor.Services.CartService;
import com.zalvelor.zalvelor.Services.ZalvelorService;
import com.zalvelor.zalvelor.Utils.StorageUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.ProxySelector;
import java.net.Socket;
import java.time.Duration;
import java.time.ZoneOffset;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import stubserver.MealServer;

/**
 * Runs the app under Robolectric against one meal server stand-in on a free loopback port, which the
 * app's server setting points at before the app first uses it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static MealServer server;
    private final TimeZone mZone = TimeZone.getDefault();

    /**
     * Each test is a new run of the app, but Picasso's singleton would outlive it, with requests whose
     * messages Robolectric drops when it resets the loopers; it is shut down with the test's app.
     */
    @After
    public void shutDownPicasso() throws ReflectiveOperationException {
        Field singleton = Picasso.class.getDeclaredField("singleton");
        singleton.setAccessible(true);
        Picasso picasso = (Picasso) singleton.get(null);
        singleton.set(null, null);
        if (picasso != null) {
            picasso.shutdown();
            idle();
        }
    }

    @Before
    public void startServerAndEmptyCart() throws IOException {
        if (server == null) {
            server = MealServer.start(0);
            System.setProperty("zalvelor.baseUrl", server.getBaseUrl());
        }
        CartService.clearCart();
    }

    @After
    public void restoreClock() {
        TimeZone.setDefault(mZone);
    }

    /** Sets the device's time zone so that its clock now reads about hour:minute (the meal windows and slots follow it). */
    protected static void clockAt(int hour, int minute) {
        int now = (int) (System.currentTimeMillis() % 86400000L / 60000);
        int offset = Math.floorMod(hour * 60 + minute - now + 720, 1440) - 720;
        TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofTotalSeconds(offset * 60)));
    }

    /** Runs the block with the way to the server cut: requests go through a proxy port that is held but never listens. */
    protected static void withServerUnreachable(Runnable block) throws IOException {
        try (Socket dead = new Socket()) {
            dead.bind(new InetSocketAddress("127.0.0.1", 0));
            throughProxy((InetSocketAddress) dead.getLocalSocketAddress(), block);
        }
    }

    /** Runs the block with every request answered by a server error with an empty body, from a proxy in the way. */
    protected static void withEmptyServerErrors(Runnable block) throws IOException {
        HttpServer proxy = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        proxy.createContext("/", x -> {
            x.sendResponseHeaders(500, -1);
            x.close();
        });
        proxy.start();
        try {
            throughProxy(proxy.getAddress(), block);
        } finally {
            proxy.stop(0);
        }
    }

    private static void throughProxy(InetSocketAddress proxy, Runnable block) {
        ProxySelector real = ProxySelector.getDefault();
        try {
            ProxySelector.setDefault(ProxySelector.of(proxy));
            block.run();
        } finally {
            ProxySelector.setDefault(real);
        }
    }

    /** Runs the main looper on for about a second, while a reply that nothing shows comes in. */
    protected static void settle() {
        long end = System.currentTimeMillis() + 1000;
        waitUntil(() -> System.currentTimeMillis() > end);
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

    /**
     * Waits for a Snackbar with this text, then lets it leave, as a user reads it before going on (a
     * new Snackbar then never has to replace one that is still showing).
     */
    protected static void assertSnackbar(Activity activity, String text) {
        final String[] seen = new String[1];
        try {
            waitUntil(() -> text.equals(seen[0] = snackbarText(activity)));
        } catch (AssertionError e) {
            throw new AssertionError("expected Snackbar \"" + text + "\" but saw \"" + seen[0] + "\"");
        }
        for (int i = 0; i < 20 && snackbarText(activity) != null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        }
    }

    /** The text of the newest Snackbar showing in the activity (one leaving may still show), or null. */
    private static String snackbarText(Activity activity) {
        View text = find(activity.getWindow().getDecorView(), android.support.design.R.id.snackbar_text);
        return text == null ? null : ((TextView) text).getText().toString();
    }

    private static View find(View view, int id) {
        if (view.getId() == id && view.isShown()) return view;
        if (view instanceof ViewGroup) {
            for (int i = ((ViewGroup) view).getChildCount() - 1; i >= 0; i--) {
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

    /** MainActivity, not yet started, with the server's meals stored as SplashActivity leaves them. */
    protected static ActivityController<MainActivity> mainWithMeals() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class);
        storeMeals(main.get());
        return main;
    }

    protected static Meal meal(List<Meal> meals, String name) {
        for (Meal meal : meals) if (meal.getName().equals(name)) return meal;
        throw new AssertionError("no meal " + name);
    }

    /** Makes a call through the app's ApiService and waits for its Callback, which comes on the main looper. */
    @SuppressWarnings("unchecked")
    protected static <T> T await(Consumer<Callback<T>> call) {
        Object[] result = new Object[1];
        call.accept(new Callback<T>() {
            public void success(T t, Response response) {
                assertSame(Looper.getMainLooper(), Looper.myLooper());
                result[0] = t;
            }
            public void failure(RetrofitError error) { result[0] = error; }
        });
        waitUntil(() -> result[0] != null);
        if (result[0] instanceof RetrofitError) throw (RetrofitError) result[0];
        return (T) result[0];
    }

    /** Posts an order of one of the server's meals as Checkout does, and gives its number. */
    protected static String placeOrder(String mealName, User user) {
        Meal meal = meal(ZalvelorService.getInstance().getMeals().toBlocking().first(), mealName);
        meal.setQuantity(1);
        return ZalvelorService.getInstance().postOrder(new Order(Collections.singletonList(meal), meal.getPrice(), user)).toBlocking().first();
    }
}
