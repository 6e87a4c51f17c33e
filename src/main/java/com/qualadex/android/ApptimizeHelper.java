package com.qualadex.android;

import android.content.Context;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The A/B-test variables the app reads (through Apptimize). With no experiment running they hold their defaults.
 */
public final class ApptimizeHelper {

    private ApptimizeHelper() {
    }

    /**
     * The preferred purchase order per classification id.
     */
    @NonNull
    public static Map<String, Integer> getPreferredPOIds(@NonNull Context context, @NonNull String classificationId, int defaultPreferredPOId) {
        Debug.v("classificationId: %s, default: %d", classificationId, defaultPreferredPOId);
        Map<String, Integer> preferredPOIds = new HashMap<>();
        preferredPOIds.put(classificationId, defaultPreferredPOId);
        return preferredPOIds;
    }

    /**
     * The navigation items to hide; a new list that the caller may add to.
     */
    @NonNull
    public static List<Integer> getHiddenNavigationItemsIds(@NonNull Context context) {
        return new ArrayList<>();
    }
}
