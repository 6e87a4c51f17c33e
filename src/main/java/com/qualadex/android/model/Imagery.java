/*
 * Describes an image by a settable URL and whether it loads from storage.
 */
package com.qualadex.android.model;

/**
 * A displayable image.
 */
public interface Imagery {
    String getUrl();

    void setUrl(String url);

    boolean isLoadFromStorage();
}
