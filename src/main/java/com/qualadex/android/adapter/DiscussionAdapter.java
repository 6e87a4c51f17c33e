/*
 * Shows a flashcard's header, question and answer rows, followed by a flat list of discussion
 * comments whose replies can be expanded inline. It extends FlashcardBackAdapter, which handles
 * the question and answer rows, while this class handles the header row (type 0) and the
 * discussion rows (type 6). getItemCount, getItemViewType and getDiscussionItem all derive
 * positions from the same state: mQuestionCollapsed, the answer count, and each DiscussionAsset's
 * isExpanded flag. toggleDiscussion flips that flag and then sends matching insert or remove
 * notifications so the counts stay consistent, and updateData replaces the whole list.
 */
package com.qualadex.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;
import com.qualadex.android.UserHelper;
import com.qualadex.android.Utils;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.model.App;
import com.qualadex.android.model.DiscussionAsset;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.NavigationItemAsset;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class DiscussionAdapter extends FlashcardBackAdapter {

    private Context mContext;
    private NavigationItemAsset mNavigationItemAsset;
    private LayoutInflater mLayoutInflater;
    /**
     * Entries are walked as top-level rows; a discussion's replies are flattened into adapter
     * positions only while its isExpanded flag is set.
     */
    private ArrayList<DiscussionAsset> mAssets = new ArrayList<>();

    /**
     * One layout serves both top-level discussions and replies; bindDiscussionItem switches the
     * dividers, typeface, padding and listeners between the two.
     */
    private class DiscussionViewHolder extends RecyclerView.ViewHolder {

        TextView name;
        TextView time;
        ImageView moreOptions;
        TextView message;
        TextView reply;
        TextView numReplies;
        View divider;
        View dividerLine;

        DiscussionViewHolder(View v) {
            super(v);
            name = v.findViewById(R.id.name);
            time = v.findViewById(R.id.time);
            moreOptions = v.findViewById(R.id.more_options);
            message = v.findViewById(R.id.message);
            reply = v.findViewById(R.id.reply);
            numReplies = v.findViewById(R.id.number_replies);
            divider = v.findViewById(R.id.sub_level_divider);
            dividerLine = v.findViewById(R.id.sub_level_divider_line);
        }
    }

    /**
     * The navigation item's extra parcelable must be a FlashcardAsset, or the cast throws.
     * mAnalyticsProperties is built last because getEventProperties reads mContext, which is
     * assigned just above.
     */
    public DiscussionAdapter(@NonNull Context context, @NonNull NavigationItemAsset navigationItem) {
        super(context, (FlashcardAsset) navigationItem.getExtraParcelable());
        Debug.v();
        mContext = context;
        mLayoutInflater = LayoutInflater.from(mContext);
        mNavigationItemAsset = navigationItem;
        mAnalyticsProperties = getEventProperties();
    }

    /**
     * A null item means the position maps past the flattened list, and the recycled row is then
     * left as it was. Each branch below sets every property it touches, because a recycled holder
     * may still carry another row's styling or listeners.
     */
    private void bindDiscussionItem(@NonNull DiscussionViewHolder holder, int position, int headerItemCount) {
        Debug.v("position: %d, offset: %d", position, headerItemCount);
        // Get item at position, which may be a top level item, or a reply
        DiscussionAsset discussionItem = getDiscussionItem(position, headerItemCount);
        if (discussionItem != null) {
            // The user id is compared as a string with the active user, so the signed-in user's
            // own comments get the highlighted background and a full-opacity name.
            if (String.valueOf(discussionItem.getUserId()).equals(UserHelper.getActiveUser(mContext))) {
                holder.itemView.setBackgroundResource(R.color.primary_10_transparent);
                holder.name.setTextColor(ContextCompat.getColor(mContext, R.color.primary));
                holder.name.setAlpha(1.0f);
                holder.dividerLine.setBackgroundResource(R.color.primary);
            } else {
                holder.itemView.setBackgroundResource(0);
                holder.name.setTextColor(ContextCompat.getColor(mContext, R.color.text_tertiary));
                holder.name.setAlpha(0.6f);
                holder.dividerLine.setBackgroundResource(R.color.text_tertiary);
            }
            String displayName = discussionItem.getDisplayName();
            holder.name.setText(displayName);
            holder.name.setVisibility(TextUtils.isEmpty(displayName) ? View.GONE : View.VISIBLE);
            String createdAt = Utils.getTimeRelativeToNow(mContext, discussionItem.getCreatedAt());
            holder.time.setText(mContext.getString(R.string.bullet_time, createdAt));
            holder.message.setText(discussionItem.getMessage());
            // The lambda captures this bind's discussionItem, and rebinding the holder replaces
            // the listener.
            holder.moreOptions.setOnClickListener(v -> showMoreOptionsMenu(v, discussionItem));
            boolean isTopLevel = discussionItem.isTopLevel;
            if (isTopLevel) {
                // Show reply button at top level of discussions (non-nested)
                holder.divider.setVisibility(View.GONE);
                holder.dividerLine.setVisibility(View.GONE);
                holder.reply.setVisibility(View.VISIBLE);
                holder.reply.setOnClickListener(v -> {
                    Debug.v();
                    // The current flashcard is attached to the discussion so the reply screen
                    // receives both through a single parcelable.
                    discussionItem.flashcardAsset = mFlashcardAsset;
                    NavigationItemAsset navigationItem = new NavigationItemAsset();
                    navigationItem.setNavigationDestination("internal_discussion_reply");
                    navigationItem.setExtraParcelable(discussionItem);
                    // The adapter's context must be an Activity, or this cast fails when the user
                    // taps reply.
                    FragmentFactory.setFragment((Activity) mContext, navigationItem);
                });
                holder.message.setTypeface(null, Typeface.BOLD);
                holder.message.setPadding(0, 0, 0, 0);
                // Show number of replies if there are any
                int numberOfReplies = discussionItem.replies.size();
                if (numberOfReplies > 0) {
                    holder.numReplies.setVisibility(View.VISIBLE);
                    holder.numReplies.setText(mContext.getString(
                            numberOfReplies == 1
                                    ? R.string.no_x_reply
                                    : R.string.no_x_replies,
                            numberOfReplies));
                    // The position is read when the user taps rather than captured when the row is
                    // bound, because expanding another discussion above this one shifts its
                    // position.
                    holder.itemView.setOnClickListener(v -> {
                        Debug.v();
                        toggleDiscussion(discussionItem, holder.getAdapterPosition());
                    });
                } else {
                    holder.numReplies.setVisibility(View.GONE);
                    // Clearing the listener stops a recycled row with no replies from still
                    // toggling another discussion.
                    holder.itemView.setOnClickListener(null);
                }
            } else {
                // Replies show the divider, drop the reply and count views, use normal text, and
                // add bottom padding instead of the zero padding used for top-level rows.
                holder.divider.setVisibility(View.VISIBLE);
                holder.dividerLine.setVisibility(View.VISIBLE);
                holder.numReplies.setVisibility(View.GONE);
                holder.reply.setVisibility(View.GONE);
                holder.reply.setOnClickListener(null);
                holder.itemView.setOnClickListener(null);
                holder.message.setTypeface(null, Typeface.NORMAL);
                holder.message.setPadding(0, 0, 0, mContext.getResources().getDimensionPixelSize(R.dimen.global_padding_large));
            }
        }
    }

    /**
     * The comment count covers top-level discussions only, so replies are not included. A count of
     * exactly 1 selects the singular string, while 0 or 2 and above select the plural.
     */
    private void bindHeaderItem(FlashcardAdapter.HeaderHolder holder) {
        holder.tagLeft.setVisibility(View.VISIBLE);
        holder.tagLeft.setText(mNavigationItemAsset.getName());
        int numberOfDiscussions = mAssets.size();
        holder.tagRight.setVisibility(View.VISIBLE);
        holder.tagRight.setText(mContext.getString(
                numberOfDiscussions == 1
                        ? R.string.no_x_comment
                        : R.string.no_x_comments,
                numberOfDiscussions));
    }

    /**
     * Gets the discussion item at a given position (which may have both top-level discussions and replies)
     *
     * @param position position of DiscussionAsset to return
     * @param offset   extra items to offset the index, in order to get proper top-level discussion or reply
     * @return the discussion or reply at the position, or null if there is none
     */
    private DiscussionAsset getDiscussionItem(int position, int offset) {
        // Example: the offset is 4 and mAssets is [A expanded with 2 replies, B]. Position 4 maps
        // to 0 and returns A. Position 5 maps to 1: index moves to 1, replySize is 3 > 1, so reply
        // 0 of A is returned. Position 7 maps to 3: index has reached 3 after A, so B is returned.
        // Position 8 returns null.
        int remapPosition = position - offset;
        int index = 0;
        for (DiscussionAsset asset : mAssets) {
            if (index == remapPosition) {
                return asset;
            } else if (asset.isExpanded) {
                // Check if item is in this discussion's replies
                index += 1;
                // replySize is the first flattened index after this discussion's replies, so any
                // target index below it must fall inside those replies.
                int replySize = index + asset.replies.size();
                if (replySize > remapPosition) {
                    return asset.replies.get(remapPosition - index);
                } else {
                    // continue adding to the index
                    index += asset.replies.size();
                }
            } else {
                index += 1;
            }
        }
        return null;
    }

    /**
     * Get analytics event properties
     * @return map with properties
     */
    private HashMap<String, String> getEventProperties() {
        // The property keys come from string resources, and both values are taken from the
        // flashcard passed in at construction.
        HashMap<String, String> properties = new HashMap<>();
        properties.put(mContext.getString(R.string.property_flashcard_id), String.valueOf(mFlashcardAsset.getId()));
        properties.put(mContext.getString(R.string.property_category_id), String.valueOf(mFlashcardAsset.getCategoryId()));
        return properties;
    }

    private void showMoreOptionsMenu(@NonNull View anchorView, @NonNull DiscussionAsset discussion) {
        // Only the report item is handled; any other menu id returns false, so the click is left
        // unconsumed.
        PopupMenu popup = new PopupMenu(mContext, anchorView);
        popup.getMenuInflater().inflate(R.menu.menu_discussions_more_options, popup.getMenu());
        popup.setOnMenuItemClickListener(item -> {
            switch (item.getItemId()) {
                case R.id.report:
                    // The email body is HTML: the report description, the quoted comment text, a
                    // prompt for more details, and the app and device information.
                    String description = AssetHelper.loadProductVar(mContext, mContext.getString(R.string.comment_reported_message), mContext.getString(R.string.report_comment));
                    description = String.format(Locale.getDefault(), "<p>%s</p>"
                            + "<p>\"%s\"</p>"
                            + "<p>%s</p><br><br>%s",
                            description,
                            discussion.getMessage(),
                            mContext.getString(R.string.include_additional_info),
                            Utils.getAppAndDeviceInfo(mContext));
                    // This cast also requires an Activity context. The subject includes the
                    // product name and the discussion id so the report can be matched to the
                    // comment.
                    new Utils.SupportEmailIntentBuilder((Activity) mContext)
                            .setSubject(mContext.getString(R.string.comment_reported, App.getInstance(mContext).getProductName(), discussion.getId()))
                            .setBody(description)
                            .startIntent();
                    Analytics.getInstance().trackEvent(R.string.event_report_user_comment, mAnalyticsProperties);
                    return true;
                default:
                    return false;
            }
        });
        popup.show();
    }

    /**
     * Toggles a discussion either collapsed or expanded
     *
     * @param discussion top level discussion to collapse or expand
     * @param position   adapter position of the discussion
     */
    private void toggleDiscussion(DiscussionAsset discussion, int position) {
        Debug.v("position: %d, isTopLevel: %b, isExpanded: %b", position, discussion.isTopLevel, discussion.isExpanded);
        // Toggle expanded flag
        discussion.isExpanded = !discussion.isExpanded;
        // Replies sit immediately after their parent row, so the affected range starts one past
        // the parent and spans the reply count. The flag is flipped before notifying so that
        // getItemCount and getDiscussionItem already reflect the new state when RecyclerView
        // queries them.
        int firstInsertOrRemoveIndex = position + 1;
        int numberOfReplies = discussion.replies.size();
        if (discussion.isExpanded) {
            // Show replies
            Debug.v("Inserting items");
            notifyItemRangeInserted(firstInsertOrRemoveIndex, numberOfReplies);
            // Track expand discussion analytics
            Analytics.getInstance().trackEvent(R.string.event_view_replies_button, mAnalyticsProperties);
        } else {
            // Collapse replies
            Debug.v("Removing items");
            notifyItemRangeRemoved(firstInsertOrRemoveIndex, numberOfReplies);
        }
        // Rebind the toggled item
        notifyItemChanged(position);
    }

    @Override
    public int getItemCount() {
        // Count all discussions
        int collapsibleItemCount = 0;
        for (DiscussionAsset asset : mAssets) {
            // Count item + replies if we are expanded
            collapsibleItemCount += (asset.isExpanded) ? 1 + asset.replies.size() : 1;
        }
        // Count all non-discussion items, plus our collapsible items
        return getNonDiscussionItemCount() + collapsibleItemCount;
    }

    /**
     * Offset to get nested discussion item index
     *
     * @return number of items placed before the discussions
     */
    private int getNonDiscussionItemCount() {
        // When the question is collapsed, the rows before the discussions are the header at
        // position 0 and the type 2 row at position 1. When it is expanded, there are also the
        // question row and one row per answer. Example: with 3 answers expanded this returns 6, so
        // discussions start at position 6.
        int headerItemCount = 2; // "Question" and Header
        int footerItemCount = (mQuestionCollapsed) ? 0 : 1 + getAnswersItemCount(); // "Answer" + Answers
        return headerItemCount + footerItemCount;
    }

    @Override
    public int getItemViewType(int position) {
        // The layout while expanded is: 0 header, 1 question, 2 through 1 + answers for answers, 2
        // + answers for type 2, then discussions. While collapsed, every position from 2 onward is
        // a discussion.
        switch (position) {
            case 0:
                return 0;
            case 1:
                return (mQuestionCollapsed) ? 2 : TYPE_QUESTION;
            default:
                // Check to see if question is collapsed
                if (mQuestionCollapsed) return 6;
                // Check to see if this is an answer item
                else if (position <= 1 + getAnswersItemCount()) return TYPE_ANSWER;
                else if (position == 2 + getAnswersItemCount()) return 2;
                    // This must be a discussion item
                else return 6;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        switch (viewType) {
            case 0:
                bindHeaderItem((FlashcardAdapter.HeaderHolder) holder);
                break;
            case 6:
                // The non-discussion count is the offset that getDiscussionItem subtracts before
                // walking mAssets.
                bindDiscussionItem((DiscussionViewHolder) holder, position, getNonDiscussionItemCount());
                break;
            default:
                // Every remaining type, such as the question, answer and type 2 rows, is bound by
                // the parent.
                super.onBindViewHolder(holder, position);
                break;
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The parent creates a holder for every type, and for types 0 and 6 that holder is
        // replaced by this class's own layouts.
        RecyclerView.ViewHolder holder = super.onCreateViewHolder(parent, viewType);
        switch (viewType) {
            case 0:
                holder = new FlashcardAdapter.HeaderHolder(mLayoutInflater.inflate(R.layout.flashcard_header, parent, false));
                break;
            case 6:
                holder = new DiscussionViewHolder(mLayoutInflater.inflate(R.layout.discussion_item, parent, false));
                break;
            default:
                break;
        }
        // Types 0, answer, question and 2 fall through into default after setting their elevation,
        // so only discussion rows and other types skip it.
        switch (viewType) {
            case 0:
            case TYPE_ANSWER:
            case TYPE_QUESTION:
            case 2:
                holder.itemView.setElevation(mContext.getResources().getDimension(R.dimen.elevation_small));
            default:
                return holder;
        }
    }

    public void updateData(@NonNull ArrayList<DiscussionAsset> assets) {
        Debug.v();
        // The caller's list is kept by reference, and its isExpanded flags decide which replies
        // appear after the full refresh.
        mAssets = assets;
        notifyDataSetChanged();
    }

    /**
     * The parent's collapsible count is extended with the answer rows that this adapter places in
     * the list.
     */
    @Override
    int getCollapsibleItemCount() {
        // Add number of answer items
        return super.getCollapsibleItemCount() + getAnswersItemCount();
    }

    /**
     * Answers start after the header, plus the question row when it is expanded: 1 while collapsed
     * and 2 while expanded, matching getItemViewType, where answers begin at position 2.
     */
    @Override
    int getAnswersItemOffset() {
        // Add one more item when the question is expanded
        return 1 + ((mQuestionCollapsed) ? 0 : 1);
    }

    @Override
    boolean hasExplanationView() {
        // Do not show "Explanation" item view in a discussion
        return false;
    }

    @Override
    boolean hasFooterView() {
        // Do not show "How I Remember" item view in a discussion
        return false;
    }

    @Override
    boolean hasQuestionStatusView() {
        // Do not show Bookmarked Status item in a discussion
        return false;
    }
}
