package com.qualadex.android.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualadex.android.Debug;
import com.qualadex.android.R;

import java.util.Locale;

/**
 * Phone Number Dialog provides a simple dialog for entering a phone number.
 */
public class PhoneNumberDialog extends AlertDialog {

    private String mCurrentNumber;
    private EditText mEditText;

    /**
     * Constructor.
     *
     * @param context  The parent {@link Context}
     * @param listener The button {@link android.content.DialogInterface.OnClickListener}
     * @param currentNumber The current phone number
     */
	public PhoneNumberDialog(@NonNull final Context context, @Nullable final DialogInterface.OnClickListener listener, @Nullable final String currentNumber) {
        super(context);
        Debug.v();

        mCurrentNumber = currentNumber;

		// Apply layout to dialog
		setView(LayoutInflater.from(context).inflate(R.layout.dialog_phone, null));

		// Set button
		if (listener != null) {
            setButton(BUTTON_POSITIVE, getContext().getString(R.string.submit), listener);
        }
	}

    private void enableSubmitButton(final boolean enable) {
        Debug.v("enable: %b", enable);
        final Button submitButton = getButton(BUTTON_POSITIVE);
        if (submitButton != null) {
            submitButton.setEnabled(enable);
        }
    }

    private void validate() {
        Debug.v();
        final String phoneNumber = getPhone();
        enableSubmitButton(phoneNumber != null);
    }

    /**
     * Returns the current {@link String} "number" value from the {@link #mEditText}.
     *
     * @return The formatted {@link String} value, or null if it can't be formatted
     */
    public String getPhone() {
        Debug.v();

        String returnNumber = null;

        // Formats the number to E.164 using the default locale's country.
        if (mEditText != null) {
            String country = Locale.getDefault().getCountry();
            returnNumber = PhoneNumberUtils.formatNumberToE164(mEditText.getText().toString(), country);
        }

        Debug.v("phone: %s", returnNumber);

        return returnNumber;
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        Debug.v();

		// Note: This must come after the setContentView has been called
        // Initialize the member variables to their layout components
        mEditText = findViewById(R.id.phone);
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                validate();
            }
        });

		// Set the current value
        mEditText.setText(mCurrentNumber);
        mEditText.requestFocus();

		// Set the soft input mode
		final Window window = getWindow();
		if (window != null) {
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }
	}
}
