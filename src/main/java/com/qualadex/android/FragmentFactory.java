package com.qualadex.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.qualadex.android.activity.BaseActivity;
import com.qualadex.android.activity.HomeActivity;
import com.qualadex.android.activity.UpgradeActivity;
import com.qualadex.android.activity.HumankitActivity;
import com.qualadex.android.activity.PlayerActivity;
import com.qualadex.android.activity.UserAccountActivity;
import com.qualadex.android.activity.ViewPagerActivity;
import com.qualadex.android.dialog.WebPageDialogFragment;
import com.qualadex.android.fragment.AssetListFragment;
import com.qualadex.android.fragment.AttachmentsFragment;
import com.qualadex.android.fragment.DashboardFragment;
import com.qualadex.android.fragment.DiscussionFragment;
import com.qualadex.android.fragment.DiscussionReplyFragment;
import com.qualadex.android.fragment.DrugListFragment;
import com.qualadex.android.fragment.FdbDrugFragment;
import com.qualadex.android.fragment.ForgotPasswordFragment;
import com.qualadex.android.fragment.NavigationFragment;
import com.qualadex.android.fragment.ProgressFragment;
import com.qualadex.android.fragment.ResetPasswordSentFragment;
import com.qualadex.android.fragment.SearchFragment;
import com.qualadex.android.fragment.SignInFragment;
import com.qualadex.android.fragment.SignUpFragment;
import com.qualadex.android.fragment.UserProfileFragment;
import com.qualadex.android.fragment.WebPageFragment;
import com.qualadex.android.model.App;
import com.qualadex.android.model.AttachmentAsset;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.NavigationDestination;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.ProgressMeterData;
import com.qualadex.android.model.PurchaseOrderAsset;

import java.util.ArrayList;

/**
 * Navigation: routes a navigation item by its destination to the fragment that shows it, in the activity that hosts
 * it. A destination with no fragment here is not supported (yet) and is logged.
 */
public final class FragmentFactory {
    public static final String KEY_PROGRESS_METER_DATA = "key_progress_meter_data";
    public static final String KEY_ATTACHMENT_ASSETS = "key_attachment_assets";
    private static final String ARGS_PURCHASE_ORDER = "args_purchase_order";

    /** UserAccountActivity screens, by the navigation item's extraInt (the default is sign-in). */
    public static final int USER_ACCOUNT_SIGN_UP = 101;
    public static final int USER_ACCOUNT_FORGOT_PASSWORD = 103;
    public static final int USER_ACCOUNT_PASSWORD_CHANGED = 104;

    /**
     * Only static members; never instantiated.
     */
    private FragmentFactory() {
    }

    public static void setFragment(@NonNull Activity activity, @NonNull NavigationItemAsset navigationItemAsset) {
        Debug.v("destination: %s", navigationItemAsset.getNavigationDestination());
        Class<? extends BaseActivity> host = getHostActivity(navigationItemAsset);
        if (host == ViewPagerActivity.class) {
            // the pager shows the item's pages itself, a new pager for each item
            Intent intent = new Intent(activity, ViewPagerActivity.class);
            intent.putExtra(BaseActivity.KEY_NAVIGATION_ITEM_ASSET, navigationItemAsset);
            activity.startActivity(intent);
            return;
        }
        // The fragment is built even when another activity will host it. There it only proves the
        // destination is supported, so an unsupported one starts no activity. Destinations that
        // resolve to ViewPagerActivity return above and are never looked up here.
        Fragment fragment = getFragment(activity, navigationItemAsset);
        if (fragment == null) {
            Debug.w("unsupported destination: %s", navigationItemAsset.getNavigationDestination());
            return;
        }
        // Dialogs are shown over whichever activity is current, even when another host is named.
        // This needs a FragmentActivity. The tag is the class name, so two dialogs of one class
        // share a tag.
        if (fragment instanceof DialogFragment) {
            // an overlay over the screen shown now
            ((DialogFragment) fragment).show(((FragmentActivity) activity).getSupportFragmentManager(), fragment.getClass().getSimpleName());
            return;
        }

        // isInstance also accepts subclasses of the host. Otherwise the host is started with the
        // item, and the fragment built above is dropped.
        if (host.isInstance(activity)) {
            commitFragment(((FragmentActivity) activity).getSupportFragmentManager(), fragment);
        } else {
            Intent intent = new Intent(activity, host);
            intent.putExtra(BaseActivity.KEY_NAVIGATION_ITEM_ASSET, navigationItemAsset);
            activity.startActivity(intent);
        }
    }

    /**
     * Opens the questions or flashcards of an item, starting at the progress meter's index.
     */
    public static void setFragment(@NonNull Activity activity, @NonNull NavigationItemAsset navigationItemAsset,
                                   @NonNull ArrayList<FlashcardAsset> flashcardAssets, @Nullable ProgressMeterData progressMeterData) {
        navigationItemAsset.getExtraBundle().putParcelableArrayList(ViewPagerActivity.KEY_ASSETS, flashcardAssets);
        // A null progressMeterData is still put, so the key is present with a null value.
        navigationItemAsset.getExtraBundle().putParcelable(KEY_PROGRESS_METER_DATA, progressMeterData);
        setFragment(activity, navigationItemAsset);
    }

    /**
     * Opens the media player with a list of attachments (the index is in the item's extra bundle).
     */
    public static void setFragment(@NonNull Activity activity, @NonNull NavigationItemAsset navigationItemAsset,
                                   @NonNull ArrayList<AttachmentAsset> attachmentAssets) {
        // Unlike the flashcard list, this key does not force a pager. The host still comes from
        // the destination, with PLAYER giving PlayerActivity.
        navigationItemAsset.getExtraBundle().putParcelableArrayList(KEY_ATTACHMENT_ASSETS, attachmentAssets);
        setFragment(activity, navigationItemAsset);
    }

    /**
     * Shows a fragment in the host's container; it goes on the back stack when it replaces another.
     */
    public static void commitFragment(@NonNull FragmentManager fragmentManager, @NonNull Fragment fragment) {
        FragmentTransaction transaction = fragmentManager.beginTransaction()
                .replace(R.id.fragment_container, fragment);
        // Only a fragment that replaces another goes on the back stack, so Back from the first
        // fragment leaves the activity instead of showing an empty container.
        if (fragmentManager.findFragmentById(R.id.fragment_container) != null) {
            transaction.addToBackStack(null);
        }
        // commit() runs later on the main thread and throws IllegalStateException if the activity
        // has already saved its state, so call this only while the host is active.
        transaction.commit();
    }

    public static void showUpgradeScreen(@NonNull Context context) {
        showUpgradeScreen(context, null, null, null);
    }

    public static void showUpgradeScreen(@NonNull Context context, @Nullable String sourceType, @Nullable String sourceValue) {
        showUpgradeScreen(context, null, sourceType, sourceValue);
    }

    public static void showUpgradeScreen(@NonNull Context context, @Nullable PurchaseOrderAsset purchaseOrderAsset,
                                         @Nullable String sourceType, @Nullable String sourceValue) {
        NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
        navigationItemAsset.setNavigationDestination(NavigationDestination.UPGRADE);
        Bundle extraBundle = navigationItemAsset.getExtraBundle();
        // The keys come from string resources, so readers must look them up the same way. Null
        // source values are stored as null entries.
        extraBundle.putString(context.getString(R.string.property_source_type), sourceType);
        extraBundle.putString(context.getString(R.string.property_source_value), sourceValue);
        extraBundle.putParcelable(ARGS_PURCHASE_ORDER, purchaseOrderAsset);
        // The context must be an Activity; any other Context throws ClassCastException here.
        setFragment((Activity) context, navigationItemAsset);
    }

    // =============================================================================================
    // Routing: add a destination's fragment and, if it is not shown in HomeActivity, its host.
    // =============================================================================================

    @Nullable
    private static Fragment getFragment(@NonNull Context context, @NonNull NavigationItemAsset navigationItemAsset) {
        switch (navigationItemAsset.getNavigationDestination()) {
            case NavigationDestination.USER_ACCOUNT:
            case NavigationDestination.LOGIN:
                // The profile replaces the sign-in screens only for USER_ACCOUNT with extraInt 0
                // and a user that loads. LOGIN always gets the screens below.
                if (isSignedInAccount(context, navigationItemAsset)) {
                    return UserProfileFragment.newInstance(navigationItemAsset);
                }
                // Zero and any value not listed, such as 102, fall through to sign-in.
                switch (navigationItemAsset.getExtraInt()) {
                    case USER_ACCOUNT_SIGN_UP:
                        return SignUpFragment.newInstance(navigationItemAsset);
                    case USER_ACCOUNT_FORGOT_PASSWORD:
                        return ForgotPasswordFragment.newInstance(navigationItemAsset);
                    case USER_ACCOUNT_PASSWORD_CHANGED:
                        return ResetPasswordSentFragment.newInstance(navigationItemAsset);
                    default:
                        return SignInFragment.newInstance(navigationItemAsset);
                }
            case NavigationDestination.FDB:
                return DrugListFragment.newInstance(navigationItemAsset);
            case NavigationDestination.FDB_DRUG:
                return FdbDrugFragment.newInstance(navigationItemAsset);
            case NavigationDestination.SEARCH:
                return SearchFragment.newInstance(navigationItemAsset);
            // A null here makes setFragment log the destination as unsupported and open nothing,
            // even though getHostActivity still names UpgradeActivity. Only UPGRADE can be tiered;
            // UPGRADE_SUBSCRIPTION always gets the subscription screen.
            case NavigationDestination.UPGRADE:
            case NavigationDestination.UPGRADE_SUBSCRIPTION:
                // the tiers' upgrade screen (in TiersUpgradeActivity) is not in the app yet
                return isTieredPricing(context, navigationItemAsset) ? null
                        : SubscriptionHelper.getSubscriptionUpgradeFragment(context, navigationItemAsset);
            case NavigationDestination.NAVIGATION_GROUP:
                return NavigationFragment.newInstance(navigationItemAsset, navigationItemAsset.getResourceId());
            case NavigationDestination.TOPICS:
            case NavigationDestination.FLASHCARD_CATEGORIES:
            case NavigationDestination.QUIZ_CATEGORIES:
            case NavigationDestination.TOPIC_CATEGORIES:
            case NavigationDestination.MNEMONIC_CATEGORIES:
            case NavigationDestination.TERM_CATEGORIES:
            case NavigationDestination.LEARNING_MODULE_CATEGORIES:
            case NavigationDestination.CROSS_SELLS:
            case NavigationDestination.LEARNING_MODULES:
            case NavigationDestination.QUIZ_REVIEW:
            case NavigationDestination.CUSTOM_QUIZ_REVIEW:
            case NavigationDestination.MESSAGES:
                return AssetListFragment.newInstance(navigationItemAsset);
            case NavigationDestination.ATTACHMENTS:
            case NavigationDestination.ATTACHMENT_CATEGORIES:
                return AttachmentsFragment.newInstance(navigationItemAsset);
            case NavigationDestination.DISCUSSION:
                return DiscussionFragment.newInstance(navigationItemAsset);
            case NavigationDestination.DISCUSSION_REPLY:
                return DiscussionReplyFragment.newInstance(navigationItemAsset);
            case NavigationDestination.PLAYER:
                return PlayerActivity.PlayerFragment.newInstance(navigationItemAsset);
            case NavigationDestination.HUMANKIT:
                return HumankitActivity.HumankitFragment.newInstance(navigationItemAsset);
            case NavigationDestination.PROGRESS:
                return ProgressFragment.newInstance(navigationItemAsset);
            case NavigationDestination.WEB_PAGE:
                return WebPageFragment.newInstance(navigationItemAsset);
            case NavigationDestination.WEB_PAGE_OVERLAY:
                return WebPageDialogFragment.newInstance(navigationItemAsset);
            case NavigationDestination.HOME:
            case NavigationDestination.DASHBOARD:
            case NavigationDestination.HOME_REFERENCE:
                return DashboardFragment.newInstance(navigationItemAsset);
            default:
                return null;
        }
    }

    @NonNull
    private static Class<? extends BaseActivity> getHostActivity(@NonNull NavigationItemAsset navigationItemAsset) {
        // Checked before the destination. Any item whose extra bundle holds KEY_ASSETS opens a
        // pager, whatever its destination, which is how the flashcard overload of setFragment
        // reaches ViewPagerActivity.
        if (navigationItemAsset.getExtraBundle().containsKey(ViewPagerActivity.KEY_ASSETS)) {
            return ViewPagerActivity.class;
        }
        // The destination is a String compared by value, so a null destination throws
        // NullPointerException here, before any fragment is looked up.
        switch (navigationItemAsset.getNavigationDestination()) {
            case NavigationDestination.USER_ACCOUNT:
            case NavigationDestination.LOGIN:
                return UserAccountActivity.class;
            case NavigationDestination.UPGRADE:
            case NavigationDestination.UPGRADE_SUBSCRIPTION:
                return UpgradeActivity.class;
            case NavigationDestination.TOPIC:
            case NavigationDestination.MNEMONIC:
            case NavigationDestination.MNEMONIC_VIEWPAGER:
            case NavigationDestination.EXHIBIT:
            case NavigationDestination.EXAM_STRATEGIES:
            case NavigationDestination.STUDY_STRATEGIES:
            case NavigationDestination.WEB_PAGES:
            case NavigationDestination.TERMINOLOGY:
            case NavigationDestination.TERM:
            case NavigationDestination.FLASHCARD_CATEGORY:
            case NavigationDestination.QUIZ:
            case NavigationDestination.QUIZZES:
            case NavigationDestination.MNEMONICS:
            case NavigationDestination.USER_QUIZ_ITEM_QUIZ_STYLE:
            case NavigationDestination.USER_QUIZ_ITEM_QUESTIONS_STYLE:
            case NavigationDestination.LEARNING_MODULE:
            case NavigationDestination.CERTIFICATION:
                return ViewPagerActivity.class;
            case NavigationDestination.PLAYER:
                return PlayerActivity.class;
            case NavigationDestination.HUMANKIT:
                return HumankitActivity.class;
            // Unlisted destinations, including ones getFragment does not know, are hosted in
            // HomeActivity. Those with no fragment end as a logged warning.
            default:
                return HomeActivity.class;
        }
    }

    /**
     * The account of the signed-in user (its profile), rather than a sign-in screen.
     */
    private static boolean isSignedInAccount(@NonNull Context context, @NonNull NavigationItemAsset navigationItemAsset) {
        return NavigationDestination.USER_ACCOUNT.equals(navigationItemAsset.getNavigationDestination())
                && navigationItemAsset.getExtraInt() == 0
                && AssetHelper.loadUser(context, UserHelper.getActiveUser(context)) != null;
    }

    /**
     * An upgrade to the app's tiers rather than to a subscription.
     */
    private static boolean isTieredPricing(@NonNull Context context, @NonNull NavigationItemAsset navigationItemAsset) {
        return NavigationDestination.UPGRADE.equals(navigationItemAsset.getNavigationDestination())
                && "Tiered Pricing".equals(App.getInstance(context).getPurchaseOrderTypeName());
    }
}
