/*
 * Draws a circular progress indicator: a full circle in the track colour, then a round-capped
 * accent arc that starts at the top and sweeps clockwise. setProgress clamps the percentage to
 * 0-100. It then either animates from the current value over the app's animation duration or jumps
 * straight to the target. Each step invalidates the view to redraw.
 */
package com.qualadex.android.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.qualadex.android.R;

/**
 * A ring filled clockwise from the top to a percentage (0-100), over a faint full ring.
 */
public class ProgressRing extends View {
    private final Paint mTrackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mBounds = new RectF();
    private float mProgress;

    public ProgressRing(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        float strokeWidth = getResources().getDisplayMetrics().density * 6;
        mTrackPaint.setStyle(Paint.Style.STROKE);
        mTrackPaint.setStrokeWidth(strokeWidth);
        mTrackPaint.setColor(ContextCompat.getColor(context, R.color.progress_ring_track));
        mProgressPaint.setStyle(Paint.Style.STROKE);
        mProgressPaint.setStrokeWidth(strokeWidth);
        mProgressPaint.setStrokeCap(Paint.Cap.ROUND);
        mProgressPaint.setColor(ContextCompat.getColor(context, R.color.accent_four));
    }

    /** @param percent the progress, 0-100 (more shows a full ring) */
    public void setProgress(float percent) {
        setProgress(percent, true);
    }

    public void setProgress(float percent, boolean animate) {
        // Clamping maps 150 to 100 (a full ring) and -5 to 0 (no arc).
        float target = Math.max(0, Math.min(100, percent));
        if (animate) {
            // Starts from the value currently drawn, so the ring moves on from where it is rather
            // than from zero.
            ValueAnimator animator = ValueAnimator.ofFloat(mProgress, target);
            animator.setDuration(getResources().getInteger(R.integer.animation_duration));
            animator.addUpdateListener(animation -> {
                mProgress = (float) animation.getAnimatedValue();
                invalidate();
            });
            animator.start();
        } else {
            mProgress = target;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The bounds are inset by half the stroke width because the stroke is centred on the path,
        // which keeps it inside the view.
        float inset = mTrackPaint.getStrokeWidth() / 2;
        mBounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
        canvas.drawOval(mBounds, mTrackPaint);
        // -90 degrees is the top, and the sweep is the percentage of 360, so 25 gives a 90-degree
        // quarter arc.
        canvas.drawArc(mBounds, -90, 360 * mProgress / 100, false, mProgressPaint);
    }
}
