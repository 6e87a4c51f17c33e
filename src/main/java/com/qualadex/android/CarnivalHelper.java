package com.qualadex.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.model.NavigationDestination;
import com.qualadex.android.model.NavigationItemAsset;
import com.sailthru.mobile.sdk.MessageActivity;
import com.sailthru.mobile.sdk.MessageStream;
import com.sailthru.mobile.sdk.model.Message;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.session.MessageCache;

/**
 * The in-app messages of the marketing SDK (Sailthru Mobile, formerly Carnival): the messages of the device's
 * stream that the app can show, opening one (which marks it read) and the list of all.
 */
public final class CarnivalHelper {

    public interface OnMessagesLoadedListener {
        void onMessagesLoaded(@NonNull ArrayList<Message> messages, boolean usedCache);
    }

    /** The message types the app opens: text and image in the SDK's message screen, links in the browser. */
    private static final List<String> SUPPORTED_TYPES = Arrays.asList("text_message", "image_message", "link_message");
    private static final String LINK_MESSAGE = "link_message";

    private CarnivalHelper() {
    }

    /**
     * Gives the supported messages of the stream to the listener on the main thread: first those of the last fetch
     * if the cache may be used and holds any, then those the SDK's server sends.
     */
    public static void loadSupportedMessages(@NonNull Context context, boolean useCache, @NonNull OnMessagesLoadedListener listener) {
        Debug.v("useCache: %b", useCache);

        if (useCache) {
            ArrayList<Message> cached;
            synchronized (MessageCache.INSTANCE.getMessageCache()) {
                cached = supported(MessageCache.INSTANCE.getMessageCache());
            }
            if (!cached.isEmpty()) {
                listener.onMessagesLoaded(cached, true);
            }
        }

        new MessageStream().getMessages(new MessageStream.MessageStreamHandler<ArrayList<Message>>() {
            @Override
            public void onSuccess(ArrayList<Message> messages) {
                listener.onMessagesLoaded(supported(messages), false);
            }

            @Override
            public void onFailure(@NonNull Error error) {
                Debug.w("Messages not loaded: %s", error.getMessage());
            }
        });
    }

    /**
     * Opens a message: marks it read, records the view and shows it (a link message's page in the browser).
     */
    public static void openMessage(@NonNull Context context, @NonNull Message message, @StringRes int analyticsEvent) {
        Debug.v("message: %s", message.getMessageID());

        MessageStream messageStream = new MessageStream();
        messageStream.setMessageRead(message, null);
        messageStream.registerMessageImpression(MessageStream.ImpressionType.DETAIL_VIEW, message);
        Analytics.getInstance().trackEvent(analyticsEvent);

        if (LINK_MESSAGE.equals(message.getType()) && message.getContentURL() != null) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(message.getContentURL())));
        }
        else {
            context.startActivity(MessageActivity.intentForMessage(context, null, message.getMessageID()));
        }
    }

    /**
     * Opens the messages screen (all the messages, where a widget shows only the first {@code limit}).
     */
    public static void openMessages(@NonNull Context context, int limit) {
        Debug.v("limit: %d", limit);

        new MessageStream().registerMessageImpression(MessageStream.ImpressionType.STREAM_VIEW, null);

        NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
        navigationItemAsset.setNavigationDestination(NavigationDestination.MESSAGES);
        FragmentFactory.setFragment((Activity) context, navigationItemAsset);
    }

    @NonNull
    private static ArrayList<Message> supported(@NonNull List<Message> messages) {
        ArrayList<Message> supported = new ArrayList<>();
        for (Message message : messages) {
            if (SUPPORTED_TYPES.contains(message.getType())) {
                supported.add(message);
            }
        }
        return supported;
    }
}
