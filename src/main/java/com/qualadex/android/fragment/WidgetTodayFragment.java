/*
 * Shows a dashboard widget for a daily study goal: a horizontal calendar of dates, a title for the
 * selected date, and a card comparing questions answered on that date with the user's goal. The
 * widget asset comes in through the fragment arguments, and onCreate parses its config string and
 * resolves a quick-start navigation item. Each onResume restarts loader 0. Its result, counts
 * keyed by date, goes to the calendar adapter and chooses between the progress card and the
 * blank-state card. When the adapter reports a new date selection, the title changes and, if a
 * goal is set, the progress card is redrawn for that date. The adapter is built in onCreate,
 * before onCreateView registers its selection callback.
 */
package com.qualadex.android.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.AssetFactory;
import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;
import com.qualadex.android.StudyGoalHelper;
import com.qualadex.android.adapter.TodayCalendarAdapter;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.dialog.StudyGoalDialogFragment;
import com.qualadex.android.loader.UserMetricsLoader;
import com.qualadex.android.model.DashboardWidgetAsset;
import com.qualadex.android.model.DashboardWidgetConfig;
import com.qualadex.android.model.NavigationDestination;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.ui.GroupPagerSnapHelper;
import com.qualadex.android.ui.ProgressRing;
import com.squareup.picasso.Picasso;

import java.util.HashMap;

import org.apache.commons.lang3.time.DateFormatUtils;

public class WidgetTodayFragment extends BaseFragment {

    /**
     * Key under which newInstance stores the widget asset and onCreate reads it back.
     */
    private static final String ARGS_DASHBOARD_WIDGET = "args_dashboard_widget";

    /**
     * Dates per calendar page, given to both the adapter and the snap helper so that grouping and
     * paging use the same size.
     */
    private static final int CALENDAR_DATE_GROUP_SIZE = 7;

    private DashboardWidgetAsset mDashboardWidgetAsset;
    private DashboardWidgetConfig mDashboardWidgetConfig;

    private CardView mProgressCard;
    private ProgressRing mProgressRing;
    private TextView mProgressNumber;
    private TextView mDetailDescription;
    private View mUnstartedIcon;
    private ImageView mStatusIcon;
    private TextView mDateTitle;
    private View mResetIcon;

    private TodayCalendarAdapter mTodayCalendarAdapter;
    /**
     * Looked up by "yyyy-MM-dd" keys in setupProgressCard and replaced by each loader result; it
     * starts empty, so a lookup before the first load counts as zero.
     */
    private HashMap<String, Integer> mQuestionsAnsweredCounts = new HashMap<>();

    /**
     * Starts at the current time, so the card shows today until the adapter reports another
     * selection.
     */
    private long mCurrentSelectionTimestamp = System.currentTimeMillis();
    /**
     * Stays zero until the first load. A value of zero or less means no goal, which selects the
     * blank-state card and skips the progress redraw that divides by it.
     */
    private int mDailyStudyGoal;

    /************************
     * Factories
     ***********************/

    public static WidgetTodayFragment newInstance(@NonNull DashboardWidgetAsset dashboardWidgetAsset) {
        // Storing the asset in the arguments lets it survive fragment recreation; onCreate reads
        // it back.
        Bundle args = new Bundle();
        args.putParcelable(ARGS_DASHBOARD_WIDGET, dashboardWidgetAsset);

        WidgetTodayFragment fragment = new WidgetTodayFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /************************
     * Lifecycle
     ***********************/

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            mDashboardWidgetAsset = args.getParcelable(ARGS_DASHBOARD_WIDGET);
        }
        // Config is parsed only when present. A failure in parsing or in the navigation lookup is
        // logged, and config or quickStartNavItem stays null; later code checks both before use.
        if (mDashboardWidgetAsset != null && !TextUtils.isEmpty(mDashboardWidgetAsset.getConfig())) {
            try {
                mDashboardWidgetConfig = AssetFactory.createAssetFromResponse(DashboardWidgetConfig.class, mDashboardWidgetAsset.getConfig());
                // The navigation item is looked up by its numeric id and kept on the config for
                // the progress card's click.
                mDashboardWidgetConfig.quickStartNavItem = AssetHelper.loadNavigationItem(mContext.getContentResolver(), String.valueOf(mDashboardWidgetConfig.today_quick_start_nav_item_id));
            } catch (Exception e) {
                Debug.w(e);
            }
        }

        // The adapter is held in a field and built here, so each new view from onCreateView reuses
        // the same instance.
        mTodayCalendarAdapter = new TodayCalendarAdapter(mContext, CALENDAR_DATE_GROUP_SIZE);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_widget_today, container, false);
        // The content description reads as id(name), for example "42(Goals)", or "42()" when the
        // name is empty.
        mView.setContentDescription(mDashboardWidgetAsset.getId() + "(" + (TextUtils.isEmpty(mDashboardWidgetAsset.getName()) ? "" : mDashboardWidgetAsset.getName()) + ")");

        mDateTitle = mView.findViewById(R.id.date_title);
        mResetIcon = mView.findViewById(R.id.reset);
        mProgressCard = mView.findViewById(R.id.progress_card);
        mProgressRing = mView.findViewById(R.id.progress_ring);
        mProgressNumber = mView.findViewById(R.id.progress_number);
        mUnstartedIcon = mView.findViewById(R.id.unstarted_icon);
        mDetailDescription = mView.findViewById(R.id.detail_description);
        mStatusIcon = mView.findViewById(R.id.status_icon);

        // Called when the adapter's selection changes. It stores the timestamp that
        // setupProgressCard formats into its lookup key.
        mTodayCalendarAdapter.setSelectionUpdatedCallback(timestamp -> {
            boolean isToday = DateUtils.isToday(timestamp);
            mCurrentSelectionTimestamp = timestamp;

            if (isToday) {
                mDateTitle.setText(R.string.today);
                mResetIcon.setVisibility(View.GONE);
            } else {
                // The pattern gives the full month name followed by the day number without a
                // leading zero.
                mDateTitle.setText(DateFormatUtils.format(timestamp, "MMMM d"));
                mResetIcon.setVisibility(View.VISIBLE);
            }

            // Without a goal the blank-state card stays in place; redrawing it would divide by
            // zero.
            if (mDailyStudyGoal > 0) {
                setupProgressCard();
            }
        });

        // The reversed layout places position 0 at the end edge. The reset handler returns to
        // position 0 and labels it Today.
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext, RecyclerView.HORIZONTAL, true);
        GroupPagerSnapHelper groupPagerSnapHelper = new GroupPagerSnapHelper(CALENDAR_DATE_GROUP_SIZE);

        RecyclerView recyclerView = mView.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(mTodayCalendarAdapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            private int currentSnapPosition = RecyclerView.NO_POSITION;

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
                int itemCount = layoutManager.getItemCount();
                // This runs on every scroll callback while the last adapter position is visible,
                // asking the adapter to prepend an earlier week at that end.
                if (lastVisibleItemPosition == itemCount - 1) {
                    mTodayCalendarAdapter.loadPreviousWeek();
                }
            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // Analytics fire only when scrolling settles on a snap position different from the
                // last one recorded. Because tracking starts at NO_POSITION, the first settle logs
                // an event unless the helper also returns NO_POSITION.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    int newSnapPosition = groupPagerSnapHelper.getNextSnapPosition();
                    if (currentSnapPosition != newSnapPosition) {
                        currentSnapPosition = newSnapPosition;
                        Analytics.getInstance().trackEvent(R.string.event_adjusted_date_picker_in_today_widget);
                    }
                }
            }
        });
        groupPagerSnapHelper.attachToRecyclerView(recyclerView);

        // The title and icon are reset here directly. The stored selection timestamp changes only
        // if the adapter's reset fires the selection callback.
        mResetIcon.setOnClickListener(view -> {
            recyclerView.scrollToPosition(0);
            mDateTitle.setText(R.string.today);
            mResetIcon.setVisibility(View.GONE);

            mTodayCalendarAdapter.resetCalendar();
        });

        mView.findViewById(R.id.edit).setOnClickListener(view -> {
            NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
            navigationItemAsset.setNavigationDestination(NavigationDestination.USER_ACCOUNT);
            // Casts the context to Activity, so the fragment must be hosted by an Activity.
            FragmentFactory.setFragment((Activity) mContext, navigationItemAsset);
        });

        TextView detailTitle = mView.findViewById(R.id.detail_title);
        // When config is missing the title gets null, and the TextView shows it as empty.
        detailTitle.setText(mDashboardWidgetConfig != null ? mDashboardWidgetConfig.today_goal_card_title : null);

        String iconAttachment = mDashboardWidgetAsset.getIconAttachmentUrl();
        if (!TextUtils.isEmpty(iconAttachment)) {
            ImageView icon = mView.findViewById(R.id.icon);
            icon.setVisibility(View.VISIBLE);
            Picasso.get().load(iconAttachment).into(icon);
        }

        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume re-reads both metrics and the stored goal, so changes made
        // while the fragment was away are picked up.
        refreshViews();
    }

    /************************
     * Implemented Listeners
     ***********************/

    @Override
    public void onClick(View v) {
    }

    @Override
    public void updateView(int state) {
    }

    @Override
    @NonNull
    public Loader onCreateLoader(int id, Bundle args) {
        // The id is ignored; refreshViews only ever requests id 0.
        return new UserMetricsLoader(mContext);
    }

    @Override
    public void onLoadFinished(@NonNull Loader loader, Object data) {
        // The goal is re-read on each load, so a goal set through the dialog takes effect once the
        // reload finishes.
        mQuestionsAnsweredCounts = (HashMap<String, Integer>) data;
        mDailyStudyGoal = StudyGoalHelper.getUserStudyGoal(mContext);

        // The adapter gets the same counts and goal that the card uses.
        mTodayCalendarAdapter.updateCalendar(mQuestionsAnsweredCounts, mDailyStudyGoal);

        if (mDailyStudyGoal > 0) {
            setupProgressCard();
        } else {
            setupBlankStateCard();
        }
    }

    /**
     * Hides the ring, prompts for a goal and shows the unfinished status icon. A card click opens
     * the goal dialog.
     */
    private void setupBlankStateCard() {
        mUnstartedIcon.setVisibility(View.VISIBLE);
        mProgressRing.setVisibility(View.GONE);
        mDetailDescription.setText(R.string.set_your_daily_goal_now);

        setupStatusIcon(false);
        mProgressCard.setOnClickListener(v -> {
            // The dialog opens only when a study goal config is available; otherwise a toast
            // reports an error.
            if (StudyGoalHelper.getStudyGoalConfig(mContext) != null) {
                StudyGoalDialogFragment dialogFragment = StudyGoalDialogFragment.newInstance(mDashboardWidgetConfig != null ? mDashboardWidgetConfig.today_suggested_goals : null);
                dialogFragment.setOnDismissListener(s -> {
                    // Only a non-null dialog result triggers a reload, so dismissing without a
                    // choice leaves the views unchanged.
                    if (s != null) {
                        refreshViews();
                    }
                });
                dialogFragment.show(mFragmentManager, StudyGoalDialogFragment.class.getSimpleName());
            } else {
                Toast.makeText(mContext, R.string.something_went_wrong, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @SuppressLint("DefaultLocale")
    private void setupProgressCard() {
        String timestampFormatted = DateFormatUtils.format(mCurrentSelectionTimestamp, "yyyy-MM-dd");
        // The key is the selected day in "yyyy-MM-dd" form; a day missing from the map counts as
        // zero.
        Integer questionsAnswered = mQuestionsAnsweredCounts.get(timestampFormatted);
        if (questionsAnswered == null) {
            questionsAnswered = 0;
        }

        mUnstartedIcon.setVisibility(View.GONE);
        mProgressRing.setVisibility(View.VISIBLE);

        // Example: 5 answered with a goal of 20 gives 25.0, and 30 answered gives 150.0; the value
        // is not clamped here.
        float progressPercentage = questionsAnswered * 100.0f / mDailyStudyGoal;
        mProgressRing.setProgress(progressPercentage, false);

        // "%02d" pads to two digits: 7 shows as "07", 123 as "123".
        mProgressNumber.setText(String.format("%02d", questionsAnswered));
        mDetailDescription.setText(getString(R.string.answer_x_questions, mDailyStudyGoal));

        // The goal counts as met when answers equal or exceed it, so 20 of 20 shows the correct
        // icon.
        setupStatusIcon(questionsAnswered >= mDailyStudyGoal);
        mProgressCard.setOnClickListener(v -> {
            NavigationItemAsset quickStartNavItem = mDashboardWidgetConfig != null ? mDashboardWidgetConfig.quickStartNavItem : null;
            // Without a resolved quick-start item the click does nothing and no event is tracked.
            if (quickStartNavItem != null) {
                FragmentFactory.setFragment((Activity) mContext, quickStartNavItem);

                // Track event
                Analytics.getInstance().trackEvent(R.string.event_started_practice_questions_from_today_widget);
            }
        });

        // Only today's card is enabled and raised. Past dates are flat and disabled, so their
        // click listener does not run.
        if (DateUtils.isToday(mCurrentSelectionTimestamp)) {
            mProgressCard.setEnabled(true);
            mProgressCard.setCardElevation(getResources().getDimensionPixelSize(R.dimen.global_elevation));
        } else {
            mProgressCard.setEnabled(false);
            mProgressCard.setCardElevation(0);
        }
    }

    /**
     * When completed, the correct drawable shows in its own colors; otherwise the unselected
     * drawable is tinted black.
     */
    private void setupStatusIcon(boolean isCompleted) {
        if (isCompleted) {
            mStatusIcon.setImageResource(R.drawable.icon_radio_correct);
            mStatusIcon.clearColorFilter();
        } else {
            mStatusIcon.setImageResource(R.drawable.icon_radio_unselected);
            mStatusIcon.setColorFilter(ContextCompat.getColor(mContext, R.color.black));
        }
    }

    /************************
     * Private Methods
     ***********************/

    private void refreshViews() {
        // Restarting discards the previous result and loads again, and onLoadFinished then redraws
        // the calendar and the card.
        mLoaderManager.restartLoader(0, null, this);
    }
}
