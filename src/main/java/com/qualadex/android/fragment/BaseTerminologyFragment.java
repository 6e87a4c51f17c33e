package com.qualadex.android.fragment;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.dialog.DrawDialogFragment;
import com.qualadex.android.model.AnswerAsset;
import com.qualadex.android.model.CategoryAsset;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.FlashcardStatus;
import com.qualadex.android.ui.ContentSmartView;
import com.qualadex.android.ui.ContentWebView;

/**
 * Shared base for the terminology flashcard fragments.
 */
public abstract class BaseTerminologyFragment extends SuperFlashcardFragment {
    View mQuestionContainer;
    ContentSmartView mQuestionView;
    ContentSmartView mAnswerView;

    @Override
    public void onClick(View v) {
        // Only these two IDs are handled. Other clicks are ignored, and super is not called.
        switch (v.getId()) {
            case R.id.scratchpad_button: {
                showScratchpad();
                break;
            }
            case R.id.question_container: {
                // Tapping the question card flips it as unanswered.
                flip(true, FlashcardStatus.getInstance(mContext).unanswered);
                break;
            }
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        Debug.v();

        // heightPixels changes with orientation, so the minimum height is recomputed.
        setMinimumCardHeight();
    }

    @Override
    public void onPause() {
        super.onPause();
        Debug.v();

        // Embedded media keeps playing in web views unless it is paused when the fragment leaves
        // the foreground.
        stopEmbeddedMediaPlayback(mQuestionView, mAnswerView);
    }

    /**
     * Asks the parent {@link TerminologyContainerFragment}, if any, to flip the card.
     *
     * @param bAnimation whether to animate the flip
     * @param answered   the flashcard status
     */
    protected void flip(boolean bAnimation, int answered) {
        Debug.v("status: %d", answered);
        // Flipping does nothing unless the parent is a TerminologyContainerFragment.
        Fragment fragment = getParentFragment();
        if (fragment instanceof TerminologyContainerFragment) {
            TerminologyContainerFragment terminologyFragment = (TerminologyContainerFragment) fragment;
            terminologyFragment.flip(bAnimation, answered);
        }
    }

    /**
     * Update view.
     *
     * @param updateType the update type
     */
    @Override
    public void updateView(int updateType) {
        Debug.v(updateType);

        switch(updateType) {
            case LOADER_FLASHCARD: {
                Debug.v("Updating flashcards: %s", mFlashcardAsset);
                if (mFlashcardAsset != null) {
                    if (mQuestionView != null) {
                        String text = mFlashcardAsset.getQuestion();
                        mQuestionView.setContent(mFlashcardAsset, text);
                        // The content description has the form "<id>::<question text>".
                        mQuestionContainer.setContentDescription(mFlashcardAsset.getId() + "::" + text);
                    }
                    // Only the first answer is shown, and only when at least one exists.
                    if (mAnswerView != null && mFlashcardAsset.getAnswers().size() > 0) {
                        AnswerAsset answer = mFlashcardAsset.getAnswers().get(0);
                        mAnswerView.setContent(answer, answer.getRawContent());
                    }
                    // This runs after setContent so that the rendered view checked is the one for
                    // the new content.
                    setContentClickable();
                }
                break;
            }
            case LOADER_CATEGORY: {
                Debug.v("Updating category: %s", mCategoryAsset);
                break;
            }
        }

        // This runs for every update type. The button is only ever made visible here, never hidden
        // again.
        renderScratchpadButton();
    }


    private void renderScratchpadButton() {
        if (mCategoryAsset != null && mCategoryAsset.isScratchpadEnabled()) {
            // The Scratchpad feature is enabled for this category, so show the button.
            ImageView scratchpadButton = mView.findViewById(R.id.scratchpad_button);
            scratchpadButton.setOnClickListener(this);
            scratchpadButton.setVisibility(View.VISIBLE);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private void setSmartViewClickable(@Nullable ContentSmartView... smartViews) {
        Debug.v();

        if (smartViews != null) {
            for (ContentSmartView smartView : smartViews) {
                if (smartView != null) {
                    View child = smartView.getRenderedView();
                    // The instanceof check already excludes null.
                    if (child != null && child instanceof ContentWebView) {
                        // Modify HTML clickability
                        smartView.setClickable(true);
                        child.setHorizontalScrollBarEnabled(false);
                        // Consuming ACTION_MOVE stops the web view from scrolling. Returning false
                        // for other events lets the tap reach the click listener, so the card
                        // flips instead of scrolling mid-gesture.
                        child.setOnTouchListener((view, event) -> {
                            // Disable scrolling in the ContentWebView and allow parent view to handle the event.
                            if (event.getAction() == MotionEvent.ACTION_MOVE) {
                                // User is trying to scroll. Ignore!
                                return true;
                            }
                            // User is not trying to scroll! Allow normal click behavior, but pass for parent to handle
                            // rather than generating the event inside the ContentWebView itself.
                            return false;
                        });
                        child.setOnClickListener(view -> {
                            // User clicked on the WebView. Flip the card!
                            flip(true, FlashcardStatus.getInstance(mContext).unanswered);
                        });
                    } else {
                        // Modify native clickability
                        smartView.setClickable(false);
                    }
                }
            }
        }
    }

    void setMinimumCardHeight() {
        Debug.v();

        // Calculate the minimum card height.
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // The card takes 40% of screen height; a 2000 px display gives 800 px. The back card then
        // subtracts the navigation bar height.
        int minCardHeight = (int) (displayMetrics.heightPixels * .40);

        // The terminology back card leaves room for the navigation bar.
        minCardHeight -= (this instanceof TerminologyBackFragment)
                ? mContext.getResources().getDimensionPixelSize(R.dimen.navigation_bar_height)
                : 0;
                // mQuestionContainer must be set before this runs, since it is also called on
                // configuration changes.
                mQuestionContainer.setMinimumHeight(minCardHeight);
    }

    /**
     * Sets the {@link ContentSmartView} instances to be clickable.
     */
    private void setContentClickable() {
        // Make all ContentSmartView fields clickable from ContentWebViews to prevent mid-scrolling flip.
        setSmartViewClickable(mQuestionView, mAnswerView);
    }

    private void showScratchpad() {
        // A state is created first so the dialog has a persisted flashcard state to draw into.
        if (mFlashcardAsset.getFlashcardState() == null) {
            // There is not a persisted state yet, so create one.
            AssetHelper.resetFlashcardState(mContext, mFlashcardAsset, false, false);
        }
        DrawDialogFragment dialogFragment = DrawDialogFragment.newInstance(mFlashcardAsset.getFlashcardState(), true);
        dialogFragment.show(mFragmentManager, DrawDialogFragment.class.getSimpleName());
    }

    private void stopEmbeddedMediaPlayback(@Nullable ContentSmartView... smartViews) {
        Debug.v();

        if (smartViews != null) {
            for (ContentSmartView smartView : smartViews) {
                if (smartView != null) {
                    View child = smartView.getRenderedView();
                    // Only web-rendered content holds embedded media to pause.
                    if (child instanceof ContentWebView) {
                        ((ContentWebView) child).pauseEmbeddedMedia();
                    }
                }
            }
        }
    }
}
