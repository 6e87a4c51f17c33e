/*
 * Plays one audio or video attachment. PlayerFragment reads the attachment list and "index" from
 * its navigation item's extra bundle, shows the attachment's name and starts playback in a
 * VideoView with standard media controls.
 */
package com.qualadex.android.activity;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;
import com.qualadex.android.fragment.BaseFragment;
import com.qualadex.android.model.AttachmentAsset;
import com.qualadex.android.model.NavigationDestination;
import com.qualadex.android.model.NavigationItemAsset;

import java.util.ArrayList;

/**
 * The media player (destination internal_player): plays the audio or video attachment at the item's "index" of
 * the attachments it was given.
 */
public class PlayerActivity extends BaseActivity {

    /**
     * The default item has no name and sets only the player destination.
     */
    @NonNull
    @Override
    protected NavigationItemAsset getDefaultNavigationItemAsset() {
        NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
        navigationItemAsset.setNavigationDestination(NavigationDestination.PLAYER);
        return navigationItemAsset;
    }

    public static class PlayerFragment extends BaseFragment {

        /**
         * The item goes into the fragment arguments so it is restored when the system re-creates
         * the fragment.
         */
        public static PlayerFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset) {
            PlayerFragment fragment = new PlayerFragment();
            Bundle args = new Bundle();
            args.putParcelable(KEY_NAVIGATION_ITEM_ASSET, navigationItemAsset);
            fragment.setArguments(args);
            return fragment;
        }

        @Nullable
        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            mView = inflater.inflate(R.layout.fragment_player, container, false);
            Bundle extraBundle = mNavigationItemAsset.getExtraBundle();
            ArrayList<AttachmentAsset> attachments = extraBundle.getParcelableArrayList(FragmentFactory.KEY_ATTACHMENT_ASSETS);
            // getInt gives 0 when "index" is absent, so the first attachment plays by default.
            int index = extraBundle.getInt("index");
            // A missing list or an index outside it leaves the layout empty and plays nothing;
            // with 3 attachments, index 3 is rejected.
            if (attachments != null && index >= 0 && index < attachments.size()) {
                AttachmentAsset attachment = attachments.get(index);
                Debug.v("playing %s", attachment.getUrl());
                ((TextView) mView.findViewById(R.id.title)).setText(attachment.getName());
                VideoView videoView = mView.findViewById(R.id.video_view);
                // MediaController adds play, pause and seek controls; start is called right away,
                // so playback begins as soon as the video is ready.
                videoView.setMediaController(new MediaController(mContext));
                videoView.setVideoURI(Uri.parse(attachment.getUrl()));
                videoView.start();
            }
            return mView;
        }

        /**
         * The player view depends on no state changes, so updates are ignored.
         */
        @Override
        public void updateView(int state) {
        }
    }
}
