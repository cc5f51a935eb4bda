/*
 * Holds one stream's URL, which is fixed at construction.
 */
package com.calteto.syrifen_kernel.utils.youtube;

/**
 * One stream of a video, as YouTubeUriExtractor found it (keyed there by its itag).
 */
public class YtFile {
    private final String url;

    public YtFile(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
