/*
 * Loads a single user certification asset on a background thread through the androidx
 * AsyncTaskLoader machinery. The certification id is fixed at construction and passed to
 * AssetHelper on every load.
 */
package com.qualadex.android.loader;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.loader.content.AsyncTaskLoader;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.model.UserCertificationAsset;

public class UserCertificationLoader extends AsyncTaskLoader<UserCertificationAsset> {

    private int mUserCertificationId;


    public UserCertificationLoader(@NonNull Context context, int userCertificationId) {
        super(context);
        mUserCertificationId = userCertificationId;
    }

    @Override
    protected void onStartLoading() {
        // No result is cached here, so every start of the loader triggers a fresh background load.
        forceLoad();
    }

    @Override
    public UserCertificationAsset loadInBackground() {
        return AssetHelper.loadUserCertification(getContext(), mUserCertificationId, true, true);
    }
}
