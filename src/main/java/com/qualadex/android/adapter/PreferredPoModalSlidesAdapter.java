/*
 * Shows slides parsed from a product var as simple one-line rows. The constructor loads the var
 * once and parses it with Gson into an array. When the var is missing or is not valid JSON, the
 * empty array stays and the list is empty. Rows show each slide's line1, and getModalAtPosition
 * gives callers bounds-checked access to the same array.
 */
package com.qualadex.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.model.PreferredPoModalSlide;

/**
 * The benefit slides of the preferred purchase order screen, from the app's product var (a JSON list of slides).
 */
public class PreferredPoModalSlidesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The empty default gives a count of 0 when nothing is loaded.
     */
    private PreferredPoModalSlide[] mSlides = new PreferredPoModalSlide[0];

    public PreferredPoModalSlidesAdapter(@NonNull Context context) {
        // The default is null, so a missing var skips parsing entirely.
        String slides = AssetHelper.loadProductVar(context, context.getString(R.string.preferred_po_modal_slides), null);
        if (slides != null) {
            try {
                mSlides = new Gson().fromJson(slides, PreferredPoModalSlide[].class);
            } catch (JsonParseException e) {
                // Parse failures are only logged, and the empty array stays in place.
                Debug.w("slides: %s", e);
            }
        }
    }

    @Nullable
    public PreferredPoModalSlide getModalAtPosition(int position) {
        // With 3 slides, positions -1 and 3 return null and position 2 returns the third slide.
        return position >= 0 && position < mSlides.length ? mSlides[position] : null;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // ViewHolder is abstract, hence the empty anonymous subclass. The root of
        // simple_list_item_1 is a TextView, which the cast in onBindViewHolder relies on.
        return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(android.R.layout.simple_list_item_1, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((TextView) holder.itemView).setText(mSlides[position].line1);
    }

    @Override
    public int getItemCount() {
        return mSlides.length;
    }
}
