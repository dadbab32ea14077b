/*
 * Keeps the current and first-ever transaction IDs and a link token in static fields, mirrored to
 * a private preferences file. initAndLoad must run first, because it sets prefs, which every
 * setter and clearTransactionId dereference. It also drops a transaction ID stored a day or more
 * ago. Setting either the ID or the token restamps storedAt, which is what that expiry reads.
 */
package io.jalvato;

import android.content.Context;
import android.content.SharedPreferences;

public class TransactionStore {

    private static String transactionId;
    private static String initialTransactionId;
    private static String simplelinkToken;
    private static SharedPreferences prefs;

    /**
     * Id stored in shared prefs.
     *
     */
    static void initAndLoad(Context context) {

        // load Transaction Id
        prefs = context.getSharedPreferences("ab_session", Context.MODE_PRIVATE);
        initialTransactionId = prefs.getString("initialTransactionId", null);
        transactionId = prefs.getString("transactionId", null);
        simplelinkToken = prefs.getString("SIMPLELINK_TOKEN", null);

        // log
        if(transactionId != null) {
            Logger.d("TransactionId loaded : " + transactionId);

            //test if stored TID is vaild. if not delete it
            int elapsedDays = (int)((System.currentTimeMillis() - prefs.getLong("storedAt", System.currentTimeMillis()))/(24*60*60*1000L));
            if(elapsedDays >= 1) {
                Logger.d("Transaction exists but expired. deleting...");
                clearTransactionId();
            }
        }
    }

    public static void setSimplelinkToken(String id){
        simplelinkToken = id;
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("SIMPLELINK_TOKEN", id).putLong("storedAt", System.currentTimeMillis());
        editor.apply();
        Logger.d("SIMPLELINK TOKEN saved : " + id);        
    }

    public static String getSimplelinkToken(){
        return simplelinkToken;
    }

    public static void setTransactionId(String id) {
        transactionId = id;
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("transactionId", id).putLong("storedAt", System.currentTimeMillis());
        // The initial ID is written only once, and clearTransactionId leaves it untouched, so it
        // survives expiry of the current ID.
        if(initialTransactionId == null) {
            initialTransactionId = id;
            editor.putString("initialTransactionId", id);
        }
        editor.apply();
        Logger.d("TransactionId saved : " + id);
    }

    public static String getTransactionId() {
        return transactionId;
    }
    public static String getInitialTransactionId() { return initialTransactionId; }

    public static boolean hasInitialTransactionId() {
        return initialTransactionId != null && !"".equals(initialTransactionId);
    }
    public static boolean hasTransactionId() {
        return transactionId != null && !"".equals(transactionId);
    }

    static void clearTransactionId() {
        prefs.edit().remove("transactionId").remove("storedAt").apply();
        transactionId = null;
    }

}
