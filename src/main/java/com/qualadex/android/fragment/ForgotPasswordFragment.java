/*
 * Asks for a password reset by email. The screen has a single email input with Done as its
 * keyboard action and one action button. The button is enabled only while the email state is
 * VALID. A tap runs the shared action handling first and then passes the field's text to
 * UserAccountActivity.resetPassword.
 */
package com.qualadex.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.activity.UserAccountActivity;
import com.qualadex.android.model.NavigationItemAsset;

/**
 * Forgot password (opened from sign-in): the email, checked as on sign-in, to which the server sends the reset
 * instructions.
 */
public class ForgotPasswordFragment extends BaseUserAccountFragment {

    public static ForgotPasswordFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset) {
        Debug.v();

        ForgotPasswordFragment fragment = new ForgotPasswordFragment();
        Bundle arguments = new Bundle();
        arguments.putParcelable(KEY_NAVIGATION_ITEM_ASSET, navigationItemAsset);
        fragment.setArguments(arguments);

        return fragment;
    }

    @Override
    void onActionButtonClick() {
        // The inherited handling runs before the reset request is sent.
        super.onActionButtonClick();

        ((UserAccountActivity) mContext).resetPassword(getFieldText(mEmailInput));
    }

    @Override
    public void onClick(View view) {
        Debug.v();
        // Only the reset button reacts; clicks on other views are ignored.
        if (view.getId() == R.id.reset_password) {
            onActionButtonClick();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_forgot_password, container, false);

        // Done as the keyboard action, since the email is the screen's only field.
        setupEmailInput(EditorInfo.IME_ACTION_DONE);
        setupActionButton(R.id.reset_password);

        return mView;
    }

    @Override
    void updateActionButtonState() {
        // The email is the only input, so its validity alone decides whether the button is
        // enabled.
        setActionButtonEnabled(mEmailState == InputFieldState.VALID);
    }
}
