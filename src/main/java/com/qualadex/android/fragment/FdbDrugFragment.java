/*
 * Shows one drug from FdbData, looked up by the navigation item's extraInt synchronously in
 * onCreateView. The joined generic names fill the first text view and also become mTitle, which
 * BaseFragment.onResume then puts in the toolbar, since onCreateView runs before onResume. The
 * brand names are joined the same way into a formatted string.
 */
package com.qualadex.android.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.fdb.FdbData;
import com.qualadex.android.fdb.model.GenericDrug;
import com.qualadex.android.fdb.model.RealmString;
import com.qualadex.android.model.NavigationItemAsset;

import java.util.ArrayList;
import java.util.List;

/**
 * The drug screen (internal_fdb_drug): the generic drug of the navigation item's extraInt, by its generic
 * and brand names.
 */
public class FdbDrugFragment extends BaseFragment {

    public static FdbDrugFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset) {
        FdbDrugFragment fragment = new FdbDrugFragment();
        Bundle arguments = new Bundle();
        arguments.putParcelable(KEY_NAVIGATION_ITEM_ASSET, navigationItemAsset);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_fdb_drug, container, false);

        // Precondition: extraInt must be the id of a drug FdbData knows; the lookup runs on the
        // main thread.
        GenericDrug drug = FdbData.getInstance().getDrug(mNavigationItemAsset.getExtraInt());
        Debug.v("drug: %d", drug.realmGet$id());
        // Set here, before onResume reads getToolbarTitle, so the toolbar shows the generic names
        // instead of the item's name.
        mTitle = join(drug.realmGet$genericNames());
        ((TextView) mView.findViewById(R.id.generic_names)).setText(mTitle);
        ((TextView) mView.findViewById(R.id.brand_names)).setText(getString(R.string.fdb_brand_names, join(drug.realmGet$brandNames())));

        return mView;
    }

    /**
     * Joins the strings with a comma and space: values "a" and "b" give "a, b", and an empty list
     * gives an empty string.
     */
    private static String join(List<RealmString> realmStrings) {
        List<String> values = new ArrayList<>();
        for (RealmString realmString : realmStrings) {
            values.add(realmString.realmGet$value());
        }
        return TextUtils.join(", ", values);
    }

    @Override
    public void updateView(int state) {
    }
}
