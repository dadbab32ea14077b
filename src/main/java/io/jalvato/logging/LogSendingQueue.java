/*
 * Keeps one lazily created LogSendingQueue per process, handed out by getInstance, alongside a
 * filter for connectivity-change broadcasts.
 */
package io.jalvato.logging;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

public class LogSendingQueue {
    /**
     * Matches the system broadcast sent when network connectivity changes, shared by every
     * instance.
     */
    private static final IntentFilter RECONNECT_INTENT = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
    private Context context;

    private static LogSendingQueue instance = null;

    public static LogSendingQueue getInstance() {
        if (instance == null) {
            instance = new LogSendingQueue();
        }
        return instance;
    }
}
