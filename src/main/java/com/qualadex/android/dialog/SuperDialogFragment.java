/*
 * Base class that the app's dialog fragments extend, keeping the attached context and a loader
 * manager for subclasses and a nullable dismiss listener. A subclass calls dismissWithResult to
 * store a result string before dismissing. The onDismiss override then passes that stored result
 * to the listener, or null if the dialog closed any other way.
 */
package com.qualadex.android.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.loader.app.LoaderManager;

import com.qualadex.android.model.NavigationItemAsset;

/**
 * Base of the app's dialogs: the host context, the dialog's layout and navigation item, a loader manager, and a
 * result handed to the dismiss listener.
 */
public abstract class SuperDialogFragment extends DialogFragment {

    /**
     * Receives the stored result, or null when the dialog was dismissed without dismissWithResult.
     */
    public interface OnDismissListener {
        void onDismiss(@Nullable String result);
    }

    protected Context mContext;
    protected View mDialogLayout;
    protected NavigationItemAsset mNavigationItemAsset;
    protected LoaderManager mLoaderManager;

    @Nullable
    private OnDismissListener mOnDismissListener;
    @Nullable
    private String mResult;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Set on attach, so subclasses can use it from onCreate onward but not before the fragment
        // is attached.
        mContext = context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created in onCreate, so a subclass that starts loaders must do so after calling
        // super.onCreate.
        mLoaderManager = LoaderManager.getInstance(this);
    }

    public void setOnDismissListener(@Nullable OnDismissListener onDismissListener) {
        mOnDismissListener = onDismissListener;
    }

    public void dismissWithResult(@Nullable String result) {
        // The result is stored before dismissing, because onDismiss reads it to call the listener.
        mResult = result;
        dismissAllowingStateLoss();
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // With no listener set, the result is simply dropped.
        if (mOnDismissListener != null) {
            mOnDismissListener.onDismiss(mResult);
        }
    }
}
