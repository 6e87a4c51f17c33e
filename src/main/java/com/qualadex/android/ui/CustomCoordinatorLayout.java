/*
 * Builds and drives a bottom menu inside a coordinator layout: a floating button, a navigation bar
 * with overflow items on a dimmed overlay, primary and secondary action buttons, and a resizable
 * asset tray showing topic content. setupMenu must run first, because it inflates the menu layout,
 * caches the child views in fields, and builds the item views that every later method reads.
 * setSyncableAsset then loads bookmark, note and tray data for the shown asset and refreshes the
 * matching menu items and indicator views. Taps go either to local handlers (bookmark, note,
 * email, share) or to the host through ViewActions. A nested-scroll behaviour hides the menu on
 * downward scrolls and shows it on upward ones.
 */
package com.qualadex.android.ui;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Patterns;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.DrawableRes;
import androidx.annotation.IdRes;
import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringDef;
import androidx.annotation.StringRes;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ShareCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GestureDetectorCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.FragmentActivity;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;
import com.qualadex.android.Utils;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.dialog.NoteDialogFragment;
import com.qualadex.android.model.AnnotationAsset;
import com.qualadex.android.model.App;
import com.qualadex.android.model.AssetAssociable;
import com.qualadex.android.model.BaseAsset;
import com.qualadex.android.model.BookmarkState;
import com.qualadex.android.model.MonographAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.NoteState;
import com.qualadex.android.model.Syncable;
import com.qualadex.android.model.TopicAsset;
import com.samskivert.mustache.Mustache;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class CustomCoordinatorLayout extends CoordinatorLayout {

    /**
     * An upward fling on the tray content must exceed this vertical speed before the tray goes
     * full screen; GestureDetector reports fling velocity in pixels per second.
     */
    private static float FLING_VELOCITY_THRESHOLD = 6000;

    /**
     * Stored as the tag of each item's icon view so setupMenuItemIcon can tell bar icons, which
     * fall back to a default drawable, from overflow icons, which are hidden when missing.
     */
    private static int ICON_TAG_NAVIGATION = 1;
    private static int ICON_TAG_OVERFLOW = 2;
    /**
     * With more items than this, the bar keeps one fewer real item and uses the freed slot for the
     * overflow button; 5 items give 2 in the bar, the overflow button, and 3 in the overlay list.
     */
    private static int MAX_ICONS_IN_NAV = 3;

    /**
     * Kept from the constructor and used for every resource lookup, inflation and cast to an
     * activity.
     */
    private Context mContext;
    /**
     * One of the MenuType values set by setupMenu; it decides whether the FAB opens the overlay
     * and whether the bookmark and note indicators are shown.
     */
    private int mMenuType;
    /**
     * Horizontal bar from the inflated layout; its item views are inserted at the front, after the
     * overflow button when one exists.
     */
    private LinearLayout mMenuNavigationItemsLayout;
    /**
     * Vertical list inside the overlay; it is created only together with mOverlay, so code reached
     * only while the overlay exists can rely on it being set.
     */
    private LinearLayout mMenuOverflowItemsLayout;
    private View mToolbarLayout;
    /**
     * Outer item views, each tagged with its NavigationItemAsset; setItemState scans them to
     * restyle items that share a destination.
     */
    private ArrayList<View> mMenuItems = new ArrayList<>();
    /**
     * Host callbacks set by setupMenu; click handlers call them without a null check, so setupMenu
     * must run before any button is tapped.
     */
    private ViewActions mViewActions;

    /**
     * Each nullable view below is looked up in the inflated menu layout and stays null when that
     * layout lacks it, so all uses check for null first.
     */
    @Nullable
    private ImageButton mImageButtonPrimary;
    @Nullable
    private Button mButtonSecondary;
    @Nullable
    private ImageButton mImageButtonFab;
    /**
     * Dimmed full-screen layer holding the overflow list; its visibility doubles as the open or
     * closed state of the menu.
     */
    @Nullable
    private FrameLayout mOverlay;
    /**
     * Indicator views registered by syncUi and shown only when a bookmark or note exists and the
     * menu type is not NAVIGATION.
     */
    @Nullable
    private View mImageBookmark;
    @Nullable
    private View mImageNote;

    // Asset Tray
    private View mAssetTrayLayout;
    /**
     * Toggles the tray; its drawable and the tray layout's tag are kept in step by
     * updateAssetTrayButton.
     */
    @Nullable
    private ImageButton mImageButtonAssetTray;
    /**
     * Associated assets shown as tray buttons; replaced as a whole by updateAssetTray, which also
     * resets the selection to the first entry.
     */
    private ArrayList<AssetAssociable> mAssetTrayAssets = new ArrayList<>();
    /**
     * Index of the selected tray button; openAssetTray rebuilds the buttons and selects this index
     * again, so the choice survives closing and reopening.
     */
    private int mAssetTraySelectedAssetIndex = 0;

    /**
     * Asset currently on screen; bookmark, note, share and email actions all act on it and do
     * nothing useful while it is null.
     */
    private Syncable mSyncable;
    private BookmarkState mBookmarkState;
    private NoteState mNoteState;

    /**
     * For MenuType.FAB the button is a plain action that goes to the host; otherwise it toggles
     * the overlay, using the overlay's visibility as the menu state.
     */
    private final OnClickListener mMenuClickListener = v -> {
        Debug.v();
        if (mMenuType == MenuType.FAB) {
            mViewActions.onButtonPrimaryClick();
        } else {
            if (mOverlay != null) {
                if (mOverlay.getVisibility() == View.VISIBLE) {
                    closeMenu();
                } else {
                    openMenu();
                    Analytics.getInstance().trackEvent(R.string.event_viewed_floating_action_screen);
                }
            }
        }
    };

    /**
     * Host callbacks; the menu handles bookmark, note, email and share itself and only reports
     * those selections through onMenuItemSelected afterwards.
     */
    public interface ViewActions {
        void onMenuItemSelected(@NonNull NavigationItemAsset navigationItemAsset);

        void sendMenuAnalytics(@StringRes int eventId);

        void onButtonPrimaryClick();

        void onButtonSecondaryClick(@NonNull AssetAssociable assetAssociable);

        void onButtonAssetTrayClick();
    }

    /**
     * Inner class so it can reach the overlay and asset tray of the enclosing layout while hiding
     * or showing the menu view it is attached to.
     */
    public class ScrollBehavior<V extends View> extends CoordinatorLayout.Behavior<V> {

        /**
         * Each field stays set after its animation ends and is cleared only by the opposite
         * transition, so repeated scrolls in one direction don't restart the same animation.
         */
        private Animation mHideAnimation;
        private Animation mShowAnimation;

        ScrollBehavior() {
            Debug.v();
        }

        /**
         * Closes the overlay at once, cancels any running show, and makes the menu invisible only
         * when the fade-out ends; at that point the tray is also collapsed so it is closed the
         * next time the menu appears.
         */
        private void hideLayout(@NonNull final V child) {
            Debug.v();

            if (mOverlay != null) {
                mOverlay.setVisibility(View.GONE);
            }

            if (mShowAnimation != null) {
                mShowAnimation.cancel();
                mShowAnimation = null;
            }

            mHideAnimation = AnimationUtils.loadAnimation(mContext, R.anim.view_animate_translate_alpha_out);
            mHideAnimation.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationEnd(Animation animation) {
                    child.setVisibility(View.INVISIBLE);
                    closeAssetTray();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationStart(Animation animation) {
                }
            });
            child.startAnimation(mHideAnimation);
        }

        /**
         * A scroll of more than one pixel, consumed or not, counts: positive dy (content moving
         * up, finger moving up) hides the menu and negative dy shows it, so jitter of a single
         * pixel is ignored.
         */
        @Override
        public void onNestedScroll(@NonNull final CoordinatorLayout coordinatorLayout,
                @NonNull final V child, @NonNull final View target, final int dxConsumed, final int dyConsumed,
                final int dxUnconsumed, final int dyUnconsumed, final int type, @NonNull final int[] consumed) {
            super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed,
                    dxUnconsumed, dyUnconsumed, type, consumed);
            Debug.v();

            // The null check on the animation field means a hide runs at most once until a show
            // has cleared it.
            if ((dyConsumed > 1 || dyUnconsumed > 1) && mHideAnimation == null) {
                hideLayout(child);
            } else if ((dyConsumed < -1 || dyUnconsumed < -1) && mShowAnimation == null) {
                showLayout(child);
            }
        }

        /**
         * Accepting every purely vertical nested scroll is what lets onNestedScroll receive
         * events; other axes fall back to the base behaviour.
         */
        @SuppressWarnings("SameParameterValue")
        @Override
        public boolean onStartNestedScroll(@NonNull final CoordinatorLayout coordinatorLayout,
                @NonNull final V child, @NonNull final View directTargetChild, @NonNull final View target,
                final int axes, final int type) {
            Debug.v("onStartNestedScroll");
            return (axes == ViewCompat.SCROLL_AXIS_VERTICAL)
                    || super.onStartNestedScroll(coordinatorLayout, child, directTargetChild, target, axes, type);
        }

        @SuppressWarnings("SameParameterValue")
        @Override
        public void onStopNestedScroll(@NonNull final CoordinatorLayout coordinatorLayout,
                @NonNull final V child, @NonNull final View target, final int type) {
            super.onStopNestedScroll(coordinatorLayout, child, target, type);
            Debug.v("onStopNestedScroll");
        }

        /**
         * Cancels a pending hide so its end listener can't make the view invisible after it is
         * shown again, then resets the FAB icon to the open-menu state.
         */
        private void showLayout(@NonNull final V child) {
            if (mHideAnimation != null) {
                mHideAnimation.cancel();
                mHideAnimation = null;
            }

            mShowAnimation = AnimationUtils.loadAnimation(mContext, R.anim.view_animate_translate_alpha_in);
            mShowAnimation.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationEnd(Animation animation) {
                    child.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationStart(Animation animation) {
                }
            });
            child.startAnimation(mShowAnimation);

            setupFabAsOpenMenu();
        }
    }

    /**
     * Turning off child clipping lets the menu and its animations draw past the bounds of their
     * parents.
     */
    public CustomCoordinatorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        Debug.v();
        mContext = context;
        setClipChildren(false);
    }

    /**
     * clearAnimation stops any earlier animation on the view, and the view becomes visible only
     * when the fade-in starts, so it doesn't flash fully opaque first.
     */
    private void animateIn(final View view) {
        Debug.v();
        view.clearAnimation();
        Animation animAlphaIn = AnimationUtils.loadAnimation(mContext, R.anim.view_animate_alpha_in);
        animAlphaIn.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
                view.setVisibility(View.VISIBLE);
            }
        });
        view.startAnimation(animAlphaIn);
    }

    /**
     * Full screen hides the toolbar, the tab strip and its background and shows the topic title,
     * divider and collapse handle; leaving it reverses all of these but leaves the height to the
     * caller.
     */
    private void assetTrayFullscreenMode(boolean fullscreenMode) {
        Debug.v("fullscreenMode: %b", fullscreenMode);

        if (fullscreenMode) {
            // Taking the larger of width and height as the height makes the tray cover the screen
            // in either orientation.
            ViewGroup.LayoutParams layoutParams = mAssetTrayLayout.getLayoutParams();
            layoutParams.height = getAssetTrayFullHeight();
            mAssetTrayLayout.setLayoutParams(layoutParams);
        }

        setToolbarVisibility(fullscreenMode ? View.GONE : View.VISIBLE);

        mAssetTrayLayout.findViewById(R.id.view_topic_title).setVisibility(fullscreenMode ? View.VISIBLE : View.GONE);

        mAssetTrayLayout.findViewById(R.id.view_topic_divider).setVisibility(fullscreenMode ? View.VISIBLE : View.GONE);

        final View collapseGraphic = mAssetTrayLayout.findViewById(R.id.graphic_collapse);
        collapseGraphic.setVisibility(fullscreenMode ? View.VISIBLE : View.GONE);
        // The collapse handle drops the tray back to its opened height before leaving full screen,
        // so it is not left at the full height.
        collapseGraphic.setOnClickListener(view -> {
            Debug.v();
            ViewGroup.LayoutParams layoutParams = mAssetTrayLayout.getLayoutParams();
            layoutParams.height = getAssetTrayOpenedHeight();
            mAssetTrayLayout.setLayoutParams(layoutParams);
            assetTrayFullscreenMode(false);
        });

        mAssetTrayLayout.findViewById(R.id.asset_tray).setVisibility(fullscreenMode ? View.GONE : View.VISIBLE);

        mAssetTrayLayout.findViewById(R.id.asset_tray_bar_bg_1).setVisibility(fullscreenMode ? View.GONE : View.VISIBLE);
    }

    /**
     * Snaps the tray to its closed height without animation, marks it closed, then closes the menu
     * overlay even when no tray exists.
     */
    private void closeAssetTray() {
        Debug.v();

        if (mImageButtonAssetTray != null && mAssetTrayLayout != null) {
            Debug.v("Asset Tray - Closing");

            ViewGroup.LayoutParams layoutParams = mAssetTrayLayout.getLayoutParams();
            layoutParams.height = mContext.getResources().getDimensionPixelSize(R.dimen.asset_tray_closed);
            mAssetTrayLayout.setLayoutParams(layoutParams);

            updateAssetTrayButton(false);
        }

        closeMenu();
    }

    private void closeMenu() {
        Debug.v();

        setupFabAsOpenMenu();

        if (mOverlay != null) {
            mOverlay.setVisibility(View.GONE);
        }
    }

    private int getAssetTrayClosedHeight() {
        return mContext.getResources().getDimensionPixelSize(R.dimen.asset_tray_closed);
    }

    /**
     * Uses the larger screen side, for example 1920 for a 1080 by 1920 layout, so the tray also
     * fills the screen in landscape.
     */
    private int getAssetTrayFullHeight() {
        return Math.max(getHeight(), getWidth());
    }

    private int getAssetTrayOpenedHeight() {
        return mContext.getResources().getDimensionPixelSize(R.dimen.asset_tray_opened);
    }

    private int getAssetTrayZoneLower() {
        return mContext.getResources().getDimensionPixelSize(R.dimen.asset_tray_zone_lower);
    }

    private int getAssetTrayZoneUpper() {
        return mContext.getResources().getDimensionPixelSize(R.dimen.asset_tray_zone_upper);
    }

    /**
     * mutate gives this drawable its own state, so the tertiary-text tint does not carry over to
     * other uses of the same resource; an id of 0 yields null.
     */
    @SuppressWarnings("SameParameterValue")
    @Nullable
    private Drawable getDrawableAndStyleFromResourceId(@DrawableRes int drawableResourceId) {
        Drawable drawable = null;
        if (drawableResourceId != 0) {
            drawable = ContextCompat.getDrawable(mContext, drawableResourceId);
            if (drawable != null) {
                drawable.mutate();
                drawable.setColorFilter(new PorterDuffColorFilter(
                        ContextCompat.getColor(mContext, R.color.text_tertiary), PorterDuff.Mode.SRC_ATOP));
            }
        }
        return drawable;
    }

    /**
     * Builds a drawable resource name from the numeric id, for example 12 becomes "nav_icon_12";
     * when no such resource exists or the id is 0, the default button icon is used only if
     * defaultIfMissing is true, otherwise null is returned.
     */
    private Drawable getDrawableFromNavigationItemIconId(int navigationIconId, boolean defaultIfMissing) {
        int navigationIconDrawableId = 0;
        if (navigationIconId != 0) {
            navigationIconDrawableId = Utils.getResourceDrawableFromString(mContext, "nav_icon_" + navigationIconId);
        }
        if (navigationIconDrawableId == 0 && defaultIfMissing) {
            navigationIconDrawableId = R.drawable.icon_btn_default;
        }
        Drawable navigationIconDrawable = null;
        if (navigationIconDrawableId != 0) {
            navigationIconDrawable = getDrawableAndStyleFromResourceId(navigationIconDrawableId);
        }
        return navigationIconDrawable;
    }

    /**
     * Monographs use their generic name and topics their title; any other or missing asset gives
     * null, which the share template and note dialog receive as is.
     */
    @Nullable
    private String getScreenName() {
        String screenName = null;
        if (mSyncable != null) {
            if (mSyncable instanceof MonographAsset) {
                screenName = ((MonographAsset) mSyncable).getGenericName();
            } else if (mSyncable instanceof TopicAsset) {
                screenName = ((TopicAsset) mSyncable).getTitle();
            }
        }
        return screenName;
    }

    /**
     * Marks the tray opened before animating its height from the closed to the opened dimension,
     * then rebuilds the tab buttons from the current assets and scrolls the strip back to its
     * start.
     */
    private void openAssetTray() {
        Debug.v();

        if (mImageButtonAssetTray != null && mAssetTrayLayout != null) {
            Debug.v("Asset Tray - Opening");

            updateAssetTrayButton(true);

            ValueAnimator valueAnimator = ValueAnimator.ofInt(getAssetTrayClosedHeight(), getAssetTrayOpenedHeight());
            valueAnimator.addUpdateListener(animation -> {
                ViewGroup.LayoutParams layoutParams = mAssetTrayLayout.getLayoutParams();
                layoutParams.height = (int) animation.getAnimatedValue();
                mAssetTrayLayout.setLayoutParams(layoutParams);
            });
            valueAnimator.setInterpolator(new DecelerateInterpolator());
            valueAnimator.setDuration(mContext.getResources().getInteger(R.integer.animation_duration));
            valueAnimator.start();

            final ViewGroup holderView = mAssetTrayLayout.findViewById(R.id.asset_tray_buttons_holder);
            // Buttons are rebuilt on every opening so they always match the latest
            // mAssetTrayAssets.
            holderView.removeAllViews();

            final HorizontalScrollView assetTray = mAssetTrayLayout.findViewById(R.id.asset_tray);
            assetTray.fullScroll(View.FOCUS_LEFT);

            if (mAssetTrayAssets.size() > 0) {
                for (int i = 0; i < mAssetTrayAssets.size(); i++) {
                    final AssetAssociable assetAssociable = mAssetTrayAssets.get(i);
                    Button button = (Button) LayoutInflater.from(mContext).inflate(R.layout.asset_tray_button, holderView, false);
                    button.setTag(assetAssociable);
                    button.setText(assetAssociable.getAssetAssociationButtonText());
                    button.setTypeface(null, Typeface.NORMAL);
                    // Each click walks every tab, bolding the tapped one, storing its index and
                    // loading its content, and setting the others back to normal.
                    button.setOnClickListener(v -> {
                        Debug.v("button clicked: %s", v);
                        for (int j = 0; j < holderView.getChildCount(); j++) {
                            Button child = (Button) holderView.getChildAt(j);
                            boolean selected = child == v;
                            if (selected) {
                                mAssetTraySelectedAssetIndex = j;
                            }
                            setSelectedAssetTrayAsset(assetTray, child, selected);
                        }
                    });
                    holderView.addView(button);
                }
                // Reapplies the stored selection; with three assets and index 2 the third tab is
                // bolded and its topic loaded without a tap.
                setSelectedAssetTrayAsset(assetTray, (Button) holderView.getChildAt(mAssetTraySelectedAssetIndex), true);
            }
        }

        closeMenu();
    }

    /**
     * Shows the close icon and pads the overflow list by the tray's current height so the items
     * sit above the tray; this is reached only through the overlay, which exists only with the
     * overflow list.
     */
    private void openMenu() {
        Debug.v();

        setupFabAsCloseMenu();

        if (mAssetTrayLayout != null) {
            mMenuOverflowItemsLayout.setPaddingRelative(0, 0, 0, mAssetTrayLayout.getHeight());
        }

        if (mOverlay != null) {
            animateIn(mOverlay);
        }
    }

    /**
     * Registers the drag and fling handlers for the tray; each call replaces the listeners set
     * before, so calling it on every topic selection leaves one handler per view.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void setInitialAssetTrayFullScreenAction() {
        Debug.v();

        mAssetTrayLayout.findViewById(R.id.drag_view).setOnTouchListener((v, event) -> {
            switch (event.getAction()) {
                case MotionEvent.ACTION_MOVE:
                    // Raw Y is measured from the screen top, so dragging the handle into the upper
                    // zone switches to full screen instead of resizing.
                    if ((int) event.getRawY() < getAssetTrayZoneUpper()) {
                        Debug.v("Asset tray entering to full screen");
                        assetTrayFullscreenMode(true);
                        updateAssetTrayButton(true);
                    } else {
                        Debug.v("Asset tray resizing on drag");
                        assetTrayFullscreenMode(false);
                        ViewGroup.LayoutParams layParams = mAssetTrayLayout.getLayoutParams();
                        int minHeight = getAssetTrayZoneLower();
                        // getY is relative to the drag handle, so moving above its top gives a
                        // negative value that grows the tray: height 600 and y -40 give 640, while
                        // height 210 and y 30 give 180, which is raised to the lower-zone minimum.
                        int resizedHeight = (int) (layParams.height - event.getY());
                        Debug.v("minHeight: %d", minHeight);
                        Debug.v("resizedHeight: %d", resizedHeight);
                        layParams.height = resizedHeight >= minHeight ? resizedHeight : minHeight;
                        mAssetTrayLayout.setLayoutParams(layParams);
                        updateAssetTrayButton(true);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    break;
            }
            // Returning true consumes the whole gesture so the handle receives every move event.
            return true;
        });

        final ContentSmartView viewTopicContent = mAssetTrayLayout.findViewById(R.id.view_topic_content);
        View viewContent = viewTopicContent.getRenderedView();
        if (viewContent != null) {
            final GestureDetectorCompat gestureDetector = new GestureDetectorCompat(mContext,
                    new GestureDetector.SimpleOnGestureListener() {

                        @Override
                        public boolean onFling(MotionEvent event1, MotionEvent event2, float velocityX, float velocityY) {
                            Debug.v("onFling velocity: %s", velocityY);
                            // Upward flings have negative velocityY, so negating it means only an
                            // upward fling faster than 6000 px/s opens full screen.
                            if (-velocityY > FLING_VELOCITY_THRESHOLD) {
                                assetTrayFullscreenMode(true);
                            }
                            return true;
                        }
                    });
            // Returning false passes each event on after the detector sees it, so the content
            // still scrolls normally.
            viewContent.setOnTouchListener((v, event) -> {
                gestureDetector.onTouchEvent(event);
                return false;
            });
        }

    }

    /**
     * Matches items by destination name, so every item for, say, "create_bookmark" in both the bar
     * and the overflow list changes its text and icon together.
     */
    private void setItemState(String itemName, boolean active) {
        Debug.v("destination: %s, active: %b", itemName, active);
        for (View view : mMenuItems) {
            NavigationItemAsset navigationItemAsset = (NavigationItemAsset) view.getTag();
            if (navigationItemAsset.getNavigationDestination().equals(itemName)) {
                setupMenuItemText(view, active);
                setupMenuItemIcon(view, active);
            }
        }
    }

    /**
     * Bolds the selected tab and, for a topic, loads its title and content in the compact layout
     * with the title, divider and collapse handle hidden; other associable types are bolded only.
     */
    private void setSelectedAssetTrayAsset(@NonNull final HorizontalScrollView assetTray,
            @NonNull final Button button, final boolean selected) {
        Debug.v("selected: %b", selected);
        button.setTypeface(null, (selected ? Typeface.BOLD : Typeface.NORMAL));
        if (selected) {
            AssetAssociable assetAssociable = (AssetAssociable) button.getTag();
            if (assetAssociable instanceof TopicAsset) {
                final TopicAsset topicAsset = (TopicAsset) assetAssociable;

                mAssetTrayLayout.findViewById(R.id.graphic_collapse).setVisibility(View.GONE);

                final ContentSmartView viewTopicTitle = mAssetTrayLayout.findViewById(R.id.view_topic_title);
                viewTopicTitle.setTextTypeFace(Typeface.BOLD);
                viewTopicTitle.setContent(topicAsset, topicAsset.getAssetAssociationButtonText(), "title");
                viewTopicTitle.setVisibility(View.GONE);

                mAssetTrayLayout.findViewById(R.id.view_topic_divider).setVisibility(View.GONE);

                ((ContentSmartView) mAssetTrayLayout.findViewById(R.id.view_topic_content)).setContent(topicAsset,
                        topicAsset.getContent(), "content");

                // Centres the tab in the strip: a tab at x 500 and 200 wide in a 1080-wide layout
                // gives 500 + 100 - 540 = 60.
                assetTray.smoothScrollTo((int) (button.getX() + (button.getWidth() / 2) - (getWidth() / 2)), 0);

                // The touch handlers are registered again here because the content view can change
                // after setContent.
                setInitialAssetTrayFullScreenAction();
            }
        }
    }

    /**
     * Only menus that open an overlay swap the FAB icon; for MenuType.FAB the icon set by
     * setFabIcon is kept.
     */
    private void setupFabAsCloseMenu() {
        if (mMenuType != MenuType.FAB) {
            if (mImageButtonFab != null) {
                mImageButtonFab.setImageResource(R.drawable.ic_fab_close);
                mImageButtonFab.setContentDescription(mContext.getResources().getString(R.string.fab_menu_close_menu));
            }
        }
    }

    private void setupFabAsOpenMenu() {
        if (mMenuType != MenuType.FAB) {
            if (mImageButtonFab != null) {
                mImageButtonFab.setImageResource(R.drawable.ic_fab_open);
                mImageButtonFab.setContentDescription(mContext.getResources().getString(R.string.fab_menu_open_menu));
            }
        }
    }

    /**
     * Tries the active icon first when active and falls back to the normal icon; bar items still
     * get the default drawable when both are missing, while overflow items lose their icon view.
     */
    private void setupMenuItemIcon(@NonNull View menuItemView, boolean active) {
        ImageView iconView = menuItemView.findViewById(R.id.icon);
        if (iconView != null) {
            NavigationItemAsset navigationItemAsset = (NavigationItemAsset) menuItemView.getTag();
            Drawable iconDrawable = null;
            if (active) {
                iconDrawable = getDrawableFromNavigationItemIconId(navigationItemAsset.getActiveNavigationIconId(),
                        ((Integer) iconView.getTag() == ICON_TAG_NAVIGATION));
            }
            if (iconDrawable == null) {
                iconDrawable = getDrawableFromNavigationItemIconId(navigationItemAsset.getNavigationIconId(),
                        ((Integer) iconView.getTag() == ICON_TAG_NAVIGATION));
            }
            if (iconDrawable != null) {
                iconView.setImageDrawable(iconDrawable);
            } else {
                iconView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The active name is used only when non-empty, and the chosen name also becomes the content
     * description for accessibility.
     */
    private void setupMenuItemText(@NonNull View menuItemView, boolean active) {
        NavigationItemAsset navigationItemAsset = (NavigationItemAsset) menuItemView.getTag();
        String name = navigationItemAsset.getName();
        if (active && !TextUtils.isEmpty(navigationItemAsset.getActiveName())) {
            name = navigationItemAsset.getActiveName();
        }
        TextView textView = menuItemView.findViewById(R.id.text);
        if (textView != null) {
            textView.setText(name);
        }
        menuItemView.setContentDescription(name);
    }

    /**
     * Returns false when the base URL is not a web URL, the key is empty, or no share URL can be
     * built, and the caller then shows an error toast; it returns true even when no app can take
     * the share intent.
     */
    private boolean shareAsset() {
        Debug.v();
        String url = AssetHelper.loadProductVar(mContext, mContext.getString(R.string.content_sharing_base_url), null);
        String key = AssetHelper.loadProductVar(mContext, mContext.getString(R.string.content_sharing_key), null);
        String title = AssetHelper.loadProductVar(mContext, mContext.getString(R.string.content_sharing_message_title),
                mContext.getString(R.string.information_from_x, App.getInstance(mContext).getProductName()));
        String message = AssetHelper.loadProductVar(mContext, mContext.getString(R.string.content_sharing_message_body), null);

        if (url != null && Patterns.WEB_URL.matcher(url).matches() && !TextUtils.isEmpty(key)) {

            String relativeUrl = Utils.getShareUrl(mSyncable, url, key);
            if (relativeUrl == null) {
                return false;
            }

            String body;
            if (message != null) {
                Map<String, String> scopes = new HashMap<>();
                scopes.put("generic", getScreenName());
                scopes.put("url", relativeUrl);

                // The template can use "generic" for the screen name and "url" for the link; with
                // defaultValue("") missing or null values render as empty text instead of failing.
                body = Mustache.compiler().defaultValue("").compile(message).execute(scopes);
            } else {
                body = mContext.getString(R.string.im_using_x_access_here,
                        App.getInstance(mContext).getProductName(), relativeUrl);
            }

            // The builder and the chooser both need an activity, so this cast requires the
            // layout's context to be one.
            Intent shareIntent = ShareCompat.IntentBuilder.from((Activity) mContext)
                    .setType("text/plain")
                    .setSubject(title)
                    .setText(body)
                    .getIntent();
            // Starts the chooser only when some activity handles the intent, so devices without a
            // share target don't crash.
            if (shareIntent.resolveActivity(mContext.getPackageManager()) != null) {
                mContext.startActivity(Intent.createChooser(shareIntent, mContext.getString(R.string.share)));
            }
        } else {
            Debug.v("One or more required product vars are not set up");
            return false;
        }
        return true;
    }

    /**
     * Passes the current note state to the dialog, and its update callback refreshes both the note
     * menu item and the indicator; the context must be a FragmentActivity for the fragment
     * manager.
     */
    private void showNote() {
        Debug.v();
        if (mSyncable != null) {
            // A throwaway item carrying only the screen name, used as the dialog's label.
            NavigationItemAsset actionItemAsset = new NavigationItemAsset();
            actionItemAsset.setName(getScreenName());
            NoteDialogFragment dialog = NoteDialogFragment.newInstance(actionItemAsset, mNoteState, mSyncable, null);
            dialog.setOnUpdateListener(new NoteDialogFragment.OnUpdateListener() {

                @Override
                public void onUpdate(@Nullable NoteState noteState) {
                    Debug.v();
                    updateNoteState(noteState);
                }
            });
            dialog.show(((FragmentActivity) mContext).getSupportFragmentManager(),
                    NoteDialogFragment.class.getSimpleName());
        }
    }

    /**
     * The tag written by updateAssetTrayButton is the only record of the tray state; anything but
     * "opened", including no tag, opens it.
     */
    private void toggleAssetTray() {
        Debug.v();
        Object assetTrayState = mAssetTrayLayout.getTag();
        if (AssetTrayState.ASSET_TRAY_OPENED.equals(assetTrayState)) {
            closeAssetTray();
        } else {
            openAssetTray();
        }
    }

    /**
     * Replacing the assets resets the selection, so a new asset always starts on its first tab,
     * and the tray button is hidden when the list is empty.
     */
    private void updateAssetTray(@NonNull final ArrayList<AssetAssociable> assetTrayAssets) {
        Debug.v();
        mAssetTrayAssets = assetTrayAssets;
        mAssetTraySelectedAssetIndex = 0;
        updateButtonAssetTray(assetTrayAssets.size() > 0);
    }

    /**
     * Swaps the icon and writes the state tag together so toggleAssetTray reads the state the icon
     * shows.
     */
    private void updateAssetTrayButton(boolean opened) {
        Debug.v("opened: %b", opened);
        mImageButtonAssetTray.setImageDrawable(ContextCompat.getDrawable(mContext,
                opened ? R.drawable.ic_asset_tray_close : R.drawable.ic_asset_tray_open));
        mAssetTrayLayout.setTag(opened ? AssetTrayState.ASSET_TRAY_OPENED : AssetTrayState.ASSET_TRAY_CLOSED);
    }

    /**
     * A bookmark counts as active only when one exists and is not marked deleted; the standalone
     * indicator is never shown for NAVIGATION menus.
     */
    private void updateBookmarkState(@Nullable BookmarkState bookmarkState) {
        Debug.v();
        mBookmarkState = bookmarkState;
        final boolean active = bookmarkState != null && !bookmarkState.isDeleted();
        setItemState("create_bookmark", active);
        if (mImageBookmark != null && mMenuType != MenuType.NAVIGATION) {
            mImageBookmark.setVisibility(active ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Any existing note state counts as active, with no deleted check as bookmarks have.
     */
    private void updateNoteState(@Nullable NoteState noteState) {
        Debug.v();
        mNoteState = noteState;
        final boolean active = noteState != null;
        setItemState("create_note", active);
        if (mImageNote != null && mMenuType != MenuType.NAVIGATION) {
            mImageNote.setVisibility(active ? View.VISIBLE : View.GONE);
        }
    }

    public void setFabIcon(@DrawableRes int drawableResourceId) {
        Debug.v("drawableResourceId: %d", drawableResourceId);
        if (mImageButtonFab != null) {
            mImageButtonFab.setImageResource(drawableResourceId);
        }
    }

    /**
     * Loads bookmark, note and tray data for the new asset in that order; the tray update also
     * collapses the tray and closes the menu.
     */
    public void setSyncableAsset(@NonNull Syncable syncable) {
        Debug.v();
        mSyncable = syncable;
        updateBookmarkState(AssetHelper.loadBookmarkState(mContext, syncable, null));
        updateNoteState(AssetHelper.loadNoteState(mContext, mSyncable, null));
        updateAssetTray(AssetHelper.loadTopicAssetAssociationsAssetTray(mContext, mSyncable));
    }

    public void setToolbarVisibility(int visibility) {
        if (mToolbarLayout != null) {
            mToolbarLayout.setVisibility(visibility);
        }
    }

    /**
     * Stores the type and callbacks, loads the navigation items of the named group, decides how
     * many go in the bar and whether an overlay is needed, then builds the views once; it always
     * finishes by closing the menu.
     */
    public void setupMenu(@MenuType int menuType, @Nullable String navigationGroupName,
            @NonNull ViewActions viewActions) {
        Debug.v("menuType: %d, menuString: %s", menuType, navigationGroupName);

        mMenuType = menuType;

        mViewActions = viewActions;

        ArrayList<NavigationItemAsset> navigationItemAssets = new ArrayList<>();
        if (navigationGroupName != null) {
            BaseAsset navigationGroupAsset = AssetHelper.loadNavigationGroupByName(mContext.getContentResolver(),
                    navigationGroupName);
            Debug.v("navigationGroupAsset: %s", navigationGroupAsset);
            if (navigationGroupAsset != null) {
                navigationItemAssets = AssetHelper.loadNavigationItemsByGroupIdWithOwnership(mContext,
                        navigationGroupAsset.getId(), null);
            }
        }
        Debug.v("navigationItemAssets: %s", navigationItemAssets);

        // Reused below as the count of items still to be placed in the bar; all items after that
        // count go to the overflow list.
        int numberOfActions = navigationItemAssets.size();

        int layoutId = 0;
        boolean createOverlay = false;
        int position = Gravity.RIGHT;
        int offsetVertical = 0;

        switch (menuType) {
            case MenuType.FAB:
                // A plain FAB places no items in the bar; it only inflates the FAB layout.
                numberOfActions = 0;
                layoutId = R.layout.menu_fab;
                break;
            case MenuType.FAB_MENU:
                // With no items the FAB menu has nothing to open, so neither the overlay nor the
                // layout is created.
                if (numberOfActions > 0) {
                    createOverlay = true;
                    layoutId = R.layout.menu_fab;
                }
                offsetVertical = mContext.getResources().getDimensionPixelSize(R.dimen.menu_offset_vertical_fab);
                numberOfActions = 0;
                break;
            case MenuType.NAVIGATION:
                // Up to three items all fit in the bar with no overlay; four or more keep two in
                // the bar and move the rest to the overflow list.
                int numberOfIconsInNav = numberOfActions;
                if (numberOfActions > MAX_ICONS_IN_NAV) {
                    createOverlay = true;
                    numberOfIconsInNav = MAX_ICONS_IN_NAV - 1;
                }
                layoutId = R.layout.menu_navigation;
                position = Gravity.LEFT;
                offsetVertical = mContext.getResources().getDimensionPixelSize(R.dimen.menu_offset_vertical_navigation);
                numberOfActions = numberOfIconsInNav;
                break;
            // An unknown type leaves layoutId at 0, so no menu layout is inflated and only
            // closeMenu runs.
            default:
                numberOfActions = 0;
                position = Gravity.NO_GRAVITY;
                break;
        }

        // The overlay and its overflow list are built only once, even when setupMenu runs again.
        if (createOverlay && mOverlay == null) {
            mOverlay = createOverlay();
            mOverlay.setOnClickListener(view -> closeMenu());
            addView(mOverlay);

            FrameLayout overlayLayout = new FrameLayout(mContext);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Anchors the overflow list at the bottom on the same side as the menu: right for FAB
            // menus, left for the navigation bar.
            layoutParams.gravity = Gravity.BOTTOM | position;
            overlayLayout.setLayoutParams(layoutParams);
            int offsetHorizontal = mContext.getResources().getDimensionPixelSize(R.dimen.menu_offset_horizontal);
            overlayLayout.setPadding(offsetHorizontal, 0, offsetHorizontal, offsetVertical);
            mOverlay.addView(overlayLayout);

            mMenuOverflowItemsLayout = new LinearLayout(mContext);
            mMenuOverflowItemsLayout.setOrientation(LinearLayout.VERTICAL);
            mMenuOverflowItemsLayout.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            mMenuOverflowItemsLayout.setContentDescription(mContext.getString(R.string.menu_overflow));
            overlayLayout.addView(mMenuOverflowItemsLayout);
        }

        Debug.v("layoutId: %d", layoutId);

        // Inflation only happens while neither the bar nor the FAB has been found, so a second
        // call after one was found skips building the layout and the items.
        if (layoutId != 0 && mMenuNavigationItemsLayout == null && mImageButtonFab == null) {
            ViewGroup menuLayout = (ViewGroup) ViewGroup.inflate(mContext, layoutId, null);
            addView(menuLayout);

            // Looked up on this whole layout, not only the inflated menu, so a toolbar placed
            // elsewhere in the screen is also found.
            mToolbarLayout = findViewById(R.id.toolbar_holder);

            mMenuNavigationItemsLayout = menuLayout.findViewById(R.id.navigation_bar_menu);
            // Non-navigation menus hide the bar and its gradient backgrounds, keeping only the
            // buttons.
            if (menuType != MenuType.NAVIGATION) {
                View gradient = menuLayout.findViewById(R.id.navigation_bar_bg_1);
                if (gradient != null) {
                    gradient.setVisibility(View.GONE);
                }
                gradient = menuLayout.findViewById(R.id.navigation_bar_bg_2);
                if (gradient != null) {
                    gradient.setVisibility(View.GONE);
                }
                if (mMenuNavigationItemsLayout != null) {
                    mMenuNavigationItemsLayout.setVisibility(View.GONE);
                }
            }
            mImageButtonFab = menuLayout.findViewById(R.id.button_fab);
            if (mImageButtonFab != null) {
                mImageButtonFab.setOnClickListener(mMenuClickListener);
            }

            mImageButtonPrimary = menuLayout.findViewById(R.id.button_action_primary);
            // Resetting the buttons here clears them until the host sets them.
            updateButtonPrimary(0, false);

            mButtonSecondary = menuLayout.findViewById(R.id.button_action_secondary);
            updateButtonSecondary((AssetAssociable) null);

            mAssetTrayLayout = menuLayout.findViewById(R.id.asset_tray_layout);

            mImageButtonAssetTray = menuLayout.findViewById(R.id.button_asset_tray);
            updateButtonAssetTray(false);

            // The overflow button is added first, so later bar items, inserted at index 1, go
            // after it.
            if (mMenuNavigationItemsLayout != null && createOverlay) {
                View actionItemOverflowView = ViewGroup.inflate(mContext, R.layout.menu_action_item_navigation, null);
                actionItemOverflowView.setContentDescription(mContext.getString(R.string.menu));

                View itemView = actionItemOverflowView.findViewById(R.id.item_view);
                itemView.setOnClickListener(mMenuClickListener);

                ImageView iconView = actionItemOverflowView.findViewById(R.id.icon);
                iconView.setImageDrawable(getDrawableAndStyleFromResourceId(R.drawable.ic_more_options_vertical));

                if (mMenuNavigationItemsLayout != null) {
                    mMenuNavigationItemsLayout.addView(actionItemOverflowView);
                }
            }

            // Full width and bottom gravity pin the menu to the screen bottom, and the attached
            // behaviour lets nested scrolling hide and show it.
            CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) menuLayout.getLayoutParams();
            params.width = CoordinatorLayout.LayoutParams.MATCH_PARENT;
            params.gravity = Gravity.BOTTOM | position;
            ScrollBehavior behavior = new ScrollBehavior();
            ((CoordinatorLayout.LayoutParams) menuLayout.getLayoutParams()).setBehavior(behavior);

            // Both lists insert at the front, so items end up in reverse of their loaded order;
            // when no overflow list exists, overflow items are still built and tracked but not
            // attached.
            for (final NavigationItemAsset navigationItemAsset : navigationItemAssets) {

                View actionItemView;
                View actionItemOverflowView = null;

                int iconTag;

                if (numberOfActions > 0) {
                    actionItemOverflowView = ViewGroup.inflate(mContext, R.layout.menu_action_item_navigation, null);
                    actionItemView = actionItemOverflowView.findViewById(R.id.item_view);
                    iconTag = ICON_TAG_NAVIGATION;
                    if (mMenuNavigationItemsLayout != null) {
                        // Insert before the overflow button when it is present
                        mMenuNavigationItemsLayout.addView(actionItemOverflowView, createOverlay ? 1 : 0);
                    }
                    numberOfActions--;
                } else {
                    actionItemOverflowView = ViewGroup.inflate(mContext, R.layout.menu_action_item_overflow, null);
                    actionItemView = actionItemOverflowView.findViewById(R.id.item_view);
                    iconTag = ICON_TAG_OVERFLOW;
                    ((FrameLayout.LayoutParams) actionItemView.getLayoutParams()).gravity = position;
                    if (mMenuOverflowItemsLayout != null) {
                        mMenuOverflowItemsLayout.addView(actionItemOverflowView, 0);
                    }
                }

                ImageView iconView = actionItemOverflowView.findViewById(R.id.icon);
                // The outer view carries the asset, which setItemState and the setup methods read,
                // while the inner clickable view carries only the destination string.
                actionItemOverflowView.setTag(navigationItemAsset);
                iconView.setTag(iconTag);
                // Closes the overlay and resets the FAB before handling the selection, so an item
                // that opens a new screen doesn't leave the menu open.
                actionItemView.setOnClickListener(v -> {
                    Debug.v();
                    if (mOverlay != null) {
                        mOverlay.setVisibility(View.GONE);
                    }
                    setupFabAsOpenMenu();
                    onMenuItemSelected(navigationItemAsset);
                });
                actionItemView.setTag(navigationItemAsset.getNavigationDestination());

                mMenuItems.add(actionItemOverflowView);

                // Items start inactive; bookmark and note items are switched to active later when
                // their state loads.
                setupMenuItemIcon(actionItemOverflowView, false);
                setupMenuItemText(actionItemOverflowView, false);
            }
        }

        closeMenu();
    }

    /**
     * Items not purchased always open the upgrade screen instead of their target; in every case
     * the host is told of the selection afterwards.
     */
    private void onMenuItemSelected(@NonNull NavigationItemAsset navigationItemAsset) {
        Debug.v("navigationItemAsset: %s", navigationItemAsset);

        if (navigationItemAsset.isPurchased()) {
            String navigationDestination = navigationItemAsset.getNavigationDestination();

            switch (navigationDestination) {
                case "create_bookmark":
                    // The analytics event is chosen from the state before the toggle: a deleted
                    // bookmark logs "bookmarked" and an existing one logs "removed", then the
                    // store is updated with the negated deleted flag and the result refreshes the
                    // item.
                    if (mSyncable != null && mBookmarkState != null) {
                        mViewActions.sendMenuAnalytics(mBookmarkState.isDeleted()
                                ? R.string.event_bookmarked_asset : R.string.event_removed_bookmark);
                        updateBookmarkState(AssetHelper.updateBookmarkState(mContext, mSyncable, null,
                                !mBookmarkState.isDeleted()));
                    }
                    break;
                case "create_note":
                    showNote();
                    break;
                case "email": {
                    Activity activity = Utils.getActivity(mContext);
                    if (activity != null) {
                        // For topics the support email carries the topic id in subject and body;
                        // other assets get a blank support email.
                        if (mSyncable instanceof TopicAsset) {
                            new Utils.SupportEmailIntentBuilder(activity)
                                    .setSubject(activity.getString(R.string.improve_this_topic_subject,
                                            App.getInstance(activity).getProductName(), mSyncable.getId()))
                                    .setBody(activity.getString(R.string.improve_this_topic_body, mSyncable.getId()))
                                    .startIntent();
                            mViewActions.sendMenuAnalytics(R.string.event_clicked_on_improve_this_topic);
                        } else {
                            new Utils.SupportEmailIntentBuilder(activity).startIntent();
                        }
                    }
                    break;
                }
                case "share":
                    if (!shareAsset()) {
                        Toast.makeText(mContext, R.string.something_went_wrong, Toast.LENGTH_SHORT).show();
                    }
                    break;
                default:
                    // Any other destination is handed to the fragment factory, which needs the
                    // context to be an activity.
                    FragmentFactory.setFragment((Activity) mContext, navigationItemAsset);
                    break;
            }
        } else {
            NavigationItemAsset upgradeItemAsset = new NavigationItemAsset();
            upgradeItemAsset.setNavigationDestination("upgrade");
            FragmentFactory.setFragment((Activity) mContext, upgradeItemAsset);
        }

        mViewActions.onMenuItemSelected(navigationItemAsset);
    }

    /**
     * Each call adds a new overlay that removes itself when the dim area or the close button is
     * tapped; the content slides up from the bottom while the overlay fades in.
     */
    public void showAnnotationOverlay(@NonNull AnnotationAsset annotationAsset, @Nullable String articleTitle) {
        Debug.v();

        LayoutInflater inflater = LayoutInflater.from(mContext);
        final FrameLayout overlay = createOverlay();

        OnClickListener closeListener = v -> {
            removeView(overlay);
        };
        overlay.setVisibility(View.GONE);
        overlay.setOnClickListener(closeListener);
        addView(overlay);

        ViewGroup content = (ViewGroup) inflater.inflate(R.layout.view_annotation_overlay, overlay, false);
        // Setting a click listener, even null, makes the content clickable, so taps on it are
        // consumed instead of reaching the overlay and closing it.
        content.setOnClickListener(null);

        content.findViewById(R.id.close).setOnClickListener(closeListener);

        ((ContentWebView) content.findViewById(R.id.content_web_view)).setContent(annotationAsset,
                annotationAsset.getBody());

        if (!TextUtils.isEmpty(articleTitle)) {
            ((TextView) content.findViewById(R.id.title)).setText(articleTitle);
        }

        overlay.addView(content);

        content.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.slide_in_bottom));

        animateIn(overlay);
    }

    /**
     * Looks the view up by id within this layout; a missing id passes null, which clears that
     * indicator.
     */
    public void syncUi(@NonNull String navigationDestination, @IdRes int layoutResId) {
        Debug.v("navigationDestination: %s, resourceId: %d", navigationDestination, layoutResId);
        syncUi(navigationDestination, findViewById(layoutResId));
    }

    /**
     * Shows or hides both the toggle button and the tray, then collapses the tray and closes the
     * menu so a newly shown tray starts closed.
     */
    public void updateButtonAssetTray(boolean visible) {
        Debug.v();

        if (mImageButtonAssetTray != null) {
            mImageButtonAssetTray.setVisibility(visible ? View.VISIBLE : View.GONE);
            mImageButtonAssetTray.setOnClickListener(view -> {
                Debug.v();
                toggleAssetTray();
                mViewActions.onButtonAssetTrayClick();
            });
        }

        if (mAssetTrayLayout != null) {
            mAssetTrayLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        }

        closeAssetTray();
    }

    /**
     * A resource id of 0 clears the image; clicking closes the menu before the host is told.
     */
    public void updateButtonPrimary(@DrawableRes int drawableResource, final boolean visible) {
        Debug.v();

        if (mImageButtonPrimary != null) {
            mImageButtonPrimary.setImageDrawable(drawableResource != 0
                    ? ContextCompat.getDrawable(mContext, drawableResource) : null);
            mImageButtonPrimary.setVisibility(visible ? View.VISIBLE : View.GONE);
            mImageButtonPrimary.setOnClickListener(view -> {
                closeMenu();
                mViewActions.onButtonPrimaryClick();
            });
        }
    }

    /**
     * A null asset hides the button; otherwise the click hands that asset back to the host.
     */
    public void updateButtonSecondary(@Nullable final AssetAssociable assetAssociable) {
        Debug.v("assetAssociable: %s", assetAssociable);

        if (mButtonSecondary != null) {
            if (assetAssociable != null) {
                mButtonSecondary.setText(assetAssociable.getAssetAssociationButtonText());
                mButtonSecondary.setVisibility(View.VISIBLE);
                mButtonSecondary.setOnClickListener(view -> {
                    closeMenu();
                    mViewActions.onButtonSecondaryClick(assetAssociable);
                });
            } else {
                mButtonSecondary.setText(null);
                mButtonSecondary.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Registers host-owned indicator views for bookmark and note, hidden until the loaded state
     * says otherwise; any other destination is ignored.
     */
    public void syncUi(@NonNull String navigationDestination, @Nullable View view) {
        Debug.v("navigationDestination: %s, view: %s", navigationDestination, view);

        switch (navigationDestination) {
            case "create_bookmark":
                mImageBookmark = view;
                if (view != null) {
                    view.setVisibility(View.GONE);
                    if (mSyncable != null) {
                        updateBookmarkState(AssetHelper.loadBookmarkState(mContext, mSyncable, null));
                    }
                }
                break;
            case "create_note":
                mImageNote = view;
                if (view != null) {
                    view.setVisibility(View.GONE);
                    // The note indicator also opens the note dialog when tapped, which the
                    // bookmark indicator does not do.
                    view.setOnClickListener(v -> showNote());
                    if (mSyncable != null) {
                        updateNoteState(AssetHelper.loadNoteState(mContext, mSyncable, null));
                    }
                }
                break;
        }
    }

    /**
     * Text-only variant: empty or null text hides the button, and the click reports a null asset
     * to the host.
     */
    public void updateButtonSecondary(@Nullable final String buttonText) {
        Debug.v("buttonText: %s", buttonText);

        if (mButtonSecondary != null) {
            if (TextUtils.isEmpty(buttonText)) {
                mButtonSecondary.setText(null);
                mButtonSecondary.setVisibility(View.GONE);
            } else {
                mButtonSecondary.setText(buttonText);
                mButtonSecondary.setVisibility(View.VISIBLE);
                mButtonSecondary.setOnClickListener(view -> {
                    closeMenu();
                    mViewActions.onButtonSecondaryClick(null);
                });
            }
        }
    }

    /**
     * Full-size dim layer that starts hidden; callers show it with animateIn and decide what
     * closes it.
     */
    private FrameLayout createOverlay() {
        FrameLayout overlay = new FrameLayout(mContext);
        overlay.setLayoutParams(new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        overlay.setBackgroundColor(ContextCompat.getColor(mContext, R.color.black_60_transparent));
        overlay.setVisibility(View.GONE);
        return overlay;
    }

    /**
     * Values passed to setupMenu; other values reach the default branch and build no menu.
     */
    @SuppressWarnings("all")
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({MenuType.FAB, MenuType.FAB_MENU, MenuType.NAVIGATION})
    public @interface MenuType {

        int FAB = 1;
        int FAB_MENU = 2;
        int NAVIGATION = 3;
    }

    /**
     * String values stored as the asset tray layout's tag to record whether the tray is open.
     */
    @SuppressWarnings("all")
    @Retention(RetentionPolicy.SOURCE)
    @StringDef({AssetTrayState.ASSET_TRAY_OPENED, AssetTrayState.ASSET_TRAY_CLOSED})
    @interface AssetTrayState {

        String ASSET_TRAY_OPENED = "opened";
        String ASSET_TRAY_CLOSED = "closed";
    }
}
