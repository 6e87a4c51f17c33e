package com.qualadex.android.provider;

import android.net.Uri;

/**
 * Helpers for building the provider's URIs and projections.
 */
public final class DatabaseContractHelper {

    /** Query parameter that marks a write made by the sync, not by the user. */
    public static final String CALLER_IS_SYNC_ADAPTER = "caller_is_syncadapter";

    /** Query parameter holding the GROUP BY clause of a query. */
    public static final String GROUP_BY = "group_by";

    private DatabaseContractHelper() {
    }

    public static Uri setUriAsCalledFromSyncAdapter(Uri uri) {
        return uri.buildUpon().appendQueryParameter(CALLER_IS_SYNC_ADAPTER, "true").build();
    }

    public static boolean isUriCalledFromSyncAdapter(Uri uri) {
        return Boolean.parseBoolean(uri.getQueryParameter(CALLER_IS_SYNC_ADAPTER));
    }

    /**
     * @return the column prefixed with DISTINCT; it must be the first column of a projection
     */
    public static String formatQueryDistinctParameter(String column) {
        return "DISTINCT " + column;
    }
}
