package com.facebook.drawee.backends.pipeline;

/** Stand-in for the Fresco image library's entry point: hands out controller builders. */
public final class Fresco {
    private Fresco() {
    }

    /**
     * Nothing needs Fresco.initialize first here, unlike Fresco itself.
     */
    public static PipelineDraweeControllerBuilder newDraweeControllerBuilder() {
        return new PipelineDraweeControllerBuilder();
    }
}
