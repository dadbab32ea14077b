package io.jalvato.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.provider.Settings;

import io.jalvato.InstallReferrerReceiver;
import io.jalvato.JalvaTo;
import io.jalvato.SdkHarness;
import io.jalvato.annotation.DeepLink;
import io.jalvato.statistics.Stats;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

/**
 * An example app that starts the SDK, with Robolectric as its device. Run it against a server with
 * mvn -B test -Dtest=Example -Djalvato.server=http://127.0.0.1:PORT -Dreferrer=REFERRER
 * (no -Dreferrer: the app was installed without one).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Example.ExampleAppOnDevice.class)
public class Example {

    public static class ExampleApp extends Application {

        @Override
        public void onCreate() {
            super.onCreate();
            JalvaTo.init(this, "1", "example-token");
        }
    }

    @DeepLink("/welcome")
    public static class WelcomeActivity extends Activity {
    }

    /**
     * The app on the device. Before the app starts, the device prints its log, its package manager
     * holds the activity (as the app's manifest puts it), it is connected and has an ANDROID_ID.
     */
    public static class ExampleAppOnDevice extends ExampleApp {

        @Override
        protected void attachBaseContext(Context base) {
            super.attachBaseContext(base);
            ShadowLog.stream = System.out;
            shadowOf(getPackageManager()).addActivityIfNotPresent(new ComponentName(this, WelcomeActivity.class));
            SdkHarness.setConnected(this, true);
            Settings.Secure.putString(getContentResolver(), Settings.Secure.ANDROID_ID, "example-device");
        }
    }

    @Test
    public void run() throws Exception {
        // The device delivers the install referrer to the receiver that the app's manifest declares.
        Application app = RuntimeEnvironment.getApplication();
        app.registerReceiver(new InstallReferrerReceiver(), new IntentFilter("com.android.vending.INSTALL_REFERRER"),
                Context.RECEIVER_EXPORTED);
        Intent referrer = new Intent("com.android.vending.INSTALL_REFERRER");
        if (System.getProperty("referrer") != null) {
            referrer.putExtra("referrer", System.getProperty("referrer"));
        }
        app.sendBroadcast(referrer);
        shadowOf(Looper.getMainLooper()).idle();
        SdkHarness.awaitAnswers();

        // The app records a goal.
        Stats.goal("signup", "example", "done");
        SdkHarness.awaitAnswers();

        Intent started = shadowOf(app).getNextStartedActivity();
        System.out.println(started == null ? "Started no activity"
                : "Started " + started.getComponent().getShortClassName() + " with " + started.getDataString());
    }
}
