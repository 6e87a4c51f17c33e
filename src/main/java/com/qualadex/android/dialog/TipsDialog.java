/*
 * Shows a dismissable tip made of an image and a line of text, both given as resource ids. The
 * factory method stores the ids in the fragment's arguments, onCreate reads them back into fields,
 * and onCreateView binds them to the inflated layout. A tap anywhere on the dialog's content
 * closes it.
 */
package com.qualadex.android.dialog;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.qualadex.android.Debug;
import com.qualadex.android.R;

public class TipsDialog extends DialogFragment implements View.OnClickListener {

    // Constants
    private static final String ARGS_DRAWABLE_ID = "args_drawable_id";
    private static final String ARGS_STRING_ID = "args_string_id";

    // Context
    private Context mContext;

    // Arguments
    private int mDrawableResourceId;
    private int mStringResourceId;

    /**
     * Passing the ids through the arguments bundle, not the constructor, lets the framework
     * restore them when it recreates the fragment.
     */
    public static TipsDialog newInstance(int drawableResourceId, int stringResourceId) {
        Debug.v();

        TipsDialog dialog = new TipsDialog();

        Bundle args = new Bundle();
        args.putInt(ARGS_DRAWABLE_ID, drawableResourceId);
        args.putInt(ARGS_STRING_ID, stringResourceId);
        dialog.setArguments(args);

        return dialog;
    }

    @Override
    public void onClick(View view) {
        Debug.v();

        // Dismisses even after the host has saved its state, which avoids the exception a plain
        // dismiss would throw then; the dismissal may be lost on restore.
        dismissAllowingStateLoss();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Debug.v();

        mContext = getActivity();

        Bundle args = getArguments();
        // Without arguments both ids stay 0.
        if (args != null) {
            mDrawableResourceId = args.getInt(ARGS_DRAWABLE_ID);
            mStringResourceId = args.getInt(ARGS_STRING_ID);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Debug.v();

        View view = LayoutInflater.from(mContext).inflate(R.layout.tips, null);

        // Drawable
        Drawable drawable = ContextCompat.getDrawable(mContext, mDrawableResourceId);
        ImageView image = view.findViewById(R.id.tip_graphic);
        image.setImageDrawable(drawable);

        // Text
        TextView text = view.findViewById(R.id.tip_text);
        text.setText(mStringResourceId);

        // Click listener to close dialog
        view.setOnClickListener(this);

        return view;
    }
}
