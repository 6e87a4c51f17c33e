package com.qualadex.android.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualadex.android.R;

/**
 * The HeaderSeekBar is a custom view comprised of a text header placed above a SeekBar and
 * extends LinearLayout so that it can be used in storyline slides. Its internal SeekBar is
 * intended to interpret only integer values starting from 0 (value restriction can be added easily
 * if necessary), so that a user only needs to remember the lower and upper limits of the SeekBar
 * range to fully decipher and interpret what the bar's current progress represents
 */
public class HeaderSeekBar extends LinearLayout {

    private TextView mHeaderText;
    private SeekBar mSeekBar;
    private TextView mLowerLimitText;
    private TextView mUpperLimitText;

    /**
     * The SeekBar always counts from 0, so this offset converts between its progress and the value
     * shown to the user.
     */
    private int mLowerLimit;

    /**
     * Without attributes, both limits default to 0, so the bar has no range until setLimits is
     * called.
     */
    public HeaderSeekBar(@NonNull Context context) {
        super(context);

        initialize(context, null);
    }

    /**
     * The initialize function sets up the view, adjusts any attributes given, and establishes the
     * default state of the View.
     *
     * @param context The context for this view
     * @param attrs The attributes used for this view
     */
    private void initialize(@NonNull Context context, @Nullable AttributeSet attrs) {
        // This inflates the layout into this view. It must run before the lookups below and before
        // setLimits, which writes into these text views.
        inflate(context, R.layout.header_seek_bar, this);

        mHeaderText = findViewById(R.id.header_text);
        mSeekBar = findViewById(R.id.seek_bar);
        mLowerLimitText = findViewById(R.id.limit_lower);
        mUpperLimitText = findViewById(R.id.limit_upper);

        int lowerLimit = 0;
        int upperLimit = 0;

        if (attrs != null) {
            TypedArray styledAttrs = context.obtainStyledAttributes(attrs, R.styleable.HeaderSeekBar);

            Drawable thumbDrawable = styledAttrs.getDrawable(R.styleable.HeaderSeekBar_thumbDrawable);
            if (thumbDrawable != null) {
                setThumbDrawable(thumbDrawable);
            }

            lowerLimit = styledAttrs.getInteger(R.styleable.HeaderSeekBar_lowerLimit, 0);
            upperLimit = styledAttrs.getInteger(R.styleable.HeaderSeekBar_upperLimit, 0);

            // The TypedArray must be recycled after reading and must not be used afterwards.
            styledAttrs.recycle();
        }

        setLimits(lowerLimit, upperLimit);
    }

    /**
     * Set the lower and upper limits of the internal seekbar's range
     *
     * @param lowerLimit The bottom of the range shown by this bar
     * @param upperLimit The top of the range shown by this bar
     */
    public void setLimits(int lowerLimit, int upperLimit) {
        mLowerLimit = lowerLimit;
        mLowerLimitText.setText(String.valueOf(lowerLimit));
        mUpperLimitText.setText(String.valueOf(upperLimit));
        // The max is the span of the range. For limits 5..15 the max is 10, and progress 3 reads
        // back as 8.
        mSeekBar.setMax(upperLimit - lowerLimit);
    }

    public HeaderSeekBar(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);

        initialize(context, attrs);
    }

    /**
     * Get the current integer position determined by the seekbar's progress
     *
     * @return the current seekbar value
     */
    public int getSeekBarProgress() {
        return mSeekBar.getProgress() + mLowerLimit;
    }

    /**
     * Get the maximum position allowed for the seekbar, which is offset by the lower limit
     *
     * @return the maximum seekbar value
     */
    public int getSeekBarUpperLimit() {
        // This returns the span, not the upper limit. With limits 5..15 it returns 10.
        return mSeekBar.getMax();
    }

    /**
     * Set the header text of this view
     *
     * @param headerText the charSequence to set in the header text field
     */
    public void setHeaderText(CharSequence headerText) {
        mHeaderText.setText(headerText);
    }

    /**
     * Set the listener attached to the internal seekbar object
     *
     * @param listener the listener to set as the OnSeekBarChangeListener
     */
    public void setSeekBarOnChangeListener(SeekBar.OnSeekBarChangeListener listener) {
        mSeekBar.setOnSeekBarChangeListener(listener);
    }

    public void setSeekBarProgress(int progress) {
        // This is the inverse of getSeekBarProgress. The SeekBar clamps values that fall outside
        // the limits.
        mSeekBar.setProgress(progress - mLowerLimit);
    }

    public void setThumbDrawable(Drawable thumbDrawable) {
        mSeekBar.setThumb(thumbDrawable);
    }
}
