package com.qualadex.android.dialog;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.annotation.Nullable;
import androidx.preference.PreferenceManager;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.model.CaseAsset;

/**
 * A dialog class to overlay the flash cards when presenting a case.
 */
public class CaseDialogFragment extends BaseDialogFragment {
  private static final String KEY_FLASHCARD_ID = "KEY_FLASHCARD_ID";

  /**
   * Each preference key gets "_" plus the flashcard id appended, so every flashcard keeps its own
   * orientation, height and scroll position. A null id produces the suffix "_null".
   */
  private final String KEY_CASE_ORIENTATION = "KEY_CASE_ORIENTATION";
  private final String KEY_CASE_SCROLL_POSITION = "KEY_CASE_SCROLL_POSITION";
  private final String KEY_CASE_CONTENT_HEIGHT = "KEY_CASE_CONTENT_HEIGHT";

  private ScrollView mScrollView;
  private LinearLayout mContentLayout;
  private View mCaseGradient;
  private View closeButtonContainer;
  private Button mCloseButton;

  private int maxGradientHeight;
  private String mFlashcardId;

  /**
   * Returns a new CaseDialogFragment instance with the case in the arguments.
   *
   * @param asset - The case asset the dialog will present.
   *
   * @return A new CaseDialogFragment instance with the case in the arguments.
   */
  public static CaseDialogFragment newInstance(CaseAsset asset, String flashcardId) {
    Debug.v(asset);
    CaseDialogFragment fragment = new CaseDialogFragment();

    Bundle args = new Bundle();
    // Only the id of this asset is used later, because onCreateView reloads the case through
    // AssetHelper.
    args.putParcelable(KEY_ASSETS, asset);
    args.putString(KEY_FLASHCARD_ID, flashcardId);
    fragment.setArguments(args);

    return fragment;
  }

  /**
   * Configures the case layout if the case does not have a sidebar (imagery and thumbnails).
   */
  private void setSimpleCaseLayout() {
    // Used when the case has no images, so the layout shows no main image and no thumbnail strip.
    mDialogLayout.findViewById(R.id.main_image).setVisibility(View.GONE);
    mDialogLayout.findViewById(R.id.thumbnails_parent_parent).setVisibility(View.GONE);
  }

  /**
   * Animates the close button out and dismisses the dialog when the animation ends.
   * <p>
   * When the animation starts, the scrollview's bottom margin is set to the space the
   * close button takes up minus the distance the content extends below the scroller
   * (never less than zero).
   */
  protected void animationClose() {
    Debug.v();
    Animation anim = AnimationUtils.loadAnimation(mContext, R.anim.slide_out_bottom);
    anim.setAnimationListener(new Animation.AnimationListener() {
      FrameLayout.LayoutParams buttonParams;
      FrameLayout.LayoutParams scrollViewParams;

      @Override
      public void onAnimationEnd(Animation animation) {
        Debug.v();
        // The dialog is dismissed only after the slide-out has finished.
        dismiss();
      }

      @Override
      public void onAnimationRepeat(Animation animation) {
      }

      @Override
      public void onAnimationStart(Animation animation) {
        buttonParams = (FrameLayout.LayoutParams) mCloseButton.getLayoutParams();
        scrollViewParams = (FrameLayout.LayoutParams) mScrollView.getLayoutParams();
        // The scrollbar is hidden while the margins change and the button animates.
        mScrollView.setVerticalScrollBarEnabled(false);

        /**
         * Number of pixels content is beyond bottom of scroller
         */
        int distanceContentBelowScroller = mContentLayout.getBottom()
            - (mScrollView.getHeight() + mScrollView.getScrollY());
        /**
         * We have to expand the scroll view to accommodate scrolling to bottom
         * without having the last part of the content obstructed by the button.
         */
        scrollViewParams.bottomMargin =
            Math.max(
                (mCloseButton.getHeight() + buttonParams.bottomMargin
                    + buttonParams.topMargin) - distanceContentBelowScroller
                , 0);
        // Example: a 48 px button with 8 px top and bottom margins needs 64 px. If 20 px of
        // content lies below the scroller, the margin becomes 44. If 100 px lies below, it becomes
        // 0.
        mScrollView.setLayoutParams(scrollViewParams);
      }
    });

    // The container is animated, while the space reserved is measured from the button and its own
    // margins.
    closeButtonContainer.startAnimation(anim);
  }

  /**
   * Animates the close button in.
   * <p>
   * If the content ends exactly at the bottom of the scroller when the animation starts,
   * the scrollview's bottom margin is made room for the close button and the view is
   * scrolled to the bottom. When the animation ends, the bottom margin is always set
   * to the space the close button takes up.
   */
  protected void animationCreate() {
    Debug.v();
    Animation anim = AnimationUtils.loadAnimation(mContext, R.anim.slide_in_bottom);
    anim.setAnimationListener(new Animation.AnimationListener() {
      FrameLayout.LayoutParams scrollViewParams;
      FrameLayout.LayoutParams buttonParams;

      {
        // These are captured when the listener is built in onCreateView. They are the views' own
        // params objects, and both callbacks change them in place.
        buttonParams = (FrameLayout.LayoutParams) mCloseButton.getLayoutParams();
        scrollViewParams = (FrameLayout.LayoutParams) mScrollView.getLayoutParams();
      }

      @Override
      public void onAnimationEnd(Animation animation) {
        mScrollView.setVerticalScrollBarEnabled(true);

        /**
         * We have to expand the scroll view to accommodate scrolling to bottom
         * without having the last part of the content obstructed by the button.
         */
        scrollViewParams.bottomMargin =
            (mCloseButton.getHeight() + buttonParams.bottomMargin
                + buttonParams.topMargin);
        // At the end the full button space is always reserved, whatever happened at the start.
        mScrollView.setLayoutParams(scrollViewParams);
      }

      @Override
      public void onAnimationRepeat(Animation animation) {
      }

      @Override
      public void onAnimationStart(Animation animation) {
        mScrollView.setVerticalScrollBarEnabled(false);

        /**
         * Number of pixels content is beyond bottom of scroller
         */
        int distanceContentBelowScroller = mContentLayout.getBottom()
            - (mScrollView.getHeight() + mScrollView.getScrollY());

        /**
         * We have to expand the scroll view to accommodate scrolling to bottom
         * without having the last part of the content obstructed by the button.
         */
        if (distanceContentBelowScroller == 0) {
          // Only when the view is scrolled exactly to the bottom: room for the button is added at
          // once and the view scrolls down, so the last lines are not covered.
          scrollViewParams.bottomMargin =
              (mCloseButton.getHeight() + buttonParams.bottomMargin
                  + buttonParams.topMargin);
          mScrollView.setLayoutParams(scrollViewParams);
          // Posted so the scroll runs after the new margin has been laid out.
          mScrollView.post(() -> mScrollView.fullScroll(View.FOCUS_DOWN));
        }
      }
    });

    closeButtonContainer.startAnimation(anim);
  }

  @Override
  public void onClick(View view) {
    Debug.v();
    if (view.getId() == R.id.btn_close) {
      // The close button slides out before dismissal instead of the base class dismissing at once.
      // Other views go to the base handler, which only reacts to btn_close.
      animationClose();
    } else {
      super.onClick(view);
    }
  }

  @Override
  @Nullable
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    Debug.v("CaseDialogFragment setup");
    mDialogLayout = inflater.inflate(R.layout.fragment_case_overlay, container, false);
    // The number of pixels scrolled over which the gradient fades in.
    maxGradientHeight = (int) getResources().getDimension(R.dimen.dialog_gradient_height);
    mScrollView = mDialogLayout.findViewById(R.id.content_scroller);
    mContentLayout = mDialogLayout.findViewById(R.id.content_layout);
    mCaseGradient = mDialogLayout.findViewById(R.id.case_gradient);
    closeButtonContainer = mDialogLayout.findViewById(R.id.close_button_container);
    mCloseButton = mDialogLayout.findViewById(R.id.btn_close);
    mCloseButton.setOnClickListener(this);
    mContentView = mDialogLayout.findViewById(R.id.content);
    mMainImage = mDialogLayout.findViewById(R.id.main_image);

    setupScrollViewListener();
    // The slide-in starts before any content is set, so the distance computed at animation start
    // depends on the layout at that moment.
    animationCreate();

    Bundle extras = getArguments();

    if (extras != null) {
      mFlashcardId = extras.getString(KEY_FLASHCARD_ID);
      CaseAsset asset = extras.getParcelable(KEY_ASSETS);
      // The parceled asset only supplies the id, and the case is reloaded from the content
      // resolver. If the reload returns null, the content stays empty and the fallback text is
      // shown.
      asset = AssetHelper.loadCase(mContext.getContentResolver(), String.valueOf(asset.getId()));
      if (asset != null) {
        mContent = asset.getRawContent();
        mImages = asset.getImages();
      }

      SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
      // Saved state is restored only when the orientation matches the saved one. The default of -1
      // matches no orientation, so the first opening starts fresh.
      if (getResources().getConfiguration().orientation == prefs.getInt(KEY_CASE_ORIENTATION + "_" + mFlashcardId, -1)) {
        int contentHeight = prefs.getInt(KEY_CASE_CONTENT_HEIGHT + "_" + mFlashcardId, 0);
        // Restoring the earlier content height keeps the saved scroll offset within the range that
        // can be scrolled.
        mContentLayout.setMinimumHeight(contentHeight);

        int scrollPosition = prefs.getInt(KEY_CASE_SCROLL_POSITION + "_" + mFlashcardId, 0);
        if (scrollPosition > 0) {
          // Posted so the offset is applied after layout. An offset of 0 needs no scroll.
          mScrollView.post(() -> mScrollView.setScrollY(scrollPosition));
        }
      }
    }

    // This runs even without arguments, so the dialog never shows empty text.
    if (TextUtils.isEmpty(mContent)) {
      mContent = getString(R.string.case_unable_to_load);
    }

    // Handle different types of layout
    if (mImages == null || mImages.isEmpty()) {
      // No images means the layout without the sidebar.
      setSimpleCaseLayout();
    }

    displayContent();

    return mDialogLayout;
  }

  @Override
  public void onDestroyView() {
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
    // Saved on every view destruction, rotation included, so the next view can restore it. apply()
    // writes asynchronously.
    prefs.edit()
        .putInt(KEY_CASE_ORIENTATION + "_" + mFlashcardId, getResources().getConfiguration().orientation)
        .putInt(KEY_CASE_CONTENT_HEIGHT + "_" + mFlashcardId, mContentLayout.getHeight())
        .putInt(KEY_CASE_SCROLL_POSITION + "_" + mFlashcardId, mScrollView.getScrollY())
        .apply();
    super.onDestroyView();
  }

  /**
   * Adds listeners to update graphics according to the scroll view's scrolling position.
   */
  protected void setupScrollViewListener() {
    Debug.v();
    // Add listener to update gradient under action buttons
    mScrollView.getViewTreeObserver()
        .addOnScrollChangedListener(
            () -> {
              final int scrollY = mScrollView.getScrollY();
              if (scrollY == 0) {
                mCaseGradient.setAlpha(0.0f);
              } else if (scrollY < maxGradientHeight) {
                // The alpha rises linearly up to maxGradientHeight. Example: with 40 px, scrollY
                // 10 gives 0.25.
                mCaseGradient.setAlpha(scrollY / (float) maxGradientHeight);
              } else {
                mCaseGradient.setAlpha(1.0f);
              }
            });
  }
}
