/*
 * A certifications section that reuses its parent's header and list but swaps in its own adapter.
 * Because loadsItems returns true, the parent's onActivityCreated starts the section loader, and
 * onCreateLoader here returns a background loader. That loader turns the user's certifications
 * into their CertificationAssets and sorts them. onLoadFinished hands the sorted list straight to
 * the certifications adapter, without the parent's showItems.
 */
package com.qualadex.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.R;
import com.qualadex.android.adapter.HomeSectionCertificationsAdapter;
import com.qualadex.android.loader.BackgroundLoader;
import com.qualadex.android.model.Asset;
import com.qualadex.android.model.CertificationAsset;
import com.qualadex.android.model.UserCertificationAsset;

import java.util.ArrayList;
import java.util.Collections;

/**
 * The home section of the user's certifications (a carousel's certifications item): a certification opens its questions.
 */
public class HomeSectionCertificationsFragment extends HomeSectionExtendedCardsFragment {
    private HomeSectionCertificationsAdapter mCertificationsAdapter;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The parent inflates the layout and attaches its WidgetAdapter; setting this adapter on
        // the same list replaces it, so mAdapter stays detached here.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        mCertificationsAdapter = new HomeSectionCertificationsAdapter(mContext);
        ((RecyclerView) view.findViewById(R.id.recycler_view)).setAdapter(mCertificationsAdapter);
        return view;
    }

    @Override
    boolean loadsItems() {
        // Always true, whatever the destination, so the parent starts the loader.
        return true;
    }

    @Override
    public Loader onCreateLoader(int id, @Nullable Bundle args) {
        // The loader passes in its own context; the loader id and args are not used.
        return new BackgroundLoader<>(mContext, context -> {
            ArrayList<CertificationAsset> certifications = new ArrayList<>();
            for (UserCertificationAsset userCertification : AssetHelper.loadUserCertifications(context, false, false)) {
                certifications.add(userCertification.getCertificationAsset());
            }
            // Sorted by CertificationAsset's natural ordering.
            Collections.sort(certifications);
            // Copied into a list typed as Asset, the type the adapter's setData takes.
            return new ArrayList<Asset>(certifications);
        });
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onLoadFinished(@NonNull Loader loader, Object data) {
        // The cast matches the loader's result; the subtitle is never set, so it keeps its layout
        // state.
        mCertificationsAdapter.setData((ArrayList<Asset>) data);
    }
}
