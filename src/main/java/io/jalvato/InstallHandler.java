/*
 * Routes an install referrer string into one of three handling paths and records the result.
 * startInstallHandle picks a path by substring tests on the raw referrer, and each path reads the
 * query through referrerUri. The simple-link and organic paths both end in
 * statsAndStoreValueHandling, which stores the transaction ID and token and then queues the
 * install stat and hands the link on. The channel path instead sends a stat at once and acts on
 * the deep link in the response. A null referrer skips all of this and runs the deferred check.
 */
package io.jalvato;

import android.content.Context;
import android.net.Uri;

import io.jalvato.networking.ABRequest;
import io.jalvato.networking.ABResponse;
import io.jalvato.statistics.LaunchEventSender;
import io.jalvato.statistics.Stats;

import java.io.UnsupportedEncodingException;
import java.util.UUID;

import org.json.JSONObject;

/**
 * Install referrer controller for JALVATO.
 *
 */
class InstallHandler {
    public static void startInstallHandle(String referrer){
        Context context = JalvaTo.getContext();

        if(referrer != null)
        {
            try {
                /** special case for google.adwords channeltype*/
                if(referrer.contains("jalvato=true") && referrer.contains("jalvato_channel") && referrer.contains("jalvato_campaign")) {
                    linkHandlingWithChannelType(context, referrer);

                }
                else if(referrer.contains("udl") || referrer.contains("jalvato=true")) {
                    simpleLinkReferrerHandling(context, referrer);
                } else {
                    organicReferrerHandling(context, referrer);
                }


            } catch (UnsupportedEncodingException e) {
                Logger.e("Not supported referrer string: " + referrer, e);
            }
        }
        else {
            DeferredChecker.check(context);
        }
    }

    static void linkHandlingWithChannelType(final Context context, String referrer) throws UnsupportedEncodingException
    {
        Uri uri = referrerUri(referrer);
        String channel_type = uri.getQueryParameter("jalvato_channel");

        // Only this one channel value is acted on. A referrer that passes the three-key test with
        // any other jalvato_channel value gets no stat and stores nothing.
        if("google.adwords".equals(channel_type)) {
            linkHandlingWithAdwordsChannel(context, referrer);
        }
    }

    static void linkHandlingWithAdwordsChannel(final Context context, String referrer){

        // Nothing is stored before this call, so the payload carries whatever token and initial ID
        // were already in TransactionStore. The response body must be JSON with a rawDeeplink
        // string; a missing key throws inside the try and is only logged.
        Stats.noticeFinishReferrerWithChannelType(referrer, Stats.EVENT_REFERRER_CHANNELTYPE_GOOGLEADWORDS, new ABRequest.Callback() {
            @Override
            public void done(ABRequest req, ABResponse res) {
                try{
                    JSONObject response = new JSONObject(res.body);
                    String rawDeepLink = response.getString("rawDeeplink");
                    if(rawDeepLink.isEmpty()) {
                        return;
                    }

                    DeepLinkUri deeplinkUri = DeepLinkUri.parse(rawDeepLink);
                    // For a simple link, the response transactionId and the link token replace the
                    // stored values before the link is handled and the launch event is sent. Any
                    // other deep link is handled as a plain URI and nothing is stored.
                    if (deeplinkUri.isSimpleLink()) {
                        // 1. SIMPLELINK Setup and Stat
                        TransactionStore.setTransactionId(response.getString("transactionId"));
                        TransactionStore.setSimplelinkToken(deeplinkUri.getToken());
                        LinkHandler.getInstance().handleSimpleLink(deeplinkUri.toUri(), context);
                        LaunchEventSender.getInstance(JalvaTo.getContext()).sendEvent();

                    } else {
                        // 2. RAW DEEPLINK Setup and Stat
                        Logger.d("Got a deferred DeepLink : "+ rawDeepLink);
                        LinkHandler.getInstance().handleUri(Uri.parse(rawDeepLink), context);
                    }

                }
                catch (Exception e) {
                    Logger.e("Failed to parse referrer response", e);
                }
            }
        });
    }

    static void simpleLinkReferrerHandling(Context context, String referrer) throws UnsupportedEncodingException
    {
        // 1. SIMPLELINK Handling
        Uri uri = referrerUri(referrer);
        String tid = uri.getQueryParameter("transaction_id");
        String shortID = uri.getQueryParameter("short_id");
        statsAndStoreValueHandling(context, referrer, uri, tid, shortID);
    }

    static void organicReferrerHandling(Context context, String referrer) throws UnsupportedEncodingException
    {
        // Organic install: generate a local TID, short ID taken from utm_medium
        Uri uri = referrerUri(referrer);
        String tid = UUID.randomUUID().toString();
        String shortID = uri.getQueryParameter("utm_medium");
        // Keeps the token non-null, so a referrer without utm_medium stores "not_set", while
        // "utm_medium=banner" stores "banner". The transaction ID is a fresh random UUID on every
        // call.
        if(shortID == null) {
            shortID = "not_set";
        }
        statsAndStoreValueHandling(context, referrer, uri, tid, shortID);
    }

    /**
     * The referrer is a bare query, read as the query of a link with the placeholder scheme, which
     * opens nothing.
     */
    private static Uri referrerUri(String referrer) {
        return Uri.parse(DeepLinkUri.EMPTY_SCHEME + "://?" + referrer);
    }

    /**
     * Both setters run before Stats.installWithReferrer because that method reads
     * getSimplelinkToken and getInitialTransactionId into its payload. The first ID ever set here
     * also becomes the initial transaction ID.
     */
    static void statsAndStoreValueHandling(Context context, String referrer, Uri uri, String tid, String shortID)
    {
        // setting TID
        TransactionStore.setTransactionId(tid);
        TransactionStore.setSimplelinkToken(shortID);

        // Stats Handling
        Stats.installWithReferrer(referrer);

        // The referrer in Deeplink format
        LinkHandler.getInstance().handleSimpleLink(uri, context);
        LaunchEventSender.getInstance(context).sendEvent();

    }

}
