/*
 * Hosts the account screens, whose default item is the LOGIN destination. Email sign-in, sign-up
 * and Facebook login, which ends in signIn, all report to one shared callback. On success it calls
 * UserUtils.resetActivity and closes this activity. On failure it shows the message and re-enables
 * the current form. Password reset has its own success path, which swaps in the password-changed
 * screen with the email attached. Its failures go through the shared callback. The inherited
 * options menu is turned off here.
 */
package com.qualadex.android.activity;

import android.view.Menu;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.facebook.login.LoginManager;
import com.google.android.material.snackbar.Snackbar;
import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;
import com.qualadex.android.UserUtils;
import com.qualadex.android.fragment.BaseUserAccountFragment;
import com.qualadex.android.model.NavigationDestination;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.network.NetworkClient;
import com.qualadex.android.network.Response;

/**
 * Sign-in, sign-up and forgot password (the screen is picked by the navigation item's extraInt). A signed-in user
 * starts the app again from the splash, which syncs and goes on to home.
 */
public class UserAccountActivity extends BaseActivity {

    /**
     * Shared by signIn, signUp and resetPassword's failure branch, so every account error ends in
     * onAccountError.
     */
    private final NetworkClient.Callback mAccountCallback = new NetworkClient.Callback() {
        @Override
        public void success(Response response) {
            Debug.v();
            UserUtils.resetActivity(UserAccountActivity.this, false);
            finish();
        }

        @Override
        public void failed(Response response) {
            // The server message wins over the raw content. If both are null, String.valueOf in
            // onAccountError shows the text "null".
            onAccountError(response.message != null ? response.message : response.content);
        }
    };

    @NonNull
    @Override
    protected NavigationItemAsset getDefaultNavigationItemAsset() {
        NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
        navigationItemAsset.setNavigationDestination(NavigationDestination.LOGIN);
        return navigationItemAsset;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false shows no options menu, so the base account and search entries are not
        // offered on these screens.
        return false;
    }

    public boolean isFacebookLoginEnabled() {
        return LoginManager.isAvailable();
    }

    public void startFacebookLogin() {
        Debug.v();
        // A successful Facebook login feeds its token and user id into signIn, with null email and
        // password.
        LoginManager.logIn(this, new LoginManager.Callback() {
            @Override
            public void onSuccess(String accessToken, String userId) {
                signIn(null, null, accessToken, userId);
            }

            @Override
            public void onError(String message) {
                onAccountError(message);
            }
        });
    }

    public void signIn(@Nullable String email, @Nullable String password, @Nullable String facebookToken, @Nullable String facebookId) {
        Debug.v("email: %s", email);
        UserUtils.signIn(this, email, password, mAccountCallback);
    }

    public void signUp(@NonNull String firstName, @NonNull String email, @NonNull String password) {
        Debug.v("email: %s", email);
        UserUtils.signUp(this, firstName, email, password, mAccountCallback);
    }

    /** Asks the server for the password reset mail; once it is sent, the screen says so. */
    public void resetPassword(@NonNull String email) {
        Debug.v("email: %s", email);
        UserUtils.changePassword(this, email, new NetworkClient.Callback() {
            @Override
            public void success(Response response) {
                // getDefaultNavigationItemAsset builds a new object on each call, so changing it
                // here leaves no shared item altered. extraInt picks the password-changed variant
                // and extraString carries the email that screen shows.
                NavigationItemAsset navigationItemAsset = getDefaultNavigationItemAsset();
                navigationItemAsset.setExtraInt(FragmentFactory.USER_ACCOUNT_PASSWORD_CHANGED);
                navigationItemAsset.setExtraString(email);
                FragmentFactory.setFragment(UserAccountActivity.this, navigationItemAsset);
            }

            @Override
            public void failed(Response response) {
                // Sends reset errors through the same snackbar and button handling as sign-in.
                mAccountCallback.failed(response);
            }
        });
    }

    private void onAccountError(@Nullable String message) {
        Debug.v("message: %s", message);
        // Anchored on the fragment container, which BaseActivity's layout provides.
        Snackbar.make(findViewById(R.id.fragment_container), String.valueOf(message), Snackbar.LENGTH_LONG).show();
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // Only account fragments have the buttons to re-enable; any other fragment there is left
        // as it is.
        if (fragment instanceof BaseUserAccountFragment) {
            ((BaseUserAccountFragment) fragment).enableAllButtons(true);
        }
    }
}
