/*
 * Shows that reset instructions were sent to an email address carried as the navigation item's
 * extra string. onCreateView puts that address into the detail text and sets up the single action
 * button, and onClick answers that button by opening the LOGIN destination with the same address
 * as its extra string. Both methods read mNavigationItemAsset, so the fragment must be created
 * through newInstance with a navigation item holding the address.
 */
package com.qualadex.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.model.NavigationDestination;
import com.qualadex.android.model.NavigationItemAsset;

/**
 * The reset instructions were sent to the item's email (after forgot password, or a password change in the
 * profile); the button goes back to sign-in with that email.
 */
public class ResetPasswordSentFragment extends BaseUserAccountFragment {

    public static ResetPasswordSentFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset) {
        Debug.v();

        ResetPasswordSentFragment fragment = new ResetPasswordSentFragment();
        Bundle arguments = new Bundle();
        arguments.putParcelable(KEY_NAVIGATION_ITEM_ASSET, navigationItemAsset);
        fragment.setArguments(arguments);

        return fragment;
    }

    @Override
    public void onClick(View view) {
        Debug.v();
        // Only the back-to-sign-in button is acted on; clicks from any other view are ignored.
        if (view.getId() == R.id.back_to_log_in) {
            NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
            navigationItemAsset.setNavigationDestination(NavigationDestination.LOGIN);
            // The email is handed on unchanged, so sign-in receives the address the instructions
            // went to.
            navigationItemAsset.setExtraString(mNavigationItemAsset.getExtraString());
            setFragment(navigationItemAsset);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_reset_password_sent, container, false);

        TextView detail = mView.findViewById(R.id.detail);
        // The address fills the placeholder of the reset_password_sent_to_x string.
        detail.setText(getString(R.string.reset_password_sent_to_x, mNavigationItemAsset.getExtraString()));
        setupActionButton(R.id.back_to_log_in);

        return mView;
    }
}
