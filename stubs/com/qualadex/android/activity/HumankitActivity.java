/*
 * STAND-IN, not the real thing: the host of the HumanKit SDK's 3D anatomy viewer (destination internal_humankit).
 * The SDK is not served here, so this plain host shows the title of the HumanKit content it was given instead of the
 * 3D model.
 */
package com.qualadex.android.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualadex.android.fragment.BaseFragment;
import com.qualadex.android.model.AttachmentAsset;
import com.qualadex.android.model.HKData;
import com.qualadex.android.model.NavigationDestination;
import com.qualadex.android.model.NavigationItemAsset;

public class HumankitActivity extends BaseActivity {

    @NonNull
    @Override
    protected NavigationItemAsset getDefaultNavigationItemAsset() {
        NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
        navigationItemAsset.setNavigationDestination(NavigationDestination.HUMANKIT);
        return navigationItemAsset;
    }

    public static class HumankitFragment extends BaseFragment {

        public static HumankitFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset) {
            HumankitFragment fragment = new HumankitFragment();
            Bundle args = new Bundle();
            args.putParcelable(KEY_NAVIGATION_ITEM_ASSET, navigationItemAsset);
            fragment.setArguments(args);
            return fragment;
        }

        @Nullable
        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            TextView title = new TextView(mContext);
            HKData hkData = ((AttachmentAsset) mNavigationItemAsset.getExtraParcelable()).getContentMetaAsHumankit();
            title.setText(hkData == null ? null : hkData.getContentTitle());
            mView = title;
            return mView;
        }

        @Override
        public void updateView(int state) {
        }
    }
}
