package com.facebook.imagepipeline.request;

import android.net.Uri;

/** Stand-in for Fresco's ImageRequestBuilder; the request it builds is the image's Uri. */
public class ImageRequestBuilder {
    private final Uri source;

    private ImageRequestBuilder(Uri source) {
        this.source = source;
    }

    public static ImageRequestBuilder newBuilderWithSource(Uri source) {
        return new ImageRequestBuilder(source);
    }

    public Uri build() {
        return source;
    }
}
