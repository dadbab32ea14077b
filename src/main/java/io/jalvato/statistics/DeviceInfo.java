/*
 * Gathers device properties for stat requests. fetchAttributionId fills three volatile fields from
 * a background thread, so getGAID, getLAT and getFacebookAttributionId give null or false until
 * that thread has stored its values. The other getters read the SDK's application context on each
 * call, so JalvaTo.init must have run first.
 */
package io.jalvato.statistics;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Settings;
import android.util.DisplayMetrics;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import io.jalvato.JalvaTo;
import io.jalvato.Logger;

/**
 * The device's identifiers and properties that stats carry.
 */
public class DeviceInfo {

    private static final Uri FACEBOOK_ATTRIBUTION_ID_URI = Uri.parse("content://com.facebook.katana.provider.AttributionIdProvider");

    /**
     * Volatile so that a value written by the fetch thread is seen by any thread that reads it
     * later.
     */
    private static volatile String gaid;
    private static volatile boolean lat;
    private static volatile String facebookAttributionId;

    /**
     * Reads the advertising ID and the Facebook attribution ID off the main thread.
     */
    static void fetchAttributionId(final Context context) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // A failure here is logged and leaves gaid and lat unset, and the Facebook
                    // query below still runs.
                    AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(context);
                    gaid = info.getId();
                    lat = info.isLimitAdTrackingEnabled();
                } catch (Exception e) {
                    Logger.e("Failed to read the advertising ID", e);
                }
                // The query gives no cursor when the Facebook app is absent.
                Cursor cursor = context.getContentResolver().query(FACEBOOK_ATTRIBUTION_ID_URI, new String[]{"aid"}, null, null, null);
                if (cursor != null) {
                    // Only the first row is read; an empty cursor leaves the ID null.
                    if (cursor.moveToFirst()) {
                        facebookAttributionId = cursor.getString(cursor.getColumnIndex("aid"));
                    }
                    cursor.close();
                }
            }
        }).start();
    }

    static String getGAID() {
        return gaid;
    }

    static boolean getLAT() {
        return lat;
    }

    static String getFacebookAttributionId() {
        return facebookAttributionId;
    }

    static String getDeviceUniqueId() {
        return Settings.Secure.getString(JalvaTo.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    static String getAppVersion() {
        Context context = JalvaTo.getContext();
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            Logger.e("Failed to read the app version", e);
            return null;
        }
    }

    static String getScreenSize() {
        DisplayMetrics metrics = JalvaTo.getContext().getResources().getDisplayMetrics();
        // Width then height in pixels, for example 1080x1920.
        return metrics.widthPixels + "x" + metrics.heightPixels;
    }
}
