/*
 * Exercises the account screen of a freshly signed-up user in Robolectric against a local
 * ApiServer. setUp serves product variables that show the phone number and define one transition,
 * a student classification and profile fields, then calls App.destroy(). Each test calls profile()
 * or journeyProfile(), which sign up a new user, set up the sync account, sync the content, launch
 * the app and open the account screen from the home toolbar. Those helpers also set mUser, which
 * call() and server() need to authenticate. tap() finds a text by prefix and clicks its parent
 * row, and results are checked both on screen and by reading the server back.
 */
package com.qualadex.android.fragment;

import static com.qualadex.android.Screens.next;
import static com.qualadex.android.Screens.texts;
import static com.qualadex.android.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.gson.JsonParser;
import com.qualadex.android.AssetHelper;
import com.qualadex.android.R;
import com.qualadex.android.Screens;
import com.qualadex.android.StudyGoalHelper;
import com.qualadex.android.UserHelper;
import com.qualadex.android.UserUtilsTest;
import com.qualadex.android.activity.UserAccountActivity;
import com.qualadex.android.dialog.DatePickerDialog;
import com.qualadex.android.model.App;
import com.qualadex.android.model.TopicState;
import com.qualadex.android.model.UserAsset;
import com.qualadex.android.network.NetworkClient;
import com.qualadex.android.network.Response;
import com.qualadex.android.provider.DatabaseContract;
import com.qualadex.android.sync.SyncUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

import standin.ApiServer;

/**
 * The profile of the signed-in user, reached from the home toolbar, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class UserProfileTest {
    /**
     * JSON escaped twice because it sits inside a product var's "value" string within the content
     * JSON. It holds one questionnaire for the student classification, naming exam_date as its
     * date field and graduation_status as its status field.
     */
    private static final String TRANSITIONS = "[{\\\"questionnaires\\\": [{\\\"classifications\\\": [\\\"student\\\"],"
            + " \\\"date_field\\\": \\\"exam_date\\\", \\\"status_field\\\": \\\"graduation_status\\\"}]}]";

    /**
     * Application context used for content-resolver updates, sync setup and network calls.
     */
    private final Context mContext = RuntimeEnvironment.getApplication();
    /**
     * Set by profile() or journeyProfile(), and call() and server() authenticate as this user.
     */
    private UserAsset mUser;

    @Before
    public void setUp() throws Exception {
        // Fields 1 to 3 belong to the student classification. Field 4 has no classification and
        // uses the study-goal column, shown as Daily Goal.
        ApiServer.start().content("{\"apps\": [{\"id\": 965029791, \"product_name\": \"Qualadex\", \"purchase_order_type_name\": \"Subscription\"}],"
                + "\"product_var_types\": [{\"id\": 1, \"key\": \"show_phone_number\"}, {\"id\": 2, \"key\": \"transitions\"}],"
                + "\"product_vars\": [{\"id\": 1, \"product_var_type_id\": 1, \"value\": \"true\"}, {\"id\": 2, \"product_var_type_id\": 2, \"value\": \"" + TRANSITIONS + "\"}],"
                + "\"classifications\": [{\"id\": 1, \"name\": \"student\", \"display_name\": \"Student\"}],"
                + "\"user_profile_configurations\": ["
                + "{\"id\": 1, \"classification_id\": 1, \"user_profile_column_name\": \"exam_date\", \"display_name\": \"Exam Date\", \"data_type\": \"date\", \"sort_order\": 1},"
                + "{\"id\": 2, \"classification_id\": 1, \"user_profile_column_name\": \"graduation_date\", \"display_name\": \"Graduation Date\", \"data_type\": \"date\", \"sort_order\": 2},"
                + "{\"id\": 3, \"classification_id\": 1, \"user_profile_column_name\": \"graduation_status\", \"display_name\": \"Graduation Status\", \"data_type\": \"status\", \"sort_order\": 3},"
                + "{\"id\": 4, \"user_profile_column_name\": \"" + StudyGoalHelper.getStudyGoalColumnName() + "\", \"display_name\": \"Daily Goal\", \"data_type\": \"number\", \"sort_order\": 4}]}");
        App.destroy();
    }

    @Test
    public void profileShowsNameEmailPlanAndVersion() throws Exception {
        List<String> texts = texts(profile());
        // "Phone:" is listed because show_phone_number is true in setUp.
        assertTrue(texts.toString(), texts.containsAll(List.of("Ann", mUser.getEmail(), "Become a Member", "Phone:")));
        assertTrue(texts.toString(), texts.stream().anyMatch(text -> text.startsWith("Version ")));
    }

    @Test
    public void changePasswordMailsTheResetAndTheNextSignInNeedsTheNewPassword() throws Exception {
        Activity profile = profile();
        // The returned token is used below as reset_password_token, standing in for the link in
        // the mail.
        String token = Screens.resetMailToken(mUser.getEmail(), () -> tap(profile, "Change Password"));
        waitFor(() -> texts(profile).contains("We sent instructions to reset your password to " + mUser.getEmail() + "."));

        // the mail's link: the new password with the token
        assertTrue(call("users/password", NetworkClient.Method.PUT, "{\"user\": {\"reset_password_token\": \"" + token
                + "\", \"password\": \"password2\"}}").successful);
        // After the reset, only the new password signs in.
        assertFalse(UserUtilsTest.signIn(mUser.getEmail(), "password1").successful);
        assertTrue(UserUtilsTest.signIn(mUser.getEmail(), "password2").successful);
    }

    @Test
    public void changePasswordRefusedByTheServerShowsItsMessage() throws Exception {
        Activity profile = profile();
        // Changes the local user's email to one the server does not know. The screen follows the
        // local row, and then shows the server's refusal text.
        mContext.getContentResolver().update(DatabaseContract.User.CONTENT_URI, UserUtilsTest.values("email", "gone@example.org"), null, null);
        waitFor(() -> texts(profile).contains("gone@example.org"));
        tap(profile, "Change Password");
        waitFor(() -> texts(profile).contains("Email not found"));
    }

    @Test
    public void phoneNumberIsCheckedByTheDialogAndPutOnTheServer() throws Exception {
        Activity profile = profile();
        tap(profile, "Phone: ");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText phone = dialog.findViewById(R.id.phone);
        // Two digits keep OK disabled, while a ten-digit number is accepted.
        phone.setText("12");
        assertFalse(dialog.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        phone.setText("650 555 0100");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The server stores the typed digits with a +1 prefix: 650 555 0100 becomes +16505550100.
        waitFor(() -> server("users").has("phone") && "+16505550100".equals(server("users").get("phone").getAsString()));
        waitFor(() -> texts(profile).stream().anyMatch(text -> text.startsWith("Phone: ") && text.contains("555")));
    }

    @Test
    public void studyGoalIsSavedAndUploaded() throws Exception {
        Activity profile = profile();
        // The goal starts at 0, and tap matches the row by prefix.
        tap(profile, "Daily Goal: 0");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.number)).setText("25");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        waitFor(() -> texts(profile).contains("Daily Goal: 25"));
        waitFor(() -> server("user_profile").getAsJsonObject("user_profile").has(StudyGoalHelper.getStudyGoalColumnName()));
    }

    @Test
    public void journeyDateOfATransitionIsPickedSavedAndUploadedOthersAreNotEditable() throws Exception {
        Activity profile = journeyProfile();
        List<String> texts = texts(profile);
        // The dates from the server show as MM/dd/yy, so 2027-05-01 appears as 05/01/27.
        assertTrue(texts.toString(), texts.containsAll(List.of("Student", "05/01/27", "06/01/27", "Add")));

        tap(profile, "Exam Date");
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so 8 is September. The date shows as 09/15/27 and
        // reaches the server as 2027-09-15.
        dialog.updateDate(2027, 8, 15);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> texts(profile).contains("09/15/27"));
        waitFor(() -> server("user_profile").toString().contains("\"exam_date\":\"2027-09-15\""));

        // no transition names the graduation date
        Dialog shown = ShadowDialog.getLatestDialog();
        // The tap opens no dialog, so the latest dialog is still the one recorded above.
        tap(profile, "Graduation Date");
        assertEquals(shown, ShadowDialog.getLatestDialog());
    }

    @Test
    public void contactUsOpensASupportMailWithTheAppAndDeviceInfo() throws Exception {
        Activity profile = profile();
        tap(profile, "Contact us");
        // The started intent carries the mail intent in EXTRA_INTENT, and the mail body holds the
        // app name and the platform.
        Intent mail = Shadows.shadowOf(profile).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        String body = String.valueOf(mail.getCharSequenceExtra(Intent.EXTRA_TEXT));
        assertTrue(body, body.contains("Qualadex") && body.contains("Android"));
    }

    @Test
    public void syncNowBringsTheServersChanges() throws Exception {
        Activity profile = profile();
        // The server now sends show_phone_number as false, so after the sync the phone row is
        // gone.
        ApiServer.start().content("{\"apps\": [{\"id\": 965029791, \"product_name\": \"Qualadex\", \"purchase_order_type_name\": \"Subscription\"}],"
                + "\"product_var_types\": [{\"id\": 1, \"key\": \"show_phone_number\"}], \"product_vars\": [{\"id\": 1, \"product_var_type_id\": 1, \"value\": \"false\"}]}");
        tap(profile, "Sync Progress");
        waitFor(() -> !texts(profile).contains("Phone:"));
    }

    @Test
    public void resetProgressClearsTheStatesHereAndOnTheServer() throws Exception {
        Activity profile = profile();
        // One empty topic state is saved and uploaded, so the server lists one record before the
        // reset.
        AssetHelper.saveState(mContext, new TopicState());
        SyncUtils.uploadStates(mContext, mUser, false, null);
        waitFor(() -> server("topic_states").getAsJsonArray("records").size() == 1);

        tap(profile, "Reset Progress");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits for the activity the reset starts, and then both the server list and the local
        // table are empty.
        next(profile);
        assertEquals(0, server("topic_states").getAsJsonArray("records").size());
        try (android.database.Cursor cursor = mContext.getContentResolver().query(DatabaseContract.TopicStates.CONTENT_URI, null, null, null, null)) {
            assertEquals(0, cursor.getCount());
        }
    }

    @Test
    public void signOutClearsTheUserAndReturnsToSignIn() throws Exception {
        Activity profile = profile();
        ((View) find(profile.getWindow().getDecorView(), "Sign Out")).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Sign-out passes through two started activities before reaching the sign-in screen.
        Activity signIn = next(next(profile));
        assertNull(UserHelper.getActiveUser(mContext));
        assertTrue(signIn instanceof UserAccountActivity);
        assertTrue(texts(signIn).contains("Welcome back"));
        assertEquals("Qualadex", String.valueOf(((Toolbar) signIn.findViewById(R.id.toolbar)).getTitle()));
    }

    // =============================================================================================

    /** Signs a user up, starts the app and opens the profile from the home toolbar. */
    private Activity profile() throws Exception {
        // System.nanoTime gives each test's sign-up a distinct email on the shared server.
        mUser = UserUtilsTest.signUp("profile" + System.nanoTime() + "@example.org", "password1");
        return open();
    }

    /** The same, for a student with exam and graduation dates on the server. */
    private Activity journeyProfile() throws Exception {
        mUser = UserUtilsTest.signUp("journey" + System.nanoTime() + "@example.org", "password1");
        // The student classification and both dates are put on the server before the app opens, so
        // the first sync brings them down.
        call("users", NetworkClient.Method.PUT, "{\"user\": {\"classification\": \"student\"}}");
        call("user_profile", NetworkClient.Method.PUT, "{\"user_profile\": {\"exam_date\": \"2027-05-01\", "
                + "\"graduation_date\": \"2027-06-01\", \"graduation_status\": null}}");
        return open();
    }

    /** The content is synced before this start, as after an earlier one. */
    private Activity open() throws Exception {
        SyncUtils.setupSyncAccount(mContext);
        SyncUtils.syncContent();
        // Screens.runSyncs performs the content sync requested just above, before the launch.
        Screens.runSyncs();
        Activity home = next(Screens.launch().get());
        // The account screen is reached through the toolbar's user_account menu item.
        Shadows.shadowOf(home).clickMenuItem(R.id.user_account);
        Activity profile = next(home);
        waitFor(() -> texts(profile).contains("Account"));
        return profile;
    }

    private Response call(String path, NetworkClient.Method method, String body) {
        // Depends on mUser, so profile() or journeyProfile() must run first.
        return new NetworkClient.Builder(mContext).setUrl(SyncUtils.API_URL + path).setMethod(method).setRequestBody(body)
                .setUserAsset(mUser).buildAndRunSynchronously();
    }

    private com.google.gson.JsonObject server(String path) {
        // Issues a GET and parses the body as a JSON object.
        return JsonParser.parseString(call(path, NetworkClient.Method.GET, null).content).getAsJsonObject();
    }

    private static void tap(Activity activity, String text) {
        ((View) find(activity.getWindow().getDecorView(), text).getParent()).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static TextView find(View view, String text) {
        // Depth-first search that returns the first TextView whose text starts with the given
        // prefix, so "Phone: " matches the row whatever number follows.
        if (view instanceof TextView && ((TextView) view).getText().toString().startsWith(text)) {
            return (TextView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
