package com.qualadex.android;

import android.app.Application;

/**
 * The application: process-wide set-up before the first screen.
 */
public class QualadexApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Debug.v();
    }
}
