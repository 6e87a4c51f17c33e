/*
 * Provides one shared instance, created lazily by getInstance, which logs events, purchases and
 * traits. init must run first, with any context. It keeps the application context, which the
 * string lookups and the dimension read need, and increments the stored app-open count. Before
 * init, events log their raw resource id, asset properties are dropped, and dimension reads return
 * 0.
 */
package com.qualadex.android.analytics;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.model.BaseAsset;

import java.util.HashMap;
import java.util.Map;

////////////////////////////////////////////////////////////////////////////////////////////////////
/// Analytics class
///
/// Event tracking. The analytics service itself is not part of the app here: events, purchases and
/// user traits are recorded and logged, and the session dimensions (dimension 9: app opens) are kept.
////////////////////////////////////////////////////////////////////////////////////////////////////
public class Analytics {
    ////////////////////////////////////////////////////////////////////////////////////////////////
    /// Constants
    ////////////////////////////////////////////////////////////////////////////////////////////////
    private static final String PREFERENCES = "analytics";
    /**
     * The dimension number forms the preference key, here "dimension_9".
     */
    private static final int DIMENSION_APP_OPENS = 9;

    ////////////////////////////////////////////////////////////////////////////////////////////////
    /// Static
    ////////////////////////////////////////////////////////////////////////////////////////////////
    private static Analytics sInstance = null;

    ////////////////////////////////////////////////////////////////////////////////////////////////
    /// Members
    ////////////////////////////////////////////////////////////////////////////////////////////////
    /** The advertising id sent with API requests; null while none is known. */
    public AdInfo mAdInfo;

    /**
     * The application context, set by init; it stays null until then.
     */
    private Context mContext;
    /**
     * Traits accumulate across identify calls and live only in memory.
     */
    private final Map<String, String> mTraits = new HashMap<>();

    public static class AdInfo {
        public String id;
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    /// Synchronized Methods
    ////////////////////////////////////////////////////////////////////////////////////////////////
    public synchronized static Analytics getInstance() {
        // The method is synchronized on the class, so two first callers cannot create two
        // instances.
        if (sInstance == null) {
            sInstance = new Analytics();
        }

        return sInstance;
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    /// Public Methods
    ////////////////////////////////////////////////////////////////////////////////////////////////

    /** Starts a session: called once when the application starts; counts the app open. */
    public void init(@NonNull Context context) {
        // The application context is stored so the long-lived singleton does not keep an activity.
        mContext = context.getApplicationContext();

        SharedPreferences preferences = mContext.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        String key = "dimension_" + DIMENSION_APP_OPENS;
        // Read, add one, write back: the first launch stores 1. apply updates the preferences in
        // memory at once and writes to disk asynchronously.
        preferences.edit().putInt(key, preferences.getInt(key, 0) + 1).apply();
    }

    public int getLocalyticsDimensionAsInt(int dimension) {
        // Uses the same key scheme as init: dimension 9 reads 3 after three inits, and any key
        // never written reads 0.
        return mContext == null ? 0 : mContext.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getInt("dimension_" + dimension, 0);
    }

    public void identify(@NonNull HashMap<String, String> traits) {
        // Later values overwrite earlier ones for the same key. For example, {a=1} followed by
        // {a=2, b=3} leaves {a=2, b=3}.
        mTraits.putAll(traits);

        Debug.v("traits: %s", mTraits);
    }

    public void trackEvent(@StringRes int eventId) {
        // The cast picks the Map overload; a bare null would be ambiguous between the BaseAsset
        // and Map overloads.
        trackEvent(eventId, (Map<String, String>) null);
    }

    public void trackEvent(@StringRes int eventId, @Nullable BaseAsset asset) {
        Map<String, String> properties = new HashMap<>();

        // Asset id and type are added only when both the asset and the context exist; otherwise an
        // empty map is logged.
        if (asset != null && mContext != null) {
            properties.put(mContext.getString(R.string.property_asset_id), String.valueOf(asset.getId()));
            properties.put(mContext.getString(R.string.property_asset_type), asset.getType());
        }

        trackEvent(eventId, properties);
    }

    public void trackEvent(@StringRes int eventId, @Nullable Map<String, String> properties) {
        // The event name is resolved from its resource when a context exists, else the raw id is
        // logged.
        Debug.v("event: %s, properties: %s", mContext == null ? String.valueOf(eventId) : mContext.getString(eventId), properties);
    }

    public void trackPurchase(long valueInCents, @Nullable Map<String, String> properties) {
        // For example, a value of 499 logs as purchase: 499.
        Debug.v("purchase: %d, properties: %s", valueInCents, properties);
    }
}
