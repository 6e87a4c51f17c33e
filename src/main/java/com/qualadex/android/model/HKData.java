package com.qualadex.android.model;

/**
 * The HumanKit meta data of an attachment's content.
 */
public class HKData {
    private String content_title;
    private String content_thumbnail_url;

    public String getContentTitle() {
        return content_title;
    }

    public String getContentThumbnailUrl() {
        return content_thumbnail_url;
    }
}
