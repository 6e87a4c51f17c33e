/*
 * Tests that a failed sign-in reports the server's message and leaves nobody signed in, and holds
 * static helpers that other test classes use to sign up and sign in through the app. Each helper
 * starts ApiServer and passes UserUtils a callback that puts the Response into an AtomicReference.
 * Then await runs the main looper until that reference is set.
 */
package com.qualadex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.ContentValues;
import android.content.Context;
import android.os.Looper;

import com.qualadex.android.model.UserAsset;
import com.qualadex.android.network.NetworkClient;
import com.qualadex.android.network.Response;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.concurrent.atomic.AtomicReference;

import standin.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class UserUtilsTest {

    @Test
    public void signInWithAWrongPasswordFailsWithTheServersMessage() {
        // nanoTime makes the address differ on each call, so this sign-up does not reuse an
        // address another test registered.
        String email = "wrong" + System.nanoTime() + "@example.org";
        signUp(email, "password1");
        // Signing out before the sign-in lets the final assertNull show that the failed attempt
        // saved no user.
        UserHelper.setActiveUser(RuntimeEnvironment.getApplication(), null);

        Response response = signIn(email, "password2");

        assertFalse(response.successful);
        assertEquals("Invalid email or password.", response.message);
        assertNull(UserHelper.getActiveUser(RuntimeEnvironment.getApplication()));
    }

    /** Signs up through the app and returns the active user it saved. */
    public static UserAsset signUp(String email, String password) {
        Context context = RuntimeEnvironment.getApplication();
        AtomicReference<Response> response = new AtomicReference<>();
        startServer();
        UserUtils.signUp(context, "Ann", email, password, callback(response));
        await(response);
        // The saved user is found through the id that sign-up made active, so a sign-up that set
        // no active user fails the assertNotNull.
        UserAsset user = AssetHelper.loadUser(context, UserHelper.getActiveUser(context));
        assertNotNull(user);
        return user;
    }

    public static Response signIn(String email, String password) {
        AtomicReference<Response> response = new AtomicReference<>();
        startServer();
        UserUtils.signIn(RuntimeEnvironment.getApplication(), email, password, callback(response));
        return await(response);
    }

    public static ContentValues values(String key, String value) {
        ContentValues values = new ContentValues();
        values.put(key, value);
        return values;
    }

    /** Runs the main looper until the asynchronous answer is there. */
    public static <T> T await(AtomicReference<T> answer) {
        // A 30-second wall-clock limit: if no answer comes by then, the assertNotNull below fails
        // instead of looping forever.
        long end = System.currentTimeMillis() + 30000;
        while (answer.get() == null && System.currentTimeMillis() < end) {
            // Idling runs the tasks queued on the main looper, where the callback can be posted,
            // and yielding gives other threads time to progress.
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.yield();
        }
        assertNotNull(answer.get());
        return answer.get();
    }

    /**
     * Success and failure both store the response, so await returns in either case and the caller
     * reads successful.
     */
    private static NetworkClient.Callback callback(AtomicReference<Response> answer) {
        return new NetworkClient.Callback() {
            @Override
            public void success(Response response) {
                answer.set(response);
            }

            @Override
            public void failed(Response response) {
                answer.set(response);
            }
        };
    }

    private static void startServer() {
        try {
            ApiServer.start();
        } catch (Exception e) {
            // Wrapping the checked exception lets the helpers be called without a throws clause.
            throw new IllegalStateException(e);
        }
    }
}
