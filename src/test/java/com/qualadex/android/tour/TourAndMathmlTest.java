/*
 * Robolectric tests that sign in and check two features: onboarding tips set by the
 * mastery_tour_config_mobile product var, and topics whose HTML holds MathML. start serves one
 * fixed content set with the given tour config placed in a product var, starts the other test
 * servers, signs in and waits until flashcard 100 is loaded. question and topics then open screens
 * from the shared home activity through FragmentFactory, and tip, content and topicContent read
 * back what those screens show.
 */
package com.qualadex.android.tour;

import static com.qualadex.android.Screens.next;
import static com.qualadex.android.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;
import com.qualadex.android.Screens;
import com.qualadex.android.activity.BaseActivity;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.NavigationDestination;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.ProgressMeterData;
import com.qualadex.android.ui.ContentSmartView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;

import standin.ApiServer;
import standin.MathmlStandIn;
import standin.SdkApiStandIn;

/**
 * Tours (onboarding tips from the mastery_tour_config_mobile product var) and MathML content (equations shown as the
 * images that the sync kept), signed in, with content on the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class TourAndMathmlTest {
    /**
     * The shown HTML must carry this equation's text as ">E=mc2</text>" inside an svg, with the
     * math tag gone.
     */
    private static final String EQUATION = "<math><mi>E</mi><mo>=</mo><mi>m</mi><msup><mi>c</mi><mn>2</mn></msup></math>";

    /**
     * Set by start; every helper opens its screens from it, so start must run first in each test.
     */
    private Activity mHome;

    @Test
    public void aScreensTourShowsItsTipsOneAfterAnotherAndNotAgainOnceSeen() throws Exception {
        // The config is escaped twice, once for the JSON string of the product var value and once
        // for Java. It gives the question_bank tour a tip titled "Through the set".
        start("{\\\"default\\\": [{\\\"type\\\": \\\"question_bank\\\", \\\"title_1\\\": \\\"Through the set\\\"}]}");
        Activity pager = question();
        waitFor(() -> "Through the set".equals(tip(pager)));
        // Closing a tip brings up the next one; after the last, no tip remains.
        closeTip(pager);
        assertEquals("Answer the question", tip(pager));
        closeTip(pager);
        assertNull(tip(pager));

        // Opening the question again shows no tip, because the tour has been seen.
        Activity again = question();
        assertNull(tip(again));
    }

    @Test
    public void aTourThatTheConfigDisablesIsNotShown() throws Exception {
        // Only a category_onboarding tour for category 11 is configured, so the question screen
        // and category 10's topics show no tip. Only category 11's topics show the welcome tip.
        start("{\\\"default\\\": [{\\\"type\\\": \\\"category_onboarding\\\", \\\"category\\\": 11}]}");
        assertNull(tip(question()));
        topics(10);
        assertNull(tip(mHome));
        topics(11);
        assertEquals("Welcome to this category", tip(mHome));
    }

    @Test
    public void contentHoldingMathmlShowsTheImagesOfItsEquations() throws Exception {
        start("{}");
        // Row 0 of category 10 is topic 200, "Circles" (association order 1), whose content holds
        // EQUATION.
        View content = topicContent(topics(10).getChildAt(0));
        assertTrue(content instanceof WebView);
        // The data of the WebView's last loadDataWithBaseURL call is the HTML actually shown.
        String shown = Shadows.shadowOf((WebView) content).getLastLoadDataWithBaseURL().data;
        assertTrue(shown, shown.contains("<svg") && shown.contains(">E=mc2</text>") && shown.contains("Energy"));
        assertFalse(shown, shown.contains("<math"));
    }

    @Test
    public void contentWithoutMathmlIsShownAsItWas() throws Exception {
        start("{}");
        // Row 1 is topic 201, "Squares", plain HTML rendered in a TextView with its tags stripped.
        View content = topicContent(topics(10).getChildAt(1));
        assertTrue(content instanceof TextView);
        assertEquals("Four equal sides.", ((TextView) content).getText().toString().trim());
    }

    // =============================================================================================
    // Helpers
    // =============================================================================================

    private void start(String tourConfig) throws Exception {
        // Two published categories, 10 and 11. Topic 200 belongs to category 10 only, and topic
        // 201 to both. Flashcard 100 has the answers Kidneys and Liver, and product var 1 holds
        // tourConfig under mastery_tour_config_mobile.
        ApiServer.start().content("{"
                + "\"apps\": [{\"id\": 965029791, \"product_name\": \"Qualadex\", \"purchase_order_type_name\": \"Subscription\"}],"
                + "\"category_types\": [{\"id\": 1, \"name\": \"Topics\"}],"
                + "\"categories\": [{\"id\": 10, \"category_type_id\": 1, \"name\": \"Geometry\", \"published\": true},"
                + "{\"id\": 11, \"category_type_id\": 1, \"name\": \"Algebra\", \"published\": true}],"
                + "\"topics\": [{\"id\": 200, \"title\": \"Circles\", \"content\": \"<p>Energy: " + EQUATION.replace("\"", "\\\"") + "</p>\", \"order\": 1},"
                + "{\"id\": 201, \"title\": \"Squares\", \"content\": \"<p>Four <b>equal</b> sides.</p>\", \"order\": 2}],"
                + "\"product_associations\": [{\"id\": 1, \"category_id\": 10, \"asset_id\": 200, \"asset_type\": \"Topic\", \"order\": 1},"
                + "{\"id\": 2, \"category_id\": 10, \"asset_id\": 201, \"asset_type\": \"Topic\", \"order\": 2},"
                + "{\"id\": 3, \"category_id\": 11, \"asset_id\": 201, \"asset_type\": \"Topic\", \"order\": 1}],"
                + "\"flashcards\": [{\"id\": 100, \"question\": \"Which organ mainly clears creatinine?\", \"question_type\": \"Multiple Choice\"}],"
                + "\"answers\": [{\"id\": 1000, \"flashcard_id\": 100, \"text\": \"Kidneys\", \"correct\": true, \"sort_order\": 1},"
                + "{\"id\": 1001, \"flashcard_id\": 100, \"text\": \"Liver\", \"correct\": false, \"sort_order\": 2}],"
                + "\"product_var_types\": [{\"id\": 1, \"key\": \"mastery_tour_config_mobile\"}],"
                + "\"product_vars\": [{\"id\": 1, \"product_var_type_id\": 1, \"value\": \"" + tourConfig + "\"}]"
                + "}");
        SdkApiStandIn.start();
        MathmlStandIn.start();
        mHome = Screens.signedInHome();
        // Waiting for flashcard 100 in category 10 shows the content sync has finished before any
        // screen is opened.
        waitFor(() -> AssetHelper.loadFlashcard(mHome, 100, 10) != null);
    }

    /** The question in the pager, as a quiz opens it. */
    private Activity question() throws Exception {
        ArrayList<FlashcardAsset> questions = new ArrayList<>();
        questions.add(AssetHelper.loadFlashcard(mHome, 100, 10));
        // A one-question quiz for category 10, opened the way a quiz opens it.
        FragmentFactory.setFragment(mHome, Screens.item(NavigationDestination.QUIZ, NavigationDestination.QUIZ, 10), questions,
                new ProgressMeterData(mHome, 1, 0, 0, 0, 0, 0, false, 0, null));
        Activity pager = next(mHome);
        // Waits until the page shows the answer "Liver", so the question is rendered before tips
        // are read.
        waitFor(() -> Screens.currentPage(pager) != null && Screens.texts(pager).contains("Liver"));
        return pager;
    }

    /** The topics of a category, listed on the home screen. */
    private RecyclerView topics(int categoryId) throws Exception {
        FragmentFactory.setFragment(mHome, Screens.item(NavigationDestination.TOPICS, NavigationDestination.TOPICS, categoryId));
        // Idling lets the fragment transaction commit before the container is looked up.
        ShadowLooper.idleMainLooper();
        RecyclerView list = ((FragmentActivity) mHome).getSupportFragmentManager().findFragmentById(R.id.fragment_container)
                .getView().findViewById(R.id.recycler_view);
        // Waits for rows to exist, then lays the list out so that getChildAt returns views that
        // can be clicked.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        Screens.layout(list);
        return list;
    }

    /** Opens the topic of a row in the pager: the view that renders its content. */
    private View topicContent(View row) throws Exception {
        row.performClick();
        Activity pager = next(mHome);
        // content returns null until the page's ContentSmartView exists, so waitFor keeps
        // retrying.
        waitFor(() -> Screens.currentPage(pager) != null && content(Screens.currentPage(pager)) != null);
        return content(Screens.currentPage(pager));
    }

    private static View content(View page) {
        View view = page.findViewById(R.id.content);
        // The view that the ContentSmartView rendered, a WebView or a TextView; null while
        // R.id.content is anything else.
        return view instanceof ContentSmartView ? ((ContentSmartView) view).getRenderedView() : null;
    }

    /** The title of the tip shown on the screen, or null. */
    private static String tip(Activity activity) {
        // Idling first makes sure a tip posted to the main looper has been added before the
        // lookup.
        ShadowLooper.idleMainLooper();
        TextView title = ((BaseActivity) activity).getCustomBaseLayout().findViewById(R.id.tip_title);
        // No tip_title view means no tip is shown.
        return title == null ? null : title.getText().toString();
    }

    private static void closeTip(Activity activity) {
        ((BaseActivity) activity).getCustomBaseLayout().findViewById(R.id.tip_button).performClick();
        // Idling lets the next tip appear before the caller reads it.
        ShadowLooper.idleMainLooper();
    }
}
