/*
 * Looks up a MIME type from the extension that MimeTypeMap takes out of a URL. The extension is
 * lower-cased with Locale.ROOT so that "MP4" matches "mp4" whatever the device language.
 */
package com.wellaren.util;

import android.webkit.MimeTypeMap;

import java.util.Locale;

public final class MimeTypeUtil {
    private MimeTypeUtil() {
    }

    /** The MIME type of the URL's file extension, or null. */
    public static String getMimeType(String url) {
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase(Locale.ROOT));
    }
}
