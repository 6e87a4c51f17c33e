/*
 * Subscription upgrade screen: loader 0 fetches subscription purchase orders, which fill a
 * horizontally snapping list. The last order supplies the header image and description. Once the
 * orders are loaded and the billing client is ready, existing subscription purchases are queried
 * and each matching order gets a receipt. The base class then continues fetching product info, and
 * onPurchaseInfoReady refreshes the list. Choosing an order passes it to onBuyButtonClick together
 * with the currently subscribed order, and tracks the selection.
 */
package com.qualadex.android.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.qualadex.android.Debug;
import com.qualadex.android.PurchaseHelper;
import com.qualadex.android.R;
import com.qualadex.android.SubscriptionHelper;
import com.qualadex.android.Utils;
import com.qualadex.android.activity.BaseActivity;
import com.qualadex.android.adapter.SubscriptionAdapter;
import com.qualadex.android.loader.PurchaseOrderUpgradeLoader;
import com.qualadex.android.model.App;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.PurchaseOrderAsset;
import com.qualadex.android.model.PurchaseReceiptAsset;
import com.qualadex.android.ui.ContentWebView;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class SubscriptionFragment extends BaseUpgradeFragment implements SubscriptionAdapter.Actions {

	private SubscriptionAdapter mAdapter;
	private ContentWebView mDescriptionView;
	private ImageView mPurchaseOrderImage;

	public static SubscriptionFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset) {
		Debug.v();

		SubscriptionFragment fragment = new SubscriptionFragment();
		Bundle arguments = new Bundle();
		arguments.putParcelable(KEY_NAVIGATION_ITEM_ASSET, navigationItemAsset);
		fragment.setArguments(arguments);

		return fragment;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// onActivityCreated runs after onCreateView, so the views updateView touches already exist
		// when the loader delivers.
		mLoaderManager.initLoader(0, null, this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The fragment passes itself as the adapter's Actions, so selecting an order calls back
		// into onPurchaseOrderSelected.
		mAdapter = new SubscriptionAdapter(mContext, this);
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Debug.v();
		mView = inflater.inflate(R.layout.fragment_subscription, container, false);
		mView.setContentDescription(mContext.getString(R.string.subscription));

		mView.findViewById(R.id.btn_close).setOnClickListener(this);

		mPurchaseOrderImage = mView.findViewById(R.id.purchase_order_image);
		mDescriptionView = mView.findViewById(R.id.description_html);

		RecyclerView recyclerView = mView.findViewById(R.id.purchase_orders_holder);
		recyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
		recyclerView.setAdapter(mAdapter);
		LinearSnapHelper snapHelper = new LinearSnapHelper();
		// Snaps the horizontal list so scrolling settles with one order card centered.
		snapHelper.attachToRecyclerView(recyclerView);

		setupLegalViews();

		return mView;
	}

	@Override
	public void onLoadFinished(Loader loader, Object assets) {
		Debug.v("purchaseOrderAssets: %s", assets);
		// The loader must deliver an ArrayList of PurchaseOrderAsset, because this cast is
		// unchecked.
		mPurchaseOrderAssets = (ArrayList<PurchaseOrderAsset>) assets;

		// Product info is requested here only when the billing client is already ready.
		if (mBillingClient.isReady()) {
			getProductInfos();
		}

		updateView(0);
	}

	@Override
	protected void onPurchaseInfoReady() {
		Debug.v();
		// Billing results arrive asynchronously, so the list is refreshed only while the fragment
		// is attached.
		if (isAdded()) {
			mAdapter.notifyDataSetUpdated();
		}
	}

	@Override
	public void onPurchaseOrderSelected(@NonNull PurchaseOrderAsset purchaseOrderAsset) {
		Debug.v();
		// The currently subscribed order, if any, is passed to the buy handler along with the
		// chosen one.
		PurchaseOrderAsset currentPurchaseOrder = SubscriptionHelper.getCurrentlySubscribedPurchaseOrder(mContext);
		onBuyButtonClick(purchaseOrderAsset, currentPurchaseOrder);
		trackSelectedPurchaseOrder(purchaseOrderAsset);
	}

	@Override
	public void onResume() {
		super.onResume();
		Debug.v();
		((BaseActivity) mContext).hideToolbar(true);
	}

	@Override
	public void updateView(int updateType) {
		Debug.v();
		// An empty list leaves the adapter and the header unchanged.
		if (mPurchaseOrderAssets.size() == 0) {
			return;
		}

		mAdapter.setPurchaseOrderAssets(mPurchaseOrderAssets);

		// The last order supplies the header image and the description; a null entry skips both.
		PurchaseOrderAsset asset = mPurchaseOrderAssets.get(mPurchaseOrderAssets.size() - 1);
		if (asset != null) {
			String image = asset.getUpgradeImageUrl();
			if (!TextUtils.isEmpty(image)) {
				String localURL = Utils.getImagePathWithUrlAsDefault(mContext, image);
				Picasso.get()
						.load(localURL)
						.into(mPurchaseOrderImage, new Callback() {
							@Override
							public void onSuccess() {
								Debug.v();
								mPurchaseOrderImage.setContentDescription(mContext.getString(R.string.image));
							}

							@Override
							public void onError(Exception exception) {
								Debug.v(exception);
							}
						});
			}

			String descriptionHtml;
			// A trial length replaces the order's own description. For example, 7 formats the
			// free-trial string with 7, while 0 shows the order's HTML.
			int trialPeriod = App.getInstance(mContext).getSubscriptionTrialPeriod();
			if (trialPeriod == 0) {
				descriptionHtml = asset.getDescriptionHtml();
			} else {
				descriptionHtml = getString(R.string.start_your_free_x_day_trial_html, trialPeriod);
			}
			mDescriptionView.setContent(null, descriptionHtml);
		}
	}

	@Override
	void getProductInfos() {
		// Only subscription purchases are queried. Each purchase marks at most one order, the
		// first whose product id equals the purchase's sku, by giving it a new receipt.
		mBillingClient.queryPurchasesAsync(BillingClient.SkuType.SUBS, (billingResult, purchases) -> {
			if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
				for (Purchase purchase : purchases) {
					for (PurchaseOrderAsset purchaseOrderAsset : mPurchaseOrderAssets) {
						if (purchaseOrderAsset.getGoogleProductId().equals(PurchaseHelper.getSkuFromPurchase(purchase))) {
							PurchaseReceiptAsset purchaseReceipt = new PurchaseReceiptAsset();
							purchaseOrderAsset.setPurchaseReceipt(purchaseReceipt);
							break;
						}
					}
				}
			}
			// This runs for every response code and after the marking, so the base fetch goes
			// ahead even when the query fails.
			super.getProductInfos();
		});
	}

	@Override
	protected String getPurchaseOrderTypeName() {
		return "Subscription";
	}

	@NonNull
	@Override
	public Loader onCreateLoader(int id, Bundle args) {
		// The loader gets the same type name that getPurchaseOrderTypeName returns.
		return new PurchaseOrderUpgradeLoader(mContext, "Subscription");
	}
}
