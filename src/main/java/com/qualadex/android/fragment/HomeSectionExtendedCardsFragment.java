/*
 * One home section per navigation item: a header with the item's name and icon, then a horizontal
 * row of cards. newInstance picks the certifications subclass by destination, and withArguments
 * stores the item that BaseFragment reads in onCreate. onActivityCreated starts LOADER_SECTION
 * only when loadsItems says so. onLoadFinished converts the loaded items and calls showItems,
 * which sets the subtitle and the adapter's items. Subclasses override loadsItems, onCreateLoader
 * and onLoadFinished and reuse showItems. getToolbarTitle returns null, so BaseFragment.onResume
 * leaves the toolbar title alone.
 */
package com.qualadex.android.fragment;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.adapter.WidgetAdapter;
import com.qualadex.android.loader.HomeSectionBaseLoader;
import com.qualadex.android.loader.HomeSectionMnemonicsLoader;
import com.qualadex.android.model.Asset;
import com.qualadex.android.model.NavigationDestination;
import com.qualadex.android.model.NavigationItemAsset;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * A home section for one navigation item of a carousel widget: its name (which opens it), its count text and its
 * items as cards (the mnemonics of a mnemonics item; a certifications item has its own section).
 */
public class HomeSectionExtendedCardsFragment extends BaseFragment {
    /**
     * A loader id within this fragment's own LoaderManager; the subclasses' loaders use the same
     * id.
     */
    private static final int LOADER_SECTION = 200;

    /**
     * Package-private and filled through showItems.
     */
    WidgetAdapter mAdapter;
    private TextView mSubtitle;

    public static HomeSectionExtendedCardsFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset) {
        // Only the certifications destination gets the subclass; every other destination gets this
        // class.
        return withArguments(NavigationDestination.CERTIFICATIONS.equals(navigationItemAsset.getNavigationDestination())
                ? new HomeSectionCertificationsFragment() : new HomeSectionExtendedCardsFragment(), navigationItemAsset);
    }

    /**
     * Generic, so each subclass's newInstance gets its own type back.
     */
    static <T extends BaseFragment> T withArguments(@NonNull T fragment, @NonNull NavigationItemAsset navigationItemAsset) {
        Bundle args = new Bundle();
        args.putParcelable(KEY_NAVIGATION_ITEM_ASSET, navigationItemAsset);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_home_section, container, false);
        // The item's name also serves as the section's content description.
        mView.setContentDescription(mNavigationItemAsset.getName());

        TextView title = mView.findViewById(R.id.title);
        title.setText(mNavigationItemAsset.getName());
        // Tapping the title opens the item itself through BaseFragment.setFragment.
        title.setOnClickListener(v -> setFragment(mNavigationItemAsset));
        mSubtitle = mView.findViewById(R.id.subtitle);

        // Precondition: the item's extra bundle must be non-null; an icon path is optional.
        String iconPath = mNavigationItemAsset.getExtraBundle().getString(WidgetBaseFragment.KEY_ICON_PATH);
        // Without a path the icon keeps the visibility it has in the layout.
        if (!TextUtils.isEmpty(iconPath)) {
            ImageView icon = mView.findViewById(R.id.icon);
            icon.setVisibility(View.VISIBLE);
            Picasso.get().load(iconPath).into(icon);
        }

        RecyclerView recyclerView = mView.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.HORIZONTAL, false));
        mAdapter = new WidgetAdapter(mContext, "home_section");
        recyclerView.setAdapter(mAdapter);
        return mView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A section that loads nothing shows only its header, and its list stays empty.
        if (loadsItems()) {
            mLoaderManager.initLoader(LOADER_SECTION, null, this);
        }
    }

    /** @return whether the section has items to load (only mnemonics have a section loader) */
    boolean loadsItems() {
        // Any destination other than the two mnemonic ones returns false.
        String destination = mNavigationItemAsset.getNavigationDestination();
        return NavigationDestination.MNEMONIC_CATEGORIES.equals(destination) || NavigationDestination.MNEMONICS.equals(destination);
    }

    @Override
    public Loader onCreateLoader(int id, @Nullable Bundle args) {
        return new HomeSectionMnemonicsLoader(mContext, mNavigationItemAsset);
    }

    @Override
    public void onLoadFinished(@NonNull Loader loader, Object data) {
        // Each loaded item must be a NavigationItemAsset, or the cast below throws.
        HomeSectionBaseLoader.SectionLoaderData sectionData = (HomeSectionBaseLoader.SectionLoaderData) data;
        Debug.v("section %s: %d items", mNavigationItemAsset.getName(), sectionData.items.size());
        ArrayList<NavigationItemAsset> items = new ArrayList<>();
        for (Asset asset : sectionData.items) {
            items.add((NavigationItemAsset) asset);
        }
        showItems(items, sectionData.subtext);
    }

    void showItems(@NonNull ArrayList<NavigationItemAsset> items, @Nullable String subtext) {
        // Null or empty subtext clears and hides the subtitle; otherwise it is parsed as HTML in
        // legacy mode.
        mSubtitle.setText(TextUtils.isEmpty(subtext) ? null : Html.fromHtml(subtext, Html.FROM_HTML_MODE_LEGACY));
        mSubtitle.setVisibility(TextUtils.isEmpty(subtext) ? View.GONE : View.VISIBLE);
        mAdapter.setNavigationItemAssets(items);
    }

    @Override
    public String getToolbarTitle() {
        // Null makes BaseFragment.onResume skip setToolbarTitle.
        return null;
    }

    @Override
    public void updateView(int state) {
    }
}
