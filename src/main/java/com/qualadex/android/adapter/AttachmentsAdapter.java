/*
 * Shows a flat list of attachment rows grouped under purchase-order section headers in a
 * RecyclerView. An AttachmentHolder with an attachment becomes a media cell and one without
 * becomes a header showing its purchase order's name, so updateData must receive headers and items
 * already interleaved in display order. Media cells take their aspect ratio, title, placeholder
 * and thumbnail from the attachment's content type, show playback progress from the saved
 * timestamp, and show a lock on items not owned. Tapping an owned item starts playback with the
 * owned audio and video attachments in the list; tapping a locked one opens the upgrade screen for
 * its purchase order.
 */
package com.qualadex.android.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.MediaHelper;
import com.qualadex.android.R;
import com.qualadex.android.Utils;
import com.qualadex.android.model.AttachmentAsset;
import com.qualadex.android.model.HKData;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.PurchaseOrderAsset;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class AttachmentsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_SECTION = 1;

    /**
     * Replaced as a whole by updateData; getItemCount, getItemViewType, binding and the click
     * handler all index into this same list.
     */
    private ArrayList<AttachmentHolder> mAttachmentHolders = new ArrayList<>();
    private Context mContext;
    private LayoutInflater mLayoutInflater;
    private NavigationItemAsset mNavigationItemAsset;

    public AttachmentsAdapter(@NonNull Context context,
                              @NonNull NavigationItemAsset navigationItemAsset) {
        Debug.v();
        mContext = context;
        mLayoutInflater = LayoutInflater.from(context);
        mNavigationItemAsset = navigationItemAsset;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        switch (viewType) {
            case TYPE_ITEM:
                view = mLayoutInflater.inflate(R.layout.media_library_cell, parent, false);
                return new ItemViewHolder(view);
            case TYPE_SECTION:
                view = mLayoutInflater.inflate(R.layout.category_row_section, parent, false);
                return new HeaderViewHolder(view);
        }
        // Only reached for a view type other than the two that getItemViewType returns.
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        AttachmentHolder attachmentHolder = mAttachmentHolders.get(position);
        switch (holder.getItemViewType()) {
            case TYPE_ITEM:
                ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
                // Prepare Data
                String mediaTitle = null;
                String mediaThumbnailUrl = null;
                int mediaPlaceholderResId = 0;
                String aspectRatio = null;
                String contentContentType = attachmentHolder.attachmentAsset.getContentContentType();
                Integer mediaProgress = null;
                Integer seconds = attachmentHolder.attachmentAsset.getAttachmentState().getCurrentTimestamp();
                long duration = attachmentHolder.attachmentAsset.getDuration();
                long secondsMs = 0;
                // Progress needs both a saved timestamp and a positive duration; duration is used
                // in milliseconds, the unit secondsMs is converted to. With 30 seconds saved and a
                // duration of 120000, secondsMs is 30000 and progress is round(100.0 * 30000 /
                // 120000) = 25. The check on duration also avoids dividing by zero.
                if (seconds != null && duration > 0) {
                    secondsMs = TimeUnit.SECONDS.toMillis(seconds);
                    mediaProgress = (int) Math.round(100.0 * secondsMs / duration);
                }
                // Views are recycled, so each media branch sets the visibility of the play icon,
                // length label and progress bar itself rather than relying on the defaults set in
                // ItemViewHolder.
                if (MediaHelper.isMediaTypeAudio(contentContentType)) {
                    aspectRatio = mContext.getString(R.string.aspect_ration_16_9);
                    mediaTitle = attachmentHolder.attachmentAsset.getName();
                    mediaPlaceholderResId = R.drawable.media_audio_thumb;
                    mediaThumbnailUrl = Utils.getImagePreviewUrl(mContext, attachmentHolder.attachmentAsset, 1);
                    itemViewHolder.mediaPlay.setVisibility(View.VISIBLE);
                    itemViewHolder.mediaPlay.setContentDescription("icon_play_audio");
                    itemViewHolder.mediaLength.setVisibility(View.VISIBLE);
                    itemViewHolder.progressBar.setProgress(mediaProgress != null ? mediaProgress : 0);
                    // The progress bar is hidden when no progress could be computed.
                    itemViewHolder.progressBar.setVisibility(mediaProgress != null ? View.VISIBLE : View.GONE);
                } else if (MediaHelper.isMediaTypeVideo(contentContentType)) {
                    aspectRatio = mContext.getString(R.string.aspect_ration_16_9);
                    mediaTitle = attachmentHolder.attachmentAsset.getName();
                    mediaPlaceholderResId = R.drawable.media_video_thumb;
                    mediaThumbnailUrl = Utils.getImagePreviewUrl(mContext, attachmentHolder.attachmentAsset, 1);
                    itemViewHolder.mediaPlay.setVisibility(View.VISIBLE);
                    itemViewHolder.mediaPlay.setContentDescription("icon_play_video");
                    itemViewHolder.mediaLength.setVisibility(View.VISIBLE);
                    itemViewHolder.progressBar.setProgress(mediaProgress != null ? mediaProgress : 0);
                    itemViewHolder.progressBar.setVisibility(mediaProgress != null ? View.VISIBLE : View.GONE);
                } else if (MediaHelper.isMediaTypeHumankit(contentContentType)) {
                    // Humankit items take their title and thumbnail URL from the content metadata
                    // rather than from the attachment, and hide the play, length and progress
                    // views.
                    HKData hkData = attachmentHolder.attachmentAsset.getContentMetaAsHumankit();
                    aspectRatio = mContext.getString(R.string.aspect_ration_4_3);
                    mediaTitle = hkData.getContentTitle();
                    mediaPlaceholderResId = R.drawable.media_humankit_thumb;
                    mediaThumbnailUrl = hkData.getContentThumbnailUrl();
                    itemViewHolder.mediaPlay.setVisibility(View.GONE);
                    itemViewHolder.mediaLength.setVisibility(View.GONE);
                    itemViewHolder.progressBar.setVisibility(View.GONE);
                }

                // Set Data
                ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) itemViewHolder.mediaThumbnail.getLayoutParams();
                // The ratio string from resources fixes the thumbnail's height relative to its
                // width through ConstraintLayout.
                layoutParams.dimensionRatio = aspectRatio;
                itemViewHolder.mediaTitle.setText(mediaTitle);
                // The placeholder is set first so a recycled cell does not keep showing the
                // previous item's image when this item has no thumbnail URL; when it has one,
                // Picasso shows the same placeholder until the download finishes.
                itemViewHolder.mediaThumbnail.setImageResource(mediaPlaceholderResId);
                if (!TextUtils.isEmpty(mediaThumbnailUrl)) {
                    Picasso.get()
                            .load(mediaThumbnailUrl)
                            .placeholder(mediaPlaceholderResId)
                            .into(itemViewHolder.mediaThumbnail);
                }

                // Set Listeners
                itemViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Debug.v();
                        // Items without a URL ignore taps, owned or locked.
                        if (attachmentHolder.attachmentAsset.getUrl() != null) {
                            if (attachmentHolder.owned) {
                                // Collects every owned audio or video attachment across all
                                // sections, in list order, and passes that list to MediaHelper
                                // together with the tapped attachment.
                                ArrayList<AttachmentAsset> audioVideoAttachmentAssets = new ArrayList<>();
                                for (AttachmentHolder holder : mAttachmentHolders) {
                                    if (holder.owned && MediaHelper.isAttachmentMediaTypeAudioVideo(holder.attachmentAsset)) {
                                        audioVideoAttachmentAssets.add(holder.attachmentAsset);
                                    }
                                }
                                MediaHelper.startMediaAttachments(mContext, attachmentHolder.attachmentAsset, audioVideoAttachmentAssets);

                            } else {
                                // The upgrade screen gets the locked item's purchase order, a
                                // source label from resources and the attachment id as a string.
                                FragmentFactory.showUpgradeScreen(
                                        mContext,
                                        attachmentHolder.purchaseOrderAsset,
                                        mContext.getString(R.string.property_upgrade_screen_source_locked_attachment),
                                        String.valueOf(attachmentHolder.attachmentAsset.getId()));
                            }
                        }
                    }
                });

                // A partly played item shows a filled play icon and the time remaining, duration -
                // secondsMs; in the example above 120000 - 30000 = 90000. A finished item, or one
                // without progress, shows the full duration dimmed to 0.4 alpha. Because progress
                // is rounded, 99.5 percent or more already counts as finished.
                if (mediaProgress != null && mediaProgress < 100) {
                    itemViewHolder.mediaPlay.setImageResource(R.drawable.icon_play_filled);
                    itemViewHolder.mediaLength.setText(Utils.getAttachmentDurationString(duration - secondsMs));
                    itemViewHolder.mediaLength.setAlpha(1f);
                } else {
                    itemViewHolder.mediaPlay.setImageResource(R.drawable.icon_play);
                    itemViewHolder.mediaLength.setText(Utils.getAttachmentDurationString(duration));
                    itemViewHolder.mediaLength.setAlpha(0.4f);
                }
                // Runs after the play icon is chosen so the lock icon replaces it, and forces the
                // icon visible even for Humankit items that hid it above.
                if (!attachmentHolder.owned) {
                    itemViewHolder.mediaPlay.setVisibility(View.VISIBLE);
                    itemViewHolder.mediaPlay.setImageResource(R.drawable.icon_lock_library);
                    itemViewHolder.mediaPlay.setContentDescription("icon_lock");
                }

                break;
            case TYPE_SECTION:
                // Set Data
                HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
                // Section rows rely on purchaseOrderAsset being set, since their attachmentAsset
                // is null.
                headerViewHolder.textView.setText(attachmentHolder.purchaseOrderAsset.getName());
                break;
        }
    }

    public void updateData(@NonNull ArrayList<AttachmentHolder> attachmentHolders) {
        Debug.v("size: %d", attachmentHolders.size());
        mAttachmentHolders = attachmentHolders;
        // Full refresh: every row is rebound, with no per-item change notifications.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mAttachmentHolders.size();
    }

    @Override
    public int getItemViewType(int position) {
        AttachmentHolder attachmentHolder = mAttachmentHolders.get(position);
        // A null attachment is what marks a row as a section header.
        if (attachmentHolder.attachmentAsset != null) {
            return TYPE_ITEM;
        }
        return TYPE_SECTION;
    }

    private static class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView mediaTitle;
        ImageView mediaThumbnail;
        ProgressBar progressBar;
        ImageView mediaPlay;
        TextView mediaLength;

        ItemViewHolder(View itemView) {
            super(itemView);
            mediaTitle = itemView.findViewById(R.id.media_title);
            mediaThumbnail = itemView.findViewById(R.id.media_thumbnail);
            progressBar = itemView.findViewById(R.id.media_progress);
            mediaPlay = itemView.findViewById(R.id.media_play);
            // The play icon and length label start hidden; binding shows them for audio and video
            // items and for locked items.
            mediaPlay.setVisibility(View.GONE);
            mediaLength = itemView.findViewById(R.id.media_length);
            mediaLength.setVisibility(View.GONE);
        }
    }

    private static class HeaderViewHolder extends RecyclerView.ViewHolder {
        TextView textView;

        HeaderViewHolder(View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.section);
        }
    }

    /**
     * One row of the list: either a section, with attachmentAsset null and purchaseOrderAsset set,
     * or an attachment together with the purchase order it belongs to and whether it is owned.
     */
    public static class AttachmentHolder {
        public AttachmentAsset attachmentAsset;
        public PurchaseOrderAsset purchaseOrderAsset;
        public boolean owned; // false = locked
    }
}
