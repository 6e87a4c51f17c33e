/*
 * Builds the rows of one search tab from content provider queries, picking the tables and
 * selection by the navigation item's destination. It then splits the rows into first-letter
 * sections for the index bar. Each query sets the destination its rows open, so a category row
 * leads to the list of that category. The SectionIndexer methods map between sections and
 * positions using two parallel lists filled by loadItems. A tap hands the row's own item to
 * FragmentFactory, so the context passed in must be an Activity.
 */
package com.qualadex.android.adapter;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SectionIndexer;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;
import com.qualadex.android.UserHelper;
import com.qualadex.android.model.NavigationDestination;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.provider.DatabaseContract;

import java.util.ArrayList;
import java.util.Locale;

/**
 * The A–Z list of a search tab (monographs, the monographs of a category, monograph or topic categories,
 * topics, bookmarks), indexed by first letter; a tap opens the row's item. The rows are read again on
 * every notifyDataSetChanged.
 */
public class SearchResultsFragmentAdapter extends RecyclerView.Adapter<SearchResultsFragmentAdapter.ItemHolder>
        implements SectionIndexer {

    private final Context mContext;
    private final NavigationItemAsset mNavigationItemAsset;
    /**
     * Rows in display order: the query's case-insensitive order, or re-sorted for bookmarks.
     */
    private final ArrayList<NavigationItemAsset> mItems = new ArrayList<>();
    /**
     * Same length as mSectionPositions. Section i's letter starts at position
     * mSectionPositions.get(i).
     */
    private final ArrayList<String> mSections = new ArrayList<>();
    private final ArrayList<Integer> mSectionPositions = new ArrayList<>();

    public SearchResultsFragmentAdapter(@NonNull Context context, @NonNull NavigationItemAsset navigationItemAsset) {
        mContext = context;
        mNavigationItemAsset = navigationItemAsset;
        // Runs the queries at once, on the thread that creates the adapter.
        loadItems();
        registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            // Only onChanged is overridden, so range notifications such as notifyItemInserted do
            // not reload.
            @Override
            public void onChanged() {
                loadItems();
            }
        });
    }

    /**
     * @return whether the list has more than one letter to index
     */
    public boolean isIndexBarVisible() {
        // For example, if every name starts with "A", there is one section and the bar stays
        // hidden.
        return mSections.size() > 1;
    }

    // =============================================================================================
    // Data
    // =============================================================================================

    private void loadItems() {
        // Cleared first so that a reload replaces the rows rather than adding to them.
        mItems.clear();
        // Passed as the "?" argument. The MONOGRAPHS and BOOKMARKS cases do not use it.
        String id = String.valueOf(mNavigationItemAsset.getResourceId());
        // Any destination not listed here leaves the list empty.
        switch (mNavigationItemAsset.getNavigationDestination()) {
            case NavigationDestination.MONOGRAPHS:
                addItems(DatabaseContract.Monographs.CONTENT_URI, "generic_name", null, null, NavigationDestination.MONOGRAPH);
                break;
            case NavigationDestination.MONOGRAPH_CATEGORY:
                // Keeps only the monographs linked to this category through the join table.
                addItems(DatabaseContract.Monographs.CONTENT_URI, "generic_name",
                        "id IN (SELECT monograph_id FROM monographs_categories WHERE category_id=?)", new String[]{id},
                        NavigationDestination.MONOGRAPH);
                break;
            case NavigationDestination.MONOGRAPH_CATEGORIES:
                // Top-level categories (parent 0) of the category type given by the resource id.
                // Their rows open MONOGRAPH_CATEGORY, whose list is the case above.
                addItems(DatabaseContract.Categories.CONTENT_URI, "name", "category_type_id=? AND parent_category_id=0",
                        new String[]{id}, NavigationDestination.MONOGRAPH_CATEGORY);
                break;
            case NavigationDestination.TOPIC_CATEGORIES:
                // Same query, but the rows open TOPICS carrying the category id, which feeds the
                // TOPICS case below.
                addItems(DatabaseContract.Categories.CONTENT_URI, "name", "category_type_id=? AND parent_category_id=0",
                        new String[]{id}, NavigationDestination.TOPICS);
                break;
            case NavigationDestination.TOPICS:
                // the root topics, those of the item's category when it names one
                boolean all = mNavigationItemAsset.getResourceId() == 0;
                // IFNULL counts a null parent as a root. For example, resource id 0 gives
                // "IFNULL(parent_id, 0)=0" with no arguments, while 7 adds the association
                // subquery with argument "7".
                addItems(DatabaseContract.Topics.CONTENT_URI, "title", "IFNULL(parent_id, 0)=0" + (all ? ""
                                : " AND id IN (SELECT asset_id FROM product_associations WHERE asset_type='Topic' AND category_id=?)"),
                        all ? null : new String[]{id}, NavigationDestination.TOPIC);
                break;
            case NavigationDestination.BOOKMARKS:
                // One selection serves both tables; only the notable_type argument tells topics
                // from monographs.
                String bookmarked = "id IN (SELECT notable_id FROM bookmarks WHERE deleted=0 AND user_id=? AND notable_type=?)";
                String user = UserHelper.getActiveUser(mContext);
                addItems(DatabaseContract.Topics.CONTENT_URI, "title", bookmarked, new String[]{user, "Topic"},
                        NavigationDestination.TOPIC);
                addItems(DatabaseContract.Monographs.CONTENT_URI, "generic_name", bookmarked, new String[]{user, "Monograph"},
                        NavigationDestination.MONOGRAPH);
                // Each query comes back sorted, but the two results are simply appended, so the
                // merged list is sorted again. Names are never null, because addItems stores null
                // as "".
                mItems.sort((a, b) -> a.getName().compareToIgnoreCase(b.getName()));
                break;
        }

        mSections.clear();
        mSectionPositions.clear();
        // A new section starts only where the letter changes from the previous row, so this relies
        // on mItems being sorted. For example, "Apple", "avocado", "Banana" give sections [A, B]
        // at positions [0, 2].
        for (int position = 0; position < mItems.size(); position++) {
            String name = mItems.get(position).getName();
            // An empty name goes under "#". Locale.ROOT keeps the uppercasing the same on every
            // device locale.
            String section = name.isEmpty() ? "#" : name.substring(0, 1).toUpperCase(Locale.ROOT);
            if (mSections.isEmpty() || !mSections.get(mSections.size() - 1).equals(section)) {
                mSections.add(section);
                mSectionPositions.add(position);
            }
        }
        Debug.v("%s: %d items", mNavigationItemAsset.getNavigationDestination(), mItems.size());
    }

    /**
     * Adds a row per record, by name, that opens the record's destination.
     */
    private void addItems(Uri uri, String nameColumn, String selection, String[] selectionArgs, String destination) {
        ContentResolver contentResolver = mContext.getContentResolver();
        // Only the id and the name column are read. try-with-resources closes the cursor, and a
        // null cursor is skipped without a close.
        try (Cursor cursor = contentResolver.query(uri, new String[]{"id", nameColumn}, selection, selectionArgs,
                nameColumn + " COLLATE NOCASE")) {
            while (cursor != null && cursor.moveToNext()) {
                NavigationItemAsset item = new NavigationItemAsset();
                item.setResourceId(cursor.getInt(0));
                // A null name is stored as "", so the sort and section code can call String
                // methods without checks.
                item.setName(cursor.getString(1) == null ? "" : cursor.getString(1));
                item.setNavigationDestination(destination);
                mItems.add(item);
            }
        }
    }

    // =============================================================================================
    // SectionIndexer
    // =============================================================================================

    @Override
    public Object[] getSections() {
        return mSections.toArray(new String[0]);
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        // An index past the end is clamped to the last section, and an empty list gives 0. For
        // example, with positions [0, 2], section 5 gives 2.
        return mSectionPositions.isEmpty() ? 0 : mSectionPositions.get(Math.min(sectionIndex, mSectionPositions.size() - 1));
    }

    @Override
    public int getSectionForPosition(int position) {
        int section = 0;
        // Linear scan for the last section starting at or before the position. For example, with
        // positions [0, 2, 5], position 3 gives section 1; an empty list gives 0.
        while (section + 1 < mSectionPositions.size() && mSectionPositions.get(section + 1) <= position) {
            section++;
        }
        return section;
    }

    // =============================================================================================
    // RecyclerView.Adapter
    // =============================================================================================

    @NonNull
    @Override
    public ItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the view to the parent itself.
        return new ItemHolder(LayoutInflater.from(mContext).inflate(R.layout.item_drug, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ItemHolder holder, int position) {
        NavigationItemAsset item = mItems.get(position);
        holder.name.setText(item.getName());
        // Each bind replaces the listener, so a recycled holder always opens the item it now
        // shows. The cast throws if mContext is not an Activity.
        holder.name.setOnClickListener(view -> FragmentFactory.setFragment((Activity) mContext, item));
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    static class ItemHolder extends RecyclerView.ViewHolder {
        final TextView name;

        ItemHolder(@NonNull View itemView) {
            super(itemView);
            // Looked up once here so that binding does not search the view tree again.
            name = itemView.findViewById(R.id.name);
        }
    }
}
