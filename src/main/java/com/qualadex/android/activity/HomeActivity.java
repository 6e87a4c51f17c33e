package com.qualadex.android.activity;

import androidx.annotation.NonNull;

import com.qualadex.android.R;
import com.qualadex.android.model.NavigationDestination;
import com.qualadex.android.model.NavigationItemAsset;

/**
 * Home: hosts the dashboard (the home destination's fragment) and the screens opened from it.
 */
public class HomeActivity extends BaseActivity {

    @NonNull
    @Override
    protected NavigationItemAsset getDefaultNavigationItemAsset() {
        NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
        navigationItemAsset.setName(getString(R.string.app_name));
        navigationItemAsset.setNavigationDestination(NavigationDestination.HOME);
        return navigationItemAsset;
    }
}
