package io.jalvato;

import android.net.Uri;

public class DeepLinkUri {

    /**
     * The placeholder scheme of a link with no target.
     */
    static final String EMPTY_SCHEME = "empty";
    /**
     * The simple-link token, named as in the referrer.
     */
    private static final String TOKEN_PARAMETER = "short_id";

    private final Uri uri;

    private DeepLinkUri(Uri uri) {
        this.uri = uri;
    }

    public static DeepLinkUri parse(String link) {
        return new DeepLinkUri(Uri.parse(link));
    }

    public Uri toUri() {
        return uri;
    }

    public boolean isSimpleLink() {
        return getToken() != null;
    }

    public String getToken() {
        return uri.getQueryParameter(TOKEN_PARAMETER);
    }

    public boolean isUndeterminedSimpleLink() {
        return isSimpleLink() && EMPTY_SCHEME.equals(uri.getScheme());
    }
}
