package com.facebook.drawee.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

/** Stand-in for Fresco's SimpleDraweeView: shows its controller's image, a resource or a fetched one. */
public class SimpleDraweeView extends ImageView {
    private Uri controller;

    public SimpleDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Uri getController() {
        return controller;
    }

    public void setController(final Uri image) {
        controller = image;
        if ("res".equals(image.getScheme())) {
            setImageResource(Integer.parseInt(image.getLastPathSegment()));
            return;
        }
        // Each call fetches anew on its own thread, with no cache and no placeholder, unlike
        // Fresco's pipeline; a failure is only logged.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try (InputStream in = new URL(image.toString()).openStream()) {
                    final Bitmap bitmap = BitmapFactory.decodeStream(in);
                    post(new Runnable() {
                        @Override
                        public void run() {
                            if (image.equals(controller)) setImageBitmap(bitmap);
                        }
                    });
                } catch (Exception ex) {
                    Log.w("SimpleDraweeView", ex);
                }
            }
        }).start();
    }
}
