/*
 * Builds the shared screen layout, puts a fragment into its container and keeps the toolbar,
 * options menu and sync notices in one place for every subclass. onCreate inflates the layout and
 * installs the toolbar as the action bar. It then takes the navigation item from the start intent,
 * or the subclass default when the intent has none, and hands it to FragmentFactory through
 * showNavigationItem. The account and search menu entries build a navigation item on the spot and
 * go through the same FragmentFactory call. While the activity is resumed, a local broadcast
 * receiver passes each sync-completed notice on to the attached BaseFragments.
 */
package com.qualadex.android.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;
import com.qualadex.android.fragment.BaseFragment;
import com.qualadex.android.model.NavigationDestination;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.sync.SyncUtils;
import com.qualadex.android.ui.CustomBaseLayout;

/**
 * Base of the app's screens: a toolbar with the options menu (account, search) and a container in which
 * FragmentFactory shows the navigation item that started the activity. Tells its fragments when a content sync
 * has finished.
 */
public abstract class BaseActivity extends AppCompatActivity {
    public static final String KEY_NAVIGATION_ITEM_ASSET = BaseFragment.KEY_NAVIGATION_ITEM_ASSET;

    protected NavigationItemAsset mNavigationItemAsset;
    private CustomBaseLayout mCustomBaseLayout;
    private Toolbar mToolbar;

    /**
     * Registered only between onResume and onPause, so a paused activity's fragments never hear of
     * a sync that finishes while it is in the background. It walks this activity's fragment
     * manager only, so child fragments nested inside a fragment are not told.
     */
    private final BroadcastReceiver mSyncReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Debug.v();
            for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                if (fragment instanceof BaseFragment) {
                    ((BaseFragment) fragment).syncContentCompleted();
                }
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Debug.v();
        setContentView(R.layout.activity_base);
        mCustomBaseLayout = findViewById(R.id.custom_base_layout);
        mToolbar = findViewById(R.id.toolbar);
        // Must come before the options menu is built, since the menu is inflated into this
        // toolbar's action bar.
        setSupportActionBar(mToolbar);

        mNavigationItemAsset = getIntent().getParcelableExtra(KEY_NAVIGATION_ITEM_ASSET);
        if (mNavigationItemAsset == null) {
            mNavigationItemAsset = getDefaultNavigationItemAsset();
        }
        // Runs after mNavigationItemAsset is settled, so an override of showNavigationItem can
        // rely on it.
        showNavigationItem(savedInstanceState);
    }

    /**
     * Shows the item that started the activity: its fragment, in the container, when the activity is first created.
     */
    protected void showNavigationItem(@Nullable Bundle savedInstanceState) {
        // The bundle is null only on first creation. On recreation the fragment manager restores
        // the fragments itself, and adding again would stack a second copy in the container.
        if (savedInstanceState == null) {
            FragmentFactory.setFragment(this, mNavigationItemAsset);
        }
    }

    /**
     * The item shown when the activity is started without one.
     */
    @NonNull
    protected abstract NavigationItemAsset getDefaultNavigationItemAsset();

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the unregister in onPause, so the receiver is never registered twice when
        // the activity resumes again.
        LocalBroadcastManager.getInstance(this).registerReceiver(mSyncReceiver, new IntentFilter(SyncUtils.ACTION_SYNC_CONTENT_COMPLETED));
    }

    @Override
    protected void onPause() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mSyncReceiver);
        super.onPause();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_base, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int itemId = item.getItemId();
        // Both entries build a one-off item: its name is the menu title and its destination is
        // picked by id. For example, user_account gives USER_ACCOUNT and action_search gives
        // SEARCH.
        if (itemId == R.id.user_account || itemId == R.id.action_search) {
            NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
            navigationItemAsset.setName(String.valueOf(item.getTitle()));
            navigationItemAsset.setNavigationDestination(itemId == R.id.user_account
                    ? NavigationDestination.USER_ACCOUNT : NavigationDestination.SEARCH);
            FragmentFactory.setFragment(this, navigationItemAsset);
            return true;
        }
        // Any other id, such as the home/up button, is left to AppCompat.
        return super.onOptionsItemSelected(item);
    }

    public void setToolbarTitle(@Nullable String title) {
        // mToolbar is assigned in onCreate, so this must not be called before then.
        mToolbar.setTitle(title);
    }

    public void hideToolbar(boolean hide) {
        // Hides the toolbar's holder, not just the toolbar. GONE also frees its layout space.
        findViewById(R.id.toolbar_holder).setVisibility(hide ? View.GONE : View.VISIBLE);
    }

    @Nullable
    public CustomBaseLayout getCustomBaseLayout() {
        return mCustomBaseLayout;
    }
}
