/*
 * Builds the resume card on the dashboard, which shows the category the user can continue, its
 * progress and a lock, and routes a tap to the right screen. onCreate starts ResumeLoader under
 * its own id. The view stays hidden until renderData gets a result that has a category. Loader ids
 * this class does not own go to the base class in both onCreateLoader and onLoadFinished.
 * renderData fills the views and installs a click listener that captures the latest result and
 * picks between the upgrade screen, a quiz start, the category list or the flashcard questions.
 */
package com.qualadex.android.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.content.Loader;

import com.qualadex.android.AssetFactory;
import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.QuizUtils;
import com.qualadex.android.R;
import com.qualadex.android.Utils;
import com.qualadex.android.dialog.CustomDialogFragment;
import com.qualadex.android.loader.ResumeLoader;
import com.qualadex.android.model.AttachmentAsset;
import com.qualadex.android.model.DashboardWidgetAsset;
import com.qualadex.android.model.DashboardWidgetConfig;
import com.qualadex.android.model.FlashcardStatus;
import com.qualadex.android.model.NavigationDestination;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.ProgressMeterData;
import com.qualadex.android.ui.ProgressMeter;
import com.squareup.picasso.Picasso;

public class WidgetResumeFragment extends WidgetBaseFragment {
  /**
   * Loader id for the resume data, checked in onCreateLoader and onLoadFinished to tell it apart
   * from loaders the base class handles.
   */
  private static final int LOADER_RESUME = 100;

  private View mCardView;
  private ImageView mGraphicView;
  private TextView mCategoryNameView;
  private ProgressMeter mProgressMeterView;
  private TextView mProgressTextView;
  /**
   * Lock icon, shown only when the loaded category is locked.
   */
  private View mLockView;

  /**
   * Creates a new WidgetResumeFragment
   *
   * @return WidgetResumeFragment
   */
  public static WidgetResumeFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset, @NonNull DashboardWidgetAsset dashboardWidgetAsset) {
    Debug.v("dashboardWidgetAsset: %s", dashboardWidgetAsset);

    WidgetResumeFragment fragment = new WidgetResumeFragment();

    setArguments(fragment, navigationItemAsset, dashboardWidgetAsset);

    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Debug.v();

    // load the resume data
    mLoaderManager.initLoader(LOADER_RESUME, getArguments(), this);
  }

  @Nullable
  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    // create view
    mView = inflater.inflate(R.layout.fragment_widget_resume, container, false);
    // The card stays hidden until data arrives; renderData then makes it visible or keeps it gone.
    mView.setVisibility(View.GONE);

    // get views
    mCardView = mView.findViewById(R.id.card_view);
    mGraphicView = mView.findViewById(R.id.graphic);
    mCategoryNameView = mView.findViewById(R.id.category_name);
    mProgressMeterView = mView.findViewById(R.id.progress_meter);
    mProgressTextView = mView.findViewById(R.id.progress_text);
    mLockView = mView.findViewById(R.id.lock_icon);

    // styling
    setup(mDashboardWidgetAsset.getWidgetType());

    return mView;
  }

  @NonNull
  @Override
  public Loader onCreateLoader(int id, Bundle args) {
    Debug.v();

    Loader loader;

    // Only LOADER_RESUME is built here; any other id falls through to the base class's loader.
    switch (id) {
      case LOADER_RESUME:
        loader = new ResumeLoader(mContext, args);
        break;
      default:
        loader = super.onCreateLoader(id, args);
        break;
    }

    return loader;
  }

  @Override
  public void onLoadFinished(Loader loader, Object data) {
    int id = loader.getId();
    Debug.v(id);

    // Results from any loader other than LOADER_RESUME are passed to the base class unchanged.
    switch (id) {
      case LOADER_RESUME:
        renderData((ResumeLoader.ResumeData) data);
        break;
      default:
        super.onLoadFinished(loader, data);
        break;
    }
  }

  private void renderData(@NonNull ResumeLoader.ResumeData resumeData) {
    Debug.v("resumeData: %s", resumeData);

    // A result without a category hides the whole card.
    if (resumeData.categoryAsset != null) {
      mView.setVisibility(View.VISIBLE);

      // The destination picks both the progress meter style below and the click behaviour; a
      // destination other than quiz or flashcard categories leaves the meter untouched, and a tap
      // on such a card does nothing unless it is locked.
      String destination = resumeData.categoryAsset.getNavigationDestination();
      Debug.v("navigationDestination: %s", destination);

      // set name
      mCategoryNameView.setText(resumeData.title);

      // set progress meter data (if needed)
      if (NavigationDestination.QUIZ_CATEGORIES.equals(destination)) {
        // color progress bar
        mProgressMeterView.setColors(mContext, R.color.accent_one);

        // set % complete
        mProgressMeterView.updateProgressBar(false, resumeData.total, resumeData.totalAnswered);
      } else if (NavigationDestination.FLASHCARD_CATEGORIES.equals(destination)) {
        // color progress bar
        mProgressMeterView.setColors(mContext, R.color.accent_two, R.color.accent_three, R.color.accent_four);

        // set % complete
        mProgressMeterView.updateProgressBar(false, resumeData.total, resumeData.red, resumeData.yellow, resumeData.green);
      }

      // set progress text
      mProgressTextView.setText(getString(R.string.widget_resume_progress_number_x_x, resumeData.totalAnswered, resumeData.total));

      // toggle lock icon
      mLockView.setVisibility(resumeData.locked ? View.VISIBLE : View.GONE);

      // set custom image
      DashboardWidgetConfig dashboardWidgetConfig = null;
      // A config that fails to parse is only logged; the card still shows, just without the custom
      // image.
      try {
        dashboardWidgetConfig = AssetFactory.createAssetFromResponse(DashboardWidgetConfig.class, mDashboardWidgetAsset.getConfig());
      } catch (Exception e) {
        Debug.w(e);
      }
      if (dashboardWidgetConfig != null) {
        // The attachment id comes from the widget's config; a missing attachment or an empty
        // preview URL leaves the graphic as laid out.
        AttachmentAsset attachmentAsset = AssetHelper.loadAttachment(mContext.getContentResolver(), dashboardWidgetConfig.resume_card_attachment_id);
        if (attachmentAsset != null) {
          String imageUrl = Utils.getImagePreviewUrl(mContext, attachmentAsset, 1);
          if (!TextUtils.isEmpty(imageUrl)) {
            // The rocket drawable stays in place until the remote image has loaded.
            Picasso.get()
                    .load(imageUrl)
                    .placeholder(R.drawable.ic_rocket)
                    .into(mGraphicView);
          }
        }
      }

      // set onclick listener
      mCardView.setOnClickListener(v -> {
        Debug.v();

        // The lock is checked first, so a locked card opens the upgrade screen whatever its
        // destination.
        if (resumeData.locked) {
          startUpgradeScreen();
        } else if (NavigationDestination.QUIZ_CATEGORIES.equals(destination)) {
          startQuiz(resumeData);
        } else if (NavigationDestination.FLASHCARD_CATEGORIES.equals(destination)) {
          // A flashcard category counts as finished when every card is answered, e.g. total 20 and
          // totalAnswered 20; a dialog then offers the category list instead of opening the
          // questions directly.
          if (resumeData.total == resumeData.totalAnswered) {
            // set dialog
            CustomDialogFragment customDialogFragment = new CustomDialogFragment.Builder(mContext)
                    .setIcon(R.drawable.icon_radio_correct)
                    .setTitle(getString(R.string.you_ve_completed_the_x_category, resumeData.categoryAsset.getName()))
                    .setPositiveButton(R.string.continue_studying, (dialog, which) -> {
                      Debug.v();
                      startCategories(resumeData);
                    })
                    .create();
            // Requires mContext to be a FragmentActivity; the cast throws otherwise.
            customDialogFragment.show(((FragmentActivity) mContext).getSupportFragmentManager(), CustomDialogFragment.class.getSimpleName());
          } else {
            startQuestions(resumeData);
          }
        }
      });
    } else {
      mView.setVisibility(View.GONE);
    }
  }

  /**
   * Opens the category list for the resumed category's type: the resource id is the category type
   * id, while startQuestions and startQuiz use the category's own id.
   */
  private void startCategories(ResumeLoader.ResumeData resumeData) {
    Debug.v();

    NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
    navigationItemAsset.setNavigationDestination(resumeData.categoryAsset.getNavigationDestination());
    navigationItemAsset.setResourceId(resumeData.categoryAsset.getCategoryTypeId());

    // Requires mContext to be an Activity, as the cast shows.
    FragmentFactory.setFragment((Activity) mContext, navigationItemAsset);
  }

  private void startQuestions(ResumeLoader.ResumeData resumeData) {
    Debug.v();

    NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
    navigationItemAsset.setName(resumeData.categoryAsset.getName());
    navigationItemAsset.setNavigationDestination(resumeData.categoryAsset.getNavigationDestination());
    navigationItemAsset.setResourceId(resumeData.categoryAsset.getId());

    // Starts the meter for the question screen with the size of the loaded flashcard list as its
    // first count, zero for the following counts and the unanswered status from FlashcardStatus.
    ProgressMeterData progressMeterData = new ProgressMeterData(
            mContext,
            resumeData.flashcardAssets.size(),
            0,
            0,
            0,
            0,
            0,
            false,
            FlashcardStatus.getInstance(mContext).unanswered, null);

    // The flashcard list travels with the navigation item, so the question screen opens on exactly
    // the cards the loader returned.
    FragmentFactory.setFragment((Activity) mContext, navigationItemAsset, resumeData.flashcardAssets, progressMeterData);
  }

  private void startQuiz(ResumeLoader.ResumeData resumeData) {
    Debug.v();

    // The navigation item carries only the name, destination and category id;
    // QuizUtils.checkForQuizStart is handed it together with the category id.
    NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
    navigationItemAsset.setName(resumeData.categoryAsset.getName());
    navigationItemAsset.setNavigationDestination(resumeData.categoryAsset.getNavigationDestination());
    navigationItemAsset.setResourceId(resumeData.categoryAsset.getId());

    // check for quiz start
    QuizUtils.checkForQuizStart(mContext, navigationItemAsset, resumeData.categoryAsset.getId());
  }

  private void startUpgradeScreen() {
    Debug.v();

    FragmentFactory.showUpgradeScreen(mContext);
  }
}
