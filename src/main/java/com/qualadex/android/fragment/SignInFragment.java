/*
 * Sign-in screen for the account flow: it collects email and password through the input helpers of
 * its base class and hands them to the hosting UserAccountActivity. A product variable decides
 * whether sign-up is offered. When sign-up is disabled, the title comes from a configured text and
 * neither the Facebook nor the sign-up button is set up. Otherwise the title greets the active
 * user and may prefill their email. Sign-up and forgot-password clicks build a new navigation
 * asset with a different extra int and switch screens through setFragment.
 */
package com.qualadex.android.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;
import com.qualadex.android.UserHelper;
import com.qualadex.android.activity.UserAccountActivity;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.UserAsset;

public class SignInFragment extends BaseUserAccountFragment {

	private TextView mForgotPassword;
	private Button mSignUpButton;

	public static SignInFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset) {
		Debug.v();

		SignInFragment fragment = new SignInFragment();
		Bundle arguments = new Bundle();
		arguments.putParcelable(KEY_NAVIGATION_ITEM_ASSET, navigationItemAsset);
		fragment.setArguments(arguments);

		return fragment;
	}

	@Override
	public void enableAllButtons(boolean enable) {
		super.enableAllButtons(enable);

		// mSignUpButton is assigned only when sign-up is enabled, so it can be null here;
		// mForgotPassword is assigned on every onCreateView path.
		if (mSignUpButton != null) {
			mSignUpButton.setEnabled(enable);
		}
		mForgotPassword.setEnabled(enable);
	}

	@Override
	void onActionButtonClick() {
		super.onActionButtonClick();

		UserAccountActivity activity = (UserAccountActivity) mContext;
		// The host must be a UserAccountActivity. Sign-in sends only the two field texts and
		// passes null for the remaining two arguments.
		activity.signIn(getFieldText(mEmailInput), getFieldText(mPasswordInput), null, null);
	}

	@Override
	public void onClick(View view) {
		Debug.v();
		int viewId = view.getId();
		NavigationItemAsset navigationItemAsset;
		switch(viewId) {
			case R.id.facebook_button:
				UserAccountActivity userAccountActivity = (UserAccountActivity) mContext;
				userAccountActivity.startFacebookLogin();
				break;
			case R.id.sign_up:
				// Builds a new asset from the current one and marks the sign-up screen through its
				// extra int, which FragmentFactory uses to pick the account screen.
				navigationItemAsset = new NavigationItemAsset(mNavigationItemAsset);
				navigationItemAsset.setExtraInt(FragmentFactory.USER_ACCOUNT_SIGN_UP);
				setFragment(navigationItemAsset);
				break;
			case R.id.forgot_password:
				navigationItemAsset = new NavigationItemAsset(mNavigationItemAsset);
				navigationItemAsset.setExtraInt(FragmentFactory.USER_ACCOUNT_FORGOT_PASSWORD);
				setFragment(navigationItemAsset);

				Analytics.getInstance().trackEvent(R.string.event_clicked_on_forgot_password);
				break;
			case R.id.log_in:
				onActionButtonClick();
				break;
		}
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_sign_in, container, false);

		setupEmailInput(EditorInfo.IME_ACTION_NEXT);
		setupPasswordInput();
		setupActionButton(R.id.log_in);

		TextView title = mView.findViewById(R.id.title);

		// The flag defaults to false, so sign-up is offered unless the product variable turns it
		// off.
		final boolean signUpDisabled = AssetHelper.loadProductVar(mContext, getString(R.string.signup_disabled), false);
		if (signUpDisabled) {
			title.setText(AssetHelper.loadProductVar(mContext, getString(R.string.sign_in_screen_detail), ""));
		} else {
			String titleText = getString(R.string.welcome_back);

			// A null user skips both the greeting and the email prefill, leaving the plain
			// welcome-back title.
			UserAsset user = AssetHelper.loadUser(mContext, UserHelper.getActiveUser(mContext));
			if (user != null) {
				if (!TextUtils.isEmpty(user.getFirstName())) {
					titleText = getString(R.string.welcome_back_x, user.getFirstName());
				}

				// The email is prefilled only when the stored user has an email and no Facebook
				// authentication token.
				if (!TextUtils.isEmpty(user.getEmail()) && TextUtils.isEmpty(user.getFacebookAuthenticationToken())) {
					setEmailInputValue(user.getEmail());
				}
			}

			title.setText(titleText);
			setupFacebookButton(R.string.log_in_with_facebook);
			mSignUpButton = mView.findViewById(R.id.sign_up);
			mSignUpButton.setOnClickListener(this);
			mSignUpButton.setVisibility(View.VISIBLE);
		}

		mForgotPassword = mView.findViewById(R.id.forgot_password);
		mForgotPassword.setOnClickListener(this);

		// Hides the decorative graphic when the product variable is set; the false default keeps
		// it shown.
		if (AssetHelper.loadProductVar(mContext, getString(R.string.hide_tangram_graphic), false)) {
			mView.findViewById(R.id.graphic_tangram).setVisibility(View.GONE);
		}

		return mView;
	}

	@Override
	void onPasswordInputFocusChanged(boolean isGainingFocus) {
		// Leaving an empty password field shows the required-field error instead of the unfocused
		// style. Every other change only updates the focus styling.
		if (!isGainingFocus && mPasswordState == InputFieldState.EMPTY) {
			setFieldError(mPasswordInputHolder, mErrorFieldRequired);
		} else {
			setFieldFocused(mPasswordInputHolder, mPasswordInput, isGainingFocus);
		}
	}

	@Override
	void updateActionButtonState() {
		// Sign-in needs a valid email but accepts any non-empty password; for example, a
		// three-character password still enables the button.
		boolean enabled = mEmailState == InputFieldState.VALID && mPasswordState != InputFieldState.EMPTY;
		setActionButtonEnabled(enabled);
	}
}
