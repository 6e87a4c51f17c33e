/*
 * Lists drugs matching the text typed into a search box, and opens the chosen drug's detail screen
 * or, when the user lacks access, the upgrade screen. Each query change runs an FdbData search and
 * passes the RealmResults to the inner adapter, which refreshes the whole list. onResume sets the
 * title, clears the query and recomputes mHasAccess from the upgrade status. The row click handler
 * reads that flag when the row is clicked, not when it was bound. The adapter is a non-static
 * inner class, which is what lets its view holders read mHasAccess.
 */
package com.qualadex.android.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;
import com.qualadex.android.UserHelper;
import com.qualadex.android.Utils;
import com.qualadex.android.fdb.FdbData;
import com.qualadex.android.fdb.model.DrugSearch;
import com.qualadex.android.model.App;
import com.qualadex.android.model.NavigationDestination;
import com.qualadex.android.model.NavigationItemAsset;

import io.realm.RealmResults;

public class DrugListFragment extends BaseFragment implements SearchView.OnQueryTextListener
{
	private RecyclerView mRecyclerView;
	private DrugRecycleAdapter mAdapter;
	private SearchView mSearchView;
	/**
	 * True only when the upgrade status is TRIAL_ACTIVE or NO_UPGRADE_AVAILABLE; recomputed on
	 * each resume.
	 */
	private boolean mHasAccess;

	public static DrugListFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset)
	{
		Debug.v();

		DrugListFragment fragment = new DrugListFragment();
		Bundle args = new Bundle();
		args.putParcelable(KEY_NAVIGATION_ITEM_ASSET, navigationItemAsset);
		fragment.setArguments(args);
		return fragment;
	}

	private void updateAccess()
	{
		Debug.v();

		// Reset first so that every other status leaves access denied.
		mHasAccess = false;

		UserHelper.UpgradeStatus upgradeStatus = UserHelper.getUpgradeStatus(mContext);
		if (upgradeStatus.status == UserHelper.UpgradeStatus.Status.TRIAL_ACTIVE
			|| upgradeStatus.status == UserHelper.UpgradeStatus.Status.NO_UPGRADE_AVAILABLE)
		{
			mHasAccess = true;
		}

		Debug.v("hasAccess: %b", mHasAccess);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		mView = inflater.inflate(R.layout.fragment_dispensable_drug_list, container, false);

		mAdapter = new DrugRecycleAdapter(mContext);

		mRecyclerView = mView.findViewById(R.id.recycler_view);
		mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
		mRecyclerView.setAdapter(mAdapter);

		mSearchView = mView.findViewById(R.id.search);
		mSearchView.setOnQueryTextListener(this);

		return mView;
	}

	@Override
	public void onClick(View view)
	{
	}

	@Override
	public boolean onQueryTextSubmit(String query)
	{
		// Submitting adds nothing beyond the per-keystroke search; returning false leaves the
		// default handling to SearchView.
		return false;
	}

	@Override
	public boolean onQueryTextChange(String newText)
	{
		Debug.v(newText);

		// Runs on every text change and replaces the whole result set, so the list always mirrors
		// the current query.
		mAdapter.setDrugData(FdbData.getInstance().searchDrug(newText));

		return false;
	}

	@Override
	public void onResume()
	{
		super.onResume();

		setToolbarTitle(App.getInstance(mContext).getProductName());

		// Clears leftover search text when the screen comes back, without submitting it.
		mSearchView.setQuery(null, false);

		// Moves focus from the search box to the list.
		mRecyclerView.requestFocus();

		updateAccess();
	}

	@Override
	public void updateView(int type)
	{
	}

	public class DrugRecycleAdapter extends RecyclerView.Adapter<DrugRecycleAdapter.ViewHolderItem>
	{
		private final Context mContext;
		private RealmResults<DrugSearch> mDrugData;

		private DrugRecycleAdapter(@NonNull Context context)
		{
			mContext = context;
		}

		void setDrugData(RealmResults<DrugSearch> drugData)
		{
			mDrugData = drugData;
			notifyDataSetChanged();
		}

		@Override
		public void onBindViewHolder(@NonNull ViewHolderItem holder, int position)
		{
			// bind looks up its own row through getAdapterPosition rather than using the position
			// argument.
			holder.bind();
		}

		@NonNull
		@Override
		public ViewHolderItem onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
		{
			return new ViewHolderItem(LayoutInflater.from(mContext).inflate(R.layout.item_drug, parent, false));
		}

		@Override
		public int getItemCount()
		{
			// Before the first search no data is set, so the list shows zero rows.
			return mDrugData != null ? mDrugData.size() : 0;
		}

		class ViewHolderItem extends RecyclerView.ViewHolder
		{
			private TextView mTextView;

			ViewHolderItem(@NonNull View itemView)
			{
				super(itemView);

				mTextView = itemView.findViewById(R.id.name);
			}

			void bind()
			{
				if (mDrugData != null)
				{
					DrugSearch drugSearch = mDrugData.get(getAdapterPosition());
					if (drugSearch != null)
					{
						mTextView.setText(drugSearch.realmGet$name());
						// Generic drugs are drawn in bold and brand entries in normal weight.
						mTextView.setTypeface(null, drugSearch.realmGet$is_generic() ? Typeface.BOLD : Typeface.NORMAL);
						mTextView.setOnClickListener(view ->
						{
							// The keyboard is hidden before either navigation path runs.
							Utils.hideKeyboard(mContext, view);

							if (mHasAccess)
							{
								NavigationItemAsset dispensableDrugNavigationItemAsset = new NavigationItemAsset();
								dispensableDrugNavigationItemAsset.setNavigationDestination(NavigationDestination.FDB_DRUG);
								// The generic drug id is narrowed to int for the extra, so an id
								// outside the int range would wrap.
								dispensableDrugNavigationItemAsset.setExtraInt((int) drugSearch.realmGet$generic_drug_id());
								// The adapter's context must be an Activity for this cast to
								// succeed.
								FragmentFactory.setFragment((Activity) mContext, dispensableDrugNavigationItemAsset);
							}
							else
							{
								FragmentFactory.showUpgradeScreen(mContext);
							}
						});
					}
				}
			}
		}
	}
}
