package io.jalvato.statistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ComponentCallbacks2;

import com.squareup.okhttp.mockwebserver.RecordedRequest;

import io.jalvato.SdkHarness;

import java.util.List;
import java.util.TreeSet;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Tests the stat events that Stats sends, by category and body, against the mock server started by
 * SdkHarness.
 */
public class StatsTest extends SdkHarness {

    @Test
    public void goalSendsTheSimpleGoalAndTheGoalOnlyWithATransactionId() throws Exception {
        init();
        // Across the calls before and after the referrer there must be exactly one simple goal
        // (109) and one goal (102), with the null category sent as an empty string.
        Stats.goal("label", null, "key");
        refer(SIMPLE_LINK_REFERRER);
        Stats.goal("label", null, "key");
        List<RecordedRequest> sent = sent();
        JSONObject simpleGoal = event(sent, 109).getJSONObject("clientData");
        assertEquals("T1", simpleGoal.getString("canonicalUserUUID"));
        assertEquals("label", simpleGoal.getString("goalLabel"));
        assertEquals("", simpleGoal.getString("goalCategory"));
        JSONObject goal = event(sent, 102).getJSONObject("clientData");
        assertEquals("key", goal.getString("goalKey"));
        assertEquals("", goal.getString("goalCategory"));
    }

    @Test
    public void backgroundAndTheNextResumedActivitySendTheirEvents() throws Exception {
        referredEarlier(System.currentTimeMillis());
        init();
        // Resuming an activity before the trim sends no foreground stat, since inBackground starts
        // false.
        Robolectric.buildActivity(Activity.class).setup();
        // The UI-hidden trim sends the background stat and sets the flag, so the second activity's
        // resume sends the foreground stat; exactly two requests, categories 103 and 107, result.
        app.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN);
        Robolectric.buildActivity(Activity.class).setup();
        List<RecordedRequest> sent = sent();
        assertEquals(2, sent.size());
        event(sent, 103);
        event(sent, 107);
    }

    @Test
    public void sdkInstalledReachesTheInstallUrlOnlyAfterTheInstallIsFinished() throws Exception {
        init();
        Stats.sdkInstalled();
        Stats.sdkInstalled("Unity", "2.0");
        // Both installs are held until the referrer finishes the install.
        assertTrue(sent().isEmpty());
        refer(SIMPLE_LINK_REFERRER);
        TreeSet<String> installs = new TreeSet<>();
        for (RecordedRequest request : sent()) {
            if (request.getPath().equals("/mobile/install")) {
                JSONObject body = body(request);
                assertEquals(1, body.getInt("app_id"));
                installs.add(body.getString("os_type") + " " + body.getString("version"));
            }
        }
        // A TreeSet sorts the pairs, so the order in which the two requests were sent does not
        // matter; the default call reports Android A0.10.8.
        assertEquals("[Android A0.10.8, Unity 2.0]", installs.toString());
    }

    @Test
    public void simpleLinkAnswerUpdatesTheAttributionUnlessEmptyOrUndetermined() throws Exception {
        init();
        // Neither an empty rawDeeplink nor a link with the empty scheme may write the attribution.
        for (String link : new String[]{"", "empty://?short_id=S9"}) {
            answer = "{\"rawDeeplink\":\"" + link + "\"}";
            Stats.simpleLinkClicked();
            sent();
            assertNull(prefs.getString("attribution", null));
        }
        answer = "{\"rawDeeplink\":\"myapp://open/welcome?short_id=S9\"}";
        Stats.simpleLinkClicked();
        sent();
        assertEquals("myapp://open/welcome?short_id=S9", prefs.getString("attribution", null));
    }
}
