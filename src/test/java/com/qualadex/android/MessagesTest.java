package com.qualadex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.sailthru.mobile.sdk.MessageActivity;
import com.sailthru.mobile.sdk.MessageStream;
import com.sailthru.mobile.sdk.model.Message;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import kotlin.Unit;
import standin.SdkApiStandIn;

/**
 * The in-app messages of the SDK's stream in the app, against the SDK's stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {
    private final String mTag = UUID.randomUUID().toString();

    @Before
    @SuppressWarnings("unchecked")
    public void setUp() throws Exception {
        SdkApiStandIn.start();
        // once the device has registered, its stream starts empty
        MessageStream stream = new MessageStream();
        Object messages;
        do {
            messages = answer(stream::getMessages);
        } while (messages instanceof Error);
        for (Message message : (ArrayList<Message>) messages) {
            MessagesTest.<Unit>result(handler -> stream.deleteMessage(message, handler));
        }
    }

    @Test
    public void theStreamsSupportedMessagesAreListed() throws Exception {
        give("text_message", "Exam tips");
        give("video_message", "A video");
        give("image_message", "New deck");

        // the last fetch's messages may come first, from the cache; then the server's
        List<Boolean> usedCache = new ArrayList<>();
        List<String> titles = new ArrayList<>();
        CarnivalHelper.loadSupportedMessages(RuntimeEnvironment.getApplication(), true, (messages, cached) -> {
            usedCache.add(cached);
            titles.clear();
            for (Message message : messages) {
                titles.add(message.getTitle());
            }
        });
        Screens.waitFor(() -> usedCache.contains(false));
        assertEquals(false, usedCache.get(usedCache.size() - 1));
        assertEquals(List.of("Exam tips " + mTag, "New deck " + mTag), titles);
    }

    @Test
    public void openingAMessageMarksItReadAndTheUnreadCountDrops() throws Exception {
        give("text_message", "Exam tips");
        give("text_message", "New deck");
        AtomicReference<ArrayList<Message>> listed = new AtomicReference<>();
        CarnivalHelper.loadSupportedMessages(RuntimeEnvironment.getApplication(), false, (messages, usedCache) -> listed.set(messages));
        Screens.waitFor(() -> listed.get() != null);
        MessageStream stream = new MessageStream();
        assertEquals(2, stream.getUnreadMessageCount());

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CarnivalHelper.openMessage(activity, listed.get().get(0), R.string.event_viewed_sailthru_message);
        Intent opened = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(MessageActivity.class.getName(), opened.getComponent().getClassName());
        Screens.waitFor(() -> stream.getUnreadMessageCount() == 1);
        assertEquals(1, (int) MessagesTest.<Integer>result(stream::getUnreadMessageCount));
    }

    private void give(String type, String title) throws Exception {
        SdkApiStandIn.give(new JSONObject().put("id", UUID.randomUUID().toString()).put("type", type).put("title", title + " " + mTag));
    }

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
