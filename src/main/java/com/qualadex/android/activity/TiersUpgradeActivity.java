package com.qualadex.android.activity;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;

import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.model.NavigationDestination;
import com.qualadex.android.model.NavigationItemAsset;

/**
 * Hosts the upgrade screen of the "Tiered Pricing" purchase orders; stays open after a purchase and reloads them.
 */
public class TiersUpgradeActivity extends BaseActivity {

    @NonNull
    @Override
    protected NavigationItemAsset getDefaultNavigationItemAsset() {
        NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
        navigationItemAsset.setNavigationDestination(NavigationDestination.UPGRADE);
        return navigationItemAsset;
    }

    /**
     * Reloads the purchase orders of the upgrade screen shown (its loader).
     */
    @SuppressWarnings("unchecked")
    public void startLoader() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        Debug.v("fragment: %s", fragment);
        if (fragment instanceof LoaderManager.LoaderCallbacks) {
            LoaderManager.getInstance(fragment).restartLoader(0, null, (LoaderManager.LoaderCallbacks<Object>) fragment);
        }
    }
}
