/*
 * Builds the flat row list for an attachments screen, in one of two modes chosen by the navigation
 * item's extra ints. If they are present, the supported attachments for those categories are
 * returned, all marked owned. Otherwise purchase data and the category type's attachments are
 * combined: the list begins with owned attachments. Then, for each available purchase order that
 * matched at least one attachment, comes a header holder carrying only that order, followed by
 * that order's attachments. Each call to onStartLoading forces a fresh background load.
 */
package com.qualadex.android.loader;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.loader.content.AsyncTaskLoader;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.MediaHelper;
import com.qualadex.android.PurchaseOrderHelper;
import com.qualadex.android.adapter.AttachmentsAdapter;
import com.qualadex.android.model.AttachmentAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.PurchaseOrderAsset;

import java.util.ArrayList;

import org.apache.commons.lang3.ArrayUtils;

public class AttachmentsListLoader extends AsyncTaskLoader<ArrayList<AttachmentsAdapter.AttachmentHolder>> {
    /**
     * Its extra ints pick the category-list mode, and its resource id is passed as the category
     * type id in the purchase mode.
     */
    private NavigationItemAsset mNavigationItemAsset;

    public AttachmentsListLoader(@NonNull Context context, @NonNull final NavigationItemAsset navigationItemAsset) {
        super(context);
        Debug.v();

        this.mNavigationItemAsset = navigationItemAsset;
    }

    @Override
    public ArrayList<AttachmentsAdapter.AttachmentHolder> loadInBackground() {
        Debug.v();

        final Context context = getContext();

        ArrayList<AttachmentsAdapter.AttachmentHolder> attachmentHolders = new ArrayList<>();

        long time = System.currentTimeMillis();
        // A null or empty array falls through to the purchase mode; a non-empty one returns early
        // without loading purchase data or checking media type here.
        if (mNavigationItemAsset.getExtraInts() != null && mNavigationItemAsset.getExtraInts().length != 0) {
            final ArrayList<AttachmentAsset> localAttachments = AssetHelper.loadSupportedAttachmentsForCategories(context, mNavigationItemAsset.getExtraInts());

            for (AttachmentAsset attachmentAsset : localAttachments) {
                AttachmentsAdapter.AttachmentHolder attachmentHolder = new AttachmentsAdapter.AttachmentHolder();
                attachmentHolder.attachmentAsset = attachmentAsset;
                attachmentHolder.owned = true;
                attachmentHolders.add(attachmentHolder);
            }

            Debug.v("Loading attachments time: %dms", System.currentTimeMillis() - time);

            return attachmentHolders;
        }

        // Purchase attachments
        final PurchaseOrderHelper.Data purchaseData = PurchaseOrderHelper.getPurchaseAttachmentData(context);

        // Timing starts before the purchase lookup, so this figure covers only that lookup; the
        // timer is reset before the asset load.
        Debug.v("Loading purchase receipts time: %dms", System.currentTimeMillis() - time);

        // Load assets
        time = System.currentTimeMillis();
        ArrayList<AttachmentAsset> attachmentAssets = AssetHelper.loadAttachmentsForCategoryTypeId(context, mNavigationItemAsset.getResourceId());
        Debug.v("Attachments: %s", attachmentAssets);
        Debug.v("Loading attachment time: %dms", System.currentTimeMillis() - time);

        // Check for owned
        ArrayList<AttachmentsAdapter.AttachmentHolder> ownedAttachmentHolders = new ArrayList<>();
        // One bucket per available purchase order, created up front so bucket i always matches
        // purchaseData.availableOrderAssets index i.
        ArrayList<ArrayList<AttachmentsAdapter.AttachmentHolder>> availableAttachmentHolders = new ArrayList<>();
        int i;

        // Create sections
        final int sections = purchaseData.availableOrderAssets.size();
        Debug.v("sections: %d", sections + 1);

        for (i = 0; i < sections; i++) {
            ArrayList<AttachmentsAdapter.AttachmentHolder> attachmentsHolderSection = new ArrayList<>();
            availableAttachmentHolders.add(attachmentsHolderSection);
        }

        for (AttachmentAsset attachmentAsset : attachmentAssets) {
            Debug.v("attachment: %s", attachmentAsset.getName());

            // Supported?
            if (!MediaHelper.isCategoriesSupportedMediaType(attachmentAsset.getContentContentType())) {
                // Unsupported media types are dropped before the ownership check, so they appear
                // neither as owned nor under any order.
                continue;
            }

            // A purchased attachment goes to the owned list even if it also belongs to an
            // available order.
            boolean purchased = purchaseData.purchasedAttachmentsIds.contains(attachmentAsset.getId());

            if (purchased) {
                AttachmentsAdapter.AttachmentHolder attachmentHolder = new AttachmentsAdapter.AttachmentHolder();
                attachmentHolder.attachmentAsset = attachmentAsset;
                attachmentHolder.owned = true;
                ownedAttachmentHolders.add(attachmentHolder);
                Debug.v("Attachment is purchased.");
            } else {
                // The first order whose attachment ids contain this id wins; with orders [A, B]
                // both listing attachment 7, it lands only in A's bucket. Attachments in no order
                // are not added anywhere.
                for (i = 0; i < sections; i++) {
                    final PurchaseOrderAsset purchaseOrderAsset = purchaseData.availableOrderAssets.get(i);
                    if (ArrayUtils.contains(purchaseOrderAsset.getAttachmentIds(), attachmentAsset.getId())) {
                        AttachmentsAdapter.AttachmentHolder attachmentHolder = new AttachmentsAdapter.AttachmentHolder();
                        attachmentHolder.attachmentAsset = attachmentAsset;
                        attachmentHolder.purchaseOrderAsset = purchaseOrderAsset;

                        attachmentHolder.owned = false;

                        availableAttachmentHolders.get(i).add(attachmentHolder);
                        Debug.v("Attachment belongs to %s", purchaseOrderAsset.getName());
                        break;
                    }
                }
            }
        }

        // Owned rows come first, with no header row before them.
        attachmentHolders.addAll(ownedAttachmentHolders);

        // Empty buckets get no header. For example, with owned X, orders [A, B] and only Y in A,
        // the result is [X, header(A), Y].
        for (i = 0; i < sections; i++) {
            if (availableAttachmentHolders.get(i).size() > 0) {
                PurchaseOrderAsset purchaseOrderAsset = purchaseData.availableOrderAssets.get(i);

                AttachmentsAdapter.AttachmentHolder attachmentHolder = new AttachmentsAdapter.AttachmentHolder();
                attachmentHolder.purchaseOrderAsset = purchaseOrderAsset;

                attachmentHolders.add(attachmentHolder);
                attachmentHolders.addAll(availableAttachmentHolders.get(i));
            }
        }

        return attachmentHolders;
    }

    /**
     * Forcing a load on every start means a cached result is never reused; each start reruns
     * loadInBackground.
     */
    @Override
    protected void onStartLoading() {
        forceLoad();
    }
}
