/*
 * Robolectric tests of certifications. setUp serves CONTENT from ApiServer and signs in to the
 * home screen, which is kept in mHome for each test. questions() opens certification A1 from its
 * home row and returns the question pager once the first answers are shown. creditValidation then
 * waits for the CreditValidationDialogFragment over that pager to be resumed and to show the
 * expected title, so a test can read the dialog's texts and click its buttons.
 */
package com.qualadex.android.fragment;

import static com.qualadex.android.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.qualadex.android.R;
import com.qualadex.android.Screens;
import com.qualadex.android.activity.ViewPagerActivity;
import com.qualadex.android.dialog.CreditValidationDialogFragment;
import com.qualadex.android.sync.SyncUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import standin.ApiServer;

/**
 * The user's certifications, signed in, with two certifications on the stand-in: the home section lists them, one
 * opens its questions, and each answer shows whether it earned a credit.
 */
@RunWith(RobolectricTestRunner.class)
public class CertificationsTest {
    /**
     * Certification A1 (category 10) requires 2 credits, and its two flashcards are linked by
     * product associations in order 100, then 101. Each flashcard has exactly one correct answer,
     * sorted first. A5 (category 11) has no linked flashcards.
     */
    private static final String CONTENT = "{"
            + "\"apps\": [{\"id\": 965029791, \"product_name\": \"Qualadex\", \"purchase_order_type_name\": \"Subscription\"}],"
            + "\"navigation_groups\": [{\"id\": 2, \"name\": \"explore\"}],"
            + "\"navigation_items\": [{\"id\": 1, \"name\": \"My certifications\", \"navigation_group_id\": 2, \"navigation_destination\": \"certifications\"}],"
            + "\"dashboard_widgets\": [{\"id\": 1, \"name\": \"Explore\", \"widget_type\": \"carousel\", \"navigation_group_id\": 2}],"
            + "\"certifications\": [{\"id\": 1, \"certificate_number\": \"A1\", \"name\": \"Engine Repair\", \"category_id\": 10, \"order\": 1,"
            + " \"minimum_credits_required\": 2, \"remedial_delay\": 1},"
            + " {\"id\": 2, \"certificate_number\": \"A5\", \"name\": \"Brakes\", \"category_id\": 11, \"order\": 2}],"
            + "\"flashcards\": [{\"id\": 100, \"question\": \"What seals the combustion chamber?\"}, {\"id\": 101, \"question\": \"What does the thermostat control?\"}],"
            + "\"answers\": [{\"id\": 1000, \"flashcard_id\": 100, \"text\": \"Piston rings\", \"correct\": true, \"sort_order\": 1},"
            + " {\"id\": 1001, \"flashcard_id\": 100, \"text\": \"Spark plugs\", \"correct\": false, \"sort_order\": 2},"
            + " {\"id\": 1010, \"flashcard_id\": 101, \"text\": \"Coolant flow\", \"correct\": true, \"sort_order\": 1},"
            + " {\"id\": 1011, \"flashcard_id\": 101, \"text\": \"Oil pressure\", \"correct\": false, \"sort_order\": 2}],"
            + "\"product_associations\": [{\"id\": 1, \"category_id\": 10, \"asset_id\": 100, \"asset_type\": \"Flashcard\", \"order\": 1},"
            + " {\"id\": 2, \"category_id\": 10, \"asset_id\": 101, \"asset_type\": \"Flashcard\", \"order\": 2}]"
            + "}";

    private Activity mHome;

    @Before
    public void setUp() throws Exception {
        ApiServer.start().content(CONTENT);
        // mHome is set once per test here, and both the tests and questions() read from it.
        mHome = Screens.signedInHome();
    }

    @Test
    public void theHomeListsTheCertificationsAndOneOpensItsQuestions() throws Exception {
        // The home shows the certifications only after content has arrived, so the texts are
        // polled rather than read once.
        waitFor(() -> Screens.texts(mHome).containsAll(List.of("My certifications", "A1", "Engine Repair", "A5", "Brakes")));

        Activity pager = questions();
        assertTrue(pager instanceof ViewPagerActivity);
        assertTrue(Screens.page(pager).containsAll(List.of("What seals the combustion chamber?", "Piston rings", "Spark plugs")));
    }

    @Test
    public void aRightAnswerEarnsACreditThatTheSyncCountsAndContinueShowsTheNextQuestion() throws Exception {
        Activity pager = questions();
        Screens.click(Screens.currentPage(pager), "Piston rings");
        // The right answer shows "1 Credit Earned", while the count still reads 0 / 2 credits
        // before any sync.
        View validation = creditValidation(pager, "1 Credit Earned");
        assertTrue(Screens.texts(validation).containsAll(List.of("0 / 2 credits", "You have 1 question available for certification A1.")));

        // The content sync is run before Continue, so the next validation already reflects the
        // credit sent by the sync.
        SyncUtils.syncContent();
        Screens.runSyncs();
        Screens.click(validation, "Continue");
        // Continue moves the pager on to flashcard 101, the second in association order.
        waitFor(() -> Screens.page(pager).contains("What does the thermostat control?"));

        // the next answer's validation counts the credit that the sync brought
        Screens.click(Screens.currentPage(pager), "Oil pressure");
        View next = creditValidation(pager, "No Credit Earned");
        assertTrue(Screens.texts(next).contains("1 / 2 credits"));
        // One credit of two required gives a progress bar value of 50.
        assertEquals(50, ((ProgressBar) next.findViewById(R.id.progress_bar)).getProgress());
    }

    @Test
    public void aWrongAnswerEarnsNoCreditAndReturnClosesTheQuestions() throws Exception {
        Activity pager = questions();
        Screens.click(Screens.currentPage(pager), "Spark plugs");
        View validation = creditValidation(pager, "No Credit Earned");
        // The wrong answer's validation carries the retry message.
        assertTrue(Screens.texts(validation).contains("Sorry, you did not earn a credit. You can try again tomorrow."));

        Screens.click(validation, "Return to A1 Engine Repair");
        // The return button closes the question pager, which is left finishing.
        assertTrue(pager.isFinishing());
    }

    // =============================================================================================

    /** The questions of certification A1, opened from its row on the home. */
    private Activity questions() throws Exception {
        waitFor(() -> Screens.texts(mHome).contains("A1"));
        // The click searches the whole window of the home for the text "A1".
        Screens.click(mHome.getWindow().getDecorView(), "A1");
        Activity pager = Screens.next(mHome);
        // Waiting for an answer text makes sure the first question's page has been bound before
        // the pager is returned.
        waitFor(() -> Screens.page(pager).contains("Piston rings"));
        return pager;
    }

    /** The credit validation shown over the questions, once it shows its title. */
    private static View creditValidation(Activity pager, String title) throws Exception {
        // The dialog's view exists before its content is filled in, so the title is waited for.
        // The view is then looked up again rather than kept from inside the lambda.
        waitFor(() -> shownValidation(pager) != null && Screens.texts(shownValidation(pager)).contains(title));
        return shownValidation(pager);
    }

    private static View shownValidation(Activity pager) {
        // The dialog is looked up by its simple class name, used as the fragment tag.
        Fragment dialog = ((FragmentActivity) pager).getSupportFragmentManager().findFragmentByTag(CreditValidationDialogFragment.class.getSimpleName());
        // A missing dialog and one that is not yet resumed both count as not shown.
        return dialog == null || !dialog.isResumed() ? null : dialog.getView();
    }
}
