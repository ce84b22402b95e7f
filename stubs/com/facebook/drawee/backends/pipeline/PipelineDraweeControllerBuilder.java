package com.facebook.drawee.backends.pipeline;

import android.net.Uri;

/** Stand-in for Fresco's controller builder. Here a request and a controller are the image's Uri. */
public class PipelineDraweeControllerBuilder {
    /** A switch of the library's builder under its renamed name; this stand-in keeps it only. */
    public boolean d_3;
    private Uri image;

    public PipelineDraweeControllerBuilder setImageRequest(Uri image) {
        this.image = image;
        return this;
    }

    /**
     * Ignored here, while Fresco's builder reuses the old controller where it can.
     */
    public PipelineDraweeControllerBuilder setOldController(Uri oldController) {
        return this;
    }

    public Uri build() {
        return image;
    }
}
