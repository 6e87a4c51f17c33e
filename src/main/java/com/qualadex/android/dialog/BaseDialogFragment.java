package com.qualadex.android.dialog;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.Utils;
import com.qualadex.android.model.Imagery;
import com.qualadex.android.ui.ContentSmartView;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * A dialog base class for content dialogs.
 */
public abstract class BaseDialogFragment extends SuperDialogFragment implements View.OnClickListener {
  /**
   * Argument key under which subclasses store the asset the dialog presents; CaseDialogFragment
   * puts its CaseAsset here.
   */
  protected static final String KEY_ASSETS = "key_assets";

  protected ContentSmartView mContentView;
  protected ImageView mMainImage;
  protected String mContent;
  protected ArrayList<? extends Imagery> mImages;

  /**
   * Loads the main image.  If the image has no url or cannot be loaded
   * by picasso the missing image view is shown.
   *
   * @param imageAsset - The imagery asset containing the image to display.
   */
  private void loadMainImage(Imagery imageAsset) {
    // A missing asset or an empty url gets the same missing-image view as a failed download.
    if (imageAsset == null || TextUtils.isEmpty(imageAsset.getUrl())) {
      // We have the same behavior if the image does not display
      displayImageDownloadError();
    } else {
      // Load either the image from storage or from the remote location
      String displayUrl = imageAsset.getUrl();
      if (imageAsset.isLoadFromStorage()) {
        // Storage assets are shown from the resolved path instead of the url. That path is checked
        // again below because it may come back empty.
        displayUrl = Utils.getImagePathWithUrlAsDefault(mContext, imageAsset.getUrl());
      }

      // When the resolved path is empty, nothing is loaded and the missing-image view keeps
      // whatever visibility it already had.
      if(!TextUtils.isEmpty(displayUrl)) {
        Picasso.get()
            .load(displayUrl)
            .into(mMainImage, new Callback() {
              @Override
              public void onSuccess() {
                Debug.v("Image loaded: %s", imageAsset.getUrl());
                mMainImage.setContentDescription(imageAsset.getUrl());
                // Hidden on success because an earlier failure, possibly for another thumbnail,
                // may have shown it.
                mDialogLayout.findViewById(R.id.missing_image).setVisibility(View.GONE);
              }

              @Override
              public void onError(Exception e) {
                Debug.v();
                // We have the same behavior if the image does not display
                displayImageDownloadError();
              }
            });
      }
    }
  }

  /**
   * Sets the thumbnail images
   */
  private void setThumbnails() {
    LinearLayout thumbnailLayout = mDialogLayout.findViewById(R.id.thumbnails_parent);
    // Cleared first so that calling this again does not add a second set of thumbnails.
    thumbnailLayout.removeAllViews();

    int padding = getResources().getDimensionPixelSize(R.dimen.dialog_thumbnail_padding);
    // One LayoutParams instance is shared by every thumbnail, so all of them get the same margins.
    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    lp.setMargins(padding, padding, padding, padding);

    for (Imagery image : mImages) {
      final ImageView imageView = new ImageView(mContext);
      // Tapping a thumbnail loads that image into the main view, with the same missing-image
      // handling.
      imageView.setOnClickListener(view -> loadMainImage(image));
      thumbnailLayout.addView(imageView, lp);

      if (!TextUtils.isEmpty(image.getUrl())) {
        // Thumbnails always go through the storage lookup, unlike the main image, which only does
        // so when isLoadFromStorage is set.
        String imagePath = Utils.getImagePathWithUrlAsDefault(mContext, image.getUrl());

        Picasso.get()
            .load(imagePath)
            .into(imageView, new Callback() {
              @Override
              public void onSuccess() {
                Debug.v("Thumbnail loaded: %s", image.getUrl());
                imageView.setContentDescription(image.getUrl());
              }

              // A failed thumbnail stays in the strip as an empty ImageView that can still be
              // clicked.
              @Override
              public void onError(Exception e) {
                // Nothing to see here
              }
            });
      }
    }
  }

  /**
   * Displays the content in the dialog
   */
  protected void displayContent() {
    if (!TextUtils.isEmpty(mContent)) {
      mContentView.setContent(null, mContent);
    }

    // The first image becomes the main image. The strip is only built for two or more images, and
    // it then includes the first image as well.
    if (mImages != null && !mImages.isEmpty()) {
      loadMainImage(mImages.get(0));
      if (mImages.size() > 1) {
        setThumbnails();
      }
    }
  }

  /**
   * Displays the error when the image cannot be downloaded
   */
  protected void displayImageDownloadError() {
    Debug.v("Displaying download error");
    mDialogLayout.findViewById(R.id.missing_image).setVisibility(View.VISIBLE);
  }

  @Override
  public void onClick(View view) {
    if(view.getId() == R.id.btn_close) {
      // Dismissing with state loss allowed means a click after the state has been saved does not
      // throw.
      dismissAllowingStateLoss();
    }
  }

  @Override
  public void onStart() {
    super.onStart();

    setCancelable(true);

    Window window = getDialog().getWindow();
    if (window != null) {
      // A transparent window background leaves only the inflated layout's own background visible.
      window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }
  }
}
