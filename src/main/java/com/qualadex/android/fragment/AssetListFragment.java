/*
 * Shows one list for a navigation item, choosing the data by the item's destination. For the
 * messages destination, the rows are filled straight from the supported in-app messages. For every
 * other destination, a loader is started: cross-sells and learning modules use their own loaders,
 * category lists load the categories through getCategoryDestination, and the rest load a
 * category's root topics or its answered questions. When loading finishes, onLoadFinished uses a
 * ReviewAdapter for quiz reviews and otherwise the inner RowAdapter. A tapped row is routed by
 * open according to its type: to a new navigation item, an external link or the upgrade screen.
 */
package com.qualadex.android.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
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

import com.qualadex.android.AssetHelper;
import com.qualadex.android.CarnivalHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;
import com.qualadex.android.TourHelper;
import com.qualadex.android.activity.ViewPagerActivity;
import com.qualadex.android.adapter.AssetPagerAdapter;
import com.qualadex.android.adapter.ReviewAdapter;
import com.qualadex.android.adapter.WidgetMessagesMarqueeAdapter;
import com.qualadex.android.loader.BackgroundLoader;
import com.qualadex.android.loader.CrossSellsLoader;
import com.qualadex.android.loader.LearningModuleListLoader;
import com.qualadex.android.model.CrossSellAsset;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.LearningModuleAsset;
import com.qualadex.android.model.NavigationDestination;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.TopicAsset;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * The list destinations: the categories of a category type (a category opens its questions, topics, mnemonics, terms or
 * learning modules; locked ones open the upgrade screen), the topics of a category (a topic opens in the pager, among
 * them), the cross-sell apps (CrossSellsLoader; an app opens its link), the learning modules (LearningModuleListLoader;
 * locked ones open the upgrade screen), a quiz review (the answered questions, through ReviewAdapter) and the in-app
 * messages.
 */
public class AssetListFragment extends BaseFragment {
    /**
     * The ID of this fragment's single loader in its loader manager.
     */
    private static final int LOADER_LIST = 346;

    private RecyclerView mRecyclerView;

    public static AssetListFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset) {
        AssetListFragment fragment = new AssetListFragment();
        Bundle arguments = new Bundle();
        arguments.putParcelable(KEY_NAVIGATION_ITEM_ASSET, navigationItemAsset);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_recycler_view, container, false);
        mRecyclerView = mView.findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false));
        // Messages do not go through a loader; every other destination starts the loader that
        // onCreateLoader chooses.
        if (NavigationDestination.MESSAGES.equals(mNavigationItemAsset.getNavigationDestination())) {
            showMessages();
        } else {
            mLoaderManager.initLoader(LOADER_LIST, null, this);
        }
        return mView;
    }

    /** The supported in-app messages in the marquee's rows, each as high as the marquee; a tap opens one. */
    private void showMessages() {
        // Read once here and applied to each row as it attaches, overriding the height from the
        // adapter's layout.
        int height = getResources().getDimensionPixelSize(R.dimen.message_height);
        mRecyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(@NonNull View view) {
                view.getLayoutParams().height = height;
            }

            @Override
            public void onChildViewDetachedFromWindow(@NonNull View view) {
            }
        });
        WidgetMessagesMarqueeAdapter adapter = new WidgetMessagesMarqueeAdapter(mContext);
        mRecyclerView.setAdapter(adapter);
        // The adapter is refreshed when the messages arrive, whether they came from the cache or
        // not.
        CarnivalHelper.loadSupportedMessages(mContext, true, (messages, usedCache) -> adapter.refreshMessages(messages));
    }

    @Override
    public void onResume() {
        super.onResume();
        // The tour is checked on every resume, but only on topic lists.
        if (NavigationDestination.TOPICS.equals(mNavigationItemAsset.getNavigationDestination())) {
            // the category onboarding tour, on the category's list, for the category its config names
            checkForTour(TourHelper.Tours.CATEGORY_ONBOARDING, 0, new Object[]{mRecyclerView}, new int[]{R.string.tour_category_title},
                    new int[]{R.string.tour_category_text}, mNavigationItemAsset.getResourceId());
        }
    }

    @Override
    public Loader onCreateLoader(int id, @Nullable Bundle args) {
        // A cross-sells or learning-modules destination has its own loader; any other destination
        // goes to the default case.
        switch (mNavigationItemAsset.getNavigationDestination()) {
            case NavigationDestination.CROSS_SELLS:
                return new CrossSellsLoader(mContext);
            case NavigationDestination.LEARNING_MODULES:
                return new LearningModuleListLoader(mContext, mNavigationItemAsset);
            default:
                // the categories of the item's category type
                String destination = getCategoryDestination(mNavigationItemAsset.getNavigationDestination());
                if (destination != null) {
                    return new BackgroundLoader<>(mContext, context -> AssetHelper.loadCategoryItems(context, mNavigationItemAsset.getResourceId(), destination));
                }
                // the topics of the item's category, or the questions answered in it
                int categoryId = mNavigationItemAsset.getResourceId();
                boolean topics = NavigationDestination.TOPICS.equals(mNavigationItemAsset.getNavigationDestination());
                // Any destination that is neither topics nor a category list, including quiz
                // review, loads the category's answered questions.
                return new BackgroundLoader<>(mContext, context -> topics ? AssetHelper.loadRootTopics(context, categoryId)
                        : AssetHelper.loadAnsweredFlashcards(context, categoryId));
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onLoadFinished(@NonNull Loader loader, Object data) {
        // A null result is shown as an empty list instead of failing.
        ArrayList<?> list = data == null ? new ArrayList<>() : (ArrayList<?>) data;
        Debug.v("%s: %d items", mNavigationItemAsset.getNavigationDestination(), list.size());
        if (NavigationDestination.isQuizReview(mNavigationItemAsset.getNavigationDestination())) {
            ReviewAdapter adapter = new ReviewAdapter(mContext, mNavigationItemAsset);
            // Quiz review data is the answered-questions list, so the cast to FlashcardAsset
            // matches what the loader returned.
            adapter.updateFlashcards((ArrayList<FlashcardAsset>) list);
            mRecyclerView.setAdapter(adapter);
        } else {
            mRecyclerView.setAdapter(new RowAdapter(list));
        }
    }

    @Override
    public void updateView(int state) {
    }

    @SuppressWarnings("unchecked")
    private void open(@NonNull ArrayList<?> list, int position) {
        // The row's type decides the action; a type not handled here does nothing on tap.
        Object asset = list.get(position);
        if (asset instanceof TopicAsset) {
            // the topic opens in the pager among the topics of the list
            NavigationItemAsset item = new NavigationItemAsset();
            item.setName(mNavigationItemAsset.getName());
            item.setNavigationDestination(NavigationDestination.TOPIC);
            item.setResourceId(((TopicAsset) asset).getId());
            // A copy of the list is put into the extra bundle, so the pager can page through all
            // the listed topics; this cast holds only if the list contains topics alone.
            item.getExtraBundle().putParcelableArrayList(ViewPagerActivity.KEY_ASSETS, new ArrayList<>((ArrayList<TopicAsset>) list));
            // The tapped position becomes the pager's starting index; for example, tapping the
            // third topic opens the pager at index 2.
            item.getExtraBundle().putInt(AssetPagerAdapter.KEY_INDEX, position);
            setFragment(item);
        } else if (asset instanceof CrossSellAsset) {
            // The cross-sell's call-to-action link opens in any app that handles the view intent.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(((CrossSellAsset) asset).getCtaLink())));
        } else if (asset instanceof LearningModuleAsset) {
            LearningModuleAsset module = (LearningModuleAsset) asset;
            // An owned module opens as its own destination, and an unowned one opens the upgrade
            // screen, matching the lock icon on its row.
            if (module.isOwned()) {
                NavigationItemAsset item = new NavigationItemAsset();
                item.setName(module.getTitle());
                item.setNavigationDestination(NavigationDestination.LEARNING_MODULE);
                item.setResourceId(module.getId());
                setFragment(item);
            } else {
                FragmentFactory.showUpgradeScreen(mContext);
            }
        } else if (asset instanceof NavigationItemAsset) {
            // A category opens only when it is purchased, matching the lock icon on its row.
            if (((NavigationItemAsset) asset).isPurchased()) {
                setFragment((NavigationItemAsset) asset);
            } else {
                FragmentFactory.showUpgradeScreen(mContext);
            }
        }
    }

    /**
     * What a category of a category list opens: its questions (as a quiz in a list of quizzes), topics, mnemonics, terms or
     * learning modules; null for the other lists.
     */
    @Nullable
    private static String getCategoryDestination(@NonNull String categoriesDestination) {
        // For example, QUIZ_CATEGORIES maps to QUIZ, and TOPICS or CROSS_SELLS maps to null.
        switch (categoriesDestination) {
            case NavigationDestination.FLASHCARD_CATEGORIES:
                return NavigationDestination.FLASHCARD_CATEGORY;
            case NavigationDestination.QUIZ_CATEGORIES:
                return NavigationDestination.QUIZ;
            case NavigationDestination.TOPIC_CATEGORIES:
                return NavigationDestination.TOPICS;
            case NavigationDestination.MNEMONIC_CATEGORIES:
                return NavigationDestination.MNEMONICS;
            case NavigationDestination.TERM_CATEGORIES:
                return NavigationDestination.TERMINOLOGY;
            case NavigationDestination.LEARNING_MODULE_CATEGORIES:
                return NavigationDestination.LEARNING_MODULES;
            default:
                return null;
        }
    }

    /**
     * Binds every list type except quiz reviews to the same item_navigation row, keeping the list
     * it was given for both binding and taps.
     */
    private class RowAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final ArrayList<?> mList;

        RowAdapter(ArrayList<?> list) {
            mList = list;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // The holder is an empty anonymous subclass, because each bind looks up its views by
            // ID.
            return new RecyclerView.ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_navigation, parent, false)) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            Object asset = mList.get(position);
            TextView name = holder.itemView.findViewById(R.id.name);
            ImageView image = holder.itemView.findViewById(R.id.image);
            // Topics and cross-sells are never locked; only unowned modules and unpurchased
            // categories show the lock icon.
            boolean locked = false;
            if (asset instanceof TopicAsset) {
                name.setText(((TopicAsset) asset).getTitle());
            } else if (asset instanceof LearningModuleAsset) {
                name.setText(((LearningModuleAsset) asset).getTitle());
                locked = !((LearningModuleAsset) asset).isOwned();
            } else if (asset instanceof NavigationItemAsset) {
                name.setText(((NavigationItemAsset) asset).getName());
                locked = !((NavigationItemAsset) asset).isPurchased();
            } else if (asset instanceof CrossSellAsset) {
                CrossSellAsset crossSell = (CrossSellAsset) asset;
                name.setVisibility(View.GONE);
                image.setVisibility(View.VISIBLE);
                // The link doubles as the content description, because a cross-sell row shows no
                // text.
                image.setContentDescription(crossSell.getCtaLink());
                if (crossSell.getAppPromotionalImageUrl() != null) {
                    Picasso.get().load(crossSell.getAppPromotionalImageUrl()).into(image);
                }
            }
            // Visibility is set on every bind so a recycled row does not keep the previous row's
            // lock state.
            holder.itemView.findViewById(R.id.lock_icon).setVisibility(locked ? View.VISIBLE : View.GONE);
            // The position is read at click time, not at bind time, so a tap opens whatever row
            // the holder shows now.
            holder.itemView.setOnClickListener(view -> open(mList, holder.getAdapterPosition()));
        }

        @Override
        public int getItemCount() {
            return mList.size();
        }
    }
}
