package com.qualadex.android.adapter;

/**
 * A view holder that shows the item at its adapter position.
 */
public interface ViewHolderBinder {
    void bind();
}
