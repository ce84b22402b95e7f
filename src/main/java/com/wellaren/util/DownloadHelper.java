/*
 * Points at the app's own external Downloads folder and names the files placed in it.
 * prepareDownloadFolder creates the folder; getDownloadUri only builds a file: URI inside it and
 * creates nothing.
 */
package com.wellaren.util;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.webkit.URLUtil;

import java.io.File;

/** The app's download folder and the names of the files saved there. */
public class DownloadHelper {
    private final Context context;

    public DownloadHelper(Context context) {
        this.context = context;
    }

    private File getFolder() {
        return context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
    }

    public void prepareDownloadFolder() {
        getFolder().mkdirs();
    }

    /**
     * The arguments are reordered into guessFileName's order, url first. It prefers a name from
     * Content-Disposition, else uses the URL's last segment, adding an extension from the MIME
     * type where one is missing.
     */
    public String getFileName(String contentDisposition, String url, String mimeType) {
        return URLUtil.guessFileName(url, contentDisposition, mimeType);
    }

    public Uri getDownloadUri(String fileName) {
        return Uri.fromFile(new File(getFolder(), fileName));
    }
}
