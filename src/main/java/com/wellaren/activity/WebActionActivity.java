/*
 * A screen with no layout that forwards the URL to another app as a VIEW intent, with a MIME type
 * from MimeTypeUtil, and always finishes at once.
 */
package com.wellaren.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.wellaren.common.ErrorLogger;
import com.wellaren.util.MimeTypeUtil;

/** Hands its "URL" extra to the app that views its MIME type, then closes. */
public class WebActionActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String url = getIntent().getStringExtra("URL");
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse(url), MimeTypeUtil.getMimeType(url));
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            ErrorLogger.log(ex);
        }
        finish();
    }
}
