/*
 * Shows a note editor for one asset and writes the result to local storage through AssetHelper.
 * newInstance packs the target navigation item, an optional existing NoteState and the notable and
 * context assets into arguments, which onCreate unpacks; onCreateView then picks create or edit
 * mode by whether a NoteState arrived. The submit, delete and close buttons all route through
 * onClick to save, delete or close, and each path ends in close, which hands mNoteState to the
 * OnUpdateListener and dismisses. mNoteState is shared by all these steps and is null both before
 * a first save and after a delete.
 */
package com.qualadex.android.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.Utils;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.NoteState;
import com.qualadex.android.model.Syncable;

import java.util.HashMap;

/**
 * Note Dialog Fragment provides a dialog with the ability to create or edit a note for an asset.
 */
public class NoteDialogFragment extends SuperDialogFragment implements View.OnClickListener {
    /**
     * Argument keys; the navigation item goes under a literal key instead, which onCreate must
     * read back with the same string.
     */
    private final static String KEY_NOTE_STATE = "key_note_state";
    private final static String KEY_NOTABLE_ASSET = "key_notable_asset";
    private final static String KEY_CONTEXT_ASSET = "key_context_asset";

    /** Told the note as it stands when the dialog closes: null when it was deleted, or none was saved. */
    public interface OnUpdateListener {
        void onUpdate(@Nullable NoteState noteState);
    }

    /**
     * Optional; when unset, close just dismisses without reporting the note.
     */
    private OnUpdateListener mOnUpdateListener;
    /**
     * Null selects create mode: the title reads as a new note, delete is hidden and save creates
     * rather than updates.
     */
    private NoteState mNoteState;
    /**
     * Source of the id and type sent with every note analytics event, and passed to
     * createNoteState when a new note is made.
     */
    private Syncable mNotableAsset;
    private Syncable mContextAsset;

    private Button mSubmitButton;
    private ImageView mDeleteButton;
    private ImageView mCloseButton;
    private EditText mInputText;
    private TextView mTitleText;

    /**
     * Reports first and dismisses second, so the listener sees the final mNoteState.
     * dismissAllowingStateLoss lets this run even after the host has saved its state, where a
     * plain dismiss would throw.
     */
    private void close() {
        Debug.v();

        if (mOnUpdateListener != null) {
            mOnUpdateListener.onUpdate(mNoteState);
        }

        dismissAllowingStateLoss();
    }

    /**
     * Asks for confirmation in a separate dialog; only its Delete button changes anything, while
     * Cancel has no listener and just closes the confirmation, leaving this dialog open. Only
     * reachable in edit mode, since the delete button is hidden when mNoteState is null.
     */
    private void delete() {
        Debug.v();

        CustomDialogFragment dialog = new CustomDialogFragment.Builder(mContext)
                .setIcon(R.drawable.ic_alert)
                .setSubTitle(R.string.delete_note_confirmation)
                .setNegativeButton(R.string.delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        Debug.v();

                        long currentTimeInMillis = System.currentTimeMillis();
                        // The note is not removed; it is saved again, marked deleted, with a new
                        // updatedAt.
                        mNoteState.setUpdatedAt(currentTimeInMillis);
                        mNoteState.setDeleted(true);
                        AssetHelper.saveState(mContext, mNoteState);
                        // Cleared after saving so close reports null to the listener, signalling
                        // the note is gone.
                        mNoteState = null;

                        HashMap<String, String> params = new HashMap<>();
                        params.put(getString(R.string.property_asset_id), String.valueOf(mNotableAsset.getId()));
                        params.put(getString(R.string.property_asset_type), mNotableAsset.getType());
                        Analytics.getInstance().trackEvent(R.string.event_deleted_note, params);

                        close();
                    }
                })
                .setNeutralButton(android.R.string.cancel, null).create();
        dialog.show(getParentFragmentManager(), CustomDialogFragment.class.getSimpleName());
    }

    /**
     * Both assets are cast to Parcelable for the bundle, so any non-null value must implement
     * Parcelable or the cast throws ClassCastException.
     */
    static public <T extends Syncable> NoteDialogFragment newInstance(@NonNull NavigationItemAsset targetAsset,
                                                      @Nullable NoteState noteState, @Nullable T notableAsset, @Nullable T contextAsset) {
        Debug.v();

        NoteDialogFragment fragment = new NoteDialogFragment();

        Bundle arguments = new Bundle();
        arguments.putParcelable("key_navigation_item", targetAsset);
        arguments.putParcelable(KEY_NOTE_STATE, noteState);
        arguments.putParcelable(KEY_NOTABLE_ASSET, (Parcelable) notableAsset);
        arguments.putParcelable(KEY_CONTEXT_ASSET, (Parcelable) contextAsset);
        fragment.setArguments(arguments);

        return fragment;
    }

    private void save() {
        Debug.v();
        // The text is stored as typed with no trimming; submit is only enabled while the field is
        // non-empty.
        String text = mInputText.getText().toString();
        HashMap<String, String> params = new HashMap<>();
        params.put(getString(R.string.property_asset_id), String.valueOf(mNotableAsset.getId()));
        params.put(getString(R.string.property_asset_type), mNotableAsset.getType());

        // Null means no note was passed in, so a new NoteState is built; otherwise the existing
        // one is changed in place and timestamped. Either way the result is saved and then
        // reported by close.
        if (mNoteState == null) {
            // Create a new note in local database for the given asset
            mNoteState = AssetHelper.createNoteState(mNotableAsset, mContextAsset, text);
            Analytics.getInstance().trackEvent(R.string.event_created_note, params);
        } else {
            // Update the existing note in local database for the given asset
            long currentTimeInMillis = System.currentTimeMillis();
            mNoteState.setUpdatedAt(currentTimeInMillis);
            mNoteState.setContent(text);
            Analytics.getInstance().trackEvent(R.string.event_edited_note, params);
        }

        AssetHelper.saveState(mContext, mNoteState);
        close();
    }

    /**
     * Makes the dialog window resize for the keyboard so the layout shrinks rather than being
     * covered. Does nothing if the dialog or its window does not exist yet, which is why onResume
     * repeats it.
     */
    private void setSoftInputModeResize() {
        Debug.v();
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            }
        }
    }

    @Override
    public void onClick(View view) {
        Debug.v();

        // The keyboard is hidden before any action, so it is gone before the dialog closes or the
        // confirmation opens. Clicks from other ids fall through the switch and do nothing.
        Utils.hideKeyboard(mContext, mInputText);

        int id = view.getId();
        switch (id) {
            case R.id.button_submit:
                save();
                break;

            case R.id.button_delete:
                delete();
                break;

            case R.id.close:
                Analytics.getInstance().trackEvent(R.string.event_dismissed_notes_screen);
                close();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Debug.v();

        Bundle arguments = getArguments();
        if (arguments != null) {
            // Values missing from arguments stay null; a null mNoteState here is what puts the
            // dialog in create mode.
            mNavigationItemAsset = arguments.getParcelable("key_navigation_item");
            mNoteState = arguments.getParcelable(KEY_NOTE_STATE);
            mNotableAsset = arguments.getParcelable(KEY_NOTABLE_ASSET);
            mContextAsset = arguments.getParcelable(KEY_CONTEXT_ASSET);
        }

        // Logged on every onCreate, including re-creation after a configuration change.
        Analytics.getInstance().trackEvent(R.string.event_viewed_notes_screen);
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        Debug.v();

        mDialogLayout = inflater.inflate(R.layout.fragment_note, container, false);

        // Request focus for a view other than the input field
        mDialogLayout.findViewById(R.id.bottom_bar).requestFocus();

        mCloseButton = mDialogLayout.findViewById(R.id.close);
        mCloseButton.setOnClickListener(this);

        mTitleText = mDialogLayout.findViewById(R.id.title);

        mSubmitButton = mDialogLayout.findViewById(R.id.button_submit);
        mSubmitButton.setOnClickListener(this);

        mDeleteButton = mDialogLayout.findViewById(R.id.button_delete);
        mDeleteButton.setOnClickListener(this);

        mInputText = mDialogLayout.findViewById(R.id.text_input);
        // The cursor is shown only while the field has focus; with focus moved to the bottom bar
        // above, it starts hidden.
        mInputText.setOnFocusChangeListener((v, hasFocus) -> mInputText.setCursorVisible(hasFocus));
        mInputText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String content = s.toString();
                // Empty text disables submit, so a blank note cannot be saved; the check runs
                // after every edit, including the programmatic setText below.
                mSubmitButton.setEnabled(!TextUtils.isEmpty(content));
            }
        });

        if (mNoteState == null) {
            mTitleText.setText(mContext.getString(R.string.create_a_note_for_x, mNavigationItemAsset.getName()));
            mDeleteButton.setVisibility(View.GONE);
        } else {
            mTitleText.setText(mContext.getString(R.string.view_note_for_x, mNavigationItemAsset.getName()));
            mDeleteButton.setVisibility(View.VISIBLE);
            mInputText.setText(mNoteState.getContent());
        }

        setSoftInputModeResize();

        mInputText.setCursorVisible(false);
        // Runs after any prefill from the edit branch, whose setText had just enabled submit
        // through the watcher; so the button starts disabled in both modes and turns on at the
        // first edit that leaves text.
        mSubmitButton.setEnabled(false);

        return mDialogLayout;
    }

    @Override
    public void onResume() {
        super.onResume();
        Debug.v();

        // Reapplied on each resume and posted to run after pending work on the view's thread,
        // since the call in onCreateView is skipped when no dialog window exists yet.
        mDialogLayout.post(() -> setSoftInputModeResize());
    }

    /**
     * The listener is not kept in arguments, so it is lost if the fragment is re-created and must
     * be set again.
     */
    public void setOnUpdateListener(@NonNull OnUpdateListener listener) {
        Debug.v();
        mOnUpdateListener = listener;
    }
}
