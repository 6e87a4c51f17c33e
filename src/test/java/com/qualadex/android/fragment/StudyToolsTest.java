/*
 * Drives a signed-in user's study tools through Robolectric: strategy and web-page pagers, a
 * terminology card with its scratch pad and tips, a web-page overlay, progress figures, a case
 * opened from a quiz question, and notes and bookmarks made from a topic's menu. setUp serves
 * CONTENT from the local ApiServer, signs in and waits until flashcard 110 can be loaded locally,
 * so every test starts with the content already on the device. Each test opens a screen by handing
 * a navigation item to FragmentFactory.setFragment on the home activity and taking the activity
 * that follows with Screens.next. Uploads are checked by running the sync through upload() and
 * then reading the records back from the server with records(). Dialogs are located by walking
 * fragment managers recursively, because some live in a child manager of another dialog.
 */
package com.qualadex.android.fragment;

import static com.qualadex.android.Screens.next;
import static com.qualadex.android.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.qualadex.android.AssetHelper;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;
import com.qualadex.android.Screens;
import com.qualadex.android.UserHelper;
import com.qualadex.android.dialog.CaseDialogFragment;
import com.qualadex.android.dialog.DrawDialogFragment;
import com.qualadex.android.dialog.NoteDialogFragment;
import com.qualadex.android.dialog.TipsDialog;
import com.qualadex.android.dialog.WebPageDialogFragment;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.FlashcardState;
import com.qualadex.android.model.NavigationDestination;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.ProgressMeterData;
import com.qualadex.android.network.NetworkClient;
import com.qualadex.android.network.Response;
import com.qualadex.android.provider.DatabaseContract;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import standin.ApiServer;
import standin.SdkApiStandIn;

/**
 * Strategies, terminology cards and the scratch pad, web pages, progress, cases and tips, notes and bookmarks:
 * signed in, with content on the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class StudyToolsTest {
    /**
     * Content JSON served to the app. Category 11 enables the scratch pad and holds flashcard 110
     * through its product association. Flashcard 100 points at case 60. Navigation group 6 carries
     * the Bookmark and Note items that menu() picks by name. Category 10 groups both web pages.
     */
    private static final String CONTENT = "{"
            + "\"apps\": [{\"id\": 965029791, \"product_name\": \"Qualadex\", \"purchase_order_type_name\": \"Subscription\"}],"
            + "\"category_types\": [{\"id\": 1, \"name\": \"Terms\"}],"
            + "\"categories\": [{\"id\": 10, \"category_type_id\": 1, \"name\": \"Basics\", \"published\": true},"
            + "{\"id\": 11, \"category_type_id\": 1, \"name\": \"Terms\", \"published\": true, \"scratchpad_enabled\": true}],"
            + "\"navigation_groups\": [{\"id\": 6, \"name\": \"menu_topic_standard\"}],"
            + "\"navigation_items\": ["
            + "{\"id\": 60, \"name\": \"Bookmark\", \"navigation_group_id\": 6, \"navigation_destination\": \"create_bookmark\", \"order\": 1},"
            + "{\"id\": 61, \"name\": \"Note\", \"navigation_group_id\": 6, \"navigation_destination\": \"create_note\", \"order\": 2}],"
            + "\"topics\": [{\"id\": 200, \"title\": \"Anatomy\", \"content\": \"<p>The structure of the body.</p>\", \"order\": 1}],"
            + "\"exam_strategies\": [{\"id\": 1, \"content\": \"Read every option.\"}, {\"id\": 2, \"content\": \"Rule out the wrong ones.\"}],"
            + "\"study_strategies\": [{\"id\": 1, \"content\": \"Study a little every day.\"}],"
            + "\"web_pages\": [{\"id\": 700, \"title\": \"Welcome\", \"content\": \"<p>Welcome aboard</p>\", \"category_ids\": [10]},"
            + "{\"id\": 701, \"title\": \"Exam day\", \"content\": \"<p>Bring your ID</p>\", \"category_ids\": [10]}],"
            + "\"cases\": [{\"id\": 60, \"raw_content\": \"A 54-year-old man with chest pain.\", \"content\": \"A 54-year-old man with chest pain.\"}],"
            + "\"product_associations\": [{\"id\": 1, \"category_id\": 11, \"asset_id\": 110, \"asset_type\": \"Flashcard\", \"order\": 1}],"
            + "\"flashcards\": [{\"id\": 100, \"question\": \"What is the next step?\", \"question_type\": \"Multiple Choice\", \"case_id\": 60},"
            + "{\"id\": 110, \"question\": \"Tachycardia\", \"question_type\": \"Terminology\"}],"
            + "\"answers\": [{\"id\": 1000, \"flashcard_id\": 100, \"text\": \"An ECG\", \"correct\": true, \"sort_order\": 1},"
            + "{\"id\": 1100, \"flashcard_id\": 110, \"text\": \"A fast heart rate\", \"raw_content\": \"A fast heart rate\", \"correct\": true, \"sort_order\": 1}]"
            + "}";

    /**
     * Home activity of the signed-in user. Every test opens its screens from it, and upload() and
     * records() take their account and user from it.
     */
    private Activity mHome;

    @Before
    public void setUp() throws Exception {
        ApiServer.start().content(CONTENT);
        SdkApiStandIn.start();
        mHome = Screens.signedInHome();
        // Blocks until flashcard 110 of category 11 loads, so no test races the sync that fills
        // the local database.
        waitFor(() -> AssetHelper.loadFlashcard(mHome, 110, 11) != null);
    }

    @Test
    public void examAndStudyStrategiesAreSteppedThroughWithNextAndDone() throws Exception {
        // Two exam strategies make two pages. The first page hides Previous and shows Next, and
        // the last page shows Done.
        Activity pager = pager(NavigationDestination.EXAM_STRATEGIES, 0);
        waitFor(() -> Screens.page(pager).containsAll(List.of("Read every option.", "Next")));
        assertEquals(View.INVISIBLE, Screens.currentPage(pager).findViewById(R.id.btn_previous).getVisibility());
        // lbl_flip moves forward, and its label reads Done on the last page.
        Screens.clickInPage(pager, R.id.lbl_flip);
        waitFor(() -> Screens.page(pager).containsAll(List.of("Rule out the wrong ones.", "Done")));
        Screens.clickInPage(pager, R.id.btn_previous);
        waitFor(() -> Screens.page(pager).contains("Read every option."));
        // From the first page, one flip reaches the last page, and the second flip, on Done,
        // finishes the pager.
        Screens.clickInPage(pager, R.id.lbl_flip);
        Screens.clickInPage(pager, R.id.lbl_flip);
        assertTrue(pager.isFinishing());

        // The only study strategy is also the last page, so it shows Done at once.
        Activity study = pager(NavigationDestination.STUDY_STRATEGIES, 0);
        waitFor(() -> Screens.page(study).containsAll(List.of("Study a little every day.", "Done")));
    }

    @Test
    public void aTerminologyCardFlipsBothWaysAndItsScratchPadKeepsTheDrawing() throws Exception {
        // Category 11 holds only terminology flashcard 110, so the page shows the term and hides
        // its definition.
        Activity pager = pager(NavigationDestination.TERMINOLOGY, 11);
        waitFor(() -> Screens.page(pager).contains("Tachycardia"));
        assertFalse(Screens.page(pager).contains("A fast heart rate"));

        // Tapping the question area shows the answer, and tapping it again hides it.
        Screens.clickInPage(pager, R.id.question_container);
        waitFor(() -> Screens.page(pager).containsAll(List.of("Tachycardia", "A fast heart rate")));
        Screens.clickInPage(pager, R.id.question_container);
        waitFor(() -> !Screens.page(pager).contains("A fast heart rate"));

        // the category has a scratch pad: draw on it and keep it
        View scratchpad = Screens.currentPage(pager).findViewById(R.id.scratchpad_button);
        // The button appears only because category 11 has scratchpad_enabled.
        waitFor(() -> scratchpad.getVisibility() == View.VISIBLE);
        scratchpad.performClick();
        ShadowLooper.idleMainLooper();
        DrawDialogFragment pad = dialog(pager, DrawDialogFragment.class);
        // The drawing view is the first child of pad_container. Laying out gives it a size before
        // touches are dispatched to it.
        View padView = ((ViewGroup) pad.getView().findViewById(R.id.pad_container)).getChildAt(0);
        Screens.layout(pad.getView());
        long now = SystemClock.uptimeMillis();
        // One stroke from (10,10) to (200,300), sent as down, move, up with rising event times.
        padView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        padView.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, 200, 300, 0));
        padView.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, 200, 300, 0));
        pad.getView().findViewById(R.id.btn_close).performClick();
        ShadowLooper.idleMainLooper();

        // Reloaded from storage, the card's state flags an image to upload, and the local image
        // file exists.
        FlashcardState state = AssetHelper.loadFlashcard(pager, 110, 11).getFlashcardState();
        assertTrue(state.hasImageToUpload());
        assertNotNull(com.qualadex.android.Utils.getImagePathIfExists(pager, state.getLocalImageUrl(), false));

        // opened again, the pad shows the drawing (a point of the stroke is not the pad's white)
        scratchpad.performClick();
        ShadowLooper.idleMainLooper();
        DrawDialogFragment reopened = dialog(pager, DrawDialogFragment.class);
        View reopenedPad = ((ViewGroup) reopened.getView().findViewById(R.id.pad_container)).getChildAt(0);
        // The reopened pad is drawn into a bitmap. (105,155) is the midpoint of (10,10) and
        // (200,300), so it lies on the straight stroke.
        Bitmap shown = Bitmap.createBitmap(reopenedPad.getWidth(), reopenedPad.getHeight(), Bitmap.Config.ARGB_8888);
        reopenedPad.draw(new Canvas(shown));
        assertNotEquals(Color.WHITE, shown.getPixel(105, 155));
    }

    @Test
    public void theScratchPadsTipsOpenInATipsDialog() throws Exception {
        Activity pager = pager(NavigationDestination.TERMINOLOGY, 11);
        View scratchpad = Screens.currentPage(pager).findViewById(R.id.scratchpad_button);
        waitFor(() -> scratchpad.getVisibility() == View.VISIBLE);
        scratchpad.performClick();
        ShadowLooper.idleMainLooper();
        DrawDialogFragment pad = dialog(pager, DrawDialogFragment.class);
        pad.getView().findViewById(R.id.btn_tips).performClick();
        ShadowLooper.idleMainLooper();

        // The tips dialog is looked up in the pad's child fragment manager, by its simple class
        // name, not in the activity's manager.
        TipsDialog tips = (TipsDialog) pad.getChildFragmentManager().findFragmentByTag(TipsDialog.class.getSimpleName());
        assertEquals(pager.getString(R.string.scratchpad_tip), ((TextView) tips.getView().findViewById(R.id.tip_text)).getText().toString());
        // A tap on the tips view dismisses it, so the same lookup then finds nothing.
        tips.getView().performClick();
        ShadowLooper.idleMainLooper();
        assertNull(pad.getChildFragmentManager().findFragmentByTag(TipsDialog.class.getSimpleName()));
    }

    @Test
    public void webPagesAreReadWithPreviousNextAndDoneAndInTheirOverlay() throws Exception {
        // Category 10 holds pages 700 and 701 in that order. webPage() reads the HTML last loaded
        // into the page's WebView, because the content is not plain view text.
        Activity pager = pager(NavigationDestination.WEB_PAGES, 10);
        waitFor(() -> webPage(pager).contains("Welcome aboard"));
        Screens.clickInPage(pager, R.id.lbl_flip);
        waitFor(() -> webPage(pager).contains("Bring your ID") && Screens.page(pager).contains("Done"));
        Screens.clickInPage(pager, R.id.btn_previous);
        waitFor(() -> webPage(pager).contains("Welcome aboard"));
        Screens.clickInPage(pager, R.id.lbl_flip);
        Screens.clickInPage(pager, R.id.lbl_flip);
        assertTrue(pager.isFinishing());

        // Page 701 opens as a dialog over home, with its title in a TextView and its HTML in the
        // content WebView.
        FragmentFactory.setFragment(mHome, Screens.item(NavigationDestination.WEB_PAGE_OVERLAY, "Exam day", 701));
        ShadowLooper.idleMainLooper();
        WebPageDialogFragment overlay = dialog(mHome, WebPageDialogFragment.class);
        assertEquals("Exam day", ((TextView) overlay.getView().findViewById(R.id.title)).getText().toString());
        assertTrue(web(overlay.getView(), R.id.content).contains("Bring your ID"));
        overlay.getView().findViewById(R.id.btn_close).performClick();
        ShadowLooper.idleMainLooper();
        // shownDialog counts only fragments that still have a view, so a closed overlay gives
        // null.
        assertNull(shownDialog(mHome, WebPageDialogFragment.class));
    }

    @Test
    public void progressShowsTheFiguresOfTheUsersAnsweredQuestions() throws Exception {
        // Two of three answers are correct, which gives 66.7%, shown rounded as 67%. The times 30,
        // 60 and 90 s average 60 s, shown as 1:00. Flashcard 111 is absent from CONTENT, yet its
        // state is saved and counted.
        answer(100, 10, true, 30);
        answer(110, 11, true, 60);
        answer(111, 11, false, 90);
        FragmentFactory.setFragment(mHome, Screens.item(NavigationDestination.PROGRESS, "Progress", 0));
        ShadowLooper.idleMainLooper();
        // Progress replaces the home's fragment_container and does not start a new activity.
        View view = ((FragmentActivity) mHome).getSupportFragmentManager().findFragmentById(R.id.fragment_container).getView();
        waitFor(() -> text(view, R.id.percent_correct).equals("67%") && text(view, R.id.answered_correctly).equals("2/3 correct")
                && text(view, R.id.time).equals("1:00"));
    }

    @Test
    public void aQuestionOfACaseOpensTheCaseOverIt() throws Exception {
        // Flashcard 100 has case_id 60, so its quiz page offers View case.
        ArrayList<FlashcardAsset> questions = new ArrayList<>();
        questions.add(AssetHelper.loadFlashcard(mHome, 100, 10));
        FragmentFactory.setFragment(mHome, Screens.item(NavigationDestination.QUIZ, "Quiz", 10), questions,
                new ProgressMeterData(mHome, 1, 0, 0, 0, 0, 0, false, 0, null));
        Activity pager = next(mHome);
        waitFor(() -> Screens.page(pager).contains("View case"));
        Screens.clickInPage(pager, R.id.view_case);
        CaseDialogFragment caseDialog = dialog(pager, CaseDialogFragment.class);
        // On failure, the message lists the pager's texts.
        assertTrue(Screens.texts(pager).toString(), Screens.texts(caseDialog.getView()).contains("A 54-year-old man with chest pain."));
    }

    @Test
    public void aNoteIsAddedEditedAndDeletedThroughTheTopicsMenuAndUploaded() throws Exception {
        // topic() waits for topic 200's text, so the floating menu button exists before menu() is
        // called.
        Activity pager = topic();
        menu(pager, "Note");
        NoteDialogFragment note = dialog(pager, NoteDialogFragment.class);
        // an empty note cannot be saved
        assertFalse(note.getView().findViewById(R.id.button_submit).isEnabled());
        ((TextView) note.getView().findViewById(R.id.text_input)).setText("Learn the bones");
        note.getView().findViewById(R.id.button_submit).performClick();
        ShadowLooper.idleMainLooper();
        // The note icon on the topic page appears once the note is saved.
        waitFor(() -> Screens.currentPage(pager).findViewById(R.id.image_note).getVisibility() == View.VISIBLE);
        upload();
        // After the sync, the server lists exactly the one note.
        assertEquals(List.of("Learn the bones"), uploaded("notes"));

        // edit it from the topic's note icon
        Screens.currentPage(pager).findViewById(R.id.image_note).performClick();
        ShadowLooper.idleMainLooper();
        note = dialog(pager, NoteDialogFragment.class);
        TextView input = note.getView().findViewById(R.id.text_input);
        assertEquals("Learn the bones", input.getText().toString());
        input.setText("");
        // Clearing the text disables submit again, the same rule as for a new note.
        assertFalse(note.getView().findViewById(R.id.button_submit).isEnabled());
        input.setText("Learn the 206 bones");
        note.getView().findViewById(R.id.button_submit).performClick();
        ShadowLooper.idleMainLooper();
        // Editing updates the single local row in place, and notes() asserts there is just one
        // row.
        assertEquals("content=Learn the 206 bones deleted=0", notes(pager));

        // and delete it
        menu(pager, "Note");
        // Picking Note again opens the existing note, and its delete button asks for confirmation.
        dialog(pager, NoteDialogFragment.class).getView().findViewById(R.id.button_delete).performClick();
        ShadowLooper.idleMainLooper();
        AlertDialog confirm = (AlertDialog) ((DialogFragment) ((FragmentActivity) pager).getSupportFragmentManager()
                .findFragmentByTag("CustomDialogFragment")).getDialog();
        // In this confirmation the negative button performs the delete, as the following assertion
        // shows.
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Deleting keeps the row and sets its deleted flag to 1, and the note icon is hidden.
        assertEquals("content=Learn the 206 bones deleted=1", notes(pager));
        assertEquals(View.GONE, Screens.currentPage(pager).findViewById(R.id.image_note).getVisibility());
        upload();
        // Once the deleted note is uploaded, the server lists no notes.
        assertEquals("the server has it deleted", List.of(), uploaded("notes"));
    }

    @Test
    public void anItemIsBookmarkedAndUnbookmarkedThroughTheTopicsMenuAndUploaded() throws Exception {
        Activity pager = topic();
        // The first pick bookmarks the topic, and the page's bookmark icon shows it.
        menu(pager, "Bookmark");
        assertEquals(View.VISIBLE, Screens.currentPage(pager).findViewById(R.id.image_bookmark).getVisibility());
        upload();
        // The server holds one bookmark record, not deleted.
        assertEquals("[false]", deletedFlags("bookmarks"));

        // A second pick of the same item removes the bookmark.
        menu(pager, "Bookmark");
        assertEquals(View.GONE, Screens.currentPage(pager).findViewById(R.id.image_bookmark).getVisibility());
        upload();
        assertEquals("the server has it deleted", "[]", deletedFlags("bookmarks"));
    }

    // =============================================================================================
    // Helpers
    // =============================================================================================

    private Activity pager(String destination, int resourceId) throws Exception {
        // The destination string also serves as the item's title. Screens.next returns the
        // activity that setFragment leads to.
        FragmentFactory.setFragment(mHome, Screens.item(destination, destination, resourceId));
        return next(mHome);
    }

    private Activity topic() throws Exception {
        FragmentFactory.setFragment(mHome, Screens.item(NavigationDestination.TOPIC, "Anatomy", 200));
        Activity pager = next(mHome);
        waitFor(() -> Screens.page(pager).contains("The structure of the body."));
        return pager;
    }

    /** Opens the topic's menu and picks an item. */
    private static void menu(Activity pager, String name) {
        // The floating button opens the menu. The item is found by content description, and its
        // first child takes the click.
        Screens.clickInPage(pager, R.id.button_fab);
        View item = findByDescription(Screens.currentPage(pager), name);
        assertNotNull(name, item);
        ((ViewGroup) item).getChildAt(0).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Depth-first search that returns the first view whose content description equals the text and
     * that is itself VISIBLE, otherwise null. A missing description becomes the string "null".
     * Only the matched view's own visibility is checked, not its parents'.
     */
    private static View findByDescription(View view, String description) {
        if (description.contentEquals(String.valueOf(view.getContentDescription())) && view.getVisibility() == View.VISIBLE) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findByDescription(((ViewGroup) view).getChildAt(i), description);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static String notes(Activity activity) {
        // Selects every note row with no filter, so the count of 1 also shows that a delete keeps
        // the row.
        try (Cursor cursor = activity.getContentResolver().query(DatabaseContract.Notes.CONTENT_URI, new String[]{"content", "deleted"},
                null, null, null)) {
            assertEquals(1, cursor.getCount());
            cursor.moveToFirst();
            return "content=" + cursor.getString(0) + " deleted=" + cursor.getInt(1);
        }
    }

    private void answer(int flashcardId, int categoryId, boolean correct, int seconds) {
        // Builds a state directly and saves it locally, bypassing the UI.
        FlashcardState state = new FlashcardState();
        state.setFlashcardId(flashcardId);
        state.setCategoryId(categoryId);
        state.setCorrect(correct);
        state.setTimeInSeconds(seconds);
        AssetHelper.saveState(mHome, state);
    }

    /** The system's part: a state saved asks for an upload, which the sync adapter does. */
    private void upload() {
        // Takes the first account of the sync type, and indexing [0] throws when none exists.
        Account account = AccountManager.get(mHome).getAccountsByType(mHome.getString(R.string.sync_account_type))[0];
        Bundle extras = new Bundle();
        // SYNC_EXTRAS_UPLOAD marks the request as an upload, and Screens.runSyncs then performs
        // the queued sync within the test.
        extras.putBoolean(ContentResolver.SYNC_EXTRAS_UPLOAD, true);
        ContentResolver.requestSync(account, DatabaseContract.CONTENT_AUTHORITY, extras);
        Screens.runSyncs();
    }

    private JsonArray records(String path) {
        // GET with the active user's credentials. A failed call fails the test with the body as
        // its message. Otherwise the method returns the "records" array of the JSON object.
        Response response = new NetworkClient.Builder(mHome).setUrl("https://web-service.example/api/v3/" + path)
                .setUserAsset(AssetHelper.loadUser(mHome, UserHelper.getActiveUser(mHome))).buildAndRunSynchronously();
        assertTrue(response.content, response.successful);
        return JsonParser.parseString(response.content).getAsJsonObject().getAsJsonArray("records");
    }

    private List<String> uploaded(String path) {
        List<String> contents = new ArrayList<>();
        // Collects each record's content string in the order the server returns them.
        records(path).forEach(record -> contents.add(record.getAsJsonObject().get("content").getAsString()));
        return contents;
    }

    private String deletedFlags(String path) {
        List<Boolean> flags = new ArrayList<>();
        records(path).forEach(record -> flags.add(record.getAsJsonObject().get("deleted").getAsBoolean()));
        // Returns the List.toString form, for example "[false]" for one live record or "[]" for
        // none.
        return flags.toString();
    }

    private static <T extends Fragment> T dialog(Activity activity, Class<T> type) {
        // Asserts the dialog is shown, then lays it out so its views have sizes before they are
        // clicked or drawn.
        T dialog = shownDialog(activity, type);
        assertNotNull(type.getSimpleName() + " not shown", dialog);
        Screens.layout(dialog.getView());
        return dialog;
    }

    private static <T extends Fragment> T shownDialog(Activity activity, Class<T> type) {
        // Searches the activity's fragments and, recursively, their child fragments.
        return find(((FragmentActivity) activity).getSupportFragmentManager().getFragments(), type);
    }

    private static <T extends Fragment> T find(List<Fragment> fragments, Class<T> type) {
        for (Fragment fragment : fragments) {
            // Only a fragment with a view counts as shown. Children are searched only for added
            // fragments, since an unadded fragment's child manager is not consulted.
            if (type.isInstance(fragment) && fragment.getView() != null) {
                return type.cast(fragment);
            }
            T child = fragment.isAdded() ? find(fragment.getChildFragmentManager().getFragments(), type) : null;
            if (child != null) {
                return child;
            }
        }
        return null;
    }

    private static String webPage(Activity pager) {
        // An empty page yields "", so waits can poll before the page is built.
        return Screens.page(pager).isEmpty() ? "" : web(Screens.currentPage(pager), R.id.webview);
    }

    private static String web(View view, int id) {
        View webView = view.findViewById(id);
        // Reads the data last passed to loadDataWithBaseURL through Robolectric's WebView shadow.
        // The result is "" when the view is missing or nothing has been loaded yet.
        return webView == null || Shadows.shadowOf((android.webkit.WebView) webView).getLastLoadDataWithBaseURL() == null ? ""
                : Shadows.shadowOf((android.webkit.WebView) webView).getLastLoadDataWithBaseURL().data;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
