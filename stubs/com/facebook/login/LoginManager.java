package com.facebook.login;

import android.app.Activity;

/**
 * Stand-in for Facebook sign-in (a sign-in service, not rebuilt here): Facebook cannot be reached, so it is not
 * available and a login attempt ends in an error.
 */
public final class LoginManager {

    public interface Callback {
        void onSuccess(String accessToken, String userId);

        void onError(String message);
    }

    private LoginManager() {
    }

    public static boolean isAvailable() {
        return false;
    }

    public static void logIn(Activity activity, Callback callback) {
        callback.onError("Facebook sign-in is not available");
    }
}
