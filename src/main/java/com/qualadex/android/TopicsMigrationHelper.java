/*
 * Keeps a process-wide snapshot of five boolean product vars that turn off the web-page overlay
 * and four kinds of destination. getInstance lazily creates one shared instance, and init reads
 * the vars into fields that the getters simply return. Until init runs, every getter returns
 * false; destroy drops the instance, so the next getInstance starts over with nothing read.
 */
package com.qualadex.android;

import android.content.Context;

/**
 * Feature flags (product vars) that hide the destinations that topics replace.
 */
public final class TopicsMigrationHelper {

    /**
     * Null until first requested and again after destroy; both of those paths hold the class lock.
     */
    private static TopicsMigrationHelper sInstance;

    private boolean mDisableWebPageOverlay;
    private boolean mDisableWebPagesDestinations;
    private boolean mDisableMnemonicsDestinations;
    private boolean mDisableStudyStrategiesDestinations;
    private boolean mDisableExamStrategiesDestinations;

    public static synchronized TopicsMigrationHelper getInstance() {
        if (sInstance == null) {
            sInstance = new TopicsMigrationHelper();
        }
        return sInstance;
    }

    public static synchronized void destroy() {
        sInstance = null;
    }

    /**
     * A missing var yields false, and a later change to a var shows in the getters only after init
     * is called again.
     */
    public void init(Context context) {
        Debug.v();
        mDisableWebPageOverlay = AssetHelper.loadProductVar(context, "topics_disable_web_page_overlay", false);
        mDisableWebPagesDestinations = AssetHelper.loadProductVar(context, "topics_disable_web_pages_destinations", false);
        mDisableMnemonicsDestinations = AssetHelper.loadProductVar(context, "topics_disable_mnemonics_destinations", false);
        mDisableStudyStrategiesDestinations = AssetHelper.loadProductVar(context, "topics_disable_study_strategies_destinations", false);
        mDisableExamStrategiesDestinations = AssetHelper.loadProductVar(context, "topics_disable_exam_strategies_destinations", false);
    }

    public boolean isTopicsDisableWebPageOverlay() {
        return mDisableWebPageOverlay;
    }

    public boolean isTopicsDisableWebPagesDestinations() {
        return mDisableWebPagesDestinations;
    }

    public boolean isTopicsDisableMnemonicsDestinations() {
        return mDisableMnemonicsDestinations;
    }

    public boolean isTopicsDisableStudyStrategiesDestinations() {
        return mDisableStudyStrategiesDestinations;
    }

    public boolean isTopicsDisableExamStrategiesDestinations() {
        return mDisableExamStrategiesDestinations;
    }
}
