package com.qualadex.android;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SyncResult;
import android.os.Bundle;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.robolectric.RuntimeEnvironment;

import com.qualadex.android.activity.HomeActivity;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.NavigationDestination;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.ProgressMeterData;
import com.qualadex.android.provider.DatabaseContract;
import com.qualadex.android.sync.SyncAdapter;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Test helper: starts the manifest's launcher activity as the host does and reads the texts a screen shows.
 */
public final class Screens {
    private Screens() {
    }

    /**
     * Reads the launch intent from the package manager, so the test starts whichever activity the
     * manifest marks as launcher. If there is none, the intent is null and this throws. setup()
     * takes the activity through create, start, resume and visible.
     */
    public static ActivityController<? extends Activity> launch() throws ClassNotFoundException {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.qualadex.android");
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(launcher, launch).setup();
    }

    /** The activity that the app shows now: the last one started from {@code from}, or {@code from} itself. */
    public static Activity current(Activity from) {
        // Peeking does not consume the intent, so every call sees the same latest start until
        // next() pops it.
        Intent next = Shadows.shadowOf(from).peekNextStartedActivity();
        if (next == null) {
            return from;
        }
        try {
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            // Under Robolectric, startActivity only records the intent. A new instance of the
            // target class is built from that intent here, so each call gives a fresh activity.
            return Robolectric.buildActivity(type, next).setup().get();
        } catch (ClassNotFoundException e) {
            // Rethrown unchecked so that callers, including waitFor lambdas, need not declare it.
            throw new IllegalStateException(e);
        }
    }

    public static List<String> texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    /** The visible texts under the view, trimmed, in layout order. */
    public static List<String> texts(View view) {
        // A view that is not VISIBLE hides its whole subtree. Whitespace-only texts are dropped.
        // The walk is depth first with a parent before its children.
        List<String> texts = new ArrayList<>();
        if (view.getVisibility() == View.VISIBLE) {
            if (view instanceof TextView && ((TextView) view).getText().toString().trim().length() > 0) {
                texts.add(((TextView) view).getText().toString().trim());
            }
            // The instanceof test in the condition makes leaves run zero iterations.
            for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    /** Lays the view out on a 1000 x 5000 screen, as the host would before drawing it. */
    public static void layout(View view) {
        // EXACTLY specs force the size whatever the layout params say. A view that is never laid
        // out stays 0 x 0, and a RecyclerView of zero height attaches no rows.
        view.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1000, 5000);
    }

    /** The view of the page shown (the resumed fragment that is not a dialog), laid out; null while the pages load. */
    public static View currentPage(Activity pager) {
        // Dialog fragments are resumed too while they are on top, so they are skipped. The first
        // match in fragment-manager order wins.
        for (Fragment fragment : ((FragmentActivity) pager).getSupportFragmentManager().getFragments()) {
            if (fragment.isResumed() && fragment.getView() != null && !(fragment instanceof DialogFragment)) {
                layout(fragment.getView());
                return fragment.getView();
            }
        }
        return null;
    }

    /** The texts of the page shown, none while the pages load. */
    public static List<String> page(Activity pager) {
        View page = currentPage(pager);
        return page == null ? List.of() : texts(page);
    }

    /** Whether each row of the list, laid out, shows its lock. */
    public static List<Boolean> locks(ViewGroup list) {
        List<Boolean> locks = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Only rows attached by the last layout are counted. Every row must contain
            // R.id.lock_icon or this throws.
            locks.add(list.getChildAt(i).findViewById(R.id.lock_icon).getVisibility() == View.VISIBLE);
        }
        return locks;
    }

    public static void clickInPage(Activity pager, int id) {
        // Expects a page to be shown. While the pages load, currentPage is null and this throws.
        currentPage(pager).findViewById(id).performClick();
        // Runs the work the click posted to the main thread.
        ShadowLooper.idleMainLooper();
    }

    /** Opens the question in the pager as a quiz of the category opens its questions, once synced; returns the pager showing it. */
    public static Activity question(Activity home, int flashcardId, int categoryId) throws Exception {
        // Polls until the sync has written the card, then loads it once more to use it.
        waitFor(() -> AssetHelper.loadFlashcard(home, flashcardId, categoryId) != null);
        FlashcardAsset question = AssetHelper.loadFlashcard(home, flashcardId, categoryId);
        FragmentFactory.setFragment(home, item(NavigationDestination.QUIZ, "Quiz", categoryId), new ArrayList<>(List.of(question)),
                new ProgressMeterData(home, 1, 0, 0, 0, 0, 0, false, 0, null));
        Activity pager = next(home);
        // The pager is ready once its shown page carries the question text.
        waitFor(() -> page(pager).contains(question.getQuestion()));
        return pager;
    }

    /** A navigation item as the content gives one: where it goes, its name and the row it opens. */
    public static NavigationItemAsset item(String destination, String name, int resourceId) {
        NavigationItemAsset item = new NavigationItemAsset();
        item.setNavigationDestination(destination);
        item.setName(name);
        item.setResourceId(resourceId);
        return item;
    }

    // =============================================================================================
    // Driving the app as a person and its host would
    // =============================================================================================

    public static final long TIMEOUT = 30_000;

    public interface Condition {
        boolean met();
    }

    /** Keeps the main looper running in real time (loaders and network work on their own threads) until the condition holds. */
    public static void waitFor(Condition condition) throws Exception {
        // The deadline is wall-clock time (30_000 ms), not looper time, because loaders and
        // network calls progress on real threads.
        long end = System.currentTimeMillis() + TIMEOUT;
        while (!condition.met()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // Each round runs any pending syncs, then drains the main looper, then sleeps 20 ms to
            // let the other threads move. A condition that already holds returns at once, without
            // running syncs.
            runSyncs();
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }

    public interface Action {
        void run() throws Exception;
    }

    /** Runs the action until the stand-in server mails the email a password reset (it prints its mails): the mail's token. */
    public static String resetMailToken(String email, Action action) throws Exception {
        // While the action runs, everything printed to System.out goes into the buffer instead of
        // the console. The finally block restores the stream even on a timeout.
        PrintStream out = System.out;
        ByteArrayOutputStream mails = new ByteArrayOutputStream();
        // Pattern.quote makes dots or plus signs in the email match literally. The token runs up
        // to the next whitespace.
        Matcher token = Pattern.compile("mail to " + Pattern.quote(email) + ": reset_password_token=(\\S+)").matcher("");
        System.setOut(new PrintStream(mails, true));
        try {
            action.run();
            // Each poll re-matches the whole buffer, because the mail may arrive in any round.
            // Only mails printed during this call are searched.
            waitFor(() -> token.reset(mails.toString()).find());
        } finally {
            System.setOut(out);
        }
        return token.group(1);
    }

    /** Waits until the activity starts another one, and shows that one. */
    public static Activity next(Activity from) throws Exception {
        // current() is called before the intent is popped, because it peeks. Popping lets the next
        // call wait for a new start instead of returning the same one.
        waitFor(() -> Shadows.shadowOf(from).peekNextStartedActivity() != null);
        Activity next = current(from);
        Shadows.shadowOf(from).getNextStartedActivity();
        return next;
    }

    public static EditText fill(Activity activity, int id, String text) {
        EditText field = activity.findViewById(id);
        field.setText(text);
        // Lets text watchers and any work they post run before the test goes on.
        ShadowLooper.idleMainLooper();
        return field;
    }

    /** Taps the item that shows the text. */
    public static void click(View root, String text) {
        // Matches the exact text (untrimmed, unlike texts()), whether or not the view is visible.
        // If nothing matches, this throws.
        View view = find(root, text);
        // Labels usually sit inside the clickable row, so the walk climbs to the nearest ancestor
        // with a listener.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
        ShadowLooper.idleMainLooper();
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    public static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        // performClick calls the listener even on a disabled view. Failing here keeps a test from
        // tapping what a person could not.
        if (!view.isEnabled()) {
            throw new AssertionError(view + " is disabled");
        }
        view.performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * The host's sync manager (Robolectric has none): runs the app's sync adapter for the syncs the system would
     * run, those asked for with requestSync and the first one of an account that syncs automatically.
     */
    public static void runSyncs() {
        Context context = RuntimeEnvironment.getApplication();
        for (Account account : AccountManager.get(context).getAccountsByType(context.getString(R.string.sync_account_type))) {
            // Passing true creates the status if the account has never requested a sync.
            ShadowContentResolver.Status status = ShadowContentResolver.getStatus(account, DatabaseContract.CONTENT_AUTHORITY, true);
            // Keyed by the application's identity plus the account name. The set is static and
            // outlives a test, and each test gets a new application, so a reused account name in a
            // later test still gets its first automatic sync.
            boolean firstAutomatic = ContentResolver.getSyncAutomatically(account, DatabaseContract.CONTENT_AUTHORITY) && !sSynced.contains(System.identityHashCode(context) + account.name);
            if (status.syncRequests > 0 || firstAutomatic) {
                Bundle extras = status.syncExtras == null ? new Bundle() : status.syncExtras;
                // The request count is cleared before the sync runs, so a requestSync made during
                // the sync is picked up on the next round rather than lost.
                status.syncRequests = 0;
                sSynced.add(System.identityHashCode(context) + account.name);
                // Runs synchronously on the calling thread. The extras are those of the latest
                // request, or empty for an automatic sync.
                new SyncAdapter(context, true).onPerformSync(account, extras, DatabaseContract.CONTENT_AUTHORITY, null, new SyncResult());
            }
        }
    }

    private static final java.util.Set<String> sSynced = new java.util.HashSet<>();

    /**
     * Signs a new user up on the stand-in server and starts the app from its launcher: returns the home screen
     * once the splash has synced. Give the stand-in its content first (ApiServer.start().content(json)).
     */
    public static Activity signedInHome() throws Exception {
        // nanoTime makes every call a new account, even across tests against the same server.
        UserUtilsTest.signUp("user" + System.nanoTime() + "@example.org", "password1");
        // Runs the new account's first sync before the launcher starts, so the splash finds the
        // data it waits for.
        runSyncs();
        // The splash has to start home for next() to return. Otherwise waitFor times out.
        Activity shown = next(launch().get());
        if (!(shown instanceof HomeActivity)) {
            throw new AssertionError("not home: " + shown);
        }
        return shown;
    }
}
