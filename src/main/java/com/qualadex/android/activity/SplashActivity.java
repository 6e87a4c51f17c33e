package com.qualadex.android.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.qualadex.android.Debug;
import com.qualadex.android.R;

/**
 * The launcher: shows the splash screen while the app gets ready.
 */
public class SplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Debug.v();
        setContentView(R.layout.activity_splash);
    }
}
