/*
 * Draws one stroked arc from the top clockwise, with no background track, its sweep set by a
 * fraction from 0 to 1. setProgress clamps the fraction and requests a redraw at once, with no
 * animation.
 */
package com.qualadex.android.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.qualadex.android.R;

/**
 * A ring that fills clockwise from the top with the part (0 to 1) left of a countdown.
 */
public class TimerProgressRing extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mBounds = new RectF();
    private float mProgress;

    public TimerProgressRing(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(getResources().getDisplayMetrics().density * 4);
        mPaint.setColor(ContextCompat.getColor(context, R.color.accent_one));
    }

    public void setProgress(float progress) {
        // Clamps to 0..1, so 1.2 draws a full circle and -0.1 draws nothing.
        mProgress = Math.max(0f, Math.min(1f, progress));
        invalidate();
    }

    @Override
    protected void onDraw(@NonNull Canvas canvas) {
        super.onDraw(canvas);
        float inset = mPaint.getStrokeWidth() / 2;
        mBounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
        // The sweep is 360 times the fraction, so 0.5 gives a half ring. The inset keeps the 4dp
        // stroke inside the view.
        canvas.drawArc(mBounds, -90, 360 * mProgress, false, mPaint);
    }
}
