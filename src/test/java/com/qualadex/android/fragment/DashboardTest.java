/*
 * Robolectric tests of the home dashboard. setUp serves CONTENT from ApiServer, and some tests
 * serve an altered copy of it instead. home() signs up a new user, runs the syncs, lets the test
 * write local provider rows, and then launches the app until the dashboard fragment is shown. Each
 * widget is a child fragment of the dashboard: widget() waits for the one of a given class to have
 * a view, and widgets() lists the child fragments' classes in manager order so that order and
 * duplicates can be compared. After widgets are clicked, the tests follow the app into pagers,
 * lists and other fragments, and some check that local changes are marked synced.
 */
package com.qualadex.android.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;
import com.qualadex.android.Screens;
import com.qualadex.android.StudyGoalHelper;
import com.qualadex.android.UserHelper;
import com.qualadex.android.UserUtilsTest;
import com.qualadex.android.activity.HomeActivity;
import com.qualadex.android.model.App;
import com.qualadex.android.model.NavigationDestination;
import com.qualadex.android.provider.DatabaseContract;
import com.qualadex.android.sync.SyncUtils;

import org.apache.commons.lang3.time.DateFormatUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import standin.ApiServer;

/**
 * The home dashboard, signed in, with the dashboard and content on the stand-in: each widget shows its content and
 * opens an item.
 */
@RunWith(RobolectricTestRunner.class)
public class DashboardTest {
    /**
     * The today widget's config, written as JSON escaped so that it sits inside a string value of
     * CONTENT. It suggests goals of 10 and 20 questions and points quick start at navigation item
     * 1. One test replaces it with "" to get an empty config.
     */
    private static final String GOALS = "{\\\"today_goal_card_title\\\": \\\"Daily goal\\\", \\\"today_quick_start_nav_item_id\\\": 1,"
            + " \\\"today_suggested_goals\\\": [{\\\"goal\\\": 10, \\\"time_estimate\\\": \\\"(5 min)\\\"}, {\\\"goal\\\": 20, \\\"time_estimate\\\": \\\"(10 min)\\\"}]}";
    /**
     * Seven widgets in id order, one of each type. Category 11 belongs to purchase order Premium
     * and is expected locked, while category 10 holds flashcards 100 to 102. Answers 1000 and 1001
     * belong to flashcard 500, the recommended queue's question_id, and point at navigation items
     * 4 and 3, which the queue lists as "Search all" and "Drug database". Deck 1 is attached to
     * widget 3 and holds two cards that open items 3 and 4.
     */
    private static final String CONTENT = "{"
            + "\"apps\": [{\"id\": 965029791, \"product_name\": \"Qualadex\", \"purchase_order_type_name\": \"Subscription\", \"default_trial_duration\": 7}],"
            + "\"category_types\": [{\"id\": 1, \"name\": \"Practice\"}, {\"id\": 2, \"name\": \"Mnemonics\"}, {\"id\": 3, \"name\": \"Quizzes\"}],"
            + "\"categories\": [{\"id\": 10, \"category_type_id\": 1, \"name\": \"Pharmacology\", \"number\": 1, \"published\": true},"
            + " {\"id\": 11, \"category_type_id\": 1, \"name\": \"Cardiology\", \"number\": 2, \"published\": true},"
            + " {\"id\": 20, \"category_type_id\": 2, \"name\": \"Memory aids\", \"published\": true},"
            + " {\"id\": 30, \"category_type_id\": 3, \"name\": \"Drug quiz\", \"published\": true}],"
            + "\"purchase_order_types\": [{\"id\": 1, \"name\": \"Subscription\"}],"
            + "\"purchase_orders/all\": [{\"id\": 7, \"name\": \"Premium\", \"purchase_order_type_id\": 1, \"category_ids\": [11], \"show_on_mobile\": true}],"
            + "\"flashcards\": [{\"id\": 100, \"question\": \"Q1\"}, {\"id\": 101, \"question\": \"Q2\"}, {\"id\": 102, \"question\": \"Q3\"}],"
            + "\"product_associations\": [{\"id\": 1, \"category_id\": 10, \"asset_id\": 100, \"asset_type\": \"Flashcard\", \"order\": 1},"
            + " {\"id\": 2, \"category_id\": 10, \"asset_id\": 101, \"asset_type\": \"Flashcard\", \"order\": 2},"
            + " {\"id\": 3, \"category_id\": 10, \"asset_id\": 102, \"asset_type\": \"Flashcard\", \"order\": 3},"
            + " {\"id\": 4, \"category_id\": 30, \"asset_id\": 101, \"asset_type\": \"Flashcard\", \"order\": 1}],"
            + "\"flashcard_statuses\": [{\"id\": 1, \"name\": \"unanswered\"}, {\"id\": 2, \"name\": \"red\"}, {\"id\": 3, \"name\": \"yellow\"}, {\"id\": 4, \"name\": \"green\"}],"
            + "\"mnemonics\": [{\"id\": 300, \"number\": 1, \"title\": \"ABCDE\", \"category_ids\": [20]}],"
            + "\"answers\": [{\"id\": 1000, \"flashcard_id\": 500, \"text\": \"Nurse\", \"sort_order\": 1, \"navigation_item\": 4},"
            + " {\"id\": 1001, \"flashcard_id\": 500, \"text\": \"Student\", \"sort_order\": 2, \"navigation_item\": 3},"
            + " {\"id\": 1002, \"flashcard_id\": 101, \"text\": \"Q2 right\", \"correct\": true, \"sort_order\": 1},"
            + " {\"id\": 1003, \"flashcard_id\": 102, \"text\": \"Q3 right\", \"correct\": true, \"sort_order\": 1},"
            + " {\"id\": 1004, \"flashcard_id\": 102, \"text\": \"Q3 wrong\", \"correct\": false, \"sort_order\": 2}],"
            + "\"navigation_groups\": [{\"id\": 1, \"name\": \"home\"}, {\"id\": 2, \"name\": \"explore\"}, {\"id\": 3, \"name\": \"quizzes\"}],"
            + "\"navigation_items\": [{\"id\": 1, \"name\": \"Practice\", \"navigation_group_id\": 1, \"navigation_destination\": \"flashcard_categories\", \"resource_id\": 1, \"order\": 1},"
            + " {\"id\": 2, \"name\": \"Mnemonics\", \"navigation_group_id\": 2, \"navigation_destination\": \"mnemonic_categories\", \"resource_id\": 2, \"order\": 1},"
            + " {\"id\": 3, \"name\": \"Drug database\", \"navigation_group_id\": 4, \"navigation_destination\": \"fdb\", \"order\": 1},"
            + " {\"id\": 4, \"name\": \"Search all\", \"navigation_group_id\": 4, \"navigation_destination\": \"search\", \"order\": 2},"
            + " {\"id\": 5, \"name\": \"My quizzes\", \"navigation_group_id\": 3, \"navigation_destination\": \"custom_quiz\", \"order\": 1},"
            + " {\"id\": 6, \"name\": \"Practice quizzes\", \"navigation_group_id\": 2, \"navigation_destination\": \"quiz_categories\", \"resource_id\": 3, \"order\": 2}],"
            + "\"dashboard_widgets\": [{\"id\": 1, \"name\": \"Today\", \"widget_type\": \"today\", \"config\": \"" + GOALS + "\"},"
            + " {\"id\": 2, \"name\": \"Continue\", \"widget_type\": \"resume\", \"config\": \"{}\"},"
            + " {\"id\": 3, \"name\": \"Featured\", \"widget_type\": \"block\"},"
            + " {\"id\": 4, \"name\": \"Recommended for You\", \"widget_type\": \"recommended_queue\", \"question_id\": 500},"
            + " {\"id\": 5, \"name\": \"Explore\", \"widget_type\": \"carousel\", \"navigation_group_id\": 2},"
            + " {\"id\": 6, \"name\": \"Quizzes\", \"widget_type\": \"custom_quiz\", \"navigation_group_id\": 3},"
            + " {\"id\": 7, \"name\": \"Messages\", \"widget_type\": \"messages_marquee\"}],"
            + "\"decks\": [{\"id\": 1, \"title\": \"Start here\", \"deck_type\": \"standard\"}],"
            + "\"dashboard_widgets_decks\": [{\"id\": 1, \"dashboard_widget_id\": 3, \"deck_id\": 1, \"order\": 1}],"
            + "\"cards\": [{\"id\": 1, \"deck_id\": 1, \"order\": 1, \"title\": \"Look up a drug\", \"navigation_item_id\": 3},"
            + " {\"id\": 2, \"deck_id\": 1, \"order\": 2, \"title\": \"Search everything\", \"navigation_item_id\": 4}],"
            + "\"user_profile_configurations\": [{\"id\": 1, \"user_profile_column_name\": \"daily_study_goal\", \"display_name\": \"Daily study goal\", \"data_type\": \"number\", \"order\": 1}]"
            + "}";

    /**
     * The application context used for provider inserts and queries.
     */
    private final Context mContext = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        ApiServer.start().content(CONTENT);
        // App.destroy() runs after the server content is set, on every test.
        App.destroy();
    }

    @Test
    public void theHomeShowsTheConfiguredWidgetsInOrderAndFollowsTheirChanges() throws Exception {
        // The recommended widget is renamed, so that widget's record differs from CONTENT.
        String content = CONTENT.replace("Recommended for You", "Recommended");
        ApiServer.start().content(content);
        // a record changed in the second of a sync comes again with the next one (as the server's times are in seconds),
        // and a widget that comes again goes last: the renamed widget is stamped before the first sync
        Thread.sleep(1000);
        Activity home = home(null);
        Fragment dashboard = dashboard(home);
        // Widgets are added asynchronously after the dashboard view exists, so the count is waited
        // for before the order is compared.
        Screens.waitFor(() -> widgets(dashboard).size() == 7);
        List<Class<?>> widgets = List.of(WidgetTodayFragment.class, WidgetResumeFragment.class, WidgetDeckFragment.class,
                WidgetRecommendedQueueFragment.class, WidgetCarouselFragment.class, WidgetCustomQuizFragment.class,
                WidgetMessagesMarqueeFragment.class);
        // The child fragments appear in the widget order of CONTENT, one per widget.
        assertEquals(widgets, widgets(dashboard));

        View deck = widget(home, WidgetDeckFragment.class);
        Screens.waitFor(() -> Screens.texts(deck).contains("Search everything"));

        // the server replaces a card of the deck: the content sync while home is open shows the new one, each widget once
        ApiServer.start().content(content.replace("\"title\": \"Search everything\", \"navigation_item_id\": 4",
                "\"title\": \"Browse mnemonics\", \"navigation_item_id\": 2"));
        // This content sync runs while the home screen is open.
        SyncUtils.syncContent();
        Screens.waitFor(() -> Screens.texts(dashboard.requireView()).contains("Browse mnemonics"));
        // The sync replaces the card but must not add a second copy of any widget.
        assertEquals(widgets, widgets(dashboard));
        assertFalse(Screens.texts(dashboard.requireView()).contains("Search everything"));
    }

    @Test
    public void aDashboardWithNoWidgetsShowsAnEmptyHome() throws Exception {
        // The non-greedy pattern stops at the first "}]," in CONTENT. The "}]" inside GOALS is
        // followed by "}" rather than ",", so the whole widget array becomes [].
        ApiServer.start().content(CONTENT.replaceAll("\"dashboard_widgets\": \\[.*?\\}\\],", "\"dashboard_widgets\": [],"));
        Activity home = home(null);

        Fragment dashboard = dashboard(home);
        // With no widgets, the container has no child views.
        assertEquals(0, ((ViewGroup) dashboard.requireView().findViewById(R.id.widgets_container)).getChildCount());
    }

    @Test
    public void todayShowsTheGoalProgressAndTheCalendarAndSetsTheGoal() throws Exception {
        // Today's answered count of 3 is written under today's yyyy-MM-dd date before the app
        // starts.
        Activity home = home(() -> insert(DatabaseContract.QuestionsAnsweredCountStates.CONTENT_URI,
                "date", DateFormatUtils.format(System.currentTimeMillis(), "yyyy-MM-dd"), "count", "3"));
        View today = widget(home, WidgetTodayFragment.class);
        // No goal has been set yet, so the card asks for one.
        Screens.waitFor(() -> Screens.texts(today).contains("Set your daily goal now"));
        assertTrue(Screens.texts(today).containsAll(List.of("Today", "Daily goal")));
        // The calendar list inside the today widget is expected to hold 14 items.
        assertEquals(14, ((RecyclerView) today.findViewById(R.id.recycler_view)).getAdapter().getItemCount());

        // Clicking the progress card without a goal opens an AlertDialog listing the suggested
        // goals.
        today.findViewById(R.id.progress_card).performClick();
        ShadowLooper.idleMainLooper();
        ListView goals = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Item 1 is built from goal 20 and its time estimate "(10 min)".
        assertEquals("20 questions a day (10 min)", goals.getAdapter().getItem(1));
        // Choosing item 0 sets the goal to 10.
        goals.performItemClick(goals.getAdapter().getView(0, null, goals), 0, 0);

        Screens.waitFor(() -> Screens.texts(today).contains("Answer 10 questions"));
        // The count of 3 written before start is shown as "03", padded to two digits.
        assertTrue(Screens.texts(today).contains("03"));
        assertEquals(10, StudyGoalHelper.getUserStudyGoal(mContext));
        // The goal is saved as the daily_study_goal profile entry, and the test waits until that
        // row's synced flag is 1.
        Screens.waitFor(() -> synced(DatabaseContract.UserProfileStateEntries.CONTENT_URI, "key='daily_study_goal'"));
    }

    @Test
    public void todayWithAnEmptyConfigShowsItsBlankCard() throws Exception {
        // Removing GOALS leaves config as an empty string, and the card still shows its blank
        // state.
        ApiServer.start().content(CONTENT.replace(GOALS, ""));
        View today = widget(home(null), WidgetTodayFragment.class);
        Screens.waitFor(() -> Screens.texts(today).contains("Set your daily goal now"));
    }

    @Test
    public void todaysQuickStartListsTheCategoriesAndACategoryOpensItsQuestions() throws Exception {
        // With a goal of 10 already stored, the progress card opens the quick start list instead
        // of the goal dialog.
        Activity home = home(() -> insert(DatabaseContract.UserProfileStateEntries.CONTENT_URI, "key", "daily_study_goal", "value", "10"));
        View today = widget(home, WidgetTodayFragment.class);
        Screens.waitFor(() -> Screens.texts(today).contains("Answer 10 questions"));

        today.findViewById(R.id.progress_card).performClick();
        RecyclerView categories = list(home);
        // Quick start follows navigation item 1 to category type 1, whose categories are
        // Pharmacology (number 1) and Cardiology (number 2).
        assertEquals(List.of("Pharmacology", "Cardiology"), Screens.texts(categories));
        // Only Cardiology is locked, because it belongs to the Premium purchase order.
        assertEquals(List.of(false, true), Screens.locks(categories));

        Screens.click(categories, "Pharmacology");
        Activity pager = Screens.next(home);
        Screens.waitFor(() -> Screens.page(pager).containsAll(List.of("Q1", "Next")));
    }

    @Test
    public void answersFromResumeAreSavedInTheirCategoryAndCountInTodaysGoalWhichSyncs() throws Exception {
        Activity home = home(() -> {
            // Flashcard 100 is already answered (status 4) in category 10, so resume shows 1 of
            // its 3 questions answered.
            insert(DatabaseContract.FlashcardStates.CONTENT_URI, "flashcard_id", "100", "category_id", "10", "flashcard_status_id", "4",
                    "mobile_created_at", String.valueOf(System.currentTimeMillis()));
            insert(DatabaseContract.UserProfileStateEntries.CONTENT_URI, "key", "daily_study_goal", "value", "10");
        });
        View resume = widget(home, WidgetResumeFragment.class);
        Screens.waitFor(() -> Screens.texts(resume).contains("Pharmacology"));
        // Resume shows category 10 with one of its three questions already answered.
        assertTrue(Screens.texts(resume).contains("1 of 3 answered"));

        // the unanswered questions: one answered right, one wrong
        resume.findViewById(R.id.card_view).performClick();
        // Resume opens the unanswered questions, starting with Q2.
        Activity pager = Screens.next(home);
        Screens.waitFor(() -> Screens.page(pager).containsAll(List.of("Q2", "Q2 right")));
        ((ViewGroup) Screens.currentPage(pager).findViewById(R.id.answers)).getChildAt(0).performClick();
        // After Q2 is answered right (answer 0), flipping moves to Q3, where answer 1 is the wrong
        // one.
        Screens.clickInPage(pager, R.id.lbl_flip);
        Screens.waitFor(() -> Screens.page(pager).containsAll(List.of("Q3", "Q3 wrong")));
        ((ViewGroup) Screens.currentPage(pager).findViewById(R.id.answers)).getChildAt(1).performClick();

        // started again: resume, the category's quiz review and today count both
        Activity again = start();
        View resumed = widget(again, WidgetResumeFragment.class);
        Screens.waitFor(() -> Screens.texts(resumed).contains("3 of 3 answered"));
        View today = widget(again, WidgetTodayFragment.class);
        // The two answers given today show as "02" in today's count.
        Screens.waitFor(() -> Screens.texts(today).contains("02"));
        // Opening the quiz review of category 10 lists the two questions answered in the pager.
        FragmentFactory.setFragment(again, Screens.item(NavigationDestination.QUIZ_REVIEW, "Review", 10));
        assertEquals(List.of("Q2", "Q3"), Screens.texts(list(again)));

        SyncUtils.syncContent();
        // The sync must mark today's count row with count=2 as synced.
        Screens.waitFor(() -> synced(DatabaseContract.QuestionsAnsweredCountStates.CONTENT_URI, "count=2"));
    }

    @Test
    public void theDeckListsItsCardsAndOpensOneAndBackShowsEachWidgetAndItsItemsOnce() throws Exception {
        Activity home = home(null);
        Fragment dashboard = dashboard(home);
        View deck = widget(home, WidgetDeckFragment.class);
        // The texts come from several widgets: the deck card, the carousel's mnemonic, the custom
        // quiz section and the queue item.
        Screens.waitFor(() -> Screens.texts(dashboard.requireView()).containsAll(List.of("Look up a drug", "ABCDE", "My quizzes", "Search all")));
        assertTrue(Screens.texts(deck).containsAll(List.of("Featured", "Start here", "Search everything")));
        List<Class<?>> widgets = widgets(dashboard);

        // back home, each time: each widget and each of their sections and items once
        for (int visit = 0; visit < 2; visit++) {
            // "Look up a drug" opens navigation item 3, whose destination is fdb, shown as
            // DrugListFragment.
            Screens.click(widget(home, WidgetDeckFragment.class), "Look up a drug");
            Screens.waitFor(() -> shown(home) instanceof DrugListFragment);
            ((FragmentActivity) home).getOnBackPressedDispatcher().onBackPressed();
            // After back, the same dashboard fragment must return with a new view.
            Screens.waitFor(() -> shown(home) == dashboard && dashboard.getView() != null);
            // Each return must rebuild the same widget classes, in the same order and without
            // extras.
            assertEquals(widgets, widgets(dashboard));
            Screens.waitFor(() -> Screens.texts(dashboard.requireView()).containsAll(List.of("Look up a drug", "ABCDE", "My quizzes", "Search all")));
        }
        List<String> texts = Screens.texts(dashboard.requireView());
        // After two visits, the carousel's "Mnemonics" section and the "My quizzes" section each
        // appear once.
        assertEquals(List.of(1, 1), List.of(Collections.frequency(texts, "Mnemonics"), Collections.frequency(texts, "My quizzes")));
    }

    @Test
    public void theRecommendedQueueListsItsItemsAndOpensOne() throws Exception {
        Activity home = home(null);
        View queue = widget(home, WidgetRecommendedQueueFragment.class);
        Screens.waitFor(() -> Screens.texts(queue).contains("Search all"));
        // The queue lists the navigation items of flashcard 500's answers, under its title.
        assertTrue(Screens.texts(queue).containsAll(List.of("Recommended for Ann", "Drug database")));

        Screens.click(queue, "Search all");
        Screens.waitFor(() -> shown(home) instanceof SearchFragment);
    }

    @Test
    public void theCarouselShowsTheMnemonicsSectionAndOpensAMnemonic() throws Exception {
        Activity home = home(null);
        View carousel = widget(home, WidgetCarouselFragment.class);
        Screens.waitFor(() -> Screens.texts(carousel).contains("ABCDE"));
        // The carousel's Mnemonics section counts the one mnemonic in category 20.
        assertTrue(Screens.texts(carousel).containsAll(List.of("Mnemonics", "1 mnemonic")));

        Screens.click(carousel, "ABCDE");
        Activity pager = Screens.next(home);
        Screens.waitFor(() -> Screens.page(pager).contains("ABCDE"));
    }

    @Test
    public void aQuizListFromTheCarouselOpensAQuizsQuestions() throws Exception {
        Activity home = home(null);
        View carousel = widget(home, WidgetCarouselFragment.class);
        Screens.waitFor(() -> Screens.texts(carousel).contains("Practice quizzes"));

        // "Practice quizzes" follows resource_id 3 to category type 3, whose only category is Drug
        // quiz.
        Screens.click(carousel, "Practice quizzes");
        RecyclerView quizzes = list(home);
        assertEquals(List.of("Drug quiz"), Screens.texts(quizzes));
        Screens.click(quizzes, "Drug quiz");
        Activity pager = Screens.next(home);
        // Drug quiz is linked only to flashcard 101, so its pager shows Q2, with Done as the last
        // step.
        Screens.waitFor(() -> Screens.page(pager).containsAll(List.of("Q2", "Q2 right", "Done")));
    }

    @Test
    public void theCustomQuizWidgetShowsTheQuizzesAndOpensOne() throws Exception {
        // A user quiz over category 10, whose three flashcards give "3 questions".
        Activity home = home(() -> insert(DatabaseContract.UserQuiz.CONTENT_URI, "quiz_id", "900", "quiz_name", "Cardio review",
                "category_id", "10", "review_after_finish", "0"));
        View quizzes = widget(home, WidgetCustomQuizFragment.class);
        Screens.waitFor(() -> Screens.texts(quizzes).contains("Cardio review"));
        assertTrue(Screens.texts(quizzes).containsAll(List.of("My quizzes", "3 questions")));

        Screens.click(quizzes, "Cardio review");
        Activity pager = Screens.next(home);
        Screens.waitFor(() -> Screens.page(pager).containsAll(List.of("Q1", "Next")));
    }

    // =============================================================================================

    /** Signs a user up, lets {@code before} write his local data, and starts the app from its launcher. */
    private Activity home(Runnable before) throws Exception {
        // A new address on each call gives each test its own account. runSyncs completes before
        // the test's local rows are written.
        UserUtilsTest.signUp("home" + System.nanoTime() + "@example.org", "password1");
        Screens.runSyncs();
        // A null before skips the extra rows.
        if (before != null) {
            before.run();
        }
        return start();
    }

    /** Starts the app from its launcher, signed in: the home screen once it shows the dashboard. */
    private static Activity start() throws Exception {
        // The launcher's first activity must lead to HomeActivity, and the method returns only
        // once the dashboard is in the container.
        Activity home = Screens.next(Screens.launch().get());
        assertTrue(home instanceof HomeActivity);
        Screens.waitFor(() -> shown(home) instanceof DashboardFragment);
        return home;
    }

    /** The list that home shows, laid out once it has its rows. */
    private static RecyclerView list(Activity home) throws Exception {
        // Waits until an AssetListFragment has a view and its adapter has rows, then lays out the
        // list so its rows exist as child views.
        Screens.waitFor(() -> shown(home) instanceof AssetListFragment && shown(home).getView() != null);
        RecyclerView list = shown(home).requireView().findViewById(R.id.recycler_view);
        Screens.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        Screens.layout(list);
        return list;
    }

    private static Fragment shown(Activity home) {
        // The fragment currently held in the activity's main container.
        return ((FragmentActivity) home).getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private static Fragment dashboard(Activity home) throws Exception {
        Fragment dashboard = shown(home);
        // The fragment taken here is kept even if a later transaction replaces it; only its view
        // is waited for.
        Screens.waitFor(() -> dashboard.getView() != null);
        return dashboard;
    }

    private static View widget(Activity home, Class<? extends Fragment> type) throws Exception {
        Fragment dashboard = dashboard(home);
        // A widget counts as ready only when its fragment has a view.
        Screens.waitFor(() -> dashboard.getChildFragmentManager().getFragments().stream().anyMatch(f -> type.isInstance(f) && f.getView() != null));
        // When more than one fragment of the type exists, the first in manager order is returned.
        return dashboard.getChildFragmentManager().getFragments().stream().filter(type::isInstance).findFirst().get().requireView();
    }

    private static List<Class<?>> widgets(Fragment dashboard) {
        List<Class<?>> widgets = new ArrayList<>();
        // Classes are listed in the child manager's order, duplicates included, so a repeated
        // widget shows up as an extra entry.
        for (Fragment widget : dashboard.getChildFragmentManager().getFragments()) {
            widgets.add(widget.getClass());
        }
        return widgets;
    }

    private void insert(Uri uri, String... keysAndValues) {
        ContentValues values = new ContentValues();
        // Every inserted row is given the active user's id. Unlike DrugDatabaseTest's helper, the
        // URI is passed unchanged.
        values.put("user_id", UserHelper.getActiveUser(mContext));
        for (int i = 0; i < keysAndValues.length; i += 2) {
            values.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        mContext.getContentResolver().insert(uri, values);
    }

    private boolean synced(Uri uri, String selection) {
        try (Cursor cursor = mContext.getContentResolver().query(uri,
                new String[]{"synced"}, selection, null, null)) {
            // Only the first matching row is read. A null cursor or no match counts as not synced,
            // and so does any value other than 1.
            return cursor != null && cursor.moveToFirst() && cursor.getInt(0) == 1;
        }
    }
}
