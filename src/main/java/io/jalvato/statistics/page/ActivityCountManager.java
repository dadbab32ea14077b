/*
 * Counts created activities in a static counter and logs each new count, reached through one
 * lazily created instance.
 */
package io.jalvato.statistics.page;

import android.app.Activity;

import io.jalvato.Logger;

public class ActivityCountManager {

    static ActivityCountManager instance;
    static int createdCounter = 0;
    static boolean onForground = false;
    private boolean isRotated = false;

    private ActivityCountManager() {
    }

    public static ActivityCountManager getInstance() {
        if (instance == null) {
            instance = new ActivityCountManager();
        }
        return instance;
    }

    public void addActivity(Activity activity) {
        // Counting is skipped while isRotated is set; otherwise each call adds one, so the third
        // call logs count=3.
        if (!this.isRotated) {
            createdCounter++;
            Logger.i("Activity Added : %s (count=%d)", activity.getClass().getSimpleName(), createdCounter);
        }
    }
}
