package com.welvodex.incrowd.android.framework.imageloader;

import java.util.Locale;

/**
 * An image uri scheme of the app, e.g. "thumbnail" for uris like thumbnail://hash.
 */
public class CustomScheme {

    private final String mPrefix;

    public CustomScheme(final String scheme) {
        mPrefix = scheme + "://";
    }

    public boolean belongsTo(final String uri) {
        return uri != null && uri.toLowerCase(Locale.US).startsWith(mPrefix);
    }

    /**
     * @return the part of the uri after the scheme, e.g. the hash of thumbnail://hash
     */
    public String crop(final String uri) {
        return uri.substring(mPrefix.length());
    }
}
