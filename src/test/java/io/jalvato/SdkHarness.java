/*
 * Base for the SDK's Robolectric tests. Before each test it resets the SDK's static state by
 * reflection and starts a MockWebServer that answers every request from the answer and answerCode
 * fields. It also seeds the ANDROID_ID, registers WelcomeActivity and marks the network connected.
 * Tests then call init and refer, and read what reached the server through sent and event.
 */
package io.jalvato;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.mockwebserver.Dispatcher;
import com.squareup.okhttp.mockwebserver.MockResponse;
import com.squareup.okhttp.mockwebserver.MockWebServer;
import com.squareup.okhttp.mockwebserver.RecordedRequest;

import io.jalvato.annotation.DeepLink;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * Starts the SDK as an app does, against a MockWebServer set as the jalvato.server, with the
 * network connected. The SDK's singletons and statics outlive a test, so each test starts them anew.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkHarness {

    /**
     * Tests expect T1 and S1 from this referrer in the store and in the install event.
     */
    public static final String SIMPLE_LINK_REFERRER = "jalvato=true&transaction_id=T1&short_id=S1";

    @DeepLink("/welcome")
    public static class WelcomeActivity extends Activity {
    }

    protected final MockWebServer server = new MockWebServer();
    /**
     * Volatile because the server's dispatcher thread reads them while the test thread sets them.
     */
    protected volatile String answer = "{}";
    protected volatile int answerCode = 200;
    protected Application app;
    protected SharedPreferences prefs;

    @Before
    public void startServer() throws Exception {
        // Reset first so state left by a previous test, such as an install already finished,
        // cannot leak in.
        setStatic("io.jalvato.networking.RequestQueue", "instance", null);
        setStatic("io.jalvato.networking.RequestOperator", "instance", null);
        setStatic("io.jalvato.networking.RequestOperator", "isInstallFinished", false);
        setStatic("io.jalvato.routing.Router", "instance", null);
        setStatic("io.jalvato.statistics.Stats", "facebookReferrerUri", null);
        setStatic("io.jalvato.statistics.BackgroundDetector", "inBackground", false);
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return new MockResponse().setResponseCode(answerCode).setBody(answer);
            }
        });
        server.start();
        System.setProperty("jalvato.server", server.url("/").toString());
        app = RuntimeEnvironment.getApplication();
        prefs = app.getSharedPreferences("ab_session", Context.MODE_PRIVATE);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        // Registers WelcomeActivity with the package manager, as an app's manifest would.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(new ComponentName(app, WelcomeActivity.class));
        setConnected(app, true);
    }

    @After
    public void stopServer() throws Exception {
        // Drains the requests still in flight so their answers are handled before the server shuts
        // down.
        sent();
        server.shutdown();
        System.clearProperty("jalvato.server");
    }

    protected void init() {
        JalvaTo.init(app, "1", "example-token");
    }

    /**
     * The user was referred on an earlier launch, with transaction ID T1 stored at that time.
     */
    protected void referredEarlier(long storedAt) {
        // commit rather than apply, so the values are written before init loads them.
        prefs.edit().putString("transactionId", "T1").putString("initialTransactionId", "T1")
                .putLong("storedAt", storedAt).commit();
    }

    protected void refer(String referrer) {
        Intent intent = new Intent("com.android.vending.INSTALL_REFERRER");
        // With a null referrer the intent has no extra, as for an install without a referrer.
        if (referrer != null) {
            intent.putExtra("referrer", referrer);
        }
        new InstallReferrerReceiver().onReceive(app, intent);
    }

    public static void setConnected(Context context, boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network reads as disconnected.
        shadowOf(cm).setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    /**
     * Waits until every request that the SDK sent has been answered and its answer handled.
     */
    public static void awaitAnswers() throws Exception {
        // Reads the OkHttp client in ABRequest's static client field to watch its running and
        // queued calls.
        Field client = Class.forName("io.jalvato.networking.ABRequest").getDeclaredField("client");
        client.setAccessible(true);
        com.squareup.okhttp.Dispatcher calls = ((OkHttpClient) client.get(null)).getDispatcher();
        // Polls every 10 ms for at most 1000 rounds, about ten seconds, then returns even if calls
        // remain.
        for (int i = 0; i < 1000 && calls.getRunningCallCount() + calls.getQueuedCallCount() > 0; i++) {
            Thread.sleep(10);
        }
    }

    /**
     * The requests that reached the server since the last call, once every call has been answered.
     */
    protected List<RecordedRequest> sent() throws Exception {
        awaitAnswers();
        List<RecordedRequest> requests = new ArrayList<>();
        RecordedRequest request;
        // takeRequest waits up to 50 ms for each request, so the loop ends once none arrives in
        // that time; taken requests are not returned again.
        while ((request = server.takeRequest(50, TimeUnit.MILLISECONDS)) != null) {
            requests.add(request);
        }
        return requests;
    }

    protected static JSONObject body(RecordedRequest request) throws Exception {
        // Reads a clone of the body buffer so the recorded body stays intact for a later read.
        return new JSONObject(request.getBody().clone().readUtf8());
    }

    /**
     * The body of the one request of this event.
     */
    protected static JSONObject event(List<RecordedRequest> requests, int eventCategory) throws Exception {
        List<JSONObject> found = new ArrayList<>();
        for (RecordedRequest request : requests) {
            JSONObject body = body(request);
            // optInt yields 0 when a body has no eventCategory, so such bodies match no category
            // these tests use.
            if (body.optInt("eventCategory") == eventCategory) {
                found.add(body);
            }
        }
        // Fails unless exactly one request matched, so a missing or repeated event fails the test.
        assertEquals("requests of event " + eventCategory, 1, found.size());
        return found.get(0);
    }

    protected void assertOpened(String link) {
        // Checks the next activity started from the application by its class and by the link set
        // as its data.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(WelcomeActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(link, intent.getDataString());
    }

    protected static void setStatic(String className, String name, Object value) throws Exception {
        Field field = Class.forName(className).getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
