/*
 * Builds an alert dialog from values that the Builder puts into the fragment's argument bundle,
 * plus button listeners set directly on the fragment instance. Builder.create attaches the bundle
 * and the context. show then uses that context, which must be a FragmentActivity, to add the
 * fragment tagged with its class name. onCreateDialog adds the icon and each button only when its
 * stored id is nonzero, and getInt returns 0 for an unset key.
 */
package com.qualadex.android.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

/**
 * A dialog with an icon, a title, a subtitle and up to three buttons, made with its {@link Builder}.
 */
public class CustomDialogFragment extends SuperDialogFragment {
    /**
     * Argument keys shared by the Builder's writes and onCreateDialog's reads.
     */
    private static final String KEY_ICON = "key_icon";
    private static final String KEY_TITLE = "key_title";
    private static final String KEY_SUB_TITLE = "key_sub_title";
    private static final String KEY_POSITIVE = "key_positive";
    private static final String KEY_NEGATIVE = "key_negative";
    private static final String KEY_NEUTRAL = "key_neutral";

    /**
     * The listeners are kept as fields, not in the bundle; the Builder sets them on the instance
     * it creates.
     */
    private DialogInterface.OnClickListener mPositiveListener;
    private DialogInterface.OnClickListener mNegativeListener;
    private DialogInterface.OnClickListener mNeutralListener;

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // Builder.create always sets arguments, so this holds for dialogs made through the
        // Builder.
        Bundle arguments = requireArguments();
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext())
                .setTitle(arguments.getString(KEY_TITLE))
                .setMessage(arguments.getString(KEY_SUB_TITLE));
        // An icon id of 0, whether unset or passed explicitly, leaves the dialog without an icon.
        if (arguments.getInt(KEY_ICON) != 0) {
            builder.setIcon(arguments.getInt(KEY_ICON));
        }
        if (arguments.getInt(KEY_POSITIVE) != 0) {
            // A null listener still adds the button; AlertDialog buttons dismiss the dialog when
            // tapped.
            builder.setPositiveButton(arguments.getInt(KEY_POSITIVE), mPositiveListener);
        }
        if (arguments.getInt(KEY_NEGATIVE) != 0) {
            builder.setNegativeButton(arguments.getInt(KEY_NEGATIVE), mNegativeListener);
        }
        if (arguments.getInt(KEY_NEUTRAL) != 0) {
            builder.setNeutralButton(arguments.getInt(KEY_NEUTRAL), mNeutralListener);
        }
        return builder.create();
    }

    /**
     * Shows the dialog in the activity of the context it was built with.
     */
    public void show() {
        // Uses the context stored by Builder.create, cast to FragmentActivity to reach its
        // fragment manager.
        show(((FragmentActivity) mContext).getSupportFragmentManager(), CustomDialogFragment.class.getSimpleName());
    }

    public static class Builder {
        private final Context mContext;
        private final Bundle mArguments = new Bundle();
        /**
         * One dialog instance per Builder, so calling create twice returns the same fragment.
         */
        private final CustomDialogFragment mDialog = new CustomDialogFragment();

        public Builder(@NonNull Context context) {
            mContext = context;
        }

        public Builder setIcon(@DrawableRes int icon) {
            mArguments.putInt(KEY_ICON, icon);
            return this;
        }

        public Builder setTitle(@StringRes int title) {
            // The resource is resolved at once with the Builder's context.
            return setTitle(mContext.getString(title));
        }

        public Builder setTitle(@Nullable String title) {
            mArguments.putString(KEY_TITLE, title);
            return this;
        }

        public Builder setSubTitle(@StringRes int subTitle) {
            return setSubTitle(mContext.getString(subTitle));
        }

        public Builder setSubTitle(@Nullable String subTitle) {
            mArguments.putString(KEY_SUB_TITLE, subTitle);
            return this;
        }

        public Builder setPositiveButton(@StringRes int text, @Nullable DialogInterface.OnClickListener listener) {
            mArguments.putInt(KEY_POSITIVE, text);
            // The listener is stored on the dialog at once, while the label id waits in the bundle
            // until create.
            mDialog.mPositiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(@StringRes int text, @Nullable DialogInterface.OnClickListener listener) {
            mArguments.putInt(KEY_NEGATIVE, text);
            mDialog.mNegativeListener = listener;
            return this;
        }

        public Builder setNeutralButton(@StringRes int text, @Nullable DialogInterface.OnClickListener listener) {
            mArguments.putInt(KEY_NEUTRAL, text);
            mDialog.mNeutralListener = listener;
            return this;
        }

        public CustomDialogFragment create() {
            // The bundle is attached only here, so setters called after create do not reach this
            // dialog's arguments.
            mDialog.setArguments(mArguments);
            mDialog.mContext = mContext;
            return mDialog;
        }
    }
}
