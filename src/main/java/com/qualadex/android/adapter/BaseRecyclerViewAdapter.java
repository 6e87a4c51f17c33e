package com.qualadex.android.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * A RecyclerView adapter that keeps weak references to the holders it creates, so that their web views can be
 * released when the list goes.
 */
public abstract class BaseRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected List<WeakReference<RecyclerView.ViewHolder>> mWeakReferenceViewHolders = new ArrayList<>();

    /**
     * Stops and releases the web views of the holders created.
     */
    public void destroy() {
        for (WeakReference<RecyclerView.ViewHolder> reference : mWeakReferenceViewHolders) {
            RecyclerView.ViewHolder viewHolder = reference.get();
            if (viewHolder != null) {
                destroyWebViews(viewHolder.itemView);
            }
        }
        mWeakReferenceViewHolders.clear();
    }

    private static void destroyWebViews(@NonNull View view) {
        if (view instanceof WebView) {
            ((WebView) view).destroy();
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                destroyWebViews(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
