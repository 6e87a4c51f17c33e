/*
 * Lists the cards of one deck as title rows inside a dashboard widget, taking the row count and
 * each title from the deck's card list. Each holder binds itself from its current adapter
 * position. A tap looks up the card's navigation item by id through the content resolver and, if
 * one is found, switches the hosting activity to it. The same tap records a viewed-card event
 * carrying the dashboard, widget, deck and card ids. The context must be an Activity, since the
 * tap casts it.
 */
package com.qualadex.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.model.CardAsset;
import com.qualadex.android.model.DashboardWidgetAsset;
import com.qualadex.android.model.DeckAsset;
import com.qualadex.android.model.NavigationItemAsset;

import java.util.HashMap;

/**
 * The cards of a deck in a dashboard deck widget; a card opens its navigation item.
 */
public class CardsAdapter extends RecyclerView.Adapter<CardsAdapter.CardHolder> {
    private final Context mContext;
    /**
     * Supplies only the dashboard id sent with each viewed-card event, and is read only when a
     * card is tapped.
     */
    private final NavigationItemAsset mNavigationItemAsset;
    private final DeckAsset mDeckAsset;
    private final DashboardWidgetAsset mDashboardWidgetAsset;

    public CardsAdapter(@NonNull Context context, NavigationItemAsset navigationItemAsset, @NonNull DeckAsset deckAsset,
                        @NonNull DashboardWidgetAsset dashboardWidgetAsset) {
        mContext = context;
        mNavigationItemAsset = navigationItemAsset;
        mDeckAsset = deckAsset;
        mDashboardWidgetAsset = dashboardWidgetAsset;
    }

    @NonNull
    @Override
    public CardHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        return new CardHolder(LayoutInflater.from(mContext).inflate(R.layout.widget_card_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull CardHolder holder, int position) {
        // Binding is left to the holder, which reads its own position rather than this argument.
        holder.bind();
    }

    @Override
    public int getItemCount() {
        // The size is read from the deck on every call, so the count follows its current card
        // list.
        return mDeckAsset.getCards().size();
    }

    class CardHolder extends RecyclerView.ViewHolder implements ViewHolderBinder {
        private final TextView mTitle;

        CardHolder(@NonNull View itemView) {
            super(itemView);
            mTitle = itemView.findViewById(R.id.title);
        }

        @Override
        public void bind() {
            // The adapter position equals the bound position at this moment, because bind is only
            // called from onBindViewHolder.
            CardAsset cardAsset = mDeckAsset.getCards().get(getAdapterPosition());
            mTitle.setText(cardAsset.getTitle());
            // The listener is replaced on every bind, so a recycled row never opens the card it
            // showed before.
            itemView.setOnClickListener(v -> {
                // The id is passed as a string. A null result means no item was found: nothing
                // opens, but the event below is still tracked.
                NavigationItemAsset navigationItemAsset = AssetHelper.loadNavigationItem(mContext.getContentResolver(),
                        String.valueOf(cardAsset.getNavigationItemId()));
                if (navigationItemAsset != null) {
                    // This cast requires that the adapter was built with an Activity context.
                    FragmentFactory.setFragment((Activity) mContext, navigationItemAsset);
                }

                // A new map is built per tap, with keys taken from string resources and ids turned
                // into strings.
                HashMap<String, String> analyticsProperties = new HashMap<>();
                analyticsProperties.put(mContext.getString(R.string.property_dashboard_id), String.valueOf(mNavigationItemAsset.getId()));
                analyticsProperties.put(mContext.getString(R.string.property_widget_id), String.valueOf(mDashboardWidgetAsset.getId()));
                analyticsProperties.put(mContext.getString(R.string.property_deck_id), String.valueOf(mDeckAsset.getId()));
                analyticsProperties.put(mContext.getString(R.string.property_card_id), String.valueOf(cardAsset.getId()));
                Analytics.getInstance().trackEvent(R.string.event_viewed_card, analyticsProperties);
            });
        }
    }
}
