/*
 * Tests the install-referrer path end to end. Each test starts the SDK, delivers a referrer to
 * InstallReferrerReceiver, and checks the stored IDs, the events that reached the mock server and
 * the activity that was opened.
 */
package io.jalvato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.squareup.okhttp.mockwebserver.RecordedRequest;

import io.jalvato.statistics.Stats;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;

public class InstallTest extends SdkHarness {

    @Test
    public void referrerStoresItsIdsAndTheLaunchEventReleasesTheInstall() throws Exception {
        init();
        // SIMPLE_LINK_REFERRER carries T1 and S1, which the store and the install event (category
        // 110) must reflect.
        refer(SIMPLE_LINK_REFERRER);
        assertEquals("T1", TransactionStore.getTransactionId());
        assertEquals("S1", TransactionStore.getSimplelinkToken());
        List<RecordedRequest> sent = sent();
        JSONObject install = event(sent, 110).getJSONObject("clientData");
        assertEquals("S1", install.getString("shortID"));
        assertEquals("T1", install.getString("canonicalUserUUID"));
        assertEquals(SIMPLE_LINK_REFERRER, install.getString("referrer"));
        // Passes only if exactly one request of category 108 was sent.
        event(sent, 108);
        assertEquals("T1", event(sent, 101).getJSONObject("clientData").getString("mobileUUID"));

        // A referrer without transaction_id gets a new transaction ID, and utm_medium becomes the
        // token; with no utm_medium the token is not_set.
        refer("utm_source=google&utm_medium=cpc");
        assertNotEquals("T1", TransactionStore.getTransactionId());
        assertEquals("cpc", TransactionStore.getSimplelinkToken());
        refer("utm_source=google");
        assertEquals("not_set", TransactionStore.getSimplelinkToken());
    }

    @Test
    public void adwordsReferrerSendsItsEventAndOpensTheAnsweredLink() throws Exception {
        init();
        refer("jalvato=true&jalvato_channel=facebook&jalvato_campaign=c1");
        // A referrer with the facebook channel sends nothing.
        assertTrue(sent().isEmpty());

        // The mock answer supplies the link and the transaction ID that are taken up after the
        // adwords referrer's event 120.
        answer = "{\"rawDeeplink\":\"myapp://open/welcome?short_id=S9\",\"transactionId\":\"T9\"}";
        refer("jalvato=true&jalvato_channel=google.adwords&jalvato_campaign=c1");
        event(sent(), 120);
        assertEquals("T9", TransactionStore.getTransactionId());
        assertEquals("S9", TransactionStore.getSimplelinkToken());
        assertOpened("myapp://open/welcome?short_id=S9");
    }

    @Test
    public void noReferrerRunsTheDeferredCheckAndOpensItsLink() throws Exception {
        answer = "{\"rawDeeplink\":\"myapp://open/welcome\"}";
        init();
        // With no referrer extra, the deferred check goes out as event 104 with a non-empty random
        // uuid, and its answered link opens WelcomeActivity.
        refer(null);
        assertFalse(event(sent(), 104).getString("uuid").isEmpty());
        assertOpened("myapp://open/welcome");
    }

    @Test
    public void facebookReferrerUriGoesIntoTheInstallRequest() throws Exception {
        init();
        Stats.setFacebookReferrerUri("fb://applink");
        refer(SIMPLE_LINK_REFERRER);
        assertEquals("fb://applink", event(sent(), 110).getJSONObject("clientData").getString("facebookDeferredApplink"));
    }
}
