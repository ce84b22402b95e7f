/*
 * Shared holder that callers fill before starting MediaPlayerActivity; the setters only assign and
 * check nothing.
 */
package com.wellaren.core;

/** The media that MediaPlayerActivity plays. */
public class MediaManager {
    public String url;
    public String title;
    public boolean video;

    public void setMedia(String url, String title) {
        this.url = url;
        this.title = title;
    }

    public void setVideo(boolean video) {
        this.video = video;
    }
}
