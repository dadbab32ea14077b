package io.jalvato.statistics;

import android.content.Context;

import io.jalvato.networking.RequestOperator;

/**
 * Sends the launch event once a referral is complete.
 */
public class LaunchEventSender {

    private static LaunchEventSender instance;

    public static LaunchEventSender getInstance(Context context) {
        if (instance == null) {
            instance = new LaunchEventSender();
        }
        return instance;
    }

    /**
     * Releases the requests held until the install is finished, then records the link click.
     */
    public void sendEvent() {
        RequestOperator.setInstallFinished();
        Stats.linkClicked();
    }
}
