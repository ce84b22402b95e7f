/*
 * Turns a Uri into a filesystem path. A file: URI gives its path directly; any other URI is
 * queried through the content resolver for the MediaStore DATA column of its first row.
 */
package com.wellaren.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

public final class FilePathUtil {
    private FilePathUtil() {
    }

    /** The file path of a file: URI, or of a content: URI whose provider gives one; else null. */
    public static String getPath(Context context, Uri uri) {
        if ("file".equals(uri.getScheme())) return uri.getPath();
        String[] columns = {MediaStore.MediaColumns.DATA};
        // try-with-resources closes the cursor. A null cursor is allowed here and simply skips the
        // close, so the method falls through to null.
        try (Cursor cursor = context.getContentResolver().query(uri, columns, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) return cursor.getString(0);
        }
        return null;
    }
}
