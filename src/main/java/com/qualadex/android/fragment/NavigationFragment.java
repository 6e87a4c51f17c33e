/*
 * Shows a vertical list of navigation items for one navigation group, loaded in the background.
 * newInstance stores the item asset and group id in the arguments. onCreate reads the group id
 * back and builds the adapter, onCreateView hands that adapter to the RecyclerView, and
 * onActivityCreated starts the loader, whose results refill the adapter. The group id has to be
 * read before the loader is created, and the lifecycle runs onCreate before onActivityCreated, so
 * this holds.
 */
package com.qualadex.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.adapter.NavigationItemAdapter;
import com.qualadex.android.loader.NavigationItemLoader;
import com.qualadex.android.model.NavigationItemAsset;

public class NavigationFragment extends BaseFragment {

    /**
     * Loader id that onCreateLoader and onLoadFinished match on; any other id is passed to the
     * superclass.
     */
    private static final int LOADER_NAVIGATION_ITEMS = 345;
    /**
     * Argument key written by setupBundle and read back in onCreate.
     */
    private static final String ARGS_NAVIGATION_GROUP_ID = "args_navigation_group_id";

    /**
     * Stays 0 when the fragment has no arguments, and also when the key is missing, because
     * Bundle.getInt defaults to 0.
     */
    private int mNavigationGroupId;

    /**
     * Created in onCreate, before onCreateView attaches it to the list, and refilled by
     * onLoadFinished.
     */
    protected NavigationItemAdapter mAdapter;

    public static NavigationFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset, int navigationGroupId) {
        // Notify
        Debug.v();

        // Create fragment
        NavigationFragment fragment = new NavigationFragment();

        // Setup the bundle
        setupBundle(fragment, navigationItemAsset, navigationGroupId);

        // Return instance
        return fragment;
    }

    /**
     * Protected and static so subclass factory methods can put the same two arguments into their
     * own fragments; the asset goes under the inherited KEY_NAVIGATION_ITEM_ASSET key.
     */
    protected static void setupBundle(Fragment fragment, NavigationItemAsset navigationItemAsset, int navigationGroupId) {
        // Create bundle
        Bundle bundle = new Bundle();

        // Store data into bundle
        bundle.putParcelable(KEY_NAVIGATION_ITEM_ASSET, navigationItemAsset);
        bundle.putInt(ARGS_NAVIGATION_GROUP_ID, navigationGroupId);

        // Set bundle
        fragment.setArguments(bundle);
    }

    @Override
    @Nullable
    public String getToolbarTitle() {
        Debug.v();
        return mNavigationItemAsset.getName();
    }

    /**
     * Starts the loader once the activity exists; initLoader reuses a loader that already has this
     * id, for example after a configuration change, instead of creating a new one.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Start the loader(s)
        mLoaderManager.initLoader(LOADER_NAVIGATION_ITEMS, null, this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Call super
        super.onCreate(savedInstanceState);

        // Get arguments
        Bundle bundle = getArguments();

        // Check for null
        if (bundle != null) {
            // Read here so that onCreateLoader, which runs later from onActivityCreated, builds
            // the loader for this group.
            mNavigationGroupId = bundle.getInt(ARGS_NAVIGATION_GROUP_ID);
        }

        // Notify
        Debug.v("Navigation Group Id: %s", mNavigationGroupId);

        // Create the adapter
        mAdapter = new NavigationItemAdapter(mContext, mFragmentManager);
    }

    @Override
    @NonNull
    public Loader onCreateLoader(int id, Bundle args) {
        // Notify
        Debug.v();

        // Holder for the loader
        Loader loader;

        // Determine the loader id
        switch (id) {

            case LOADER_NAVIGATION_ITEMS:
                // The loader is bound to the group id captured in onCreate.
                loader = new NavigationItemLoader(mContext, mNavigationGroupId);
                break;

            default:
                // Ids this class does not own are handled by the parent class.
                loader = super.onCreateLoader(id, args);
                break;

        }

        // Return new loader
        return loader;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Notify
        Debug.v();

        // Inflate the layout
        mView = inflater.inflate(getLayoutViewId(), container, false);

        // Store a reference to the recycler view
        RecyclerView recyclerView = mView.findViewById(R.id.recycler_view);
        // Vertical list laid out top to bottom; false means items are not placed in reverse order.
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false));
        recyclerView.setAdapter(mAdapter);

        // Return the view
        return mView;
    }

    @Override
    public void onLoadFinished(@NonNull Loader loader, Object resultObject) {
        switch (loader.getId()) {

            case LOADER_NAVIGATION_ITEMS:
                if (resultObject != null) {
                    // A non-null result for this id is expected to be NavigationItemLoader.Data,
                    // and the cast fails on anything else; a null result leaves the list as it is.
                    NavigationItemLoader.Data data = (NavigationItemLoader.Data) resultObject;
                    // The adapter is only refreshed when the loader sets refreshViews, so a result
                    // without that flag keeps the current list on screen.
                    if (data.refreshViews) {
                        mAdapter.refreshAdapter(data.navigationItemAssets);
                    }
                }
                break;

            default:
                super.onLoadFinished(loader, resultObject);
                break;

        }
    }

    /**
     * Sets the title on every resume, so the toolbar shows this asset's name again when the
     * fragment returns to the front.
     */
    @Override
    public void onResume() {
        // Call super
        super.onResume();

        // Notify
        Debug.v();

        // Set the title
        setToolbarTitle(getToolbarTitle());
    }

    /**
     * Subclasses may override this to inflate another layout, which must still contain a
     * recycler_view, or onCreateView fails on a null view.
     */
    protected int getLayoutViewId() {
        return R.layout.fragment_recycler_view;
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void updateView(int state) {
    }

}
