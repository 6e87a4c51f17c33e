/*
 * Shows a dashboard widget as a vertical stack of decks, each with a header row and a horizontally
 * scrolling, start-snapping row of cards. onCreateView inflates the layout and finds
 * mDecksContainer. onActivityCreated, which runs after it, starts DecksAndCardsLoader with the
 * fragment's arguments. When that loader finishes, onLoadFinished passes its list to
 * createDecksAndCards, which rebuilds the container. Loader ids other than LOADER_DECKS_AND_CARDS
 * are passed on to the base class. Tapping a deck header opens the deck and records a
 * viewed-widget analytics event.
 */
package com.qualadex.android.fragment;

import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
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

import com.github.rubensousa.gravitysnaphelper.GravitySnapHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.Utils;
import com.qualadex.android.adapter.CardsAdapter;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.loader.DecksAndCardsLoader;
import com.qualadex.android.model.DashboardWidgetAsset;
import com.qualadex.android.model.DeckAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

import org.jetbrains.annotations.NotNull;

public class WidgetDeckFragment extends WidgetBaseFragment {

    /**
     * Id that onCreateLoader and onLoadFinished use to tell this loader apart from those handled
     * by the base class.
     */
    private static final int LOADER_DECKS_AND_CARDS = 100;

    /**
     * Parent of the per-deck views; assigned in onCreateView and emptied and refilled on every
     * load.
     */
    private ViewGroup mDecksContainer;

    /**
     * Creates a new {@code WidgetDeckFragment}.
     *
     * @param  navigationItemAsset   the {@link NavigationItemAsset} being sent to the fragment
     * @param  dashboardWidgetAsset  the {@link DashboardWidgetAsset} being sent to the fragment
     * @return the newly instantiated fragment
     */
    public static WidgetDeckFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset,
                                                 @NonNull DashboardWidgetAsset dashboardWidgetAsset) {
        Debug.v("dashboardWidgetAsset: %s", dashboardWidgetAsset);

        WidgetDeckFragment fragment = new WidgetDeckFragment();

        WidgetBaseFragment.setArguments(fragment, navigationItemAsset, dashboardWidgetAsset);
        return fragment;
    }


    /**
     * Rebuilds the deck list from scratch. For example, decks holding 3, 0 and 5 cards give two
     * deck views, in that order.
     */
    private void createDecksAndCards(@NonNull ArrayList<DeckAsset> deckAssets) {
        Debug.v();
        // Cleared first so a reload replaces the old decks instead of adding duplicates below
        // them.
        mDecksContainer.removeAllViews();
        for (final DeckAsset deckAsset : deckAssets) {
            Debug.v("deckAsset: %s", deckAsset);

            // A deck with no cards produces no view at all, not even a header.
            if (0 < deckAsset.getCards().size()) {
                // Inflated with no parent and attached by addView at the end of the loop.
                View deckView = LayoutInflater.from(mContext).inflate(R.layout.widget_deck_view, null, false);

                ViewGroup header = deckView.findViewById(R.id.header);

                String widgetType = mDashboardWidgetAsset.getWidgetType();
                // "showcase" hides the header and "block" shows it. Any other type keeps the
                // visibility set in widget_deck_view.
                switch (widgetType) {
                    case "showcase": {
                        header.setVisibility(View.GONE);
                        break;
                    }
                    case "block": {
                        header.setVisibility(View.VISIBLE);
                        break;
                    }
                }

                // Set up header
                ImageView icon = deckView.findViewById(R.id.icon);
                icon.setImageDrawable(null);
                // The icon is shown only when the deck has a non-empty large content URL. The path
                // is resolved by Utils, then Picasso loads it asynchronously into the view.
                if (!TextUtils.isEmpty(deckAsset.getLargeContentUrl())) {
                    icon.setVisibility(View.VISIBLE);
                    String imageUrl = Utils.getImagePathWithUrlAsDefault(mContext, deckAsset.getLargeContentUrl());
                    Debug.v("imageUrl: %s", imageUrl);
                    Picasso.get().load(imageUrl).into(icon);
                }
                else {
                    icon.setVisibility(View.GONE);
                }

                TextView title = deckView.findViewById(R.id.title);
                title.setText(deckAsset.getTitle());
                // The listener captures this iteration's deckAsset, so each header opens and
                // reports its own deck. When the header is hidden for "showcase", it cannot be
                // tapped.
                header.setOnClickListener(view -> {
                    Debug.v();

                    Utils.openDeckAsset(mContext, deckAsset);

                    HashMap<String, String> analyticsProperties = new HashMap<>();
                    // Keys come from string resources. Numeric ids are turned into text with
                    // String.valueOf, so each value in the map is a String.
                    analyticsProperties.put(mContext.getString(R.string.property_dashboard_id), String.valueOf(mNavigationItemAsset.getId()));
                    analyticsProperties.put(mContext.getString(R.string.property_dashboard_title), mNavigationItemAsset.getName());
                    analyticsProperties.put(mContext.getString(R.string.property_widget_id), String.valueOf(mDashboardWidgetAsset.getId()));
                    analyticsProperties.put(mContext.getString(R.string.property_widget_type), mDashboardWidgetAsset.getWidgetType());
                    analyticsProperties.put(mContext.getString(R.string.property_widget_title), mDashboardWidgetAsset.getName());
                    analyticsProperties.put(mContext.getString(R.string.property_deck_id), String.valueOf(deckAsset.getId()));
                    analyticsProperties.put(mContext.getString(R.string.property_deck_title), deckAsset.getTitle());
                    analyticsProperties.put(mContext.getString(R.string.property_deck_type), deckAsset.getDeckType());
                    Analytics.getInstance().trackEvent(R.string.event_viewed_widget, analyticsProperties);
                });

                // Set up cards
                RecyclerView recyclerView = deckView.findViewById(R.id.recycler_view);
                recyclerView.setContentDescription(deckAsset.getTitle());
                // Each deck's RecyclerView gets its own decoration, spaced by global_padding
                // converted to pixels.
                recyclerView.addItemDecoration(new HorizontalSpaceItemDecoration(mContext.getResources().getDimensionPixelSize(R.dimen.global_padding)));
                recyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));

                // Scrolling settles with a card aligned to the start edge of the row.
                GravitySnapHelper gravitySnapHelper = new GravitySnapHelper(Gravity.START);
                gravitySnapHelper.attachToRecyclerView(recyclerView);

                recyclerView.setAdapter(new CardsAdapter(mContext, mNavigationItemAsset, deckAsset, mDashboardWidgetAsset));

                mDecksContainer.addView(deckView);
            }
        }
    }

    /**
     * Get the default creation of the view. This will inflate a layout that will be used as the user
     * interface.
     *
     * @return the view for the fragment to use as its UI
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_widget_deck, container, false);

        // setup runs after mView is assigned and receives the widget type.
        setup(mDashboardWidgetAsset.getWidgetType());

        mDecksContainer = mView.findViewById(R.id.decks_container);

        return mView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle bundle) {
        super.onActivityCreated(bundle);
        // The loader starts here rather than in onCreate so that mDecksContainer already exists
        // when results arrive. initLoader reuses an existing loader with this id and redelivers
        // its last data.
        mLoaderManager.initLoader(LOADER_DECKS_AND_CARDS, getArguments(), this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Debug.v();
    }

    @NonNull
    @Override
    public Loader onCreateLoader(int loaderId, Bundle bundle) {
        Debug.v();
        switch (loaderId) {
            case LOADER_DECKS_AND_CARDS: {
                return new DecksAndCardsLoader(mContext, bundle);
            }
            default: {
                return super.onCreateLoader(loaderId, bundle);
            }
        }
    }

    /**
     * Builds the deck views once the decks and cards have been loaded.
     */
    @Override
    public void onLoadFinished(Loader loader, Object data) {
        int loaderId = loader.getId();
        Debug.v(loaderId);

        switch (loaderId) {
            case LOADER_DECKS_AND_CARDS: {
                // Loader data is cast unchecked to a list of DeckAsset; createDecksAndCards
                // expects it to be non-null.
                createDecksAndCards((ArrayList) data);
                break;
            }
            default: {
                super.onLoadFinished(loader, data);
                break;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Puts a right-hand gap after every card except the last, so space appears only between cards.
     * With 3 cards, positions 0 and 1 get the gap and position 2 gets none.
     */
    public static class HorizontalSpaceItemDecoration extends RecyclerView.ItemDecoration {

        private final int mHorizontalSpace;

        HorizontalSpaceItemDecoration(int horizontalSpace) {
            mHorizontalSpace = horizontalSpace;
        }

        @Override
        public void getItemOffsets(@NotNull Rect outRect, @NotNull View view, RecyclerView parent, @NotNull RecyclerView.State state) {
            final RecyclerView.Adapter adapter = parent.getAdapter();
            // With no adapter nothing is added. With an empty adapter, itemCount - 1 is -1, which
            // equals the position of an unbound view, so no offset is set either.
            if (adapter != null && parent.getChildAdapterPosition(view) != adapter.getItemCount() - 1) {
                outRect.right = mHorizontalSpace;
            }
        }
    }
}
