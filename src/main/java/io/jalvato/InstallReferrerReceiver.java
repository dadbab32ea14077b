/*
 * Receives the install-referrer broadcast and passes its referrer extra, which is null when the
 * intent carries none, to InstallHandler.startInstallHandle.
 */
package io.jalvato;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Declared in the app's manifest for com.android.vending.INSTALL_REFERRER.
 */
public class InstallReferrerReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        InstallHandler.startInstallHandle(intent.getStringExtra("referrer"));
    }
}
