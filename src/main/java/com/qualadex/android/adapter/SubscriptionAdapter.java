/*
 * Presents purchase orders as subscription option cards in a RecyclerView and passes a tap on an
 * available card to the Actions callback. setPurchaseOrderAssets swaps in a list and calls
 * notifyDataSetUpdated, which scans the orders to set two adapter-wide flags before refreshing:
 * whether banners may show and whether any order offers a visible intro price. Each
 * SubscriptionHolder's bind reads those flags together with its own order's SkuDetails, and
 * formats period and price text through SubscriptionHelper.Details.
 */
package com.qualadex.android.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.SkuDetails;
import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.SubscriptionHelper;
import com.qualadex.android.model.PurchaseOrderAsset;

import java.util.ArrayList;

/**
 * An Adapter to bind a ArrayList of PurchaseOrderAssets
 * to a subscription option layout
 */
public class SubscriptionAdapter extends RecyclerView.Adapter<SubscriptionAdapter.SubscriptionHolder> {

    private Context mContext;
    private LayoutInflater mLayoutInflater;
    private ArrayList<PurchaseOrderAsset> mPurchaseOrders = new ArrayList<>();
    /**
     * Set true once any order that does not hide intro pricing has a non-empty introductory price;
     * nothing in the adapter sets it back to false.
     */
    private boolean mHasIntroPricing;
    /**
     * Cleared by any scanned order with a purchase receipt; nothing sets it back to true, so after
     * that no banners are shown.
     */
    private boolean mShowBanners = true;
    private Actions mActions;

    public SubscriptionAdapter(@NonNull Context context, @NonNull Actions actions) {
        mContext = context;
        mActions = actions;
        mLayoutInflater = LayoutInflater.from(context);
    }

    /**
     * The data set has changed
     */
    public void notifyDataSetUpdated() {
        // The loop stops at the first order with a visible intro price, so receipts on orders
        // after that one are not checked; with an intro-priced order followed by one holding a
        // receipt, banners stay on.
        for (PurchaseOrderAsset purchaseOrder : mPurchaseOrders) {
            // Hide the banners if there is an active subscription
            if (purchaseOrder.getPurchaseReceipt() != null) {
                mShowBanners = false;
            }
            SkuDetails skuDetails = purchaseOrder.getSkuDetails();
            if (!purchaseOrder.hideIntroPricing() && skuDetails != null && !TextUtils.isEmpty(skuDetails.getIntroductoryPrice())) {
                mHasIntroPricing = true;
                break;
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Keeps the caller's list itself rather than a copy, then recomputes the banner flags and
     * refreshes every row.
     */
    public void setPurchaseOrderAssets(@NonNull ArrayList<PurchaseOrderAsset> purchaseOrderAssets) {
        mPurchaseOrders = purchaseOrderAssets;
        notifyDataSetUpdated();
    }

    @Override
    public void onBindViewHolder(@NonNull SubscriptionHolder holder, int position) {
        holder.bind();
    }

    @NonNull
    @Override
    public SubscriptionHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new SubscriptionHolder(mLayoutInflater.inflate(R.layout.subscription_option, parent, false));
    }

    @Override
    public int getItemCount() {
        return mPurchaseOrders.size();
    }


    /**
     * Receives the order whose available card was tapped.
     */
    public interface Actions {

        void onPurchaseOrderSelected(@NonNull PurchaseOrderAsset selectedPurchaseOrderAsset);
    }

    class SubscriptionHolder extends RecyclerView.ViewHolder {

        private View currentSubscription;
        private CardView optionHolder;
        private TextView banner;
        private TextView period;
        private TextView price;
        private TextView pricePeriod;

        /**
         * Looks up the card's views once; the card background drawable is applied here rather than
         * on each bind.
         */
        private SubscriptionHolder(View itemView) {
            super(itemView);

            optionHolder = itemView.findViewById(R.id.subscription_option_holder);
            optionHolder.setBackgroundResource(R.drawable.bg_subscription_option);
            banner = itemView.findViewById(R.id.banner);
            period = itemView.findViewById(R.id.period);
            price = itemView.findViewById(R.id.price);
            pricePeriod = itemView.findViewById(R.id.price_period);
            currentSubscription = itemView.findViewById(R.id.current_subscription);
        }

        /**
         * Reads the order at getAdapterPosition(), which must be a valid index into
         * mPurchaseOrders.
         */
        void bind() {
            final int position = getAdapterPosition();
            Debug.v("position: %d", position);

            final PurchaseOrderAsset purchaseOrderAsset = mPurchaseOrders.get(position);
            SkuDetails skuDetails = purchaseOrderAsset.getSkuDetails();
            Debug.v("skuDetails: %s", skuDetails);

            // An order with a receipt is the current subscription: its marker becomes visible and
            // the card is drawn in the selected state.
            if (purchaseOrderAsset.getPurchaseReceipt() != null) {
                currentSubscription.setVisibility(View.VISIBLE);
                optionHolder.setSelected(true);
            }

            // Check if the SKU is available for purchase
            if (skuDetails != null && !TextUtils.isEmpty(skuDetails.getPrice())) {
                // The click listener is attached only in this branch, where the SKU has a price.
                optionHolder.setEnabled(true);
                optionHolder.setAlpha(1f);
                optionHolder.setOnClickListener((view) -> {
                    Debug.v();
                    mActions.onPurchaseOrderSelected(purchaseOrderAsset);
                });

                // With three orders and no visible intro price anywhere, only position 2 gets
                // "Best Value"; when intro pricing exists, orders showing it get "Intro Price",
                // while an order hiding it still gets "Best Value" if it is last.
                if (mShowBanners) {
                    // Show "Intro Price" for non hidden packages that have an intro price
                    if (mHasIntroPricing && !purchaseOrderAsset.hideIntroPricing()) {
                        if (!TextUtils.isEmpty(skuDetails.getIntroductoryPrice())) {
                            banner.setText(R.string.intro_price);
                            banner.setVisibility(View.VISIBLE);
                        }
                        // Show the "Best Value" banner for the last package
                    } else if (position == mPurchaseOrders.size() - 1) {
                        banner.setText(R.string.best_value);
                        banner.setVisibility(View.VISIBLE);
                    }
                }

                SubscriptionHelper.Details details = new SubscriptionHelper.Details(mContext, skuDetails, false);

                // Setup period (e.g. "Weekly")
                period.setText(details.subscriptionPeriod);

                // Setup price detail (e.g. "then $49.99 / Month")
                if (purchaseOrderAsset.hideIntroPricing() || details.introPricePeriod == null) {
                    price.setText(skuDetails.getPrice());
                    pricePeriod.setText(mContext.getString(R.string.per_x_period, details.subscriptionPricePeriod));
                } else {
                    // With two or more intro cycles the text becomes a "per" line for the intro
                    // period, a "for" line with the total intro duration, then the regular price
                    // per subscription period; a single cycle uses the "for first" wording and
                    // skips the duration line.
                    price.setText(skuDetails.getIntroductoryPrice());
                    String priceDetail = mContext.getString(details.introPriceCycles == 1 ? R.string.for_first_x_period : R.string.per_x_period, details.introPricePeriod);
                    if (details.introPriceCycles > 1) {
                        String forXDuration = mContext.getString(R.string.for_x_period, details.introDuration);
                        priceDetail += "\n" + forXDuration;
                    }
                    priceDetail += "\n" + mContext.getString(R.string.then_x_per_y, skuDetails.getPrice(), details.subscriptionPricePeriod);
                    // Lowercasing applies to the whole string, including both price values.
                    pricePeriod.setText(priceDetail.toLowerCase());
                }
            } else {
                // Disable the package if the SKU is not available for purchase
                optionHolder.setEnabled(false);
                // Unavailable SKUs are disabled, drawn at 70% opacity, and show the not-available
                // text in place of a price.
                optionHolder.setAlpha(0.7f);
                price.setText(mContext.getString(R.string.not_available));
            }
        }
    }
}
