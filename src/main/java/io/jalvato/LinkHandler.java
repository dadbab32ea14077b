package io.jalvato;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import io.jalvato.routing.Router;

/**
 * Opens the @DeepLink activity registered for a link's path.
 */
public class LinkHandler {

    private static LinkHandler instance;

    public static LinkHandler getInstance() {
        if (instance == null) {
            instance = new LinkHandler();
        }
        return instance;
    }

    public void handleUri(Uri uri, Context context) {
        Class activityClass = Router.getInstance().find(uri.getPath());
        if (activityClass == null) {
            Logger.d("No @DeepLink activity for %s", uri);
            return;
        }
        Intent intent = new Intent(context, activityClass);
        intent.setData(uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * A link with the placeholder scheme "empty" has no target and opens nothing.
     */
    public void handleSimpleLink(Uri uri, Context context) {
        if (!DeepLinkUri.EMPTY_SCHEME.equals(uri.getScheme())) {
            handleUri(uri, context);
        }
    }
}
