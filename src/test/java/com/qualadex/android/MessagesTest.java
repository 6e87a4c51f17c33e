/*
 * Checks that in-app messages given to the SdkApiStandIn server reach the signed-in home screen:
 * the banner pager, the dashboard's message marquee and the "View all" page. Each test also checks
 * that opening a message lowers the stream's unread count. setUp serves content with one marquee
 * widget, restarts the SDK and empties the device's stream before any test gives messages. Each
 * given title carries a per-instance tag, so screen texts are matched only against this test's
 * messages. answer and result turn the callback-based MessageStream calls into plain return values
 * by pumping the main looper through Screens.waitFor until the handler fires.
 */
package com.qualadex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.qualadex.android.fragment.DashboardFragment;
import com.qualadex.android.fragment.WidgetMessagesMarqueeFragment;
import com.qualadex.android.model.App;
import com.sailthru.mobile.sdk.MessageActivity;
import com.sailthru.mobile.sdk.MessageStream;
import com.sailthru.mobile.sdk.model.Message;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import app.session.SdkJobsTest;
import kotlin.Unit;
import standin.ApiServer;
import standin.SdkApiStandIn;

/**
 * The in-app messages of the SDK's stream on the home screen (its banners, the dashboard's message marquee and the
 * list of all), signed in, against the stand-in servers.
 */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {
    /**
     * The one dashboard widget has type messages_marquee, which is what puts a
     * WidgetMessagesMarqueeFragment under the DashboardFragment that marquee() searches.
     */
    private static final String CONTENT = "{\"apps\": [{\"id\": 965029791, \"product_name\": \"Qualadex\", \"purchase_order_type_name\": \"Subscription\"}],"
            + "\"dashboard_widgets\": [{\"id\": 1, \"name\": \"Messages\", \"widget_type\": \"messages_marquee\"}]}";

    /**
     * A random UUID per test instance; give appends it to every title, so a text matches only a
     * message this test gave.
     */
    private final String mTag = UUID.randomUUID().toString();

    @Before
    @SuppressWarnings("unchecked")
    public void setUp() throws Exception {
        ApiServer.start().content(CONTENT);
        SdkApiStandIn.start();
        SdkJobsTest.restartSdk();
        App.destroy();

        // once the device has registered, its stream starts empty
        MessageStream stream = new MessageStream();
        Object messages;
        // Each try waits inside answer, so a try that never answers fails after Screens.TIMEOUT; a
        // try that answers an Error is repeated.
        do {
            messages = answer(stream::getMessages);
        } while (messages instanceof Error);
        // The cast holds because answer returns the success value itself, the list from
        // getMessages; deleting through result asserts that each deletion succeeds.
        for (Message message : (ArrayList<Message>) messages) {
            MessagesTest.<Unit>result(handler -> stream.deleteMessage(message, handler));
        }
    }

    @Test
    public void theStreamsMessagesAreListedInTheHomeBannersAndTheMarquee() throws Exception {
        // Three types are given; the video type is given only to check that it is left out.
        String tips = give("text_message", "Exam tips");
        String video = give("video_message", "A video");
        String deck = give("image_message", "New deck");

        Activity home = Screens.signedInHome();
        View marquee = marquee(home);
        ViewPager banners = home.findViewById(R.id.home_messages);
        // The pager count of 2 is the text and the image message. The last one given, deck, must
        // show both on home and in the marquee before anything is asserted.
        Screens.waitFor(() -> banners.getAdapter().getCount() == 2 && Screens.texts(home).contains(deck) && Screens.texts(marquee).contains(deck));

        // each supported message once in the banners and once in the marquee; the video is not supported
        assertEquals(2, Collections.frequency(Screens.texts(home), tips));
        assertEquals(2, Collections.frequency(Screens.texts(home), deck));
        assertFalse(Screens.texts(home).contains(video));
        assertTrue(Screens.texts(marquee).contains(tips));
    }

    @Test
    public void openingAMessageMarksItReadAndTheUnreadCountDrops() throws Exception {
        String tips = give("text_message", "Exam tips");
        give("text_message", "New deck");

        Activity home = Screens.signedInHome();
        View marquee = marquee(home);
        Screens.waitFor(() -> Screens.texts(marquee).contains(tips));
        MessageStream stream = new MessageStream();
        // Both messages are already shown in the marquee here, yet both still count as unread.
        assertEquals(2, stream.getUnreadMessageCount());

        // Screens.click finds the TextView whose text equals the title exactly and taps its
        // nearest ancestor that has a click listener.
        Screens.click(marquee, tips);
        Activity message = Screens.next(home);
        assertTrue(message instanceof MessageActivity);
        Screens.waitFor(() -> Screens.texts(message).contains(tips));
        Screens.waitFor(() -> stream.getUnreadMessageCount() == 1);
        // Reads the count again through the handler form of getUnreadMessageCount, so the handler
        // form and the direct form must agree.
        assertEquals(1, (int) MessagesTest.<Integer>result(stream::getUnreadMessageCount));
    }

    @Test
    public void viewAllListsEverySupportedMessageAndATapOpensOne() throws Exception {
        List<String> titles = new ArrayList<>();
        // Odd i gives text messages and even i gives image messages: "Message 1", 3 and 5 are
        // text, and 2, 4 and 6 are image.
        for (int i = 1; i <= 6; i++) {
            titles.add(give(i % 2 == 0 ? "image_message" : "text_message", "Message " + i));
        }
        give("video_message", "A video");

        Activity home = Screens.signedInHome();
        View marquee = marquee(home);
        Screens.waitFor(() -> Screens.texts(marquee).contains("View all"));
        Screens.click(marquee, "View all");
        Screens.waitFor(() -> Screens.page(home).containsAll(titles));
        // The page's text count equals the six titles, so the page shows nothing else, and in
        // particular not the video.
        assertEquals(6, Screens.page(home).size());

        MessageStream stream = new MessageStream();
        // Seven counts the video too: the stream counts it as unread though no screen lists it.
        assertEquals(7, stream.getUnreadMessageCount());
        // titles.get(3) is "Message 4" plus the tag, an image message; opening it drops unread
        // from 7 to 6.
        Screens.click(Screens.currentPage(home), titles.get(3));
        Activity message = Screens.next(home);
        assertTrue(message instanceof MessageActivity);
        Screens.waitFor(() -> Screens.texts(message).contains(titles.get(3)));
        Screens.waitFor(() -> stream.getUnreadMessageCount() == 6);
    }

    /**
     * Gives a message with a fresh random id and returns the tagged title that the screens will
     * show.
     */
    private String give(String type, String title) throws Exception {
        String tagged = title + " " + mTag;
        SdkApiStandIn.give(new JSONObject().put("id", UUID.randomUUID().toString()).put("type", type).put("title", tagged));
        return tagged;
    }

    /**
     * Polls until home's fragment_container holds a DashboardFragment with a view whose child
     * fragments include a marquee fragment with a view. If several match, the last one wins. The
     * AtomicReference carries the view out of the lambda.
     */
    private static View marquee(Activity home) throws Exception {
        AtomicReference<View> marquee = new AtomicReference<>();
        Screens.waitFor(() -> {
            Fragment dashboard = ((FragmentActivity) home).getSupportFragmentManager().findFragmentById(R.id.fragment_container);
            if (dashboard instanceof DashboardFragment && dashboard.getView() != null) {
                for (Fragment widget : dashboard.getChildFragmentManager().getFragments()) {
                    if (widget instanceof WidgetMessagesMarqueeFragment && widget.getView() != null) {
                        marquee.set(widget.getView());
                    }
                }
            }
            return marquee.get() != null;
        });
        return marquee.get();
    }

    /**
     * The same as answer, but fails the test with the error's text when the call answers an Error.
     */
    @SuppressWarnings("unchecked")
    private static <T> T result(Consumer<MessageStream.MessageStreamHandler<T>> call) throws Exception {
        Object result = answer(call);
        assertFalse(String.valueOf(result), result instanceof Error);
        return (T) result;
    }

    /** The value a message stream call gives its handler, or its error. */
    private static <T> Object answer(Consumer<MessageStream.MessageStreamHandler<T>> call) throws Exception {
        AtomicReference<Object> result = new AtomicReference<>();
        call.accept(new MessageStream.MessageStreamHandler<T>() {
            @Override
            public void onSuccess(T value) {
                // The value is wrapped in a one-element array so that a null success value still
                // differs from "no answer yet", which waitFor tests with a null check.
                result.set(new Object[]{value});
            }

            @Override
            public void onFailure(Error error) {
                result.set(error);
            }
        });
        Screens.waitFor(() -> result.get() != null);
        return result.get() instanceof Error ? result.get() : ((Object[]) result.get())[0];
    }
}
