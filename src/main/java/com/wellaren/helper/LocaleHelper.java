/*
 * Builds an HTTP Accept-Language value from the first locale in the context's configuration: the
 * full language tag first, then the bare language code at weight 0.8.
 */
package com.wellaren.helper;

import android.content.Context;

import java.util.Locale;

public final class LocaleHelper {
    private LocaleHelper() {
    }

    /** An Accept-Language value for the context's locale, such as "de-AT,de;q=0.8". */
    public static String getAcceptLanguage(Context context) {
        // Only the first locale of the list is used. For en-US this gives "en-US,en;q=0.8", which
        // WebFragmentTest expects.
        Locale locale = context.getResources().getConfiguration().getLocales().get(0);
        return locale.toLanguageTag() + "," + locale.getLanguage() + ";q=0.8";
    }
}
