/*
 * Fills a home-screen section with one navigation item per mnemonic of the parent item's category
 * type, then sets the section subtext through setupItemData. Each mnemonic row is classified by
 * its category id against the purchase data. A purchased category gives a viewer item, an
 * available one gives an upgrade item tagged with its source, and any other is skipped. The ids of
 * purchased mnemonics are gathered during the scan and afterwards copied onto every item in the
 * section.
 */
package com.qualadex.android.loader;

import android.content.Context;
import android.database.Cursor;

import androidx.annotation.NonNull;

import com.google.common.primitives.Ints;
import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.PurchaseOrderHelper;
import com.qualadex.android.R;
import com.qualadex.android.model.Asset;
import com.qualadex.android.model.CategoryTypeAsset;
import com.qualadex.android.model.MnemonicAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.provider.DatabaseContract;

import java.util.ArrayList;

public class HomeSectionMnemonicsLoader extends HomeSectionBaseLoader {
    public HomeSectionMnemonicsLoader(@NonNull Context context, @NonNull NavigationItemAsset navigationItemAsset) {
        super(context, navigationItemAsset);
        Debug.v();
    }

    @Override
    SectionLoaderData loadSectionData(SectionLoaderData data) {
        Debug.v();

        // Get context
        final Context context = getContext();

        // Load category type info
        final CategoryTypeAsset categoryType = AssetHelper.loadCategoryType(context.getContentResolver(), mNavigationItemAsset.getResourceId());
        Debug.v("categoryType: %s", categoryType);

        // Without a category type the section data is returned unchanged, with no items added and
        // no subtext set.
        if (categoryType == null) {
            return data;
        }

        // Purchase categories
        final PurchaseOrderHelper.Data purchaseData = PurchaseOrderHelper.getPurchaseCategoryData(context);

        // Build nav items
        int totalCount, purchasedCount = 0, unPurchasedCount = 0;

        ArrayList<Integer> extraInts = new ArrayList<>();

        // Rows come sorted by mnemonic number, then by title ignoring case, and items are appended
        // in that order.
        final Cursor cursor = context.getContentResolver().query(
                DatabaseContract.CategoriesMnemonics.CONTENT_URI,
                MnemonicAsset.PROJECTION_FTS,
                "category_type_id=?",
                new String[] { String.valueOf(categoryType.getId()) },
                "mnemonics.number, mnemonics.title COLLATE NOCASE");

        if (cursor != null) {
            NavigationItemAsset navigationItemAsset;

            while (cursor.moveToNext()) {
                final MnemonicAsset mnemonicAsset = new MnemonicAsset(cursor);

                // Cleared on every row so a skipped mnemonic cannot re-add the previous row's
                // item.
                navigationItemAsset = null;

                if (purchaseData.purchasedCategoryIds.contains(mnemonicAsset.getCategoryId())) {
                    // Purchased!
                    navigationItemAsset = new NavigationItemAsset();
                    navigationItemAsset.setNavigationDestination("internal_mnemonic_viewpager");
                    navigationItemAsset.setResourceId(mnemonicAsset.getId());
                    navigationItemAsset.setPurchased(true);

                    // Add id
                    extraInts.add(mnemonicAsset.getId());

                    // Update purchased
                    purchasedCount++;
                } else if (purchaseData.availableCategoryIds.contains(mnemonicAsset.getCategoryId())) {
                    // Mnemonic category available.
                    navigationItemAsset = new NavigationItemAsset();
                    navigationItemAsset.setNavigationDestination("upgrade");
                    // The upgrade source string embeds this mnemonic's id, so each upgrade item
                    // records which mnemonic led to it.
                    navigationItemAsset.getExtraBundle().putString(context.getString(R.string.property_source_type), context.getString(R.string.property_upgrade_screen_source_home_screen_mnemonic_x, mnemonicAsset.getId()));
                    navigationItemAsset.setPurchased(false);

                    // Update purchased
                    unPurchasedCount++;
                }

                // Null here means the category was neither purchased nor available, so the
                // mnemonic is left out of the section.
                if (navigationItemAsset != null) {
                    // Set name
                    navigationItemAsset.setName(mnemonicAsset.getTitle());

                    // Add item
                    data.items.add(navigationItemAsset);
                }
            }

            cursor.close();
        }

        // Skipped mnemonics count toward neither total. For example, mnemonics 4 (purchased), 5
        // (available) and 6 (neither) give purchased 1, unpurchased 1, total 2.
        totalCount = purchasedCount + unPurchasedCount;

        // Update data
        if (totalCount > 0) {
            // Setup subtext / ownership info for nav item
            setupItemData(mNavigationItemAsset, categoryType, totalCount, purchasedCount, unPurchasedCount, true, false, false);
            // The subtext is read back from the parent item after setupItemData has written it
            // there.
            data.subtext = mNavigationItemAsset.getExtraString();

            // Set purchased mnemonic ids on each item
            for (Asset asset : data.items) {
                // Every entry in data.items is cast, including any added before this call, so all
                // of them must be NavigationItemAssets.
                NavigationItemAsset navigationItemAsset = (NavigationItemAsset) asset;
                // Upgrade items receive the purchased ids too; in the example above both items get
                // [4]. A new array is built per item, so no two items share one.
                navigationItemAsset.setExtraInts(Ints.toArray(extraInts));
            }
        }

        return data;
    }
}
