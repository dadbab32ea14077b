package io.jalvato.attribution;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

/**
 * The link that the user was last attributed to, kept in the "ab_session" preferences.
 */
public class Attribution {

    private final SharedPreferences prefs;

    private Attribution(Context context) {
        prefs = context.getSharedPreferences("ab_session", Context.MODE_PRIVATE);
    }

    public static Attribution getInstance(Context context) {
        return new Attribution(context);
    }

    public void update(Uri uri) {
        prefs.edit().putString("attribution", uri.toString()).apply();
    }
}
