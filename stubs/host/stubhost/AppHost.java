// Stand-in for the Android device that hosts the app: runs the app under Robolectric against the meal
// server stand-in on loopback, from its launcher SplashActivity, and prints what each screen shows.
// Start: mvn -B -q test-compile exec:exec@app [-Dlocality=NAME]
package stubhost;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvelor.zalvelor.LocationSelection;
import com.zalvelor.zalvelor.R;
import com.zalvelor.zalvelor.SplashActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.concurrent.Callable;

import stubserver.MealServer;

public class AppHost {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Run.class);
        result.getFailures().forEach(f -> System.out.println("The run failed: " + f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Run {
        @Test
        public void startTheApp() throws Exception {
            MealServer server = MealServer.start(0);
            System.setProperty("zalvelor.baseUrl", server.getBaseUrl());
            System.out.println("Meal server on " + server.getBaseUrl());
            try {
                Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
                show("SplashActivity", splash);
                Intent next = waitFor(() -> {
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
                    return shadowOf(splash).getNextStartedActivity();
                });
                Activity screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                        .asSubclass(Activity.class), next).setup().get();
                if (screen instanceof LocationSelection) {
                    idle();
                    AutoCompleteTextView location = (AutoCompleteTextView) screen.findViewById(R.id.choose_location);
                    ListAdapter areas = location.getAdapter();
                    show("LocationSelection", screen);
                    int pick = 0;
                    for (int i = 0; i < areas.getCount(); i++) {
                        System.out.println("  locality " + (i + 1) + ": " + areas.getItem(i));
                        if (areas.getItem(i).toString().equals(System.getProperty("locality"))) pick = i;
                    }
                    System.out.println("-> picks " + areas.getItem(pick) + " and taps select");
                    ListView list = new ListView(screen);
                    list.setAdapter(areas);
                    // On a device the dropdown's list fires this listener when a row is tapped;
                    // here it is called directly, with a new ListView holding the same adapter,
                    // and both position and id equal pick.
                    location.getOnItemClickListener().onItemClick(list, null, pick, pick);
                    screen.findViewById(R.id.btn_select).performClick();
                    next = shadowOf(screen).getNextStartedActivity();
                    screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                            .asSubclass(Activity.class), next).setup().get();
                }
                idle();
                show(screen.getClass().getSimpleName(), screen);
            } finally {
                server.stop();
            }
        }
    }

    static void idle() {
        // On a device the main looper runs by itself; here it moves only when told to, so each
        // round runs 100 ms of looper time and then sleeps 50 ms so that work off the main thread
        // can go on.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            sleep();
        }
    }

    static <T> T waitFor(Callable<T> check) throws Exception {
        for (int i = 0; i < 200; i++) {
            T value = check.call();
            if (value != null) return value;
            sleep();
        }
        throw new AssertionError("the app did not move on");
    }

    static void sleep() {
        try {
            Thread.sleep(50);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    static void show(String name, Activity activity) {
        System.out.println("== " + name + " ==");
        print(activity.getWindow().getDecorView(), "  ");
    }

    static void print(View view, String indent) {
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        }
        if (view instanceof RecyclerView) {
            RecyclerView list = (RecyclerView) view;
            for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
                list.scrollToPosition(i);
                list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
                list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
                RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(i);
                System.out.println(indent + "+ row " + (i + 1));
                if (row != null) print(row.itemView, indent + "| ");
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) print(group.getChildAt(i), indent);
        }
    }
}
