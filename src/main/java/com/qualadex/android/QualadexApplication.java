/*
 * Sets up the process before any screen: after super.onCreate it logs, starts the SDK engine with
 * the resource app key, then initialises analytics.
 */
package com.qualadex.android;

import android.app.Application;

import com.qualadex.android.analytics.Analytics;

import app.session.SailthruMobileCore;

/**
 * The application: process-wide set-up before the first screen.
 */
public class QualadexApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Debug.v();
        SailthruMobileCore.Companion.getInstance().startEngine(this, getString(R.string.sdk_app_key));
        Analytics.getInstance().init(this);
    }
}
