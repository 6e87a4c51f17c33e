/*
 * Sign-up screen: it adds a first-name field to the email and password inputs of its base class,
 * validates the name as the user types, and sends all three values to the hosting
 * UserAccountActivity. The create-account button is enabled only when the name and email are valid
 * and a password has been entered. The password's stricter validity is checked only when the form
 * is submitted. Below the form, an agreement sentence is assembled from whichever legal texts the
 * product defines, and each phrase in it opens a dialog showing that text.
 */
package com.qualadex.android.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.activity.UserAccountActivity;
import com.qualadex.android.dialog.CustomDialogFragment;
import com.qualadex.android.model.NavigationItemAsset;

import java.util.ArrayList;

public class SignUpFragment extends BaseUserAccountFragment {

	private InputFieldState mFirstNameState = InputFieldState.EMPTY;
	private TextInputEditText mFirstNameInput;

	public static SignUpFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset) {
		Debug.v();

		SignUpFragment fragment = new SignUpFragment();
		Bundle arguments = new Bundle();
		arguments.putParcelable(KEY_NAVIGATION_ITEM_ASSET, navigationItemAsset);
		fragment.setArguments(arguments);

		return fragment;
	}

	/**
	 * Builds the agreement sentence from up to three product texts and links each phrase to a
	 * dialog. When none of the texts is configured, the terms view is left untouched.
	 */
	private void setupTermsOfUse() {
		Debug.v();

		// Construct things to insert links in
		final String agreeToConditions = getString(R.string.agree_to_conditions);
		final String agreeToTermsOfUse = getString(R.string.agree_to_terms_of_use);
		final String privacyPolicyLink = getString(R.string.privacy_policy_link);
		// The array order fixes both the order the phrases appear in the sentence and the index
		// used for each one below.
		String[] linkTexts = { agreeToConditions, agreeToTermsOfUse, privacyPolicyLink };

		// Setup the text to show
		ArrayList<String> displayTextList = new ArrayList<>();

		final String conditions = AssetHelper.loadProductVar(mContext, getString(R.string.conditions_of_use), null);
		if (conditions != null) {
			displayTextList.add(linkTexts[0]);
		}

		final String termsAndConditions = AssetHelper.loadProductVar(mContext, getString(R.string.terms_and_conditions), null);
		if (termsAndConditions != null) {
			displayTextList.add(linkTexts[1]);
		}

		final String privacyPolicy = AssetHelper.loadProductVar(mContext, getString(R.string.privacy_policy), null);
		if (privacyPolicy != null) {
			displayTextList.add(linkTexts[2]);
		}

		final int size = displayTextList.size();
		// With no legal texts defined there is nothing to agree to, so the terms view keeps its
		// layout visibility.
		if (size == 0) {
			return;
		}

		final StringBuilder sb = new StringBuilder(getString(R.string.by_continuing_you_agree_to_the));
		// Phrases are joined with spaces, and the and string goes only before the last one. For
		// example, with conditions and privacy policy configured, size is 2: i=0 appends " A" and
		// i=1 appends " and B". A single phrase gets no "and".
		for (int i = 0; i < size; i++) {
			if (i != 0 && i == size - 1) {
				sb.append(" ").append(getString(R.string.and));
			}

			String term = displayTextList.get(i);
			sb.append(" ").append(term);
		}
		final String termsText = sb.toString();

		// Setup the clickable spans and insert the links
		SpannableString termsSpanText = new SpannableString(termsText);
		if (conditions != null) {
			ClickableSpan termsClick = new ClickableSpan() {
				@Override
				public void onClick(View widget) {
					// The dialog shows the product text loaded above as its subtitle.
					new CustomDialogFragment.Builder(mContext)
							.setTitle(R.string.conditions_of_use_popup)
							.setSubTitle(conditions)
							.create()
							.show();
				}
			};
			// indexOf takes the first match, so each link phrase must differ from the others and
			// from the prefix for the span to cover the right words. The result cannot be -1 here,
			// because the phrase was appended above.
			int startIndex = termsText.indexOf(linkTexts[0]);
			int endIndex = startIndex + linkTexts[0].length();
			termsSpanText.setSpan(termsClick, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}

		if (termsAndConditions != null) {
			ClickableSpan termsAndConditionsClick = new ClickableSpan() {
				@Override
				public void onClick(View widget) {
					new CustomDialogFragment.Builder(mContext)
							.setTitle(R.string.terms_conditions)
							.setSubTitle(termsAndConditions)
							.create()
							.show();
				}
			};
			int startIndex = termsText.indexOf(linkTexts[1]);
			int endIndex = startIndex + linkTexts[1].length();
			termsSpanText.setSpan(termsAndConditionsClick, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}

		if (privacyPolicy != null) {
			ClickableSpan privacyPolicyClick = new ClickableSpan() {
				@Override
				public void onClick(View widget) {
					new CustomDialogFragment.Builder(mContext)
							.setTitle(R.string.privacy_policy_title)
							.setSubTitle(privacyPolicy)
							.create()
							.show();
				}
			};
			int startIndex = termsText.indexOf(linkTexts[2]);
			int endIndex = startIndex + linkTexts[2].length();
			termsSpanText.setSpan(privacyPolicyClick, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}

		TextView terms = mView.findViewById(R.id.terms_of_use);
		// Without LinkMovementMethod, taps on the ClickableSpans are not delivered.
		terms.setMovementMethod(LinkMovementMethod.getInstance());
		terms.setText(termsSpanText);
		terms.setVisibility(View.VISIBLE);
	}

	@Override
	void onActionButtonClick() {
		// The button can be enabled with any non-empty password, so a password that is not VALID
		// is stopped here and marked invalid instead of being sent.
		if (mPasswordState == InputFieldState.VALID) {
			super.onActionButtonClick();

			UserAccountActivity activity = (UserAccountActivity) mContext;
			activity.signUp(getFieldText(mFirstNameInput), getFieldText(mEmailInput), getFieldText(mPasswordInput));
		} else {
			setFieldError(mPasswordInputHolder, mErrorPasswordInvalid);
		}
	}

	@Override
	public void onClick(View view) {
		Debug.v();
		int viewId = view.getId();
		switch (viewId) {
			case R.id.create_account:
				onActionButtonClick();
				break;
			case R.id.facebook_button:
				UserAccountActivity activity = (UserAccountActivity) mContext;
				activity.startFacebookLogin();
				break;
		}
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_sign_up, container, false);

		ViewStub firstNameHolderStub = mView.findViewById(R.id.first_name_holder);
		// Inflating the stub replaces it with the first-name layout. A stub can be inflated only
		// once, which holds because each onCreateView inflates a fresh layout.
		final TextInputLayout firstNameHolder = (TextInputLayout) firstNameHolderStub.inflate();
		mFirstNameInput = firstNameHolder.findViewById(R.id.first_name);
		mFirstNameInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		mFirstNameInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				InputFieldState state;
				if (TextUtils.isEmpty(s)) {
					state = InputFieldState.EMPTY;
				} else {
					// Letters, whitespace and common name punctuation only
					boolean valid = s.toString().matches("^[\\p{L}\\p{M}\\s.,'-]+$");
					state = valid ? InputFieldState.VALID : InputFieldState.INVALID;
				}
				// The state must be stored before updateActionButtonState reads it.
				setFirstNameState(state);
				updateActionButtonState();
			}
		});

		// When the field loses focus, an empty name shows the required error and an invalid name
		// shows the invalid error. In every other case, including gaining focus, only the focus
		// styling changes.
		mFirstNameInput.setOnFocusChangeListener((v, hasFocus) -> {
			if (!hasFocus && mFirstNameState == InputFieldState.EMPTY) {
				setFieldError(firstNameHolder, mErrorFieldRequired);
			} else if (!hasFocus && mFirstNameState == InputFieldState.INVALID) {
				setFieldError(firstNameHolder, mErrorFirstNameInvalid);
			} else {
				setFieldFocused(firstNameHolder, mFirstNameInput, hasFocus);
			}
		});

		setupEmailInput(EditorInfo.IME_ACTION_NEXT);
		setupPasswordInput();

		// Replaces the password hint with the eight-character wording.
		mPasswordInputHolder.setHint(getString(R.string.password_8_characters));

		setupActionButton(R.id.create_account);
		setupFacebookButton(R.string.sign_up_with_facebook);
		setupTermsOfUse();

		if (AssetHelper.loadProductVar(mContext, getString(R.string.hide_tangram_graphic), false)) {
			mView.findViewById(R.id.graphic_tangram).setVisibility(View.GONE);
		}

		return mView;
	}

	private void setFirstNameState(InputFieldState firstNameState) {
		mFirstNameState = firstNameState;
	}

	@Override
	void updateActionButtonState() {
		// All three conditions must hold; for example, a valid name and email with an empty
		// password keep the button disabled.
		boolean enabled = mFirstNameState == InputFieldState.VALID
				&& mEmailState == InputFieldState.VALID
				&& mPasswordState != InputFieldState.EMPTY;
		setActionButtonEnabled(enabled);
	}
}
