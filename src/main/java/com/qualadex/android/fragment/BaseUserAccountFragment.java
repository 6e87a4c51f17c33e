/*
 * Shared base for account forms with an email field, a password field, an action button and an
 * optional social-login button. Subclasses call the setup methods once mView exists, and each one
 * inflates its field from a ViewStub. Text watchers keep mEmailState and mPasswordState as EMPTY,
 * INVALID or VALID and then call updateActionButtonState, which subclasses override to decide
 * whether the action button is enabled. Losing focus shows a required or invalid error chosen from
 * the state, while gaining focus or a password turning valid clears it.
 */
package com.qualadex.android.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.ViewStub;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.qualadex.android.R;
import com.qualadex.android.Utils;
import com.qualadex.android.activity.UserAccountActivity;

abstract public class BaseUserAccountFragment extends BaseFragment {

    /**
     * Validation state of one field; EMPTY and INVALID lead to different error texts when the
     * field loses focus.
     */
    enum InputFieldState {
        EMPTY,
        INVALID,
        VALID,
    }

    Button mActionButton;
    TextInputEditText mEmailInput;
    TextInputLayout mEmailInputHolder;
    TextInputEditText mPasswordInput;
    TextInputLayout mPasswordInputHolder;
    Button mFacebookButton;

    /**
     * Error texts resolved once in onCreate so focus changes do not reload resources.
     */
    String mErrorFieldRequired;
    String mErrorFirstNameInvalid;
    String mErrorEmailInvalid;
    String mErrorPasswordInvalid;

    InputFieldState mEmailState = InputFieldState.EMPTY;
    InputFieldState mPasswordState = InputFieldState.EMPTY;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mErrorFieldRequired = getString(R.string.ua_required);
        mErrorFirstNameInvalid = getString(R.string.ua_invalid_characters_found);
        mErrorEmailInvalid = getString(R.string.ua_sorry_email_invalid);
        mErrorPasswordInvalid = getString(R.string.ua_must_be_at_least_8_characters);
    }

    @Override
    public void updateView(int state)  {
    }

    /**
     * Subclasses extend this to submit; the buttons stay disabled until enableAllButtons(true) is
     * called.
     */
    void onActionButtonClick() {
        // Hide keyboard
        Utils.hideKeyboard(mContext, mActionButton);

        // Disable all buttons.
        enableAllButtons(false);
    }

    /**
     * Does nothing here; the text watchers call it after every change so a subclass can enable the
     * button from the field states.
     */
    void updateActionButtonState() {}

    /**
     * With true, the action button's state comes from updateActionButtonState rather than being
     * switched on outright, so invalid input keeps it disabled.
     */
    public void enableAllButtons(boolean show) {
        if (show) {
            updateActionButtonState();
        } else {
            setActionButtonEnabled(false);
        }

        if (mFacebookButton != null) {
            mFacebookButton.setEnabled(show);
        }
    }

    void setupActionButton(@IdRes int resId) {
        mActionButton = mView.findViewById(resId);
        mActionButton.setSelected(true);
        // The fragment is the click listener, so clicks reach onClick in the fragment or its
        // subclass.
        mActionButton.setOnClickListener(this);
    }

    /**
     * Inflating replaces the stub, so this can run only once per view. A non-empty extra string on
     * the navigation item pre-fills the email.
     */
    void setupEmailInput(int imeOptions) {
        final ViewStub emailStub = mView.findViewById(R.id.email_holder);
        mEmailInputHolder = (TextInputLayout) emailStub.inflate();

        mEmailInput = mEmailInputHolder.findViewById(R.id.email);
        mEmailInput.setImeOptions(imeOptions);
        mEmailInput.setOnFocusChangeListener((v, hasFocus) -> onEmailInputFocusChanged(hasFocus));
        mEmailInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Example: "name@" gives INVALID, a blank field gives EMPTY, and only a full
                // address gives VALID.
                mEmailState = TextUtils.isEmpty(s)
                        ? InputFieldState.EMPTY
                        : Patterns.EMAIL_ADDRESS.matcher(s).matches()
                                ? InputFieldState.VALID : InputFieldState.INVALID;

                // Update continue button state.
                updateActionButtonState();
            }

            @Override
            public void afterTextChanged(Editable s) {}
        });

        final String email = mNavigationItemAsset.getExtraString();

        // If we have an email attempt to set it.
        if (!TextUtils.isEmpty(email)) {
            setEmailInputValue(email);
        }
    }

    void setupPasswordInput() {
        final ViewStub viewStub = mView.findViewById(R.id.password_holder);
        mPasswordInputHolder = (TextInputLayout) viewStub.inflate();
        mPasswordInput = mPasswordInputHolder.findViewById(R.id.password);
        mPasswordInput.setImeOptions(EditorInfo.IME_ACTION_GO);
        mPasswordInput.setOnFocusChangeListener((v, hasFocus) -> onPasswordInputFocusChanged(hasFocus));

        mPasswordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                final InputFieldState oldPasswordState = mPasswordState;
                // Passwords are judged by length alone: 8 or more characters is VALID, 1 to 7 is
                // INVALID.
                mPasswordState = TextUtils.isEmpty(s)
                        ? InputFieldState.EMPTY
                        : s.length() >= 8 ? InputFieldState.VALID : InputFieldState.INVALID;

                // Clear the error state of password if it just became valid
                if (mPasswordState == InputFieldState.VALID && oldPasswordState != mPasswordState) {
                    setFieldFocused(mPasswordInputHolder, mPasswordInput, mPasswordInput.hasFocus());
                }

                // Update continue button state.
                updateActionButtonState();
            }

            @Override
            public void afterTextChanged(Editable s) {}
        });

        mPasswordInput.setOnEditorActionListener((v, actionId, event) -> {
            // GO is reported handled even when the button is disabled, so the key is consumed
            // without submitting.
            final boolean handled = actionId == EditorInfo.IME_ACTION_GO;
            if (handled && mActionButton.isEnabled()) {
                onActionButtonClick();
            }

            return handled;
        });
    }

    void onEmailInputFocusChanged(boolean hasFocus) {
        // Errors appear only on blur; gaining focus, or losing it with valid input, clears the
        // error instead.
        if (!hasFocus && mEmailState == InputFieldState.EMPTY) {
            setFieldError(mEmailInputHolder, mErrorFieldRequired);
        } else if (!hasFocus && mEmailState == InputFieldState.INVALID) {
            setFieldError(mEmailInputHolder, mErrorEmailInvalid);
        } else {
            setFieldFocused(mEmailInputHolder, mEmailInput, hasFocus);
        }
    }

    void onPasswordInputFocusChanged(boolean hasFocus) {
        if (!hasFocus && mPasswordState == InputFieldState.EMPTY) {
            setFieldError(mPasswordInputHolder, mErrorFieldRequired);
        } else if (!hasFocus && mPasswordState == InputFieldState.INVALID) {
            setFieldError(mPasswordInputHolder, mErrorPasswordInvalid);
        } else {
            setFieldFocused(mPasswordInputHolder, mPasswordInput, hasFocus);
        }
    }

    void setFieldFocused(@NonNull TextInputLayout inputHolder,
                         @NonNull TextInputEditText inputField,
                         boolean hasFocus) {
        // Remove error regardless.
        inputHolder.setError(null);

        if (hasFocus) {
            Utils.showKeyboard(mContext, inputField);
        }
    }

    void setFieldError(@NonNull TextInputLayout inputHolder,
                       @NonNull String error) {
        inputHolder.setError(error);
    }

    void setActionButtonEnabled(boolean enable) {
        if (mActionButton != null) {
            mActionButton.setEnabled(enable);
        }
    }

    void setEmailInputValue(@NonNull String email) {
        // Queued with post, so the text, and with it the watcher's update of mEmailState, is
        // applied after the current call returns.
        mEmailInput.post(() -> mEmailInput.setText(email));
    }

    void setupFacebookButton(@StringRes int textResId) {
        // Casts the host to UserAccountActivity. The button is inflated only when that flag is on
        // and the stub is still present, so a repeat call finds no stub and changes nothing.
        final boolean isFacebookEnabled = ((UserAccountActivity)mContext).isFacebookLoginEnabled();
        if (isFacebookEnabled) {
            final ViewStub viewStub = mView.findViewById(R.id.facebook_holder);
            if (viewStub != null) {
                viewStub.inflate();
                mFacebookButton = mView.findViewById(R.id.facebook_button);
                mFacebookButton.setText(textResId);
                mFacebookButton.setOnClickListener(this);
            }
        }
    }

    /**
     * A null Editable yields an empty string; email text is lower-cased and trimmed, while other
     * fields are returned exactly as typed.
     */
    String getFieldText(@NonNull TextInputEditText field) {
        final Editable fieldValue = field.getText();
        String text = fieldValue != null ? fieldValue.toString() : "";

        if (field.equals(mEmailInput)) {
            text = text.toLowerCase().trim();
        }

        return text;
    }
}
