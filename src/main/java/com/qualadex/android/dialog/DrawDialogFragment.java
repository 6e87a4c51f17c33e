/*
 * Shows a white pad inside a dialog layout where the user can draw strokes with a finger when the
 * fragment was created as editable. The flashcard state and the editable flag travel in the
 * arguments bundle and are read back in onCreate. onCreateView builds the pad and, if a local
 * image for the state exists, decodes it as the pad's background drawing. Closing through the
 * close button renders the pad into a bitmap, writes it to the external image directory under a
 * hash of the state's local image URL, flags the state for upload and saves it. The tips button
 * instead opens a tips dialog and leaves the pad open.
 */
package com.qualadex.android.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.Utils;
import com.qualadex.android.model.FlashcardState;

import java.io.File;

/**
 * The scratch pad of a flashcard: the user draws on it with a finger; the drawing is kept as the image of the
 * user's state of the card (saved locally and marked to upload) and shown again the next time.
 */
public class DrawDialogFragment extends SuperDialogFragment implements View.OnClickListener {
    /**
     * Argument keys, set by newInstance and read in onCreate; they must match in both places.
     */
    private static final String KEY_FLASHCARD_STATE = "key_flashcard_state";
    private static final String KEY_EDITABLE = "key_editable";

    private FlashcardState mFlashcardState;
    /**
     * When false, the pad ignores touches, so nothing can be drawn and save finds nothing to keep.
     */
    private boolean bEditable;
    private PadView mPadView;

    public static DrawDialogFragment newInstance(@NonNull FlashcardState flashcardState, boolean editable) {
        DrawDialogFragment fragment = new DrawDialogFragment();
        Bundle arguments = new Bundle();
        arguments.putParcelable(KEY_FLASHCARD_STATE, flashcardState);
        arguments.putBoolean(KEY_EDITABLE, editable);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFlashcardState = requireArguments().getParcelable(KEY_FLASHCARD_STATE);
        bEditable = requireArguments().getBoolean(KEY_EDITABLE);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mDialogLayout = inflater.inflate(R.layout.dialog_draw, container, false);
        mPadView = new PadView(mContext, bEditable);
        // Only an image that already exists at the state's local path is loaded; otherwise the pad
        // starts empty.
        String saved = Utils.getImagePathIfExists(mContext, mFlashcardState.getLocalImageUrl(), false);
        if (saved != null) {
            // Decoded before the pad is attached, so the first onDraw already shows the earlier
            // drawing.
            mPadView.mSaved = BitmapFactory.decodeFile(saved);
        }
        ((ViewGroup) mDialogLayout.findViewById(R.id.pad_container)).addView(mPadView,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mDialogLayout.findViewById(R.id.btn_tips).setOnClickListener(this);
        mDialogLayout.findViewById(R.id.btn_close).setOnClickListener(this);
        return mDialogLayout;
    }

    @Override
    public void onClick(View view) {
        // Every click that is not the tips button, which in this layout is the close button, saves
        // and then dismisses.
        if (view.getId() == R.id.btn_tips) {
            TipsDialog.newInstance(R.drawable.ic_scratchpad, R.string.scratchpad_tip).show(getChildFragmentManager(), TipsDialog.class.getSimpleName());
        } else {
            // The save runs before the dismiss so the pad view still has its size and strokes when
            // it is rendered.
            save();
            dismissAllowingStateLoss();
        }
    }

    /**
     * Keeps what was drawn as the state's image, to be uploaded.
     */
    private void save() {
        File directory = Utils.getExternalStorageImageDirectory(mContext);
        // Nothing is written if no stroke was drawn, or if there is no external image directory;
        // the state is then left unchanged.
        if (!mPadView.bDrawn || directory == null) {
            return;
        }
        // Bitmap.createBitmap throws on a zero width or height, so each side is at least 1 pixel.
        // For example, a pad never laid out gives a 1 by 1 bitmap.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, mPadView.getWidth()), Math.max(1, mPadView.getHeight()), Bitmap.Config.ARGB_8888);
        // Draws the white background, the earlier drawing and the new strokes into the bitmap, so
        // the saved image holds the previous drawing plus the new one.
        mPadView.draw(new Canvas(bitmap));
        // The file name is the SHA-1 of the local image URL, so each state keeps a single file,
        // and saving again overwrites it.
        if (Utils.saveImage(bitmap, new File(directory, Utils.SHA1(mFlashcardState.getLocalImageUrl())).getAbsolutePath())) {
            Debug.v("scratch pad saved: %s", mFlashcardState.getLocalImageUrl());
            // The upload flag is set and the state saved only when the image write succeeded.
            mFlashcardState.setImageToUpload(true);
            AssetHelper.saveState(mContext, mFlashcardState);
        }
    }

    /**
     * The pad: the saved drawing, with the strokes drawn on it.
     */
    static class PadView extends View {
        private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Path mPath = new Path();
        private final boolean bEditable;
        /**
         * The earlier drawing, set by the fragment before the view is attached; null when no image
         * exists.
         */
        Bitmap mSaved;
        /**
         * Becomes true only on a finger move, so a single tap does not count as drawing and does
         * not trigger a save.
         */
        boolean bDrawn;

        PadView(@NonNull Context context, boolean editable) {
            super(context);
            bEditable = editable;
            mPaint.setColor(Color.BLACK);
            mPaint.setStyle(Paint.Style.STROKE);
            // The stroke is 3 density-independent pixels wide, converted to pixels; on a density 2
            // screen this is 6 pixels.
            mPaint.setStrokeWidth(getResources().getDisplayMetrics().density * 3);
            setBackgroundColor(Color.WHITE);
        }

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (!bEditable) {
                // Returning false makes a read-only pad pass its touches on, so none are consumed.
                return false;
            }
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // Each finger-down starts a new subpath, so separate strokes are not joined by a
                // line.
                mPath.moveTo(event.getX(), event.getY());
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                mPath.lineTo(event.getX(), event.getY());
                bDrawn = true;
            }
            invalidate();
            // Returning true claims the gesture; without it the view would not receive the move
            // events that follow a down.
            return true;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            if (mSaved != null) {
                // The saved bitmap is drawn unscaled at the top-left, so it lines up with the new
                // strokes only if the pad keeps the size it was saved at.
                canvas.drawBitmap(mSaved, 0, 0, null);
            }
            canvas.drawPath(mPath, mPaint);
        }
    }
}
