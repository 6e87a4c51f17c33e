/*
 * Wraps a platform DatePicker as the whole content of an AlertDialog, so a caller can preset the
 * date with updateDate, attach a submit listener, and read the picked year, month and day back
 * once the dialog is submitted.
 */
package com.qualadex.android.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.DatePicker;

import androidx.annotation.NonNull;

import com.qualadex.android.Debug;
import com.qualadex.android.R;

/**
 * A dialog with a date picker and a submit button; the picked date is read back with getYear, getMonth and
 * getDayOfMonth.
 */
public class DatePickerDialog extends AlertDialog {

    private final DatePicker mDatePicker;

    public DatePickerDialog(@NonNull Context context) {
        super(context);
        Debug.v();

        // The picker is built in code and set as the dialog's view, so it exists from construction
        // and every getter can read it before the dialog is shown.
        mDatePicker = new DatePicker(context);
        setView(mDatePicker);
    }

    public void updateDate(int year, int month, int dayOfMonth) {
        mDatePicker.updateDate(year, month, dayOfMonth);
    }

    public void setOnSubmitListener(@NonNull DialogInterface.OnClickListener listener) {
        // Only the positive button is added here; without this call the dialog has no submit
        // button.
        setButton(BUTTON_POSITIVE, getContext().getString(R.string.submit), listener);
    }

    public int getYear() {
        return mDatePicker.getYear();
    }

    public int getMonth() {
        // The platform picker counts months from zero, so January is 0 and December is 11, both
        // here and in updateDate.
        return mDatePicker.getMonth();
    }

    public int getDayOfMonth() {
        return mDatePicker.getDayOfMonth();
    }
}
