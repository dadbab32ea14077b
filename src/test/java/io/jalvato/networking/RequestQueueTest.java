/*
 * Tests RequestQueue's offline holding and retries. Each test marks the user as referred earlier,
 * so init releases requests at once, then counts the requests at the mock server and the JSON
 * array held under the queue key.
 */
package io.jalvato.networking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.squareup.okhttp.mockwebserver.RecordedRequest;

import io.jalvato.SdkHarness;
import io.jalvato.statistics.Stats;

import java.util.List;

import org.json.JSONArray;
import org.junit.Test;

public class RequestQueueTest extends SdkHarness {

    private int held() throws Exception {
        return new JSONArray(prefs.getString("queue", "[]")).length();
    }

    @Test
    public void offlineRequestsAreHeldUntilReconnectAndReadBackByANewQueue() throws Exception {
        referredEarlier(System.currentTimeMillis());
        init();
        setConnected(app, false);
        Stats.sdkInstalled();
        assertTrue(sent().isEmpty());
        assertEquals(1, held());

        setConnected(app, true);
        // The connectivity broadcast, delivered when the main looper idles, makes the queue send
        // what it held.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, sent().size());
        assertEquals(0, held());

        setConnected(app, false);
        Stats.sdkInstalled("Unity", "2.0");
        // Dropping the queue instance makes getInstance build a new queue, which reads the held
        // request from preferences and sends it.
        setStatic("io.jalvato.networking.RequestQueue", "instance", null);
        RequestQueue.getInstance();
        List<RecordedRequest> sent = sent();
        assertEquals(1, sent.size());
        assertEquals("Unity", body(sent.get(0)).getString("os_type"));
    }

    @Test
    public void requestThatFailedMoreThanFiveTimesIsDropped() throws Exception {
        referredEarlier(System.currentTimeMillis());
        init();
        answerCode = 500;
        Stats.sdkInstalled();
        assertEquals(1, sent().size());
        // With answer code 500, the first send and five retries each reach the server and the
        // request stays held; the sixth retry drops it without sending.
        for (int failures = 1; failures <= 5; failures++) {
            RequestQueue.getInstance().retrySending();
            assertEquals(1, sent().size());
        }
        assertEquals(1, held());
        RequestQueue.getInstance().retrySending();
        assertTrue(sent().isEmpty());
        assertEquals(0, held());
    }
}
