package com.qualadex.android.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualadex.android.Debug;
import com.qualadex.android.mathml.MathmlUtils;
import com.qualadex.android.model.Asset;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Pattern;

/**
 * Shows the HTML content of an asset in the plainest view that renders it: a TextView for text with simple markup, a
 * ContentWebView for what a TextView cannot show (tables, media, frames, math, scripts).
 */
public class ContentSmartView extends FrameLayout {
    private static final Pattern WEB_CONTENT = Pattern.compile("<(table|img|video|audio|iframe|math|script|svg)\\b", Pattern.CASE_INSENSITIVE);

    private View mRenderedView;
    private int mTypeface = Typeface.NORMAL;

    public ContentSmartView(Context context) {
        super(context);
    }

    public ContentSmartView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setContent(@Nullable Asset asset, @Nullable String html) {
        setContent(asset, html, null);
    }

    /**
     * @param field the asset's field that the content comes from (title, content)
     */
    public void setContent(@Nullable Asset asset, @Nullable String html, @Nullable String field) {
        String content = html == null ? "" : withMathmlImages(html);
        if (WEB_CONTENT.matcher(content).find()) {
            ContentWebView webView = mRenderedView instanceof ContentWebView ? (ContentWebView) mRenderedView : new ContentWebView(getContext());
            show(webView);
            webView.setContent(asset, content);
        } else {
            TextView textView = mRenderedView instanceof TextView ? (TextView) mRenderedView : new TextView(getContext());
            show(textView);
            textView.setText(Html.fromHtml(content, Html.FROM_HTML_MODE_COMPACT));
            textView.setTypeface(null, mTypeface);
        }
    }

    /**
     * The content with each MathML equation whose image the sync kept shown as that image, in the colour of the text.
     */
    private String withMathmlImages(@NonNull String html) {
        Elements equations = MathmlUtils.getMathmlElements(html);
        if (equations.isEmpty()) {
            return html;
        }
        Document document = equations.first().ownerDocument();
        TypedArray attributes = getContext().obtainStyledAttributes(new int[]{android.R.attr.textColorPrimary});
        String color = String.format("#%06X", 0xFFFFFF & attributes.getColor(0, Color.BLACK));
        attributes.recycle();
        for (Element equation : equations) {
            File file = MathmlUtils.getImageFile(getContext(), MathmlUtils.getMD5Hash(equation.toString()));
            try {
                String svg = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
                equation.after(MathmlUtils.getColoredImage(svg, color));
                equation.remove();
            } catch (IOException e) {
                Debug.v("no image: %s", file.getName());
            }
        }
        return document.body().html();
    }

    private void show(View view) {
        if (view != mRenderedView) {
            removeAllViews();
            addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            mRenderedView = view;
        }
    }

    /**
     * @return the view that shows the content (a TextView or a ContentWebView), or null before any content
     */
    @Nullable
    public View getRenderedView() {
        return mRenderedView;
    }

    public void setTextTypeFace(int typeface) {
        mTypeface = typeface;
        if (mRenderedView instanceof TextView) {
            ((TextView) mRenderedView).setTypeface(null, typeface);
        }
    }
}
