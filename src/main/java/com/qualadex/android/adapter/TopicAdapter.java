/*
 * Shows one topic as a scrolling list: a root row with the topic's own title and content, then one
 * header row per sub-topic, each followed by a content row while that sub-topic is expanded.
 * getItemCount, getItemViewType and getTopicAsset all walk the sub-topic list the same way to map
 * a list position to a row kind and a sub-topic, so the three must stay in step with the expanded
 * flags. Tapping a header flips its expanded flag and inserts or removes the single content row
 * below it. A content row draws links to deeper topics; when the sub-topic's own list is not
 * loaded yet, a background LinksLoader fetches it and hands it back on the thread that bound the
 * row.
 */
package com.qualadex.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.common.util.CollectionUtils;
import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;
import com.qualadex.android.model.NavigationDestination;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.TopicAsset;
import com.qualadex.android.ui.AssetAssociationFlexboxLayout;
import com.qualadex.android.ui.ContentSmartView;
import com.qualadex.android.ui.ContentWebView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Objects;

public class TopicAdapter extends BaseRecyclerViewAdapter {

    /**
     * Row kinds returned by getItemViewType and switched on in onCreateViewHolder and
     * onBindViewHolder; the list order is always one root row, then per sub-topic a header and, if
     * expanded, a content row.
     */
    private static final int TYPE_TOPIC_ROOT    = 1;
    private static final int TYPE_TOPIC_HEADER  = 2;
    private static final int TYPE_TOPIC_CONTENT = 3;

    private Context mContext;
    private UiUpdate mUiUpdate;

    private LayoutInflater mLayoutInflater;

    /**
     * Stays null until updateData is called; while null the list has no rows.
     */
    private TopicAsset mTopicAsset;
    /**
     * Supplies the number of levels (its extra int), passed on to sub-topic links, and the
     * navigation destination, which decides whether this is a learning module.
     */
    private NavigationItemAsset mNavigationItemAsset;

    public TopicAdapter(@NonNull Context context, @NonNull NavigationItemAsset navigationItemAsset, @NonNull UiUpdate uiUpdate) {
        Debug.v();
        mContext = context;
        mUiUpdate = uiUpdate;
        mNavigationItemAsset = navigationItemAsset;
        mLayoutInflater = LayoutInflater.from(context);
    }

    /**
     * Hides the content view when the text is empty; links are cleared and hidden first, so a
     * recycled row never shows the links of another topic while new ones load.
     */
    private void bindTopicContentLayout(@NonNull TopicContentLayout topicContentLayout, @Nullable TopicAsset topicAsset) {
        Debug.v();
        if (topicAsset != null) {
            String content = topicAsset.getContent();
            if (TextUtils.isEmpty(content)) {
                topicContentLayout.contentSmartView.setVisibility(View.GONE);
            } else {
                topicContentLayout.contentSmartView.setVisibility(View.VISIBLE);
                topicContentLayout.contentSmartView.setContent(topicAsset, content, "content");
                topicContentLayout.contentSmartView.setContentDescription(String.valueOf(Html.fromHtml(content)));
            }
            topicContentLayout.linksContainer.removeAllViews();
            topicContentLayout.linksContainer.setVisibility(View.GONE);

            // A non-null sub-topic list means it was loaded before, by a previous LinksLoader or
            // at creation, so links are drawn at once; the tag is cleared so a still-running
            // loader for an earlier topic sees a different tag and does not draw into this row.
            int numberOfLevels = mNavigationItemAsset.getExtraInt();
            if (topicAsset.getSubTopics() != null) {
                topicContentLayout.itemView.setTag(null);
                renderLinks(mContext, topicContentLayout, topicAsset, numberOfLevels);
            } else {
                // The request object itself is stored as the row's tag; the loader compares the
                // tag with its own request by identity when it finishes, so if the row is re-bound
                // meanwhile, the stale result only fills the topic's sub-topic list and draws
                // nothing.
                LinkRequest linkRequest = new LinkRequest(mContext, topicAsset, topicContentLayout, numberOfLevels);
                topicContentLayout.itemView.setTag(linkRequest);
                LinksLoader linksLoader = new LinksLoader(linkRequest);
                linksLoader.start();
            }

            topicContentLayout.associationsHolderView.setAssociations(topicAsset.getAssetAssociables(), "content", topicAsset.getId(), null);
        }
    }

    /**
     * Binds a sub-topic header: an expanded topic gets a bold title, no divider and the collapse
     * graphic; a collapsed one gets a normal title, a divider and the expand graphic.
     */
    private void bindTopicHeaderLayout(@NonNull TopicHeaderLayout topicHeaderLayout, @Nullable TopicAsset topicAsset) {
        Debug.v();
        if (topicAsset != null) {
            String title = topicAsset.getTitle();
            if (TextUtils.isEmpty(title)) {
                topicHeaderLayout.titleSmartView.setVisibility(View.GONE);
            } else {
                topicHeaderLayout.titleSmartView.setVisibility(View.VISIBLE);
                int typeface = topicAsset.isExpanded() ? Typeface.BOLD : Typeface.NORMAL;
                topicHeaderLayout.titleSmartView.setTextTypeFace(typeface);
                topicHeaderLayout.titleSmartView.setContent(topicAsset, title, "title");
                topicHeaderLayout.titleSmartView.setContentDescription(String.valueOf(Html.fromHtml(title)));
            }
            topicHeaderLayout.divider.setVisibility(topicAsset.isExpanded() ? View.GONE : View.VISIBLE);

            Drawable drawable = getTopicHeaderExpandCollapseDrawable(mContext, topicAsset);
            topicHeaderLayout.graphic.setImageDrawable(drawable);
            // The listener captures this holder, so the position is read at click time from
            // getAdapterPosition rather than the position used at bind time.
            View.OnClickListener onClickListener = view -> expandOrCollapseView(topicHeaderLayout, topicAsset);
            topicHeaderLayout.itemView.setOnClickListener(onClickListener);
            // a rendered WebView gets the click listener as well
            View titleView = topicHeaderLayout.titleSmartView.getRenderedView();
            if (titleView instanceof ContentWebView) {
                titleView.setOnClickListener(onClickListener);
            }

            // A header is tinted when the topic's sub-topic path yields any entries, otherwise the
            // background is reset to transparent, which matters because holders are reused.
            int backgroundColor = Color.TRANSPARENT;
            ArrayList<Integer> path = TopicAsset.getPathAsList(topicAsset.getSubTopicPath());
            if (path.size() != 0) {
                backgroundColor = getHighlightColor();
            }
            topicHeaderLayout.itemView.setBackgroundColor(backgroundColor);
        }
    }

    /**
     * Binds the topic itself at position 0, then exposes the bookmark and note icons to the
     * UiUpdate listener, which decides what to do with them.
     */
    private void bindTopicRootLayout(@NonNull TopicRootLayout topicRootLayout, @Nullable TopicAsset topicAsset) {
        Debug.v();
        if (topicAsset != null) {
            String title = topicAsset.getTitle();
            String topicType = topicAsset.getTopicType();
            // The title is hidden when empty, or, outside a learning module, when the topic is
            // Standard or a Reference that has a parent. For example a Reference with parent id 0
            // outside a learning module shows its title on the tinted background, while the same
            // topic with parent id 5 hides it; inside a learning module both show.
            if (TextUtils.isEmpty(title)
                    || (("Standard".equals(topicType) || ("Reference".equals(topicType) && topicAsset.getParentId() != 0))
                    && !NavigationDestination.isLearningModule(mNavigationItemAsset.getNavigationDestination()))) {
                topicRootLayout.titleSmartView.setVisibility(View.GONE);
            } else {
                topicRootLayout.titleSmartView.setVisibility(View.VISIBLE);
                topicRootLayout.titleSmartView.setTextTypeFace(Typeface.BOLD);
                topicRootLayout.titleSmartView.setContent(topicAsset, title, "title");
                topicRootLayout.titleSmartView.setContentDescription(String.valueOf(Html.fromHtml(title)));
                if ("Reference".equals(topicType)) {
                    topicRootLayout.titleSmartView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.primary_10_transparent));
                }

                // Remove the top padding of the title when in a Learning Module.
                if (NavigationDestination.isLearningModule(mNavigationItemAsset.getNavigationDestination())) {
                    topicRootLayout.titleSmartView.setPadding(
                            topicRootLayout.titleSmartView.getPaddingLeft(),
                            0,
                            topicRootLayout.titleSmartView.getPaddingRight(),
                            topicRootLayout.titleSmartView.getPaddingBottom()
                    );
                }
            }

            String content = topicAsset.getContent();
            if (TextUtils.isEmpty(content)) {
                topicRootLayout.contentSmartView.setVisibility(View.GONE);
            } else {
                topicRootLayout.contentSmartView.setVisibility(View.VISIBLE);
                topicRootLayout.contentSmartView.setContent(topicAsset, content, "content");
                topicRootLayout.contentSmartView.setContentDescription(String.valueOf(Html.fromHtml(content)));
            }

            // Both icons start hidden; onViewReady receives them under the keys create_bookmark
            // and create_note.
            topicRootLayout.imageBookmark.setVisibility(View.GONE);
            topicRootLayout.imageNote.setVisibility(View.GONE);
            mUiUpdate.onViewReady("create_bookmark", topicRootLayout.imageBookmark);
            mUiUpdate.onViewReady("create_note", topicRootLayout.imageNote);
            topicRootLayout.associationsHolderView.setAssociations(topicAsset.getAssetAssociables(), "content", topicAsset.getId(), null);
        }
    }

    /**
     * Reads the old flag before flipping it so it knows which way to adjust the list. The header
     * itself is refreshed for its new font, divider and graphic, then the one content row at
     * position + 1 is removed or inserted; getItemCount already reflects the new flag, so the
     * counts agree. Only expanding reports to onSubtopicExpand.
     */
    private void expandOrCollapseView(@NonNull TopicHeaderLayout topicHeaderLayout, @Nullable TopicAsset topicAsset) {
        if (topicAsset != null) {
            int position = topicHeaderLayout.getAdapterPosition();
            boolean expanded = topicAsset.isExpanded();
            Debug.v("position: %d, expanded: %b", position, expanded);
            topicAsset.setExpanded(!expanded);
            notifyItemChanged(position);
            if (expanded) {
                notifyItemRangeRemoved(position + 1, 1);
            } else {
                notifyItemRangeInserted(position + 1, 1);
                mUiUpdate.onSubtopicExpand(topicAsset);
            }
        }
    }

    /**
     * Maps a position to its topic using the same walk as getItemViewType: a sub-topic's header
     * and its content row both map to that sub-topic. With sub-topics A (collapsed), B (expanded),
     * C, position 1 gives A, 2 and 3 give B, 4 gives C, and 5 or more give null.
     */
    @Nullable
    private TopicAsset getTopicAsset(int position) {
        if (position == 0) {
            return mTopicAsset;
        }

        int index = 0;
        for (TopicAsset subTopicAsset : mTopicAsset.getSubTopics()) {
            index++;  // increment for header
            if (index == position) {
                return subTopicAsset;
            } else {
                if (subTopicAsset.isExpanded()) {
                    index++;  // increment for content
                    if (index == position) {
                        return subTopicAsset;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Gets the drawable topic header expand / collapse image based on topic type.
     *
     * @param context    the context
     * @param topicAsset the topic asset to inspect
     * @return the drawable image for this topic type
     */
    private static Drawable getTopicHeaderExpandCollapseDrawable(@NonNull Context context, @NonNull TopicAsset topicAsset) {
        // An expanded header shows the collapse graphic and a collapsed one the expand graphic;
        // Case Study topics use their own pair.
        int drawableCollapse;
        int drawableExpand;
        if ("Case Study".equals(topicAsset.getTopicType())) {
            drawableCollapse = R.drawable.topics_case_study_graphic_collapse;
            drawableExpand = R.drawable.topics_case_study_graphic_expand;
        } else {
            drawableCollapse = R.drawable.topics_graphic_collapse;
            drawableExpand = R.drawable.topics_graphic_expand;
        }

        return ContextCompat.getDrawable(context, topicAsset.isExpanded() ? drawableCollapse : drawableExpand);
    }

    /**
     * Gets the drawable topic link open image based on topic type.
     *
     * @param context    the context
     * @param topicAsset the topic asset to inspect
     * @return the drawable image for this topic type
     */
    private static Drawable getTopicLinkDrawable(@NonNull Context context, @NonNull TopicAsset topicAsset) {
        int drawable;
        if ("Case Study".equals(topicAsset.getTopicType())) {
            drawable = R.drawable.topics_case_study_graphic_open;
        } else {
            drawable = R.drawable.topics_graphic_open;
        }
        return ContextCompat.getDrawable(context, drawable);
    }

    /**
     * Open the view for a topic.
     *
     * @param context           the context
     * @param topicAsset        the topic asset
     * @param categoryId        the category id
     * @param numberOfLevels    the number of levels in the current screen
     */
    public static void openTopic(@NonNull Context context, @NonNull TopicAsset topicAsset, int categoryId, int numberOfLevels) {
        Debug.v("topic: %s", topicAsset);
        boolean isCaseStudy = "Case Study".equals(topicAsset.getTopicType());
        NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
        navigationItemAsset.setNavigationDestination("topic");
        navigationItemAsset.setResourceId(topicAsset.getId());
        // Non-case-study topics open one level deeper than the current screen, e.g. a link on a
        // 2-level screen opens with 3; case studies leave the level unset.
        if (!isCaseStudy) {
            navigationItemAsset.setExtraInt(numberOfLevels + 1);
        }
        navigationItemAsset.setExtraInts(new int[]{categoryId});
        // The topic object is passed along only when it carries a sub-topic path or is a case
        // study; otherwise only its id travels.
        if (topicAsset.getSubTopicPath() != null || isCaseStudy) {
            navigationItemAsset.setExtraParcelable(topicAsset);
        }
        FragmentFactory.setFragment((Activity) context, navigationItemAsset);
    }

    /**
     * Gets the topic link typeface based on topic type.
     *
     * @param topicAsset the topic asset to inspect
     * @return normal for case studies, bold otherwise
     */
    private static int getTopicLinkTypeface(@NonNull TopicAsset topicAsset) {
        return "Case Study".equals(topicAsset.getTopicType()) ? Typeface.NORMAL : Typeface.BOLD;
    }

    /**
     * Shows the sub-topics based on the contained topics property.
     *
     * @param context              the context
     * @param topicContentLayout   the topic content layout subview
     * @param topicAsset           the topic asset to use to render links from
     * @param numberOfLevels       the number of levels of the current screen
     */
    private static void renderLinks(@Nullable Context context, @Nullable TopicContentLayout topicContentLayout, @Nullable TopicAsset topicAsset, int numberOfLevels) {
        Debug.v();
        if (context == null || topicContentLayout == null || topicAsset == null) {
            return;
        }
        if (CollectionUtils.isEmpty(topicAsset.getSubTopics())) {
            // there are no sub-topics to show
            return;
        }
        final LayoutInflater layoutInflater = LayoutInflater.from(context);
        topicContentLayout.linksContainer.removeAllViews();
        topicContentLayout.linksContainer.setVisibility(View.VISIBLE);
        // Parsed once so each link can be checked against the ids on the path; a sub-topic on the
        // path gets the highlight colour, any other a white card.
        ArrayList<Integer> subTopicPath = TopicAsset.getPathAsList(topicAsset.getSubTopicPath());
        for (TopicAsset subTopicAsset : topicAsset.getSubTopics()) {
            View topicLinkLayout = layoutInflater.inflate(R.layout.view_topic_link, topicContentLayout.linksContainer, false);
            ContentSmartView linkTitle = topicLinkLayout.findViewById(R.id.link_title);
            String title = subTopicAsset.getTitle();
            if (TextUtils.isEmpty(title)) {
                linkTitle.setVisibility(View.GONE);
            } else {
                linkTitle.setVisibility(View.VISIBLE);
                linkTitle.setTextTypeFace(getTopicLinkTypeface(subTopicAsset));
                linkTitle.setContent(subTopicAsset, title, "title");
                linkTitle.setContentDescription(String.valueOf(Html.fromHtml(title)));
                linkTitle.setClickable(false);
            }
            CardView topicLinkCard = topicLinkLayout.findViewById(R.id.topic_link_card);
            int highlightColor = subTopicPath.contains(subTopicAsset.getId()) ? getHighlightColor() : ContextCompat.getColor(context, R.color.white);
            topicLinkCard.setBackgroundColor(highlightColor);
            // A sub-topic with neither content nor deeper sub-topics has nothing to open, so its
            // card is flat, its graphic is hidden and no click listener is set. LinksLoader fills
            // the lists of such content-less sub-topics for this check.
            if (TextUtils.isEmpty(subTopicAsset.getContent()) && subTopicAsset.getSubTopics().isEmpty()) {
                topicLinkCard.setElevation(0f);
                topicLinkLayout.findViewById(R.id.graphic).setVisibility(View.GONE);
            } else {
                // The link opens with the parent topic's category id, not the sub-topic's own.
                View.OnClickListener onClickListener = view -> openTopic(context, subTopicAsset, topicAsset.getCategoryId(), numberOfLevels);
                // a rendered WebView gets the click listener as well
                View linkTitleView = linkTitle.getRenderedView();
                if (linkTitleView instanceof ContentWebView) {
                    linkTitleView.setOnClickListener(onClickListener);
                }
                ((ImageView) topicLinkLayout.findViewById(R.id.graphic)).setImageDrawable(getTopicLinkDrawable(context, subTopicAsset));
                topicLinkLayout.setOnClickListener(onClickListener);
            }
            topicContentLayout.linksContainer.addView(topicLinkLayout);
        }
    }

    /**
     * One row for the root plus one per sub-topic header plus one per expanded sub-topic; e.g.
     * three sub-topics with one expanded give 1 + 3 + 1 = 5.
     */
    @Override
    public int getItemCount() {
        if (mTopicAsset == null) {
            return 0;
        }

        int itemCount = 1;  // start at 1 for root
        for (TopicAsset subTopicAsset : mTopicAsset.getSubTopics()) {
            itemCount++;  // increment for header
            if (subTopicAsset.isExpanded()) {
                itemCount++;  // increment for content
            }
        }
        return itemCount;
    }

    /**
     * Walks the sub-topics adding one for each header and one more after an expanded one, stopping
     * at the requested position; this must count exactly like getItemCount and getTopicAsset.
     */
    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return TYPE_TOPIC_ROOT;
        }

        int index = 0;
        for (TopicAsset subTopicAsset : mTopicAsset.getSubTopics()) {
            index++;  // increment for header
            if (index == position) {
                return TYPE_TOPIC_HEADER;
            }

            if (subTopicAsset.isExpanded()) {
                index++;  // increment for content
                if (index == position) {
                    return TYPE_TOPIC_CONTENT;
                }
            }
        }

        return 0;
    }

    /**
     * Switches on the holder's own type, then resolves the topic for this position; header and
     * content rows of one sub-topic receive the same TopicAsset.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        Debug.v("position: %d", position);
        switch (viewHolder.getItemViewType()) {
            case TYPE_TOPIC_ROOT:
                TopicRootLayout topicRootLayout = (TopicRootLayout) viewHolder;
                TopicAsset rootTopicAsset = getTopicAsset(position);
                bindTopicRootLayout(topicRootLayout, rootTopicAsset);
                break;
            case TYPE_TOPIC_HEADER:
                TopicHeaderLayout topicHeaderLayout = (TopicHeaderLayout) viewHolder;
                TopicAsset headerTopicAsset = getTopicAsset(position);
                bindTopicHeaderLayout(topicHeaderLayout, headerTopicAsset);
                break;
            case TYPE_TOPIC_CONTENT:
                TopicContentLayout topicContentLayout = (TopicContentLayout) viewHolder;
                TopicAsset contentTopicAsset = getTopicAsset(position);
                bindTopicContentLayout(topicContentLayout, contentTopicAsset);
                break;
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Debug.v("viewType: %d", viewType);
        RecyclerView.ViewHolder viewHolder = null;
        switch (viewType) {
            case TYPE_TOPIC_ROOT:
                View rootLayout = mLayoutInflater.inflate(R.layout.view_topic_root, parent, false);
                viewHolder = new TopicRootLayout(rootLayout);
                break;
            case TYPE_TOPIC_HEADER:
                View headerLayout = mLayoutInflater.inflate(R.layout.view_topic_header, parent, false);
                viewHolder = new TopicHeaderLayout(headerLayout);
                break;
            case TYPE_TOPIC_CONTENT:
                View contentLayout = mLayoutInflater.inflate(R.layout.view_topic_content, parent, false);
                viewHolder = new TopicContentLayout(contentLayout);
                break;
        }
        mWeakReferenceViewHolders.add(new WeakReference<>(viewHolder));
        return viewHolder;
    }

    /**
     * Replaces the whole topic and redraws every row; expanded flags come from the new topic's
     * sub-topics as they are.
     */
    public void updateData(@Nullable TopicAsset topicAsset) {
        Debug.v();
        mTopicAsset = topicAsset;
        Debug.v(topicAsset == null ? "null" : topicAsset.getSubTopics().size());
        notifyDataSetChanged();
    }

    /**
     * Static package-level entry into the private renderLinks, used from the loader's posted task.
     */
    static void renderLinksFromLoader(Context context, TopicContentLayout topicContentLayout, TopicAsset topicAsset, int numberOfLevels) {
        renderLinks(context, topicContentLayout, topicAsset, numberOfLevels);
    }

    /**
     * One thread per content bind whose sub-topic list was null. The Handler is made in the
     * constructor, so it posts back to the looper of the thread that bound the row, where the
     * views may be changed.
     */
    private static class LinksLoader extends Thread {

        LinkRequest linkRequest;
        Handler handler;

        LinksLoader(@NonNull LinkRequest linkRequest) {
            this.linkRequest = linkRequest;
            handler = new Handler();
        }

        @Override
        public void run() {
            Debug.v();
            // the sub-topics are handed to the topic on the main thread, once all their lists are loaded
            ArrayList<TopicAsset> subTopicAssets = AssetHelper.loadTopicAssetSubtopics(linkRequest.context, linkRequest.topicAsset.getId());
            for (TopicAsset subTopicAsset : subTopicAssets) {
                if (TextUtils.isEmpty(subTopicAsset.getContent())) {
                    subTopicAsset.setSubTopics(AssetHelper.loadTopicAssetSubtopics(linkRequest.context, subTopicAsset.getId()));
                }
            }
            // Storing the list on the topic means later binds of it draw links directly without a
            // new thread. Drawing only happens when the row's tag is still this exact request
            // object; == is used, not equals, so a newer request for the same topic id does not
            // match.
            handler.post(() -> {
                linkRequest.topicAsset.setSubTopics(subTopicAssets);
                if (linkRequest == linkRequest.topicContentLayout.itemView.getTag()) {
                    renderLinksFromLoader(linkRequest.context, linkRequest.topicContentLayout, linkRequest.topicAsset, linkRequest.numberOfLevels);
                }
            });
        }

    }

    /**
     * Bundles what the loader needs to draw links later; it is also the row tag used to detect
     * that the row was re-bound.
     */
    private static class LinkRequest {

        Context context;
        TopicAsset topicAsset;
        TopicContentLayout topicContentLayout;
        int numberOfLevels;

        LinkRequest(@NonNull Context context, @NonNull TopicAsset topicAsset, @NonNull TopicContentLayout topicContentLayout, int numberOfLevels) {
            this.context = context;
            this.topicAsset = topicAsset;
            this.topicContentLayout = topicContentLayout;
            this.numberOfLevels = numberOfLevels;
        }

        /**
         * Two requests are equal when their topics share an id, and hashCode uses that same id,
         * keeping the two consistent.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            LinkRequest that = (LinkRequest) o;
            return Objects.equals(topicAsset.getId(), that.topicAsset.getId());
        }

        @Override
        public int hashCode() {
            return Objects.hash(topicAsset.getId());
        }

    }

    /**
     * Shared by header rows on a sub-topic path and by links whose id is on the path.
     */
    @ColorInt
    private static int getHighlightColor() {
        return Color.parseColor("#FEF7D2");
    }

    /**
     * Callbacks to the screen hosting the list: onSubtopicExpand fires only when a header is
     * expanded, and onViewReady receives keyed views that the adapter binds but leaves hidden.
     */
    public interface UiUpdate {
        void onSubtopicExpand(@NonNull TopicAsset subTopicAsset);
        void onViewReady(@NonNull String key, @Nullable View view);
    }

    /**
     * Holder for an expanded sub-topic's body: its content, the container filled by renderLinks,
     * and its associations.
     */
    private class TopicContentLayout extends RecyclerView.ViewHolder {

        ContentSmartView contentSmartView;
        ViewGroup linksContainer;
        AssetAssociationFlexboxLayout associationsHolderView;

        TopicContentLayout(View view) {
            super(view);
            contentSmartView = view.findViewById(R.id.content);
            linksContainer = view.findViewById(R.id.links_container);
            associationsHolderView = view.findViewById(R.id.associations_holder);
        }

    }

    /**
     * Holder for a sub-topic header row; clicks are handled on the whole row, plus on the title
     * only when it renders as a web view.
     */
    private class TopicHeaderLayout extends RecyclerView.ViewHolder {

        ContentSmartView titleSmartView;
        ImageView graphic;
        View divider;

        TopicHeaderLayout(View view) {
            super(view);
            titleSmartView = view.findViewById(R.id.title);
            // Made non-clickable so taps on a plain title fall through to the row's expand or
            // collapse listener.
            titleSmartView.setClickable(false);
            graphic = view.findViewById(R.id.graphic);
            divider = view.findViewById(R.id.divider);
        }

    }

    /**
     * Holder for the row at position 0, showing the topic itself along with the bookmark and note
     * icons.
     */
    private class TopicRootLayout extends RecyclerView.ViewHolder {

        ContentSmartView titleSmartView;
        ContentSmartView contentSmartView;
        View imageNote;
        View imageBookmark;
        AssetAssociationFlexboxLayout associationsHolderView;

        TopicRootLayout(View view) {
            super(view);
            titleSmartView = view.findViewById(R.id.title);
            contentSmartView = view.findViewById(R.id.content);
            imageNote = view.findViewById(R.id.image_note);
            imageBookmark = view.findViewById(R.id.image_bookmark);
            associationsHolderView = view.findViewById(R.id.associations_holder);
        }

    }

}
