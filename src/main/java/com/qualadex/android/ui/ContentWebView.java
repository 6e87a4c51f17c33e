package com.qualadex.android.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

import androidx.annotation.Nullable;

import com.qualadex.android.Debug;
import com.qualadex.android.model.Asset;

/**
 * A WebView that shows the HTML content of an asset (or of no asset).
 */
public class ContentWebView extends WebView {

    public ContentWebView(Context context) {
        super(context);
    }

    public ContentWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setContent(@Nullable Asset asset, @Nullable String html) {
        Debug.v(asset);
        loadDataWithBaseURL(null, html == null ? "" : html, "text/html", "utf-8", null);
    }

    /**
     * Pauses the audio and video that the content plays.
     */
    public void pauseEmbeddedMedia() {
        evaluateJavascript("document.querySelectorAll('audio,video').forEach(function(m){m.pause();});", null);
    }
}
