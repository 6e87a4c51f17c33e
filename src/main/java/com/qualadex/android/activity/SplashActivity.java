/*
 * Runs SplashActivityLoader in the background and routes on its result. With no stored active user
 * it goes to sign-in. When the loader says an online connection is required and none is available,
 * it shows a retry dialog. Otherwise it goes to HomeActivity, optionally followed by a
 * questionnaire, the upgrade screen and a message toast. The splash finishes after routing but
 * stays open behind the retry dialog.
 */
package com.qualadex.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;
import com.qualadex.android.SplashLoaderResults;
import com.qualadex.android.UserHelper;
import com.qualadex.android.Utils;
import com.qualadex.android.dialog.CustomDialogFragment;
import com.qualadex.android.loader.SplashActivityLoader;
import com.qualadex.android.model.NavigationDestination;
import com.qualadex.android.model.NavigationItemAsset;

/**
 * The launcher: shows the splash screen while the app gets ready, then goes on to sign-in or home.
 */
public class SplashActivity extends AppCompatActivity implements LoaderManager.LoaderCallbacks<SplashLoaderResults> {
    /**
     * Id of the single loader; the retry restarts it under the same id.
     */
    private static final int SPLASH_LOADER = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Debug.v();
        setContentView(R.layout.activity_splash);
        // The launch intent's extras go to the loader; initLoader reuses an existing loader with
        // this id, so a configuration change does not start the work again.
        LoaderManager.getInstance(this).initLoader(SPLASH_LOADER, getIntent().getExtras(), this);
    }

    @NonNull
    @Override
    public Loader<SplashLoaderResults> onCreateLoader(int id, @Nullable Bundle args) {
        return new SplashActivityLoader(this, args);
    }

    @Override
    public void onLoadFinished(@NonNull Loader<SplashLoaderResults> loader, @Nullable SplashLoaderResults results) {
        Debug.v();
        // A null result, or a splash that is already finishing, ends here without routing.
        if (results == null || isFinishing()) {
            return;
        }

        // No stored record for the active user means sign-in comes first; the splash then finishes
        // below.
        if (AssetHelper.loadUser(this, UserHelper.getActiveUser(this)) == null) {
            NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
            navigationItemAsset.setNavigationDestination(NavigationDestination.LOGIN);
            FragmentFactory.setFragment(this, navigationItemAsset);
        } else if (results.requiresOnlineConnection && !Utils.isNetworkAvailable(this)) {
            new CustomDialogFragment.Builder(this)
                    .setSubTitle(R.string.requires_online_connection)
                    .setPositiveButton(R.string.retry, (dialog, which) -> LoaderManager.getInstance(this)
                            .restartLoader(SPLASH_LOADER, getIntent().getExtras(), this))
                    .create()
                    .show();
            // Skips finish so the splash stays behind the dialog.
            return;
        } else {
            // Home starts first so the questionnaire and the upgrade screen open on top of it.
            startActivity(new Intent(this, HomeActivity.class));
            if (results.questionnaireNavigationItem != null) {
                FragmentFactory.setFragment(this, results.questionnaireNavigationItem);
            }
            if (results.showUpgrade) {
                FragmentFactory.showUpgradeScreen(this);
                // Recorded right after showing, so the popup counts as seen.
                UserHelper.setViewedUpgradeScreenPopup(this);
            }
            if (results.message != null) {
                Toast.makeText(this, results.message, Toast.LENGTH_LONG).show();
            }
        }
        // Finishing keeps the splash out of the back stack.
        finish();
    }

    @Override
    public void onLoaderReset(@NonNull Loader<SplashLoaderResults> loader) {
    }
}
