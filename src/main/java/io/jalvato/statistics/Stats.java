/*
 * Builds the SDK's analytics and attribution requests from device details and TransactionStore
 * values. init must run first, since it sets the RequestOperator that the queued senders use;
 * those requests wait until the install is marked finished. simpleLinkClicked, deferredCheck and
 * noticeFinishReferrerWithChannelType instead send at once with a callback. The older click, goal,
 * background and foreground events need both stored transaction IDs, while simpleGoal needs only
 * the initial one. facebookReferrerUri, while non-null, is added to the install, deferred-check
 * and channel payloads.
 */
package io.jalvato.statistics;

import android.app.Application;
import android.content.Context;
import android.os.Build;

import io.jalvato.JalvaTo;
import io.jalvato.DeepLinkUri;
import io.jalvato.Logger;
import io.jalvato.TransactionStore;
import io.jalvato.attribution.Attribution;
import io.jalvato.networking.ABRequest;
import io.jalvato.networking.ABResponse;
import io.jalvato.networking.Param;
import io.jalvato.networking.RequestOperator;

import org.json.JSONObject;

public class Stats {

    private static RequestOperator queue;
    /**
     * Event codes handed to StatRequest as the event type. Codes 108 to 110 are sent with the
     * SIMPLELINK request type.
     */
    static final int EVENT_LINK_CLICKED             = 101;
    static final int EVENT_GOAL                     = 102;
    static final int EVENT_BACKGROUND               = 103;
    static final int EVENT_DEFERRED_CHECK           = 104;
    static final int EVENT_VIEW                     = 105;
    static final int EVENT_ACTION                   = 106;
    static final int EVENT_FOREGROUND               = 107;
    static final int EVENT_SIMPLE_LINK_CLICKED      = 108;
    static final int EVENT_SIMPLE_GOAL              = 109;
    static final int EVENT_SIMPLE_INSTALL           = 110;

    /**
     * Public because InstallHandler passes it in as the channel type, and
     * noticeFinishReferrerWithChannelType sends that value as the event code.
     */
    public final static int EVENT_REFERRER_CHANNELTYPE_GOOGLEADWORDS   = 120;

    /**
     * Stats are recorded in a queue.
     * When a user is completely refered though Jalvato,
     * stats requests stored in queue are sent.
     *
     */
    private static String facebookReferrerUri;
    /**
     * queue stays null until this runs, so any sender that enqueues needs init first. The
     * attribution ID fetch is also started here.
     */
    public static void init(Context context) {
        queue = RequestOperator.getInstance();
        // Activity lifecycle callbacks exist only from API 14. The cast requires
        // JalvaTo.getContext() to return the Application.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            Application application = (Application)JalvaTo.getContext();
            application.registerComponentCallbacks(new BackgroundDetector());
            application.registerActivityLifecycleCallbacks(new ForegroundDetector());
        }
        DeviceInfo.fetchAttributionId(context);
    }
    public static void setFacebookReferrerUri(String deepLinkUri)
    {
        facebookReferrerUri = deepLinkUri;
    }

    // URL Link Click
    public static void linkClicked() {
        // The simple-link click goes out on every call, before the gate below and independent of
        // it; only the older click event needs both stored IDs.
        simpleLinkClicked();
        if(TransactionStore.getInitialTransactionId() == null || TransactionStore.getTransactionId() == null) {
            return;
        }
        Param clientData = new Param()
                .put("deviceType", Build.MODEL)
                .put("mobileUUID", TransactionStore.getInitialTransactionId())
                .put("appVersion", DeviceInfo.getAppVersion())
                .put("screenSize", DeviceInfo.getScreenSize())
                .put("osVersion", "Android" + Build.VERSION.RELEASE);

        // The older click stat identifies the device by the initial transaction ID, where the
        // simple variant uses the device ID.
        queue.enqueue(new StatRequest(EVENT_LINK_CLICKED, clientData).setDefaultParams());
    }

    public static void simpleLinkClicked() {
        Param clientData = new Param()
                .put("deviceType", Build.MODEL)
                .put("gaid", DeviceInfo.getGAID())
                .put("mobileUUID", DeviceInfo.getDeviceUniqueId())
                .put("canonicalUserUUID", TransactionStore.getInitialTransactionId())
                .put("appVersion", DeviceInfo.getAppVersion())
                .put("screenSize", DeviceInfo.getScreenSize())
                .put("osVersion", "Android" + Build.VERSION.RELEASE)
                .put("adTrackingEnable",DeviceInfo.getLAT())
                .put("packageName", JalvaTo.getContext().getPackageName());

        StatRequest simplelink_request = new StatRequest(EVENT_SIMPLE_LINK_CLICKED, clientData, StatRequest.StatRequestType.SIMPLELINK);
        simplelink_request.setDefaultParams();
        // This is sent directly rather than put on the RequestOperator queue, so the install gate
        // does not hold it. The attribution is updated only when rawDeeplink is non-empty and is
        // not an undetermined simple link; any parse error is logged.
        simplelink_request.callAsync(new ABRequest.Callback() {
            @Override
            public void done(ABRequest req, ABResponse res) {
                try{
                    JSONObject response = new JSONObject(res.body);
                    String rawDeepLink = response.getString("rawDeeplink");
                    if(rawDeepLink.isEmpty()) {
                        return;
                    }

                    DeepLinkUri deeplinkUri = DeepLinkUri.parse(rawDeepLink);
                    if (deeplinkUri.isUndeterminedSimpleLink()) {
                        return;
                    }

                    Attribution attrib = Attribution.getInstance(JalvaTo.getContext());
                    attrib.update(deeplinkUri.toUri());
                }
                catch (Exception e) {
                    Logger.e("Error occurred while updating attribution info", e);
                }
            }
        });
    }

    /**
     * The no-argument form fixes os_type and version. Both forms queue the same install request,
     * which is held like other queued requests until the install is marked finished.
     */
    public static void sdkInstalled() {
        final Param body = new Param()
                .put("app_id", Integer.valueOf(JalvaTo.appId))
                .put("os_type", "Android")
                .put("version", "A0.10.8")
                .put("device_model", Build.MODEL);
        queue.enqueue(new ABRequest("POST", "https://core.jalvato.io/mobile/install")
                .setParameter(body));
    }

    public static void sdkInstalled(String os_type, String version) {
        final Param body = new Param()
                .put("app_id", Integer.valueOf(JalvaTo.appId))
                .put("os_type", os_type)
                .put("version", version)
                .put("device_model", Build.MODEL);
        queue.enqueue(new ABRequest("POST", "https://core.jalvato.io/mobile/install")
                .setParameter(body));
    }



    /**
     * Unlike the click and goal events, this has no transaction-ID gate. shortID and
     * canonicalUserUUID are read at call time, so they are null if nothing has been stored yet.
     */
    public static void installWithReferrer(String referrerString) {

        Param clientData = new Param()
                .put("deviceType", Build.MODEL)
                .put("mobileUUID", DeviceInfo.getDeviceUniqueId())
                .put("gaid", DeviceInfo.getGAID())
                .put("shortID", TransactionStore.getSimplelinkToken())
                .put("osVersion", "Android" + Build.VERSION.RELEASE)
                .put("adTrackingEnable",DeviceInfo.getLAT())
                .put("facebookAttributionID", DeviceInfo.getFacebookAttributionId())
                .put("canonicalUserUUID", TransactionStore.getInitialTransactionId())
                .put("referrer", referrerString)
                .put("packageName", JalvaTo.getContext().getPackageName())
        ;
        if( facebookReferrerUri != null) {
            // The key is added only when setFacebookReferrerUri has supplied a value; otherwise it
            // is left out of the payload.
            clientData.put("facebookDeferredApplink", facebookReferrerUri);
        }
        StatRequest simplelink_request = new StatRequest(EVENT_SIMPLE_INSTALL, clientData, StatRequest.StatRequestType.SIMPLELINK);
        simplelink_request.setDefaultParams();
        queue.enqueue(simplelink_request);
    }

    public static void goal(String label, String category, String key) {

        // simpleGoal runs first with its own looser check. So an expired current transaction ID
        // skips the full goal but can still produce a simple goal.
        simpleGoal(label, category, key);

        if(TransactionStore.getInitialTransactionId() == null || TransactionStore.getTransactionId() == null) {
            return;
        }
        // Null goal fields are sent as empty strings: goal(null, "buy", "k1") sends goalLabel ""
        // with goalCategory "buy" and goalKey "k1".
        Param clientData = new Param()
                .put("mobileUUID", TransactionStore.getInitialTransactionId())
                .put("goalKey", key != null ? key : "")
                .put("goalCategory", category != null ? category : "")
                .put("goalLabel", label != null ? label : "");
        Param additionalData = new Param();

        queue.enqueue(new StatRequest(EVENT_GOAL, clientData).setAdditionalData(additionalData).setDefaultParams());
    }

    public static void simpleGoal(String label, String category, String key) {
        // An empty initial ID counts as missing, the same rule hasInitialTransactionId applies.
        // The current transaction ID is not consulted here.
        if(TransactionStore.getInitialTransactionId() == null || TransactionStore.getInitialTransactionId().equals("")) {
            return;
        }

        Param clientData = new Param()
                .put("deviceType", Build.MODEL)
                .put("mobileUUID", DeviceInfo.getDeviceUniqueId())
                .put("gaid", DeviceInfo.getGAID())
                .put("canonicalUserUUID", TransactionStore.getInitialTransactionId())
                .put("appVersion", DeviceInfo.getAppVersion())
                .put("screenSize", DeviceInfo.getScreenSize())
                .put("osVersion", "Android" + Build.VERSION.RELEASE)
                .put("goalKey", key != null ? key : "")
                .put("goalCategory", category != null ? category : "")
                .put("goalLabel", label != null ? label : "")
                .put("adTrackingEnable", DeviceInfo.getLAT())
                .put("packageName", JalvaTo.getContext().getPackageName());

        Param additionalData = new Param();
        StatRequest simple_goal_request = new StatRequest(EVENT_SIMPLE_GOAL, clientData, StatRequest.StatRequestType.SIMPLELINK);
        simple_goal_request.setAdditionalData(additionalData).setDefaultParams();
        queue.enqueue(simple_goal_request);
    }

    /**
     * Both lifecycle events need both stored IDs and send only the initial one, as mobileUUID.
     */
    static void background() {
        if(TransactionStore.getInitialTransactionId() == null || TransactionStore.getTransactionId() == null){
            return;
        }

        Param clientData = new Param()
                .put("mobileUUID", TransactionStore.getInitialTransactionId());

        queue.enqueue(new StatRequest(EVENT_BACKGROUND, clientData).setDefaultParams());
    }

    static void foreground() {
        if(TransactionStore.getInitialTransactionId() == null || TransactionStore.getTransactionId() == null){
            return;
        }

        Param clientData = new Param()
                .put("mobileUUID", TransactionStore.getInitialTransactionId());

        queue.enqueue(new StatRequest(EVENT_FOREGROUND, clientData).setDefaultParams());
    }

    public static void deferredCheck(String uuid, final ABRequest.Callback callback) {
        // deferredKey is nested inside clientData and repeats device details together with the app
        // ID. The caller's uuid goes into the request parameters rather than clientData.
        Param deferredKey = new Param()
                .put("appId", JalvaTo.appId)
                .put("deviceType", Build.MODEL)
                .put("osVersion", "Android" + Build.VERSION.RELEASE)
                .put("mobileUUID", DeviceInfo.getDeviceUniqueId())
                .put("appVersion", DeviceInfo.getAppVersion());

        Param clientData = new Param()
                .put("deferredKey", deferredKey)
                .put("mobileUUID", DeviceInfo.getDeviceUniqueId())
                .put("gaid", DeviceInfo.getGAID())
                .put("adTrackingEnable", DeviceInfo.getLAT())
                .put("facebookAttributionID", DeviceInfo.getFacebookAttributionId())
                .put("packageName", JalvaTo.getContext().getPackageName());
        if( facebookReferrerUri != null) {
            clientData.put("facebookDeferredApplink", facebookReferrerUri);
        }


        StatRequest request = new StatRequest(EVENT_DEFERRED_CHECK, clientData)
                .setParameter(new Param().put("uuid", uuid))
                .setDefaultParams();

        // Sent immediately with the caller's callback instead of through the queue, so the install
        // gate does not hold the result back.
        request.callAsync(callback);

    }

    /**
     * The stored token and initial ID are read as they are at call time. The channelType argument
     * becomes the event code, and the request is sent at once to the given callback.
     */
    public static void noticeFinishReferrerWithChannelType(String referrer, int channelType, final ABRequest.Callback callback) {

        Param clientData = new Param()
                .put("deviceType", Build.MODEL)
                .put("shortID", TransactionStore.getSimplelinkToken())
                .put("osVersion", "Android" + Build.VERSION.RELEASE)
                .put("canonicalUserUUID", TransactionStore.getInitialTransactionId())
                .put("mobileUUID", DeviceInfo.getDeviceUniqueId())
                .put("facebookAttributionID", DeviceInfo.getFacebookAttributionId())
                .put("gaid", DeviceInfo.getGAID())
                .put("adTrackingEnable", DeviceInfo.getLAT())
                .put("referrer", referrer)
                .put("packageName", JalvaTo.getContext().getPackageName())
        ;
        if( facebookReferrerUri != null) {
            clientData.put("facebookDeferredApplink", facebookReferrerUri);
        }

        StatRequest request = new StatRequest(channelType, clientData).setDefaultParams();
        request.callAsync(callback);
    }

}
