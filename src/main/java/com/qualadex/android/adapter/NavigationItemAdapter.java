/*
 * Shows navigation items as rows with a name, an optional purchased-of-total count and a lock for
 * items not purchased. The rows come from a list that refreshAdapter replaces wholesale. Each bind
 * reads the item at its position and installs a tap handler. The handler opens the item in the
 * hosting activity when it is purchased, or the upgrade screen otherwise, so the context must be
 * an Activity.
 */
package com.qualadex.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;
import com.qualadex.android.model.NavigationItemAsset;

import java.util.ArrayList;

/**
 * The items of a navigation group: name, counts of purchased and all categories, and a lock on the items not owned.
 * A tap opens the item's destination, or the upgrade screen for a locked item.
 */
public class NavigationItemAdapter extends RecyclerView.Adapter<NavigationItemAdapter.ItemHolder> {

    private final Context mContext;
    /**
     * Starts empty, so the list shows no rows before the first refresh.
     */
    private ArrayList<NavigationItemAsset> mNavigationItemAssets = new ArrayList<>();

    public NavigationItemAdapter(@NonNull Context context, @NonNull FragmentManager fragmentManager) {
        mContext = context;
    }

    public void refreshAdapter(@NonNull ArrayList<NavigationItemAsset> navigationItemAssets) {
        Debug.v("%d items", navigationItemAssets.size());
        // The caller's list is kept as given; changing it later without calling this again leaves
        // RecyclerView unaware of the change.
        mNavigationItemAssets = navigationItemAssets;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself.
        return new ItemHolder(LayoutInflater.from(mContext).inflate(R.layout.item_navigation, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ItemHolder holder, int position) {
        NavigationItemAsset item = mNavigationItemAssets.get(position);
        holder.name.setText(item.getName());
        int total = item.getTotalAssetsCount();
        // The count is hidden when the total is 0. For example, 3 purchased of 10 shows the row
        // with format arguments 3 and 10.
        holder.count.setVisibility(total > 0 ? View.VISIBLE : View.GONE);
        holder.count.setText(mContext.getString(R.string.navigation_item_counts, item.getPurchasedAssetsCount(), total));
        // The lock is visible exactly for items not purchased.
        holder.lockIcon.setVisibility(item.isPurchased() ? View.GONE : View.VISIBLE);
        // The listener is set again on each bind, so the closure always refers to the item now in
        // this row.
        holder.itemView.setOnClickListener(view -> {
            Debug.v("item: %s, purchased: %b", item.getName(), item.isPurchased());
            // Purchase state is read when the tap happens, not when the row was bound.
            if (item.isPurchased()) {
                FragmentFactory.setFragment((Activity) mContext, item);
            } else {
                FragmentFactory.showUpgradeScreen(mContext);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mNavigationItemAssets.size();
    }

    /**
     * The child views are looked up once per holder and reused on every bind.
     */
    static class ItemHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView count;
        final View lockIcon;

        ItemHolder(View view) {
            super(view);
            name = view.findViewById(R.id.name);
            count = view.findViewById(R.id.count);
            lockIcon = view.findViewById(R.id.lock_icon);
        }
    }
}
