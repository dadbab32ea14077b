/*
 * Runs the deferred-link check: it sends a stat request under a fresh random UUID, and when the
 * server's JSON answer holds a non-empty rawDeeplink, it hands that link to LinkHandler to open
 * the matching @DeepLink activity.
 */
package io.jalvato;

import android.content.Context;
import android.net.Uri;

import io.jalvato.networking.ABRequest;
import io.jalvato.networking.ABResponse;
import io.jalvato.statistics.Stats;

import java.util.UUID;

import org.json.JSONObject;

/**
 * Asks the server for a link that the user clicked before the app was installed.
 */
class DeferredChecker {

    static void check(final Context context) {
        Stats.deferredCheck(UUID.randomUUID().toString(), new ABRequest.Callback() {
            @Override
            public void done(ABRequest req, ABResponse res) {
                try {
                    String rawDeepLink = new JSONObject(res.body).optString("rawDeeplink");
                    // optString gives an empty string when the key is missing, so an answer such
                    // as {} opens nothing.
                    if (!rawDeepLink.isEmpty()) {
                        LinkHandler.getInstance().handleUri(Uri.parse(rawDeepLink), context);
                    }
                } catch (Exception e) {
                    Logger.e("Failed to parse deferred check response", e);
                }
            }
        });
    }
}
