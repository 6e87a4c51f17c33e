/*
 * Pages the dashboard's in-app messages, each shown as a title and an optional image loaded with
 * Picasso. refreshMessages swaps the whole list and redraws it. Each bind reads the message at its
 * position and sets a tap handler that hands the message to CarnivalHelper.openMessage with a
 * viewed-message event id.
 */
package com.qualadex.android.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.CarnivalHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.sailthru.mobile.sdk.model.Message;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * The pages of the dashboard's message marquee: one in-app message each (title and image); a tap opens it.
 */
public class WidgetMessagesMarqueeAdapter extends RecyclerView.Adapter<WidgetMessagesMarqueeAdapter.MessageHolder> {

    private final Context mContext;
    /**
     * Starts empty, so no pages show until the first refresh.
     */
    private ArrayList<Message> mMessages = new ArrayList<>();

    public WidgetMessagesMarqueeAdapter(@NonNull Context context) {
        mContext = context;
    }

    public void refreshMessages(@NonNull ArrayList<Message> messages) {
        Debug.v("messages: %d", messages.size());

        // The list is kept as passed; later edits to it need another refresh to be shown.
        mMessages = messages;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public MessageHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MessageHolder(LayoutInflater.from(mContext).inflate(R.layout.home_message_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull MessageHolder holder, int position) {
        Message message = mMessages.get(position);

        holder.mTitle.setText(message.getTitle());
        // The image is cleared because holders are recycled; without this, a message with no image
        // would show the previous message's picture.
        if (TextUtils.isEmpty(message.getImageURL())) {
            holder.mImage.setImageDrawable(null);
        }
        else {
            // Picasso loads asynchronously, and a new load into the same ImageView replaces any
            // pending one for it.
            Picasso.get().load(message.getImageURL()).into(holder.mImage);
        }
        // The handler captures this bind's message, so a recycled page opens its current message.
        holder.itemView.setOnClickListener(view -> CarnivalHelper.openMessage(mContext, message, R.string.event_viewed_sailthru_message));
    }

    @Override
    public int getItemCount() {
        return mMessages.size();
    }

    static class MessageHolder extends RecyclerView.ViewHolder {
        final TextView mTitle;
        final ImageView mImage;

        MessageHolder(@NonNull View itemView) {
            super(itemView);
            mTitle = itemView.findViewById(R.id.title_text_view);
            mImage = itemView.findViewById(R.id.media_image_view);
        }
    }
}
