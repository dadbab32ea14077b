package io.jalvato.statistics;

import android.content.ComponentCallbacks2;
import android.content.res.Configuration;

/**
 * Sends the background stat when the app's UI is hidden.
 */
class BackgroundDetector implements ComponentCallbacks2 {

    /**
     * Read by ForegroundDetector, which sends the foreground stat on the next resumed activity.
     */
    static volatile boolean inBackground;

    @Override
    public void onTrimMemory(int level) {
        if (level == TRIM_MEMORY_UI_HIDDEN) {
            Stats.background();
            inBackground = true;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    }

    @Override
    public void onLowMemory() {
    }
}
