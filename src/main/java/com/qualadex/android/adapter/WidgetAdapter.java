/*
 * Renders a widget's navigation items as tiles with a title, an optional subtitle and a lock for
 * items not purchased. The items come from a list swapped in by setNavigationItemAssets. Binding
 * lives in the holder, which reads the item at its adapter position. The subtitle prefers the
 * item's extra string rendered as HTML, and falls back to a purchased-of-total count. Tapping
 * opens the item in the hosting activity when purchased, else the upgrade screen.
 */
package com.qualadex.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;
import com.qualadex.android.model.NavigationItemAsset;

import java.util.ArrayList;

/**
 * The navigation items of a dashboard widget as tiles; a tile opens its item, or the upgrade screen when it is locked.
 */
public class WidgetAdapter extends RecyclerView.Adapter<WidgetAdapter.ItemHolder> {
    private final Context mContext;
    /**
     * Used only to label the tap log line.
     */
    private final String mWidgetType;
    private ArrayList<NavigationItemAsset> mNavigationItemAssets = new ArrayList<>();

    public WidgetAdapter(@NonNull Context context, String widgetType) {
        mContext = context;
        mWidgetType = widgetType;
    }

    public void setNavigationItemAssets(@NonNull ArrayList<NavigationItemAsset> navigationItemAssets) {
        // The list is kept as passed, and the full refresh rebinds every tile.
        mNavigationItemAssets = navigationItemAssets;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ItemHolder(LayoutInflater.from(mContext).inflate(R.layout.widget_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ItemHolder holder, int position) {
        holder.bind();
    }

    @Override
    public int getItemCount() {
        return mNavigationItemAssets.size();
    }

    class ItemHolder extends RecyclerView.ViewHolder implements ViewHolderBinder {
        private final TextView mTitle;
        private final TextView mSubtitle;
        private final View mLock;

        ItemHolder(@NonNull View itemView) {
            super(itemView);
            mTitle = itemView.findViewById(R.id.title);
            mSubtitle = itemView.findViewById(R.id.subtitle);
            mLock = itemView.findViewById(R.id.lock_icon);
        }

        @Override
        public void bind() {
            // This equals the bound position, because bind runs only from onBindViewHolder.
            NavigationItemAsset navigationItemAsset = mNavigationItemAssets.get(getAdapterPosition());
            mTitle.setText(navigationItemAsset.getName());
            int total = navigationItemAsset.getTotalAssetsCount();
            // A non-empty extra string wins even when the item has counts.
            if (!TextUtils.isEmpty(navigationItemAsset.getExtraString())) {
                // Legacy mode separates block elements with blank lines.
                mSubtitle.setText(Html.fromHtml(navigationItemAsset.getExtraString(), Html.FROM_HTML_MODE_LEGACY));
            } else {
                // For example, 2 purchased of 5 gives x_of_y with arguments 2 and 5; a total of 0
                // sets null text.
                mSubtitle.setText(total > 0 ? mContext.getString(R.string.x_of_y, navigationItemAsset.getPurchasedAssetsCount(), total) : null);
            }
            // Visibility is judged on the text actually set, so it covers both branches. Extra
            // HTML that renders to nothing also hides the subtitle.
            mSubtitle.setVisibility(TextUtils.isEmpty(mSubtitle.getText()) ? View.GONE : View.VISIBLE);
            mLock.setVisibility(navigationItemAsset.isPurchased() ? View.GONE : View.VISIBLE);
            // The listener is replaced on each bind, so a recycled tile acts on its current item.
            itemView.setOnClickListener(v -> {
                Debug.v("widget %s: %s", mWidgetType, navigationItemAsset.getName());
                if (navigationItemAsset.isPurchased()) {
                    FragmentFactory.setFragment((Activity) mContext, navigationItemAsset);
                } else {
                    FragmentFactory.showUpgradeScreen(mContext);
                }
            });
        }
    }
}
