/*
 * Unpacks what a paged screen needs from its arguments and drives its page buttons. A factory
 * packs the asset, index and neighbour flags with buildArguments, and onCreate reads them back
 * after BaseFragment has read the navigation item, so subclasses can use mAsset and the flags from
 * onCreateView on. setupPageNavigation needs mView inflated first and routes both buttons to
 * onClick, which forwards them to the hosting ViewPagerActivity. Outside that activity the buttons
 * are hidden and clicks are ignored.
 */
package com.qualadex.android.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.activity.ViewPagerActivity;
import com.qualadex.android.adapter.AssetPagerAdapter;
import com.qualadex.android.model.BaseAsset;

import java.util.HashMap;

/**
 * A page of ViewPagerActivity: the page's asset, its position among the pages, whether there is a page before and
 * after it, and the Previous / Next (or Done on the last page) buttons that move through them.
 */
public abstract class BasePagerLoaderFragment extends BaseFragment {
    /**
     * Despite its name, this key holds the page's whole asset as a parcelable, not an id.
     */
    public static final String KEY_ID = "key_id";

    protected BaseAsset mAsset;
    protected int mIndex;
    /**
     * Read from the arguments; stays false when the arguments lack the key, which hides Previous.
     */
    protected boolean bHasPrevious;
    protected boolean bHasNext;
    protected HashMap<String, String> mAnalyticsProperties = new HashMap<>();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            mAsset = arguments.getParcelable(KEY_ID);
            mIndex = arguments.getInt(AssetPagerAdapter.KEY_INDEX);
            bHasPrevious = arguments.getBoolean(AssetPagerAdapter.KEY_NAV_PREVIOUS);
            bHasNext = arguments.getBoolean(AssetPagerAdapter.KEY_NAV_NEXT);
        }
        Debug.v("index: %d, previous: %b, next: %b", mIndex, bHasPrevious, bHasNext);
    }

    /**
     * The arguments of a page.
     */
    protected static Bundle buildArguments(@Nullable Bundle bundle, @Nullable BaseAsset asset, int index, boolean hasPrevious, boolean hasNext) {
        // A passed bundle is filled in place and returned, so a caller can put
        // KEY_NAVIGATION_ITEM_ASSET in it first; the four page keys overwrite any same-named
        // entries.
        Bundle arguments = bundle == null ? new Bundle() : bundle;
        arguments.putParcelable(KEY_ID, asset);
        arguments.putInt(AssetPagerAdapter.KEY_INDEX, index);
        arguments.putBoolean(AssetPagerAdapter.KEY_NAV_PREVIOUS, hasPrevious);
        arguments.putBoolean(AssetPagerAdapter.KEY_NAV_NEXT, hasNext);
        return arguments;
    }

    /**
     * Shows the page's Previous / Next (Done on the last page) buttons when it is a page of ViewPagerActivity.
     */
    protected void setupPageNavigation() {
        // Needs mView inflated with a layout holding navigation_buttons, btn_previous, lbl_flip
        // and btn_next; otherwise findViewById returns null and the next call throws.
        View navigation = mView.findViewById(R.id.navigation_buttons);
        boolean paged = mContext instanceof ViewPagerActivity;
        navigation.setVisibility(paged ? View.VISIBLE : View.GONE);
        if (paged) {
            View previous = mView.findViewById(R.id.btn_previous);
            previous.setOnClickListener(this);
            // INVISIBLE rather than GONE, so the button keeps its space in the layout on the first
            // page.
            previous.setVisibility(bHasPrevious ? View.VISIBLE : View.INVISIBLE);
            Button flip = mView.findViewById(R.id.lbl_flip);
            flip.setOnClickListener(this);
            flip.setText(bHasNext ? R.string.next : R.string.done);
            // btn_next is hidden on every page; lbl_flip does the forward move instead.
            mView.findViewById(R.id.btn_next).setVisibility(View.INVISIBLE);
        }
    }

    protected void addAnalyticsProperty(@StringRes int key, String value) {
        // The key is the resource's text, not its id; putting the same key twice keeps only the
        // last value.
        mAnalyticsProperties.put(getString(key), value);
    }

    @Override
    public void onClick(View view) {
        // On a screen that is not a pager the buttons are GONE, so any click that gets here is
        // dropped.
        if (!(mContext instanceof ViewPagerActivity)) {
            return;
        }
        ViewPagerActivity activity = (ViewPagerActivity) mContext;
        int id = view.getId();
        if (id == R.id.btn_previous) {
            activity.previous();
        } else if (id == R.id.lbl_flip) {
            // On the last page (no next) the flip button reads Done and closes the activity.
            if (bHasNext) {
                activity.next();
            } else {
                activity.finish();
            }
        }
    }
}
