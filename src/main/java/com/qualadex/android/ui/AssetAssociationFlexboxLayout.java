package com.qualadex.android.ui;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import androidx.annotation.Nullable;

import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayout;
import com.qualadex.android.Debug;
import com.qualadex.android.adapter.TopicAdapter;
import com.qualadex.android.model.AssetAssociable;
import com.qualadex.android.model.TopicAsset;

import java.util.ArrayList;

/**
 * The associations of an asset's field (the B sides whose A-side context is that field) as buttons that wrap over
 * lines; a button opens its asset (a topic opens in the pager) or calls the given listener.
 */
public class AssetAssociationFlexboxLayout extends FlexboxLayout {

    public AssetAssociationFlexboxLayout(Context context) {
        this(context, null);
    }

    public AssetAssociationFlexboxLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFlexWrap(FlexWrap.WRAP);
    }

    /**
     * @param assetAssociables the B sides of the asset's associations
     * @param context          the field of the asset whose associations are shown
     * @param assetId          the id of the asset (the A side)
     * @param listener         called with the button (its tag is the associable) instead of opening it, or null
     */
    public void setAssociations(@Nullable ArrayList<AssetAssociable> assetAssociables, @Nullable String context, int assetId,
                                @Nullable View.OnClickListener listener) {
        Debug.v("asset: %d, context: %s", assetId, context);
        removeAllViews();
        if (assetAssociables != null) {
            for (AssetAssociable assetAssociable : assetAssociables) {
                if (context == null || context.equals(assetAssociable.getAssetAssociationAssetAContext())) {
                    Button button = new Button(getContext());
                    button.setText(assetAssociable.getAssetAssociationButtonText());
                    button.setTag(assetAssociable);
                    button.setOnClickListener(listener != null ? listener : this::open);
                    addView(button);
                }
            }
        }
        setVisibility(getChildCount() == 0 ? GONE : VISIBLE);
    }

    private void open(View button) {
        Object assetAssociable = button.getTag();
        if (assetAssociable instanceof TopicAsset && getContext() instanceof Activity) {
            TopicAsset topicAsset = (TopicAsset) assetAssociable;
            TopicAdapter.openTopic(getContext(), topicAsset, topicAsset.getCategoryId(), 0);
        }
    }
}
