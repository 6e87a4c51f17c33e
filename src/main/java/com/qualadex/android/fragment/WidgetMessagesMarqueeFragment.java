/*
 * Shows up to four messages from CarnivalHelper as swipeable pages in a ViewPager2, with a
 * TabLayout page indicator and a "view all" link. The adapter is created once in onCreate and
 * outlives the view. The views and the TabLayoutMediator are rebuilt in onCreateView, and the
 * mediator is detached again in onDestroyView. Each onResume reloads the messages, and the load
 * callback both trims the list for the adapter and decides which parts of the widget are visible.
 */
package com.qualadex.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.qualadex.android.CarnivalHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.adapter.WidgetMessagesMarqueeAdapter;

import java.util.ArrayList;

public class WidgetMessagesMarqueeFragment extends BaseFragment {
  /**
   * Cap on the pages shown in the pager; it is also passed to openMessages and is the count above
   * which the "view all" link appears.
   */
  private static final int MESSAGES_LIMIT = 4;

  private TabLayout mTabLayout;
  private ViewPager2 mViewPager;
  private WidgetMessagesMarqueeAdapter mWidgetMessagesMarqueeAdapter;
  private TabLayoutMediator mMediator;

  private View mViewAll;

  public static WidgetMessagesMarqueeFragment newInstance() {
    return new WidgetMessagesMarqueeFragment();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    mWidgetMessagesMarqueeAdapter = new WidgetMessagesMarqueeAdapter(mContext);
  }

  @Nullable
  @Override
  public View onCreateView(@NonNull LayoutInflater inflater,
                           @Nullable ViewGroup container,
                           @Nullable Bundle savedInstanceState) {
    mView = inflater.inflate(R.layout.fragment_widget_messages_marquee, container, false);

    mViewAll = mView.findViewById(R.id.view_all);
    mViewAll.setOnClickListener(view -> {
      CarnivalHelper.openMessages(mContext, MESSAGES_LIMIT);
    });

    mViewPager = mView.findViewById(R.id.view_pager);
    mViewPager.setAdapter(mWidgetMessagesMarqueeAdapter);
    // Keeps one page on each side of the current one built, so a swipe to the neighbouring message
    // finds it already laid out.
    mViewPager.setOffscreenPageLimit(1);

    mTabLayout = mView.findViewById(R.id.page_indicator);
    // The tab configuration callback is empty, so tabs get no text or icon and only follow the
    // pager's page count and position.
    mMediator = new TabLayoutMediator(mTabLayout, mViewPager, (tab, position) -> {});
    mMediator.attach();

    return mView;
  }

  @Override
  public void onDestroyView() {
    // Detaching before the view is torn down stops the mediator from following the pager and
    // adapter of a destroyed view.
    mMediator.detach();
    super.onDestroyView();
  }

  @Override
  public void onResume() {
    super.onResume();

    reloadMessages();
  }

  private void reloadMessages() {
    Debug.v();

    CarnivalHelper.loadSupportedMessages(mContext, true, (messages, usedCache) -> {
      Debug.v("Messages loaded: %d", messages.size());

      // Show the widget, the "view all" link and the page indicator depending on the number of messages
      int messagesCount = messages.size();

      mView.setVisibility(messagesCount > 0 ? View.VISIBLE : View.GONE);
      // Example: 6 messages makes the widget, link and indicator all visible with 4 pages; 1
      // message keeps the widget but hides both link and indicator; 0 hides the whole widget.
      mViewAll.setVisibility(messagesCount > MESSAGES_LIMIT ? View.VISIBLE : View.GONE);
      mTabLayout.setVisibility(messagesCount > 1 ? View.VISIBLE : View.GONE);

      ArrayList messagesToDisplay;

      if (messagesCount > MESSAGES_LIMIT) {
        // The sublist is copied so the adapter gets a list of its own rather than a view backed by
        // the loaded list.
        messagesToDisplay = new ArrayList<>(messages.subList(0, MESSAGES_LIMIT));
      } else {
        messagesToDisplay = messages;
      }

      mWidgetMessagesMarqueeAdapter.refreshMessages(messagesToDisplay);
    });
  }

  @Override
  public void onClick(View v) {
  }

  @Override
  public void updateView(int state) {
  }
}
