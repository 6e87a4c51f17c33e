package com.qualadex.android.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

/**
 * The root layout of every BaseActivity: the toolbar and the fragment container; tours show their tips over it.
 */
public class CustomBaseLayout extends CoordinatorLayout {

    public CustomBaseLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }
}
