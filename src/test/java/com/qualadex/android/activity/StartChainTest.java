/*
 * Launches the app through Screens.launch and follows each started activity with Screens.next,
 * filling in and clicking the sign-in form. The tests check where sign-up and sign-in land, how a
 * wrong password and a bad email are handled, the password reset flow, and that a saved user skips
 * sign-in on the next launch. setUp starts the servers before every test. Accounts come either
 * from driving the sign-up form or from UserUtilsTest.signUp.
 */
package com.qualadex.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.google.android.material.textfield.TextInputLayout;
import com.qualadex.android.AssetHelper;
import com.qualadex.android.R;
import com.qualadex.android.Screens;
import static com.qualadex.android.Screens.click;
import static com.qualadex.android.Screens.fill;
import static com.qualadex.android.Screens.next;
import static com.qualadex.android.Screens.waitFor;
import com.qualadex.android.UserHelper;
import com.qualadex.android.UserUtilsTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

import standin.ApiServer;
import standin.SdkApiStandIn;

/**
 * The start chain from the launcher: splash, sign-in, sign-up and home, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class StartChainTest {
    @Before
    public void setUp() throws Exception {
        ApiServer.start();
        SdkApiStandIn.start();
    }

    @Test
    public void firstStartWithNobodySignedInShowsSignIn() throws Exception {
        // The activity after launch is the one that follows the splash screen, and with no active
        // user it is expected to be sign-in.
        Activity shown = next(Screens.launch().get());
        assertTrue(shown instanceof UserAccountActivity);
        assertTrue(Screens.texts(shown).toString(), Screens.texts(shown).contains("Welcome back"));
    }

    @Test
    public void signUpCreatesTheAccountAndLandsOnHome() throws Exception {
        // a first name may have any letters
        Activity home = signUp("Zoë", "zoe@example.com", "password1");
        assertTrue(home instanceof HomeActivity);
        // The saved user keeps the first name exactly as typed, including the non-ASCII letter.
        assertEquals("Zoë", AssetHelper.loadUser(home, UserHelper.getActiveUser(home)).getFirstName());
    }

    @Test
    public void signInWithTheRightPasswordLandsOnHome() throws Exception {
        UserUtilsTest.signUp("bob@example.com", "password1");
        // Clearing the active user after the helper's sign-up makes the launch show sign-in rather
        // than home.
        UserHelper.setActiveUser(RuntimeEnvironment.getApplication(), null);
        Activity signIn = next(Screens.launch().get());
        fill(signIn, R.id.email, "bob@example.com");
        fill(signIn, R.id.password, "password1");
        click(signIn, R.id.log_in);
        // Home is two started activities after sign-in, and the one in between is not checked.
        Activity home = next(next(signIn));
        assertTrue(home instanceof HomeActivity);
    }

    @Test
    public void signInWithAWrongPasswordShowsTheServersMessageAndEnablesTheButtons() throws Exception {
        Activity signIn = next(Screens.launch().get());
        fill(signIn, R.id.email, "carl@example.com");
        fill(signIn, R.id.password, "wrong-password");
        click(signIn, R.id.log_in);
        waitFor(() -> Screens.texts(signIn).contains("Invalid email or password."));
        // After the failure all three buttons must be enabled again so the user can retry.
        assertTrue(signIn.findViewById(R.id.log_in).isEnabled());
        assertTrue(signIn.findViewById(R.id.sign_up).isEnabled());
        assertTrue(signIn.findViewById(R.id.forgot_password).isEnabled());
    }

    @Test
    public void anEmptyOrMalformedEmailIsRefusedByTheForm() throws Exception {
        Activity signIn = next(Screens.launch().get());
        fill(signIn, R.id.password, "password1");
        // With only a password filled in, the log-in button stays disabled.
        assertFalse(signIn.findViewById(R.id.log_in).isEnabled());

        EditText email = fill(signIn, R.id.email, "not-an-email");
        assertFalse(signIn.findViewById(R.id.log_in).isEnabled());
        ((EditText) signIn.findViewById(R.id.password)).onEditorAction(EditorInfo.IME_ACTION_GO);
        // Pressing Go on the keyboard with a malformed email must not start sign-in, and an
        // enabled sign-up button shows that none was started.
        assertTrue("no sign-in was started", signIn.findViewById(R.id.sign_up).isEnabled());

        // Moving focus from the email field to the password field is what the test relies on to
        // make the form set the error.
        email.requestFocus();
        signIn.findViewById(R.id.password).requestFocus();
        // The material text field wraps its EditText in an inner frame, so the TextInputLayout is
        // the grandparent.
        TextInputLayout holder = (TextInputLayout) email.getParent().getParent();
        assertEquals("Sorry, that email address is not valid", String.valueOf(holder.getError()));
    }

    @Test
    public void forgotPasswordMailsTheResetToAKnownEmailAndShowsTheServersMessageForAnUnknownOne() throws Exception {
        UserUtilsTest.signUp("erin@example.com", "password1");
        UserHelper.setActiveUser(RuntimeEnvironment.getApplication(), null);
        Activity signIn = next(Screens.launch().get());
        click(signIn, R.id.forgot_password);
        // Reset stays disabled until an email is entered.
        assertFalse(signIn.findViewById(R.id.reset_password).isEnabled());

        fill(signIn, R.id.email, "nobody@example.com");
        click(signIn, R.id.reset_password);
        // An unknown address gets the server's not-found message on the form.
        waitFor(() -> Screens.texts(signIn).contains("Email not found"));

        fill(signIn, R.id.email, "erin@example.com");
        Screens.resetMailToken("erin@example.com", () -> click(signIn, R.id.reset_password));
        waitFor(() -> Screens.texts(signIn).contains("We sent instructions to reset your password to erin@example.com."));
        click(signIn, R.id.back_to_log_in);
        // Going back to log-in keeps the entered email in the form.
        waitFor(() -> Screens.texts(signIn).containsAll(List.of("Welcome back", "erin@example.com")));
    }

    @Test
    public void theNextStartWithASignedInUserGoesStraightToHome() throws Exception {
        // Signing up leaves that user active, so a new launch is expected to skip sign-in and open
        // home.
        signUp("Dee", "dee@example.com", "password1");
        Activity shown = next(Screens.launch().get());
        assertTrue(shown instanceof HomeActivity);
    }

    // =============================================================================================
    // Driving the screens
    // =============================================================================================

    private static Activity signUp(String firstName, String email, String password) throws Exception {
        // Fills in the sign-up form reached from sign-in and returns the activity two starts
        // later, which callers expect to be home.
        Activity signIn = next(Screens.launch().get());
        click(signIn, R.id.sign_up);
        fill(signIn, R.id.first_name, firstName);
        fill(signIn, R.id.email, email);
        fill(signIn, R.id.password, password);
        click(signIn, R.id.create_account);
        return next(next(signIn));
    }
}
