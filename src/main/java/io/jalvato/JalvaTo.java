package io.jalvato;

import android.content.Context;

import io.jalvato.networking.RequestOperator;
import io.jalvato.statistics.Stats;

/**
 * The SDK's start: an app calls init from Application.onCreate.
 */
public class JalvaTo {

    public static String appId;
    public static String appToken;
    private static Context context;

    public static void init(Context context, String appId, String appToken) {
        JalvaTo.context = context.getApplicationContext();
        JalvaTo.appId = appId;
        JalvaTo.appToken = appToken;
        TransactionStore.initAndLoad(JalvaTo.context);
        Stats.init(JalvaTo.context);
        Annotator.scanAndRegister(JalvaTo.context);
        // The user was referred on an earlier launch, so requests need not wait.
        if (TransactionStore.hasInitialTransactionId()) {
            RequestOperator.setInstallFinished();
        }
    }

    public static Context getContext() {
        return context;
    }
}
