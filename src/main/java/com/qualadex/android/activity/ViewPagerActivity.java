/*
 * showNavigationItem builds the pager inside the fragment container, picks the adapter by
 * destination and starts PagesLoader. onLoadFinished hands the pages to the adapter, jumps to the
 * start index on the first filled delivery and rebuilds the tab views. PagesLoader runs off the
 * main thread, caches its list and redelivers it on later starts. For certifications it writes the
 * user certification's id back into the item it shares with the activity. previous and next move
 * the pager by one page.
 */
package com.qualadex.android.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.AsyncTaskLoader;
import androidx.loader.content.Loader;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;
import com.qualadex.android.adapter.AssetPagerAdapter;
import com.qualadex.android.adapter.ExhibitsPagerAdapter;
import com.qualadex.android.adapter.NavigationAdapter;
import com.qualadex.android.model.AssetAssociable;
import com.qualadex.android.model.BaseAsset;
import com.qualadex.android.model.CertificationFlashcardAsset;
import com.qualadex.android.model.LearningModuleAsset;
import com.qualadex.android.model.NavigationDestination;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.ProgressMeterData;
import com.qualadex.android.model.TopicAsset;
import com.qualadex.android.model.UserCertificationAsset;

import java.util.ArrayList;
import java.util.Objects;

/**
 * Shows the pages of a navigation item and moves through them: the assets of AssetPagerAdapter (topics, questions,
 * mnemonics, web pages, strategies, a learning module's items) with Previous / Next, or the items of an exhibit as tabs
 * (ExhibitsPagerAdapter). The pages come with the item (KEY_ASSETS in its extra bundle, starting at KEY_INDEX or at the
 * progress meter's index) or are loaded by its destination and resource id.
 */
public class ViewPagerActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<ArrayList<? extends BaseAsset>> {
    /**
     * Extra-bundle key for a ready list of Parcelable BaseAssets; when it is present the loader
     * uses it as is and loads nothing.
     */
    public static final String KEY_ASSETS = "key_assets";
    /**
     * Loader id for the pages.
     */
    private static final int LOADER_PAGES = 400;

    private ViewPager mViewPager;
    private TabLayout mTabLayout;
    /**
     * Either adapter, kept as NavigationAdapter so the pages, the tabs and the pager share one
     * reference; it is cast to PagerAdapter when set on the pager.
     */
    private NavigationAdapter mAdapter;

    @NonNull
    @Override
    protected NavigationItemAsset getDefaultNavigationItemAsset() {
        // An empty item, with no name, destination or resource id.
        return new NavigationItemAsset();
    }

    @Override
    protected void showNavigationItem(@Nullable Bundle savedInstanceState) {
        ViewGroup container = findViewById(R.id.fragment_container);
        // The pager layout is inflated into the container and attached at once, so the lookups
        // below find its views.
        getLayoutInflater().inflate(R.layout.view_pager_content, container, true);
        mViewPager = findViewById(R.id.view_pager);
        mTabLayout = findViewById(R.id.tabs);
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Exhibits show their items as tabs; every other destination hides the tab strip and uses
        // AssetPagerAdapter.
        if (NavigationDestination.EXHIBIT.equals(mNavigationItemAsset.getNavigationDestination())) {
            mAdapter = new ExhibitsPagerAdapter(this, fragmentManager, mNavigationItemAsset);
            mTabLayout.setupWithViewPager(mViewPager);
        } else {
            mAdapter = new AssetPagerAdapter(this, fragmentManager, mNavigationItemAsset);
            mTabLayout.setVisibility(View.GONE);
        }
        mViewPager.setAdapter((PagerAdapter) mAdapter);
        setToolbarTitle(mNavigationItemAsset.getName());
        // Loading starts only after the adapter is set, since onLoadFinished writes into it.
        LoaderManager.getInstance(this).initLoader(LOADER_PAGES, null, this);
    }

    public void previous() {
        Debug.v();
        // ViewPager clamps the target to its pages, so previous on the first page and next on the
        // last page do nothing.
        mViewPager.setCurrentItem(mViewPager.getCurrentItem() - 1);
    }

    public void next() {
        Debug.v();
        mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1);
    }

    // =============================================================================================
    // The pages
    // =============================================================================================

    @NonNull
    @Override
    public Loader<ArrayList<? extends BaseAsset>> onCreateLoader(int id, @Nullable Bundle args) {
        // The loader gets the activity's own item object, which is how the CERTIFICATION case's id
        // change reaches the activity.
        return new PagesLoader(this, mNavigationItemAsset);
    }

    @Override
    public void onLoadFinished(@NonNull Loader<ArrayList<? extends BaseAsset>> loader, ArrayList<? extends BaseAsset> assets) {
        Debug.v("%d pages", assets.size());
        // Checked before setAssets, so only a delivery into an empty adapter jumps to the start
        // page. Example: a first result of 10 pages with a progress index of 4 opens page 4
        // without animation. A redelivery of the cached list leaves the user where they are. After
        // an empty result, the next one still counts as first.
        boolean first = mAdapter.getAssets().isEmpty();
        mAdapter.setAssets(assets);
        if (first) {
            mViewPager.setCurrentItem(getStartIndex(), false);
        }
        // Tab views are rebuilt after every delivery so they match the new pages.
        NavigationAdapter.setTabViews(mTabLayout, mViewPager, mAdapter);
    }

    @Override
    public void onLoaderReset(@NonNull Loader<ArrayList<? extends BaseAsset>> loader) {
    }

    private int getStartIndex() {
        Bundle extras = mNavigationItemAsset.getExtraBundle();
        ProgressMeterData progressMeterData = extras.getParcelable(FragmentFactory.KEY_PROGRESS_METER_DATA);
        // The progress meter's index wins over KEY_INDEX; with neither, getInt gives 0, the first
        // page.
        return progressMeterData != null ? progressMeterData.getIndex() : extras.getInt(AssetPagerAdapter.KEY_INDEX);
    }

    /**
     * Loads the pages for one navigation item on a background thread.
     */
    private static class PagesLoader extends AsyncTaskLoader<ArrayList<? extends BaseAsset>> {
        private final NavigationItemAsset mNavigationItemAsset;
        /**
         * Filled by loadInBackground and kept for later starts of loading.
         */
        private ArrayList<? extends BaseAsset> mAssets;

        PagesLoader(@NonNull Context context, @NonNull NavigationItemAsset navigationItemAsset) {
            super(context);
            mNavigationItemAsset = navigationItemAsset;
        }

        @Override
        protected void onStartLoading() {
            // Loads only the first time; afterwards the cached list is delivered without touching
            // the data again.
            if (mAssets == null) {
                forceLoad();
            } else {
                deliverResult(mAssets);
            }
        }

        @Override
        public ArrayList<? extends BaseAsset> loadInBackground() {
            ArrayList<BaseAsset> assets = new ArrayList<>();
            ArrayList<Parcelable> given = mNavigationItemAsset.getExtraBundle().getParcelableArrayList(KEY_ASSETS);
            // A given list is used as is: each element is cast to BaseAsset, so a non-BaseAsset
            // element throws ClassCastException, and the null filtering at the end is skipped.
            if (given != null) {
                for (Parcelable asset : given) {
                    assets.add((BaseAsset) asset);
                }
                mAssets = assets;
                return assets;
            }
            // Each case passes this resource id to its helper, except the strategy cases, which
            // don't use it.
            int id = mNavigationItemAsset.getResourceId();
            // A destination with no case leaves the list empty.
            switch (mNavigationItemAsset.getNavigationDestination()) {
                case NavigationDestination.TOPIC:
                    Parcelable topic = mNavigationItemAsset.getExtraParcelable();
                    // A topic already carried in the item is used directly; otherwise it is loaded
                    // by id.
                    assets.add(topic instanceof TopicAsset ? (TopicAsset) topic : AssetHelper.loadTopic(getContext(), id));
                    break;
                case NavigationDestination.MNEMONIC:
                case NavigationDestination.MNEMONIC_VIEWPAGER:
                    assets.add(AssetHelper.loadMnemonic(getContext().getContentResolver(), id));
                    break;
                case NavigationDestination.EXHIBIT:
                    assets.addAll(AssetHelper.loadExhibitItems(getContext().getContentResolver(), id));
                    break;
                case NavigationDestination.EXAM_STRATEGIES:
                case NavigationDestination.STUDY_STRATEGIES:
                    assets.addAll(AssetHelper.loadStrategies(getContext().getContentResolver(),
                            NavigationDestination.isExamStrategy(mNavigationItemAsset.getNavigationDestination())));
                    break;
                case NavigationDestination.WEB_PAGES:
                    assets.addAll(AssetHelper.loadWebPages(getContext().getContentResolver(), id));
                    break;
                case NavigationDestination.TERMINOLOGY:
                case NavigationDestination.TERM:
                case NavigationDestination.FLASHCARD_CATEGORY:
                case NavigationDestination.QUIZ:
                case NavigationDestination.QUIZZES:
                    // These five destinations share one load, the flashcards for the id.
                    assets.addAll(AssetHelper.loadFlashcards(getContext(), id));
                    break;
                case NavigationDestination.MNEMONICS:
                    // The item's extra ints go to the helper along with the id.
                    assets.addAll(AssetHelper.loadMnemonics(getContext().getContentResolver(), id, mNavigationItemAsset.getExtraInts()));
                    break;
                case NavigationDestination.USER_QUIZ_ITEM_QUIZ_STYLE:
                case NavigationDestination.USER_QUIZ_ITEM_QUESTIONS_STYLE:
                    // the quiz's questions, in its category
                    for (int flashcardId : mNavigationItemAsset.getExtraInts()) {
                        // One load per id, in the order of the extra ints, so the pages follow
                        // that order.
                        assets.add(AssetHelper.loadFlashcard(getContext(), flashcardId, id));
                    }
                    break;
                case NavigationDestination.LEARNING_MODULE:
                    // the module's items: the B sides of its asset associations
                    LearningModuleAsset module = new LearningModuleAsset();
                    // A module object holding only its id is enough for the association query.
                    module.setId(id);
                    for (AssetAssociable item : AssetHelper.loadTopicAssetAssociationsAssetTray(getContext(), module)) {
                        // Each associated item is cast to BaseAsset; an associable that isn't one
                        // throws ClassCastException.
                        assets.add((BaseAsset) item);
                    }
                    break;
                case NavigationDestination.CERTIFICATION:
                    // the user's certification's questions not answered yet; the item takes its id, which the credit validation loads
                    for (UserCertificationAsset userCertification : AssetHelper.loadUserCertifications(getContext(), true, true)) {
                        if (userCertification.getCertificationId() == id) {
                            // Written to the shared item from this background thread. If several
                            // user certifications match, the last one's id remains and the
                            // questions of all of them are added.
                            mNavigationItemAsset.setId(userCertification.getId());
                            for (CertificationFlashcardAsset question : userCertification.getAvailableQuestions()) {
                                assets.add(AssetHelper.loadFlashcard(getContext(), question.getId(),
                                        userCertification.getCertificationAsset().getCategoryId()));
                            }
                        }
                    }
                    break;
            }
            // Drops entries for which a helper found nothing, so a null from a helper never
            // reaches the adapter.
            assets.removeIf(Objects::isNull);
            mAssets = assets;
            return assets;
        }
    }
}
