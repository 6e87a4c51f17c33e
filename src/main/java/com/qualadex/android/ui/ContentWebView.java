package com.qualadex.android.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualadex.android.model.Asset;

/**
 * A web view that shows the HTML content of an asset.
 */
public class ContentWebView extends WebView {

    public ContentWebView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void setContent(@Nullable Asset asset, @Nullable String html) {
        loadDataWithBaseURL(null, html == null ? "" : html, "text/html", "utf-8", null);
    }
}
