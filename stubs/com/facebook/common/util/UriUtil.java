package com.facebook.common.util;

import android.net.Uri;

/** Stand-in for Fresco's UriUtil: a resource's Uri, res:///id. */
public final class UriUtil {
    private UriUtil() {
    }

    public static Uri getUriForResourceId(int resourceId) {
        return new Uri.Builder().scheme("res").path(String.valueOf(resourceId)).build();
    }
}
