/*
 * Base for background loaders that build one home-screen section for a navigation item.
 * loadInBackground passes a fresh, empty SectionLoaderData to the subclass's loadSectionData,
 * which fills it and returns the result, and every start forces a reload. setupItemData is a
 * shared helper. It writes a count label onto an item and works out whether that item counts as
 * purchased. It takes display names from the category type, or, when those are empty, from this
 * loader's own navigation destination.
 */
package com.qualadex.android.loader;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.loader.content.AsyncTaskLoader;

import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.model.Asset;
import com.qualadex.android.model.CategoryTypeAsset;
import com.qualadex.android.model.NavigationItemAsset;

import java.util.ArrayList;

public abstract class HomeSectionBaseLoader extends AsyncTaskLoader<HomeSectionBaseLoader.SectionLoaderData> {
    protected NavigationItemAsset mNavigationItemAsset;

    /**
     * The constructor is package-private, so only classes in this package can extend this loader.
     * The stored item's destination drives setupItemData's fallback names.
     */
    HomeSectionBaseLoader(@NonNull Context context, @NonNull NavigationItemAsset navigationItemAsset) {
        super(context);
        Debug.v();

        mNavigationItemAsset = navigationItemAsset;
        Debug.v("navigationItem: %s", mNavigationItemAsset);
    }

    @Override
    public SectionLoaderData loadInBackground() {
        return loadSectionData(new SectionLoaderData());
    }

    abstract SectionLoaderData loadSectionData(SectionLoaderData data);

    /**
     * Returns false only when purchasedCount is 0 and true otherwise, even if some items are still
     * locked. A label is written only when showNumber is set, and showTag wraps the numbers in
     * <strong> tags. The fallback switch reads the loader's own item, not the navigationItemAsset
     * argument.
     */
    boolean setupItemData(@NonNull final NavigationItemAsset navigationItemAsset,
                          @NonNull final CategoryTypeAsset categoryType,
                          final int itemCount,
                          final int purchasedCount,
                          final int unPurchasedCount,
                          final boolean showNumber,
                          final boolean showTag,
                          final boolean updatePurchasedState) {
        // Get context
        final Context context = getContext();

        // Get display names / counts
        String singularName = categoryType.getDisplayNameSingular();
        String pluralName = categoryType.getDisplayNamePlural();

        // Use defaults?
        if (TextUtils.isEmpty(singularName) || TextUtils.isEmpty(pluralName)) {
            // Display names not set on the category type, fall back to the navigation destination.
            switch (mNavigationItemAsset.getNavigationDestination()) {
                case "custom_quiz":
                case "quiz_categories":
                case "quizzes":
                    singularName = context.getString(R.string.quiz);
                    pluralName = context.getString(R.string.quizzes);
                    break;
                case "flashcard_categories":
                case "flashcards":
                case "term_categories":
                    singularName = context.getString(R.string.question);
                    pluralName = context.getString(R.string.questions);
                    break;
                case "mnemonic_categories":
                case "mnemonics":
                    singularName = context.getString(R.string.mnemonic);
                    pluralName = context.getString(R.string.mnemonics);
                    break;
                default:
                    // Resort to generic "item".
                    singularName = context.getString(R.string.item);
                    pluralName = context.getString(R.string.items);
                    break;
            }
        }

        // Update subtext / ownership
        boolean purchased;

        // Example: with itemCount 5, purchasedCount 0 and showTag set, the label is
        // "<strong>5</strong> " followed by the plural name. With itemCount 1, it uses the
        // singular name.
        if (purchasedCount == 0) {
            // Fully Locked
            purchased = false;

            if (showNumber) {
                if (showTag) {
                    navigationItemAsset.setExtraString("<strong>" + itemCount + "</strong> " + (itemCount == 1 ? singularName : pluralName));
                } else {
                    navigationItemAsset.setExtraString(itemCount + " " + (itemCount == 1 ? singularName : pluralName));
                }
            }
        } else if (unPurchasedCount == 0) {
            // Fully Unlocked
            purchased = true;

            // Quantity
            if (showNumber) {
                // When nothing is locked, the label shows purchasedCount, and the choice between
                // singular and plural follows it rather than itemCount.
                if (showTag) {
                    navigationItemAsset.setExtraString("<strong>" + purchasedCount + "</strong> " + (purchasedCount == 1 ? singularName : pluralName));
                } else {
                    navigationItemAsset.setExtraString(purchasedCount + " " + (purchasedCount == 1 ? singularName : pluralName));
                }
            }
        } else {
            // Partially Unlocked
            purchased = true;

            // Quantity
            if (showNumber) {
                // Example: purchasedCount 3 and itemCount 10 give "3", the free_of text, "10" and
                // the plural name. The plural choice follows itemCount, not purchasedCount.
                if (showTag) {
                    navigationItemAsset.setExtraString("<strong>" + purchasedCount + "</strong> " + context.getString(R.string.free_of) + " <strong>" + itemCount + "</strong> " + (itemCount == 1 ? singularName : pluralName));
                } else {
                    navigationItemAsset.setExtraString(purchasedCount + " " + context.getString(R.string.free_of) + " " + itemCount + " " + (itemCount == 1 ? singularName : pluralName));
                }
            }
        }

        // Update data
        if (updatePurchasedState) {
            // An item with itemCount 0 keeps its previous purchased flag, yet the method still
            // returns the value computed above.
            if (itemCount > 0) {
                // Set ownership if some items on the page
                navigationItemAsset.setPurchased(purchased);
            }
        }

        return purchased;
    }

    @Override
    protected void onStartLoading() {
        forceLoad();
    }

    /**
     * Holds what loadSectionData produces. items starts as an empty list so subclasses can add to
     * it directly, and subtext stays null until a subclass sets it.
     */
    public static class SectionLoaderData {
        public String subtext;
        public ArrayList<Asset> items;

        public SectionLoaderData() {
            items = new ArrayList<>();
        }
    }
}
