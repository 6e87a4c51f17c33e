/*
 * Shows a web page asset in a dialog. newInstance stores the navigation item in arguments,
 * onCreate reads it back and logs a view event with its resource id, and onCreateView loads the
 * WebPageAsset for that id and fills the title and web content. The close button dismisses the
 * dialog.
 */
package com.qualadex.android.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.R;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.WebPageAsset;
import com.qualadex.android.ui.ContentWebView;

import java.util.HashMap;

public class WebPageDialogFragment extends SuperDialogFragment {

    static public WebPageDialogFragment newInstance(@NonNull NavigationItemAsset targetAsset) {
        WebPageDialogFragment fragment = new WebPageDialogFragment();

        final Bundle arguments = new Bundle();
        arguments.putParcelable("key_navigation_item", targetAsset);
        fragment.setArguments(arguments);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle arguments = getArguments();
        if (arguments != null) {
            // The view event is tied to arguments being present; without them nothing is read or
            // logged here.
            mNavigationItemAsset = arguments.getParcelable("key_navigation_item");

            HashMap<String, String> screenViewParams = new HashMap<>();
            screenViewParams.put(getString(R.string.property_asset_id), String.valueOf(mNavigationItemAsset.getResourceId()));
            Analytics.getInstance().trackEvent(R.string.event_viewed_web_page_overlay, screenViewParams);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        mDialogLayout = inflater.inflate(R.layout.fragment_web_page_dialog, container, false);

        View closeButton = mDialogLayout.findViewById(R.id.btn_close);
        // Dismisses allowing state loss, so tapping close cannot throw after the host has saved
        // its state.
        closeButton.setOnClickListener(view -> dismissAllowingStateLoss());

        // Looks the page up by its resource id as a string; if no asset comes back, the title and
        // content views stay as the layout defines them.
        final WebPageAsset asset = AssetHelper.loadWebPage(mContext.getContentResolver(),
                String.valueOf(mNavigationItemAsset.getResourceId()));

        if (asset != null) {
            TextView title = mDialogLayout.findViewById(R.id.title);
            title.setText(asset.getTitle());

            ContentWebView webViewContent = mDialogLayout.findViewById(R.id.content);
            webViewContent.setContent(asset, asset.getContent());
        }

        return mDialogLayout;
    }
}
