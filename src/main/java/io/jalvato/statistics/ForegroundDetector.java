/*
 * Pairs with BackgroundDetector through its static inBackground flag. After the UI-hidden trim
 * sets the flag, the first resumed activity clears it and sends the foreground stat, so later
 * resumes send nothing until the app is hidden again.
 */
package io.jalvato.statistics;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Sends the foreground stat when an activity resumes after the app went to the background.
 */
class ForegroundDetector implements Application.ActivityLifecycleCallbacks {

    @Override
    public void onActivityResumed(Activity activity) {
        if (BackgroundDetector.inBackground) {
            // Cleared before sending, so only one foreground stat follows each background.
            BackgroundDetector.inBackground = false;
            Stats.foreground();
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
