/*
 * Shows the result of a credit-earning event for a certification. onCreate reads the navigation
 * item and the credit flag from the arguments, onCreateView inflates the layout hidden, and
 * onActivityCreated starts a loader keyed by the navigation item's id. onLoadFinished stores the
 * loaded user certification and calls updateView, which fills in the texts, progress bar and
 * section visibility and only then shows the layout. The continue and return buttons close the
 * dialog through dismissWithResult with one of the two public result strings.
 */
package com.qualadex.android.dialog;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.Utils;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.loader.UserCertificationLoader;
import com.qualadex.android.model.CertificationAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.UserCertificationAsset;

/**
 * CreditValidationDialog presents the results of an engage credit earned event.
 *
 * The dialog displays the user's earned credits as a progress bar relative to
 * the minimum number of credits required.  In addition, there is another
 * section with the number of questions available shown.  This section's visibility
 * depends on if there are questions available, if none the user is told they
 * are all caught up.  In addition, the user is given the option to either continue
 * reviewing the questions or to finish and exit the dialog.
 */
public class CreditValidationDialogFragment extends SuperDialogFragment
    implements View.OnClickListener, LoaderManager.LoaderCallbacks<UserCertificationAsset> {

  /**
   * Result strings handed to dismissWithResult, so the caller can tell whether the user chose to
   * keep answering questions or to leave.
   */
  public static final String RESULT_CONTINUE = "result_continue";
  public static final String RESULT_FINISH = "result_finish";

  /**
   * Id passed to initLoader; onCreateLoader ignores the id it receives and always builds the user
   * certification loader.
   */
  private static final int USER_CERTIFICATION_LOADER = 330;
  private static final String KEY_CREDIT_EARNED = "key_credit_earned";

  private UserCertificationAsset mUserCertificationAsset;
  private ImageView mIcon;
  private TextView mCardTitle;
  private TextView mCreditsEarnedValue;
  private ProgressBar mProgressBar;
  private TextView mDescription;
  private View mContinueHolder;
  private View mCaughtUpHolder;
  private Button mContinueButton;
  private Button mReturnButton;
  private TextView mQuestionsAvailable;
  private AppCompatTextView mAllCaughtUp;

  /**
   * Whether the triggering answer earned a credit; only read outside the state 3 branch of
   * updateView, where it picks the title and description.
   */
  private boolean mCreditEarned;

  /**
   * Sets all relevant fragment arguments.
   *
   * @param navigationItemAsset    - Navigation item asset to load the credit earned into.
   * @return The new CreditValidationDialogFragment instance.
   */
  public static CreditValidationDialogFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset,
                                                           boolean creditEarned) {
    CreditValidationDialogFragment fragment = new CreditValidationDialogFragment();

    Bundle args = new Bundle();
    // This literal key must match the one read in onCreate, or the loader will have no navigation
    // item to load.
    args.putParcelable("key_navigation_item", navigationItemAsset);
    args.putBoolean(KEY_CREDIT_EARNED, creditEarned);
    fragment.setArguments(args);

    return fragment;
  }

  /**
   * Updates the dialog's user information using the loaded UserCertificationAsset.
   */
  private void updateView() {
    // A null load result leaves the layout in the GONE state set in onCreateView, so the dialog
    // stays blank.
    if (mUserCertificationAsset != null) {
      CertificationAsset certificationAsset = mUserCertificationAsset.getCertificationAsset();
      int numberOfEarnedCredits = mUserCertificationAsset.getNumberOfEarnedCredits();
      int minimumCreditsRequired = certificationAsset.getMinimumCreditsRequired();

      mCreditsEarnedValue.setText(Html.fromHtml(getString(R.string.x_over_x, numberOfEarnedCredits, minimumCreditsRequired)));

      // Progress is a rounded percentage of the required credits; for example 3 earned of 8
      // required gives 300 / 8 = 37.5, which rounds to 38.
      mProgressBar.setProgress(Math.round(((float)numberOfEarnedCredits * 100) / minimumCreditsRequired));

      // State 3 shows the maintenance icon and the continued-certification wording; every other
      // state uses the earned or not-earned wording driven by mCreditEarned.
      if (mUserCertificationAsset.getUserCertificationState() == 3) {
        // Only show the icon if the drawable could be set.
        if (Utils.setResourceDrawableFromString(mContext, mIcon, "ic_certification_maintenance")) {
          mIcon.setVisibility(View.VISIBLE);
        }

        mCardTitle.setBackground(ContextCompat.getDrawable(mContext, R.drawable.bg_credit_validation_title_cert_earned));
        mCardTitle.setText(getString(R.string.certification_continued));
        mDescription.setText(getString(R.string.successfully_extended_certification, certificationAsset.getCertificateNumber()));
        mAllCaughtUp.setText(Html.fromHtml(getString(R.string.continue_to_engage_learn)));
      } else {
        mCardTitle.setText(getString(mCreditEarned ? R.string.one_credit_earned : R.string.did_not_earn_credit));
        // Without a credit, the description says when the user may try again: a remedial delay of
        // 1 reads as tomorrow, and any other value, such as 3, is formatted into the in-x-days
        // string.
        mDescription.setText(Html.fromHtml(mCreditEarned ? getString(R.string.answer_correctly_to_maintain_certification) : getString(R.string.sorry_did_not_earn_credit, certificationAsset.getRemedialDelay() == 1 ? getString(R.string.tomorrow) : getString(R.string.in_x_days, certificationAsset.getRemedialDelay()))));
        mAllCaughtUp.setText(Html.fromHtml(getString(R.string.all_caught_up_notification)));
      }

      boolean hasMoreQuestions = false;
      int numberOfQuestions = mUserCertificationAsset.getAvailableQuestions().size();
      // Exactly one of the continue and caught-up sections is shown: with 2 available questions
      // the continue section appears with the plural word, with 1 it uses the singular, and with 0
      // only the caught-up section appears.
      if (numberOfQuestions > 0) {
        hasMoreQuestions = true;
      }

      mContinueHolder.setVisibility(hasMoreQuestions ? View.VISIBLE : View.GONE);
      mQuestionsAvailable.setText(getString(R.string.you_have_x_questions_available, numberOfQuestions, certificationAsset.getCertificateNumber(), getString(numberOfQuestions == 1 ? R.string.question_lower : R.string.questions_lower)));

      mReturnButton.setText(getString(R.string.return_to_x_certification, certificationAsset.getDisplayName()));

      mCaughtUpHolder.setVisibility(!hasMoreQuestions ? View.VISIBLE : View.GONE);

      // Revealed only after every field is filled, so the user never sees the unfilled layout.
      mDialogLayout.setVisibility(View.VISIBLE);

      // Track the event when view user certification page
      Analytics.getInstance().trackEvent(
          R.string.event_viewed_credit_earned_page, certificationAsset);
    }
  }

  @Override
  public void onActivityCreated(@Nullable Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    // Started here, after onCreateView has bound the views that updateView writes to; initLoader
    // reuses an existing loader with this id, so its last result is delivered again after a
    // configuration change.
    mLoaderManager.initLoader(USER_CERTIFICATION_LOADER, null, this);
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.continue_button:
        dismissWithResult(RESULT_CONTINUE);
        break;
      // Both buttons sit in a layout that stays hidden until updateView runs with a non-null
      // asset, so mUserCertificationAsset is set by the time this branch reads it.
      case R.id.return_button:
        // Tracking 'return_to_certification_detail_view' event
        Analytics.getInstance()
            .trackEvent(
                R.string.event_return_to_certification_detail_view,
                mUserCertificationAsset.getCertificationAsset());
        dismissWithResult(RESULT_FINISH);
        break;
    }
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    Bundle arguments = getArguments();
    if (arguments != null) {
      // Assigned to the inherited field in onCreate because onCreateLoader reads its id, and the
      // loader is started after this point.
      mNavigationItemAsset = arguments.getParcelable("key_navigation_item");
      mCreditEarned = arguments.getBoolean(KEY_CREDIT_EARNED);
    }
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                           Bundle savedInstanceState) {
    mDialogLayout = inflater.inflate(R.layout.fragment_credit_validation, container, false);
    // Kept hidden until updateView has a loaded asset to show.
    mDialogLayout.setVisibility(View.GONE);

    mIcon = mDialogLayout.findViewById(R.id.award_icon);
    mCardTitle = mDialogLayout.findViewById(R.id.title);
    mCreditsEarnedValue = mDialogLayout.findViewById(R.id.credits_earned_value);
    mProgressBar = mDialogLayout.findViewById(R.id.progress_bar);
    mDescription = mDialogLayout.findViewById(R.id.description);
    mContinueHolder = mDialogLayout.findViewById(R.id.continue_holder);
    mQuestionsAvailable = mDialogLayout.findViewById(R.id.questions_available);
    mContinueButton = mDialogLayout.findViewById(R.id.continue_button);
    mContinueButton.setOnClickListener(this);
    mReturnButton = mDialogLayout.findViewById(R.id.return_button);
    mReturnButton.setOnClickListener(this);
    mCaughtUpHolder = mDialogLayout.findViewById(R.id.caught_up_holder);
    mAllCaughtUp = mDialogLayout.findViewById(R.id.caught_up);

    return mDialogLayout;
  }

  @Override
  public void onLoadFinished(@NonNull Loader<UserCertificationAsset> loader, UserCertificationAsset userCertificationAsset) {
    // The result is stored even when it is null; updateView then leaves the view untouched.
    mUserCertificationAsset = userCertificationAsset;
    updateView();
  }

  @NonNull
  @Override
  public Loader<UserCertificationAsset> onCreateLoader(int id, Bundle args) {
    // The loader looks up the user's certification by the id of the navigation item taken from the
    // arguments.
    return new UserCertificationLoader(mContext, mNavigationItemAsset.getId());
  }

  @Override
  public void onLoaderReset(Loader<UserCertificationAsset> loader) {
    // Only logs; mUserCertificationAsset keeps the last loaded asset after a reset.
    Debug.v("Loader reset: %d", loader.getId());
  }
}
