package com.zalvelor.zalvelor.Utils;

/**
 * Remembers whether one of the app's screens has been resumed.
 */
public class ActivityListener {
    private static boolean activityVisible;

    public static void activityResumed() {
        activityVisible = true;
    }
}
