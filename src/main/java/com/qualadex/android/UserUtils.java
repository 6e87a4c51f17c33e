package com.qualadex.android;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.qualadex.android.activity.SplashActivity;
import com.qualadex.android.model.AssetAssociationState;
import com.qualadex.android.model.BaseState;
import com.qualadex.android.model.CategoryState;
import com.qualadex.android.model.FlashcardState;
import com.qualadex.android.model.TopicState;
import com.qualadex.android.model.UserAsset;
import com.qualadex.android.model.UserQuizAsset;
import com.qualadex.android.model.UserState;
import com.qualadex.android.network.NetworkClient;
import com.qualadex.android.network.Response;
import com.qualadex.android.provider.DatabaseContractHelper;
import com.qualadex.android.sync.SyncUtils;

////////////////////////////////////////////////////////////////////////////////////////////////////
/// UserUtils class
///
/// The user's account: sign-in and sign-up, password, sign-out, progress reset, and the restart of the app.
////////////////////////////////////////////////////////////////////////////////////////////////////
public final class UserUtils {
    ////////////////////////////////////////////////////////////////////////////////////////////////
    /// Constants
    ////////////////////////////////////////////////////////////////////////////////////////////////
    private static final String PREFERENCES = "user_utils";
    private static final String KEY_USER = "user";

    /** The states that make up the user's progress. */
    @SuppressWarnings("unchecked")
    private static final Class<? extends BaseState>[] PROGRESS = new Class[]{FlashcardState.class, CategoryState.class,
            TopicState.class, AssetAssociationState.class, UserQuizAsset.class, UserState.class};

    private static final Gson sGson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();

    private UserUtils() {
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    /// Sign-in and sign-up
    ////////////////////////////////////////////////////////////////////////////////////////////////

    /** Signs in with email and password; on success the user is saved and becomes the active user. */
    public static void signIn(@NonNull Context context, @NonNull String email, @NonNull String password, @Nullable NetworkClient.Callback callback) {
        JsonObject user = new JsonObject();
        user.addProperty("email", email);
        user.addProperty("password", password);

        sendUser(context, "users/sign_in", user, callback);
    }

    /** Creates the account; on success the new user is saved and becomes the active user. */
    public static void signUp(@NonNull Context context, @NonNull String firstName, @NonNull String email, @NonNull String password, @Nullable NetworkClient.Callback callback) {
        JsonObject user = new JsonObject();
        user.addProperty("first_name", firstName);
        user.addProperty("email", email);
        user.addProperty("password", password);

        sendUser(context, "users", user, callback);
    }

    private static void sendUser(@NonNull Context context, @NonNull String path, @NonNull JsonObject user, @Nullable NetworkClient.Callback callback) {
        Context appContext = context.getApplicationContext();
        JsonObject body = new JsonObject();
        body.add("user", user);

        new NetworkClient.Builder(appContext)
                .setUrl(SyncUtils.API_URL + path)
                .setMethod(NetworkClient.Method.POST)
                .setRequestBody(body.toString())
                .setPostExecuteTask(new NetworkClient.PostExecuteTask() {
                    @Override
                    public void success(Response response) {
                        UserAsset userAsset = sGson.fromJson(response.content, UserAsset.class);

                        AssetHelper.saveUser(appContext, userAsset);
                        UserHelper.setActiveUser(appContext, String.valueOf(userAsset.getId()));
                        // keep a copy to restore the user after an app reset
                        appContext.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().putString(KEY_USER, response.content).apply();
                    }

                    @Override
                    public void failed(Response response) {
                        Debug.v("status: %d, message: %s", response.status, response.message);
                    }
                })
                .setCallback(callback)
                .buildAndExecute();
    }

    /** Signs the active user in again after the app's data was reset, from the copy kept at sign-in. */
    public static void restoreUserForAppReset(@NonNull Context context) {
        String userUid = UserHelper.getActiveUser(context);
        String json = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString(KEY_USER, null);

        if (userUid != null && json != null && AssetHelper.loadUser(context, userUid) == null) {
            Debug.v("restoring user %s", userUid);
            AssetHelper.saveUser(context, sGson.fromJson(json, UserAsset.class));
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    /// Account
    ////////////////////////////////////////////////////////////////////////////////////////////////

    /** Asks the server to send the user the instructions to change the password. */
    public static void changePassword(@NonNull Context context, @NonNull UserAsset userAsset, @Nullable NetworkClient.Callback callback) {
        changePassword(context, userAsset.getEmail(), callback);
    }

    /** Asks the server to send the instructions to change the password to the email (forgot password). */
    public static void changePassword(@NonNull Context context, @NonNull String email, @Nullable NetworkClient.Callback callback) {
        JsonObject user = new JsonObject();
        user.addProperty("email", email);
        JsonObject body = new JsonObject();
        body.add("user", user);

        new NetworkClient.Builder(context)
                .setUrl(SyncUtils.API_URL + "users/password")
                .setMethod(NetworkClient.Method.POST)
                .setRequestBody(body.toString())
                .setCallback(callback)
                .buildAndExecute();
    }

    /** Signs the user out and starts the app again (at the sign-in). */
    public static void logout(@NonNull Context context) {
        Debug.v();

        UserHelper.setActiveUser(context, null);
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().remove(KEY_USER).apply();

        resetActivity(context, false);
    }

    /** Starts the app again from the splash, with a full sync when {@code forceSync}. */
    public static void resetActivity(@NonNull Context context, boolean forceSync) {
        Intent intent = new Intent(context, SplashActivity.class);
        intent.putExtra("args_force_sync", forceSync);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        context.startActivity(intent);
    }

    /** Deletes the user's progress on the server, then here, and starts the app again; a failure is shown on {@code view}. */
    public static void clearProgress(@NonNull Context context, @NonNull View view, @NonNull UserAsset user) {
        Context appContext = context.getApplicationContext();

        new Thread(() -> {
            Response failure = null;
            for (Class<? extends BaseState> type : PROGRESS) {
                Response response = SyncUtils.request(appContext, user, type, NetworkClient.Method.DELETE, null, null);
                if (!response.successful) {
                    failure = response;
                    break;
                }
                Uri uri = SyncUtils.newInstance(type).getDatabaseUri();
                appContext.getContentResolver().delete(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(uri),
                        "user_id=?", new String[]{String.valueOf(user.getId())});
            }

            Response result = failure;
            new Handler(Looper.getMainLooper()).post(() -> {
                if (result == null) {
                    resetActivity(context, false);
                } else {
                    Snackbar.make(view, result.message, Snackbar.LENGTH_LONG).show();
                }
            });
        }).start();
    }
}
