package com.qualadex.android;

import android.app.Application;

import com.qualadex.android.analytics.Analytics;

/**
 * The application: process-wide set-up before the first screen.
 */
public class QualadexApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Debug.v();
        Analytics.getInstance().init(this);
    }
}
