package com.qualadex.android.activity;

import androidx.annotation.NonNull;

import com.qualadex.android.model.NavigationDestination;
import com.qualadex.android.model.NavigationItemAsset;

/**
 * Hosts the subscription upgrade screens (SubscriptionHelper picks the one to show); closes when a purchase is made.
 */
public class UpgradeActivity extends BaseActivity {

    @NonNull
    @Override
    protected NavigationItemAsset getDefaultNavigationItemAsset() {
        NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
        navigationItemAsset.setNavigationDestination(NavigationDestination.UPGRADE);
        return navigationItemAsset;
    }
}
