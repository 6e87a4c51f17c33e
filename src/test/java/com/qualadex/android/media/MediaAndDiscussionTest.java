/*
 * Robolectric tests open the media library and a question's discussion on the signed-in home
 * screen, then check what the screens list and where taps lead. Before each test the ApiServer is
 * started with CONTENT, and every screen read goes through Screens.waitFor, so assertions run only
 * once the asynchronous load shows the expected rows or text. Library rows are read by binding
 * each adapter position into a new holder, not by reading visible children. Discussion tests post
 * their comments straight to the discussions endpoint with NetworkClient as the active user, then
 * reach the discussion through the question pager and one of the card's answers.
 */
package com.qualadex.android.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.qualadex.android.AssetHelper;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;
import com.qualadex.android.Screens;
import com.qualadex.android.UserHelper;
import com.qualadex.android.activity.BaseActivity;
import com.qualadex.android.activity.HumankitActivity;
import com.qualadex.android.activity.PlayerActivity;
import com.qualadex.android.fragment.DiscussionFragment;
import com.qualadex.android.fragment.DiscussionReplyFragment;
import com.qualadex.android.model.AttachmentAsset;
import com.qualadex.android.model.NavigationDestination;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.network.NetworkClient;
import com.qualadex.android.network.Response;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import standin.ApiServer;

/**
 * The media library (owned attachments, then locked ones by purchase order; playing and unlocking them) and a
 * question's attachments and discussion (comments from the server, replying).
 */
@RunWith(RobolectricTestRunner.class)
public class MediaAndDiscussionTest {
    /**
     * Category type 5 holds the single category 50. The free Starter (order 1) holds attachment 1
     * and Premium (order 2) holds attachments 3 and 4, while attachments 2 and 5 belong to no
     * purchase order. Attachment 5's content_meta is itself an escaped JSON string carrying its
     * display title. Only flashcards 100, 102 and 103 have answers, which the discussion tests
     * need, and 104 carries attachments 1 and 2.
     */
    private static final String CONTENT = "{"
            + "\"category_types\": [{\"id\": 5, \"name\": \"Media\"}],"
            + "\"categories\": [{\"id\": 50, \"category_type_id\": 5, \"name\": \"Videos\", \"published\": true}],"
            + "\"attachments\": ["
            + "{\"id\": 1, \"name\": \"Owned video\", \"url\": \"https://media.example/1.mp4\", \"content_content_type\": \"video/mp4\", \"duration\": 60000, \"category_ids\": [50]},"
            + "{\"id\": 2, \"name\": \"Audio unsold\", \"url\": \"https://media.example/2.mp3\", \"content_content_type\": \"audio/mpeg\", \"duration\": 30000, \"category_ids\": [50]},"
            + "{\"id\": 3, \"name\": \"Locked video\", \"url\": \"https://media.example/3.mp4\", \"content_content_type\": \"video/mp4\", \"category_ids\": [50]},"
            + "{\"id\": 4, \"name\": \"Handout\", \"url\": \"https://media.example/4.pdf\", \"content_content_type\": \"application/pdf\", \"category_ids\": [50]},"
            + "{\"id\": 5, \"name\": \"Heart\", \"url\": \"https://media.example/5\", \"content_content_type\": \"application/humankit\", \"category_ids\": [50],"
            + " \"content_meta\": \"{\\\"content_title\\\": \\\"Heart model\\\"}\"}],"
            + "\"purchase_order_types\": [{\"id\": 1, \"name\": \"Subscription\"}],"
            + "\"purchase_orders/all\": ["
            + "{\"id\": 7, \"name\": \"Premium\", \"order\": 2, \"purchase_order_type_id\": 1, \"attachment_ids\": [3, 4]},"
            + "{\"id\": 8, \"name\": \"Starter\", \"order\": 1, \"purchase_order_type_id\": 1, \"is_free\": true, \"attachment_ids\": [1]}],"
            + "\"flashcards\": [{\"id\": 100, \"question\": \"Which organ clears creatinine?\"}, {\"id\": 101, \"question\": \"Heart rate?\"}, {\"id\": 102, \"question\": \"Normal pH?\"}, {\"id\": 103, \"question\": \"Normal sodium?\"},"
            + "{\"id\": 104, \"question\": \"Which sounds are normal?\", \"attachment_ids\": [1, 2]}],"
            + "\"answers\": [{\"id\": 1, \"flashcard_id\": 100, \"text\": \"Yes\"}, {\"id\": 2, \"flashcard_id\": 102, \"text\": \"Yes\"}, {\"id\": 3, \"flashcard_id\": 103, \"text\": \"Yes\"}]}";

    @Before
    public void setUp() throws Exception {
        // Runs before each test, so each test opens screens against this same content, and
        // comments a test posts are sent to this server.
        ApiServer.start().content(CONTENT);
    }

    // =============================================================================================
    // Media library
    // =============================================================================================

    @Test
    public void theLibraryListsOwnedAttachmentsThenLockedOnesByPurchaseOrder() throws Exception {
        Activity home = openLibrary();

        // Five rows: attachments 2 and 5, which no order sells, and the free Starter's attachment
        // 1, in name order. Then comes a section row titled by the Premium order, followed by its
        // Locked video. Starter gets no header, and Handout, a PDF, is not listed at all.
        assertEquals(List.of("Audio unsold", "Heart model", "Owned video", "Premium", "Locked video"), rowTexts(home));
    }

    @Test
    public void aCategoriesLibraryListsTheMediaTypesCategoriesSupportAndOpensHumankitInItsHost() throws Exception {
        // With category 50 as a filter the list has four rows: no section header, and Locked video
        // sorts among the others by name.
        Activity home = openLibrary(new int[]{50}, 4);

        assertEquals(List.of("Audio unsold", "Heart model", "Locked video", "Owned video"), rowTexts(home));
        row(home, "Heart model").performClick();

        // Heart model is attachment 5, and its title comes from content_meta rather than its name
        // "Heart", so finding that text proves the host read the meta.
        Activity humankit = Screens.next(home);
        assertTrue(humankit instanceof HumankitActivity);
        assertTrue(Screens.texts(humankit).contains("Heart model"));
    }

    @Test
    public void tappingAnOwnedAttachmentPlaysItWithTheOwnedAudioAndVideo() throws Exception {
        Activity home = openLibrary();

        row(home, "Owned video").performClick();

        // peekNextStartedActivity leaves the intent queued, so Screens.next can still find the
        // started player below.
        Intent started = Shadows.shadowOf(home).peekNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), started.getComponent().getClassName());
        NavigationItemAsset item = started.getParcelableExtra(BaseActivity.KEY_NAVIGATION_ITEM_ASSET);
        assertEquals(NavigationDestination.PLAYER, item.getNavigationDestination());
        // The player gets only the owned audio and video attachments, [Audio unsold, Owned video],
        // so the tapped Owned video is at index 1. Heart model is not a playable type and is left
        // out.
        assertEquals(1, item.getExtraBundle().getInt("index"));
        ArrayList<AttachmentAsset> attachments = item.getExtraBundle().getParcelableArrayList(FragmentFactory.KEY_ATTACHMENT_ASSETS);
        assertEquals(List.of("Audio unsold", "Owned video"), attachments.stream().map(AttachmentAsset::getName).collect(Collectors.toList()));
        Activity player = Screens.next(home);
        assertTrue(Screens.texts(player).contains("Owned video"));
    }

    @Test
    public void tappingALockedAttachmentOpensTheUpgradeScreen() throws Exception {
        Activity home = openLibrary();
        // Clearing the log first means only entries written after the tap are searched.
        ShadowLog.clear();

        row(home, "Locked video").performClick();

        // The upgrade destination is seen through the verbose line FragmentFactory logs under the
        // "Qualadex" tag, not through a started activity.
        assertTrue(ShadowLog.getLogsForTag("Qualadex").stream()
                .anyMatch(log -> log.type == Log.VERBOSE && log.msg.equals("FragmentFactory.setFragment destination: upgrade")));
    }

    @Test
    public void aQuestionListsItsAttachmentsAndATapPlaysOne() throws Exception {
        // Flashcard 104 is the card that carries attachments 1 and 2.
        Activity pager = Screens.question(Screens.signedInHome(), 104, 50);
        assertTrue(Screens.page(pager).containsAll(List.of("Owned video", "Audio unsold")));

        Screens.click(Screens.currentPage(pager), "Audio unsold");

        Activity player = Screens.next(pager);
        assertTrue(player instanceof PlayerActivity);
        assertTrue(Screens.texts(player).contains("Audio unsold"));
    }

    private static Activity openLibrary() throws Exception {
        // With no category filter the library shows the five rows the first test expects.
        return openLibrary(null, 5);
    }

    private static Activity openLibrary(int[] categoryIds, int rows) throws Exception {
        Activity home = Screens.signedInHome();
        NavigationItemAsset library = new NavigationItemAsset();
        library.setName("Media");
        library.setNavigationDestination(NavigationDestination.ATTACHMENTS);
        // Resource id 5 is the category type id given in CONTENT.
        library.setResourceId(5);
        // Null leaves the library unfiltered; an array restricts it to those category ids.
        library.setExtraInts(categoryIds);
        FragmentFactory.setFragment(home, library);
        // Returns only once the bound row count equals the expected one, so callers can read rows
        // without waiting again.
        Screens.waitFor(() -> rowTexts(home).size() == rows);
        return home;
    }

    /** The library's rows as the list binds them (the screen shows only the first ones). */
    private static List<View> rows(Activity activity) {
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        List<View> rows = new ArrayList<>();
        // A missing list or adapter yields no rows, so the wait in openLibrary keeps polling until
        // the fragment has bound its adapter.
        RecyclerView.Adapter adapter = list == null ? null : list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) {
            // Each position gets a new holder of its own view type, so header rows get their
            // layout and rows off screen are included too.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            rows.add(holder.itemView);
        }
        return rows;
    }

    private static List<String> rowTexts(Activity activity) {
        List<String> texts = new ArrayList<>();
        for (View row : rows(activity)) {
            TextView title = row.findViewById(R.id.media_title);
            // A row without R.id.media_title is taken as a section header, and its R.id.section
            // text is read instead.
            texts.add(String.valueOf((title != null ? title : (TextView) row.findViewById(R.id.section)).getText()));
        }
        return texts;
    }

    private static View row(Activity activity, String title) {
        for (View row : rows(activity)) {
            TextView text = row.findViewById(R.id.media_title);
            // contentEquals is used because getText returns a CharSequence, not a String.
            if (text != null && title.contentEquals(text.getText())) {
                return row;
            }
        }
        // Header rows never match, as they have no media_title view.
        throw new AssertionError("no row " + title);
    }

    // =============================================================================================
    // Discussion
    // =============================================================================================

    @Test
    public void aFlashcardsDiscussionListsItsCommentsFromTheServer() throws Exception {
        Activity home = Screens.signedInHome();
        // The id is kept so that "Agreed." is posted as its reply.
        int first = post(100, "Kidneys, mostly.", null);
        post(100, "Agreed.", first);
        post(100, "Remember GFR.", null);
        // Posted on another card, to show the discussion keeps only card 100's comments.
        post(101, "Another card.", null);

        Activity discussion = openDiscussion(home, 100);

        List<String> texts = Screens.texts(discussion);
        // Card 100 has two top-level comments, so the header reads "2 comments", and the first
        // comment shows "1 reply". The list itself is the failure message.
        assertTrue(texts.toString(), texts.containsAll(List.of("2 comments", "Kidneys, mostly.", "1 reply", "Remember GFR.")));
        assertFalse(texts.contains("Another card."));
        // A reply stays hidden until its comment is opened.
        assertFalse(texts.contains("Agreed."));
    }

    @Test
    public void aReplyIsPostedListedAndTheScreenGoesBack() throws Exception {
        Activity home = Screens.signedInHome();
        int comment = post(102, "Kidneys, mostly.", null);
        Activity discussion = openDiscussion(home, 102);

        openReply(discussion);
        // The reply screen names the comment it answers.
        assertTrue(Screens.texts(discussion).contains("Replying to Ann"));
        Screens.fill(discussion, R.id.reply, "Via filtration.");
        Screens.click(discussion, R.id.button_send);

        // Waits for both the return to the discussion list and the reply count under the comment.
        Screens.waitFor(() -> fragment(discussion) instanceof DiscussionFragment && Screens.texts(discussion).contains("1 reply"));
        // Tapping the comment's text opens its replies, which brings the new reply into view.
        Screens.click(discussion.getWindow().getDecorView(), "Kidneys, mostly.");
        Screens.waitFor(() -> Screens.texts(discussion).contains("Via filtration."));
        // a row of the comment used again for its reply: a tap on it leaves the comment open
        RecyclerView list = discussion.findViewById(R.id.recycler_view);
        RecyclerView.Adapter adapter = list.getAdapter();
        int rows = adapter.getItemCount();
        RecyclerView.ViewHolder row = adapter.createViewHolder(list, 6);
        // Binding the same holder to position rows-2 and then rows-1 reuses it as a recycled row
        // would. The click below therefore acts on the reply's data, not on the comment's.
        adapter.bindViewHolder(row, rows - 2);
        adapter.bindViewHolder(row, rows - 1);
        row.itemView.performClick();
        // An unchanged item count shows the click did not close the open comment and drop its
        // replies.
        assertEquals(rows, adapter.getItemCount());
        // The server lists card 102's seeded comment first and the app's reply second.
        JsonObject reply = discussions(102).get(1).getAsJsonObject();
        assertEquals("Via filtration.", reply.get("message").getAsString());
        assertEquals(comment, reply.get("parent_id").getAsInt());
        assertEquals("Flashcard", reply.get("resource_type").getAsString());
    }

    @Test
    public void anEmptyReplyIsNotSent() throws Exception {
        Activity home = Screens.signedInHome();
        post(103, "Kidneys, mostly.", null);
        Activity discussion = openDiscussion(home, 103);
        openReply(discussion);

        // Send is disabled while the reply field is empty.
        assertFalse(discussion.findViewById(R.id.button_send).isEnabled());
        Screens.fill(discussion, R.id.reply, "x");
        // Typing and then clearing checks that the button turns off again, not just that it starts
        // off.
        Screens.fill(discussion, R.id.reply, "");

        assertFalse(discussion.findViewById(R.id.button_send).isEnabled());
        // Only the seeded comment exists, so the app posted nothing.
        assertEquals(1, discussions(103).size());
    }

    /** Opens the question's discussion as a person does: the question in the pager, an answer, then the entry the answer shows. */
    private static Activity openDiscussion(Activity home, int flashcardId) throws Exception {
        Activity pager = Screens.question(home, flashcardId, 50);
        ((ViewGroup) Screens.currentPage(pager).findViewById(R.id.answers)).getChildAt(0).performClick();
        Screens.waitFor(() -> Screens.page(pager).contains("Discussion"));
        Screens.clickInPage(pager, R.id.discussion);
        Activity discussion = Screens.next(pager);
        // The wait relies on each discussion test having posted "Kidneys, mostly." before calling
        // this.
        Screens.waitFor(() -> Screens.texts(discussion).containsAll(List.of("Discussion", "Kidneys, mostly.")));
        return discussion;
    }

    private static void openReply(Activity discussion) throws Exception {
        RecyclerView list = discussion.findViewById(R.id.recycler_view);
        // getChildCount covers only attached rows, so the reply view must be on a row the list has
        // laid out.
        for (int i = 0; i < list.getChildCount(); i++) {
            View reply = list.getChildAt(i).findViewById(R.id.reply);
            if (reply != null && reply.getVisibility() == View.VISIBLE) {
                reply.performClick();
                break;
            }
        }
        // Returns only once the reply fragment holds the container and its send button is present.
        Screens.waitFor(() -> fragment(discussion) instanceof DiscussionReplyFragment && discussion.findViewById(R.id.button_send) != null);
    }

    private static Fragment fragment(Activity activity) {
        // The cast needs a FragmentActivity; the reply and discussion screens swap fragments in
        // R.id.fragment_container.
        return ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** Posts a comment as the signed-in user (the test's own call to the server); returns its id. */
    private static int post(int flashcardId, String message, Integer parentId) {
        JsonObject body = new JsonObject();
        body.addProperty("resource_type", "Flashcard");
        body.addProperty("resource_id", flashcardId);
        body.addProperty("message", message);
        // Gson adds a null parentId as JSON null, which the first discussion test shows as a
        // top-level comment.
        body.addProperty("parent_id", parentId);
        // The request runs synchronously, so the comment exists before any screen is opened.
        Response response = client().setMethod(NetworkClient.Method.POST).setRequestBody(body.toString()).buildAndRunSynchronously();
        assertTrue(response.successful);
        // The server's response body holds the new record, and its "id" is returned for use as a
        // parent.
        return JsonParser.parseString(response.content).getAsJsonObject().get("id").getAsInt();
    }

    private static JsonArray discussions(int flashcardId) {
        // Replaces the base URL from client() with a query for one flashcard's records.
        Response response = client().setUrl("https://api.example/api/v3/discussions?resource_type=Flashcard&resource_id=" + flashcardId)
                .buildAndRunSynchronously();
        return JsonParser.parseString(response.content).getAsJsonObject().getAsJsonArray("records");
    }

    private static NetworkClient.Builder client() {
        android.content.Context context = org.robolectric.RuntimeEnvironment.getApplication();
        // The active user's asset goes with each request, so comments are posted and read as the
        // signed-in user.
        return new NetworkClient.Builder(context).setUrl("https://api.example/api/v3/discussions")
                .setUserAsset(AssetHelper.loadUser(context, UserHelper.getActiveUser(context)));
    }
}
