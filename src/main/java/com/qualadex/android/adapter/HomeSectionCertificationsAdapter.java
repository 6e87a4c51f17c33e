/*
 * Shows certification cards in a RecyclerView. setData swaps in the list and redraws,
 * onCreateViewHolder inflates a card whose views the holder caches, and onBindViewHolder fills in
 * the number and name and sets a click that builds a navigation item for FragmentFactory. The
 * constructor's context is cast to Activity on click, so it must be one.
 */
package com.qualadex.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;
import com.qualadex.android.model.Asset;
import com.qualadex.android.model.CertificationAsset;
import com.qualadex.android.model.NavigationItemAsset;

import java.util.ArrayList;

public class HomeSectionCertificationsAdapter extends RecyclerView.Adapter<HomeSectionCertificationsAdapter.ViewHolder> {
	private Context mContext;
	/**
	 * Starts empty so getItemCount is 0 before setData. Every element must be a
	 * CertificationAsset, because onBindViewHolder casts it.
	 */
	private ArrayList<Asset> mData = new ArrayList<>();
	private LayoutInflater mLayoutInflater;

	public HomeSectionCertificationsAdapter(@NonNull Context context) {
		Debug.v();

		mContext = context;
		mLayoutInflater = LayoutInflater.from(mContext);
	}

	public void setData(@NonNull ArrayList<Asset> data) {
		Debug.v();

		// Keeps the caller's list by reference rather than copying it.
		mData = data;

		// A full refresh rebinds every visible row.
		notifyDataSetChanged();
	}

	@NonNull
	@Override
	public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		return new ViewHolder(mLayoutInflater.inflate(R.layout.home_section_certification_view, parent, false));
	}

	@Override
	public void onBindViewHolder(@NonNull ViewHolder viewHolder, int position) {
		// Throws ClassCastException if the list holds any other Asset type.
		final CertificationAsset certificationAsset = (CertificationAsset) mData.get(position);

		viewHolder.title.setText(certificationAsset.getCertificateNumber());
		viewHolder.subtitle.setText(certificationAsset.getName());

		// The lambda captures this row's asset, so a click opens the certification shown,
		// identified by its id.
		viewHolder.itemView.setOnClickListener(view -> {
			Debug.v();

			NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
			navigationItemAsset.setName(certificationAsset.getDisplayName());
			navigationItemAsset.setNavigationDestination("certification");
			navigationItemAsset.setResourceId(certificationAsset.getId());

			FragmentFactory.setFragment((Activity) mContext, navigationItemAsset);
		});
	}

	@Override
	public int getItemCount() {
		return mData.size();
	}

	class ViewHolder extends RecyclerView.ViewHolder {
		CardView cardView;
		TextView title;
		TextView subtitle;

		/**
		 * The views are looked up once per holder and reused on each rebind.
		 */
		ViewHolder(View view) {
			super(view);

			cardView = view.findViewById(R.id.card_view);
			title = view.findViewById(R.id.title);
			subtitle = view.findViewById(R.id.subtitle);
		}
	}
}
