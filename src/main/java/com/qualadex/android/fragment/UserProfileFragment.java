/*
 * Builds the user profile screen as a stack of section views inside the layout's sections
 * container, and wires rows to actions such as changing the password, editing the phone number,
 * editing journey dates, managing a plan, syncing or resetting progress. updateView is the single
 * rebuild path: it reloads the active user into mUserAsset, removes every section and recreates
 * them in a fixed order. It runs on view creation, on resume, on each database change seen by the
 * observer and when a content sync completes. The observer is registered in onResume and
 * unregistered in onPause, and the rebuild in onResume picks up changes made while paused.
 * bIsSyncing is the one piece of screen state that outlives a rebuild: it is seeded in onCreate,
 * set when a sync is started here, cleared in syncContentCompleted, and decides whether the sync
 * row shows a progress bar.
 */
package com.qualadex.android.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.apptimize.Apptimize;
import com.google.android.material.snackbar.Snackbar;
import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;
import com.qualadex.android.StudyGoalHelper;
import com.qualadex.android.SubscriptionHelper;
import com.qualadex.android.TransitionHelper;
import com.qualadex.android.UserHelper;
import com.qualadex.android.UserUtils;
import com.qualadex.android.Utils;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.dialog.CustomDialogFragment;
import com.qualadex.android.dialog.DatePickerDialog;
import com.qualadex.android.dialog.PhoneNumberDialog;
import com.qualadex.android.model.App;
import com.qualadex.android.model.AppAsset;
import com.qualadex.android.model.ClassificationAsset;
import com.qualadex.android.model.NavigationDestination;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.PurchaseReceiptAsset;
import com.qualadex.android.model.UserAsset;
import com.qualadex.android.model.UserProfileConfigurationAsset;
import com.qualadex.android.model.UserProfileStateEntry;
import com.qualadex.android.model.user.UserPhone;
import com.qualadex.android.network.NetworkClient;
import com.qualadex.android.network.Response;
import com.qualadex.android.provider.DatabaseContract;
import com.qualadex.android.provider.DatabaseObserver;
import com.qualadex.android.sync.SyncUtils;
import com.qualadex.android.ui.ProfileSection;
import com.qualadex.android.ui.ProfileSectionItem;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.apache.commons.text.WordUtils;

/**
 * Fragment for user profile screen.
 */
public class UserProfileFragment extends BaseFragment {

    /**
     * The active user, replaced at the start of each updateView; row callbacks read this field
     * when they fire, so they see the asset loaded by the latest rebuild, not the one current when
     * the row was built.
     */
    private UserAsset mUserAsset;

    /**
     * True while a content sync is believed to be running; it only affects the sync row's progress
     * bar, and since that row is recreated by every updateView, the flag must be right before each
     * rebuild, which is why onCreate seeds it and syncContentCompleted clears it before
     * rebuilding.
     */
    private boolean bIsSyncing;

    /**
     * The Handler is created without a looper argument, so it binds to the looper of the thread
     * that constructs the fragment and onChange is delivered there; one observer serves both
     * watched URIs, so a change to either rebuilds the whole screen.
     */
    private DatabaseObserver mDatabaseObserver = new DatabaseObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange, Uri uri) {
            Debug.v("User data changed (selfChange: %b, uri: %s)", selfChange, uri);
            // updateView does not read its argument, so the value passed here has no effect.
            updateView(0);
        }
    };

    /**
     * Change password action.
     */
    private void changePassword() {
        Debug.v();

        Analytics.getInstance().trackEvent(R.string.event_change_password);

        // Both callback branches check that the context is set and its activity is not finishing
        // before touching the UI, because the response can arrive after the user has left the
        // screen; the context is cast to Activity for that check.
        UserUtils.changePassword(mContext, mUserAsset, new NetworkClient.Callback() {
            @Override
            public void failed(Response response) {
                Debug.v(response.status);

                // A failure whose message is null or empty shows nothing; only the status is
                // logged.
                if (mContext != null && !((Activity) mContext).isFinishing() && (!TextUtils.isEmpty(response.message))) {
                    Snackbar.make(mView, response.message, Snackbar.LENGTH_LONG).show();
                }
            }

            @Override
            public void success(Response response) {
                Debug.v();

                // On success the screen navigates to the user account destination, passing the
                // password-changed marker as the extra int and the user's email as the extra
                // string.
                if (mContext != null && !((Activity) mContext).isFinishing()) {
                    // We will use navigation item asset with standard approach.
                    NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
                    navigationItemAsset.setNavigationDestination(NavigationDestination.USER_ACCOUNT);
                    navigationItemAsset.setExtraInt(FragmentFactory.USER_ACCOUNT_PASSWORD_CHANGED);
                    // The email is read from mUserAsset when the callback runs, so a rebuild
                    // during the request decides which user's email is passed.
                    navigationItemAsset.setExtraString(mUserAsset.getEmail());
                    setFragment(navigationItemAsset);
                }
            }
        });
    }

    /**
     * Tester-only section with one row per A/B test known to the testing library, each opening a
     * dialog to force or clear that test's variant, followed by a row that clears all forced
     * variants. If the library returns no variant map, the section holds only its title.
     */
    @NonNull
    private View createABTestingSection() {
        Debug.v();

        ProfileSection profileSection = new ProfileSection(mContext);
        profileSection.setTitle(getString(R.string.user_profile_ab_testing));

        final Map<Long, Map<String, Object>> variants = Apptimize.getVariants();

        if (variants != null) {
            for (Map.Entry<Long, Map<String, Object>> registeredEntry : variants.entrySet()) {
                Map<String, Object> entryData = registeredEntry.getValue();

                // testId and entryText are final so the dialog button listeners created later can
                // capture them; forcing and clearing act on this one test id only.
                final Long testId = registeredEntry.getKey();
                // The row text comes from the experimentName and variantName values in the test's
                // data map, formatted through the ab_testing_test_entry string.
                final String entryText = getString(
                        R.string.ab_testing_test_entry,
                        entryData.get("experimentName"),
                        entryData.get("variantName")
                );

                ProfileSectionItem item = new ProfileSectionItem(mContext);
                item.setText(entryText);
                item.setNotification(new ItemNotification() {
                    @Override
                    public void onItemSelected(@NonNull ProfileSectionItem profileSectionItem) {
                        Debug.v();

                        // The positive button forces this test's variant and the negative button
                        // clears any forced variant for it; each confirms with a toast naming the
                        // test.
                        CustomDialogFragment dialog = new CustomDialogFragment.Builder(mContext)
                                .setTitle(entryText)
                                .setPositiveButton(R.string.ab_testing_button_force, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Debug.v("Force test");
                                        Apptimize.forceVariant(testId);
                                        Toast.makeText(mContext, getString(R.string.ab_testing_test_done_force, entryText), Toast.LENGTH_SHORT).show();
                                    }
                                })
                                .setNegativeButton(R.string.ab_testing_button_clear, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Debug.v("Clear test");
                                        Apptimize.clearForcedVariant(testId);
                                        Toast.makeText(mContext, getString(R.string.ab_testing_test_done_clear, entryText), Toast.LENGTH_SHORT).show();
                                    }
                                })
                                .create();
                        // The context is cast to FragmentActivity to reach its support fragment
                        // manager, so the hosting activity must be a FragmentActivity.
                        dialog.show(((FragmentActivity) mContext).getSupportFragmentManager(), CustomDialogFragment.class.getSimpleName());
                    }

                    @Override
                    public void onInfoSelected() {
                        Debug.v();
                    }
                }, true, true, false);
                profileSection.addItem(item);
            }

            // The clear-all row follows the per-test rows and is added whenever a variant map
            // exists, even an empty one.
            ProfileSectionItem item = new ProfileSectionItem(mContext);
            item.setText(getString(R.string.ab_testing_button_clear_all));
            item.setCustomColor(R.color.floater_text_two);
            item.setNotification(new ItemNotification() {
                @Override
                public void onItemSelected(@NonNull ProfileSectionItem profileSectionItem) {
                    Debug.v();
                    // Clears forced variants for every test at once, unlike the per-test clear
                    // above.
                    Apptimize.clearAllForcedVariants();
                    Toast.makeText(mContext, getString(R.string.ab_testing_test_done_clear_all), Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onInfoSelected() {
                    Debug.v();
                }
            }, true, true, false);
            profileSection.addItem(item);
        }

        return profileSection;
    }

    /**
     * Account section: first name, email and password rows, plus a phone row when a product
     * variable enables it.
     */
    @NonNull
    private View createAccountSection() {
        Debug.v();

        ProfileSection profileSection = new ProfileSection(mContext);
        profileSection.setTitle(getString(R.string.user_profile_account));

        // First name
        String firstName = mUserAsset.getFirstName();
        // The first name row is left out when the name is null or empty, while the email row below
        // is always added.
        if (!TextUtils.isEmpty(firstName)) {
            ProfileSectionItem item = new ProfileSectionItem(mContext);
            item.setText(firstName);
            profileSection.addItem(item);
        }

        // Email address
        {
            ProfileSectionItem item = new ProfileSectionItem(mContext);
            item.setText(mUserAsset.getEmail());
            item.setCustomColor(R.color.text_tertiary_70_transparent);
            // Selecting the email row only logs; its info action opens a dialog explaining the
            // email field.
            item.setNotification(new ItemNotification() {
                @Override
                public void onItemSelected(@NonNull ProfileSectionItem profileSectionItem) {
                    Debug.v();
                }

                @Override
                public void onInfoSelected() {
                    Debug.v();

                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    builder.setTitle(R.string.user_profile_account_email_dialog_title)
                            .setMessage(R.string.user_profile_account_email_dialog_message)
                            .setPositiveButton(android.R.string.ok, (dialog, id) ->
                                    dialog.dismiss());
                    builder.show();
                }
            }, false, false, true);
            profileSection.addItem(item);
        }

        // Password
        {
            ProfileSectionItem item = new ProfileSectionItem(mContext);
            item.setText(getString(R.string.user_profile_password));
            // Selecting the password row starts the password change directly, with no confirmation
            // step.
            item.setNotification(new ItemNotification() {
                @Override
                public void onItemSelected(@NonNull ProfileSectionItem profileSectionItem) {
                    Debug.v();
                    changePassword();
                }

                @Override
                public void onInfoSelected() {
                    Debug.v();
                }
            }, true, true, false);
            profileSection.addItem(item);
        }

        // Phone
        boolean showPhoneNumber = AssetHelper.loadProductVar(mContext, mContext.getString(R.string.show_phone_number), false);
        Debug.v("showPhoneNumber: %b", showPhoneNumber);
        // The phone row appears only when the show_phone_number product variable is set; it
        // defaults to false when absent.
        if (showPhoneNumber) {
            ProfileSectionItem item = new ProfileSectionItem(mContext);

            // Starts empty so a user without a phone still gets a row, with an empty value in its
            // label, that can be tapped to add a number.
            String phoneNumber = "";

            if (!TextUtils.isEmpty(mUserAsset.getPhone())) {
                // Formatting uses the device locale's country as the region, so the same stored
                // number can display differently on devices set to different countries.
                phoneNumber = PhoneNumberUtils.formatNumber(mUserAsset.getPhone(), Locale.getDefault().getCountry());
            }

            item.setText(getString(R.string.user_profile_phone, phoneNumber));
            item.setNotification(new ItemNotification() {
                @Override
                public void onItemSelected(@NonNull ProfileSectionItem profileSectionItem) {
                    Debug.v();
                    // Tapping opens the phone editor, while the info action below only explains
                    // the field.
                    updatePhoneNumber();
                }

                @Override
                public void onInfoSelected() {
                    Debug.v();

                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    builder.setTitle(R.string.user_profile_account_phone_dialog_title)
                            .setMessage(R.string.user_profile_account_phone_dialog_message)
                            .setPositiveButton(android.R.string.ok, (dialog, id) ->
                                    dialog.dismiss());
                    builder.show();
                }
            }, true, false, true);
            profileSection.addItem(item);
        }

        return profileSection;
    }

    /**
     * Customer success section with a contact row and an FAQ row; neither depends on the user
     * asset.
     */
    private ProfileSection createCustomerSuccessSection() {
        ProfileSection profileSection = new ProfileSection(mContext);
        profileSection.setTitle(getString(R.string.user_profile_customer_success));

        // Contact us
        {
            ProfileSectionItem item = new ProfileSectionItem(mContext);
            item.setText(getString(R.string.contact_us));
            item.setNotification(new ItemNotification() {
                @Override
                public void onItemSelected(@NonNull ProfileSectionItem profileSectionItem) {
                    Debug.v("Open support email");
                    // The context is cast to Activity to build and start the support email intent.
                    new Utils.SupportEmailIntentBuilder((Activity) mContext).startIntent();
                }

                @Override
                public void onInfoSelected() {

                }
            }, true, true, false);
            profileSection.addItem(item);
        }

        // FAQ
        {
            // The FAQ address comes from the faq_support_url product variable, falling back to
            // this built-in default; it is resolved once per rebuild and captured by the row's
            // listener.
            final String defaultSupportUrl = "http://help.example/support";
            final String faqUrl = AssetHelper.loadProductVar(mContext, mContext.getString(R.string.faq_support_url), defaultSupportUrl);

            ProfileSectionItem item = new ProfileSectionItem(mContext);
            item.setText(getString(R.string.faq));
            item.setNotification(new ItemNotification() {
                @Override
                public void onItemSelected(@NonNull ProfileSectionItem profileSectionItem) {
                    Debug.v("Open external link to Help page");
                    Utils.openUrlInCustomTabs(mContext, faqUrl);
                }

                @Override
                public void onInfoSelected() {

                }
            }, true, true, false);
            profileSection.addItem(item);
        }

        return profileSection;
    }

    /**
     * Adds one journey item per entry whose key has not been seen yet, records each new key in
     * state, and reports whether anything was added. state is shared across every classification
     * group in one rebuild, so a key shown in an earlier section is skipped in later ones.
     * Example: with state holding only the study goal key and entries keyed x, the study goal key,
     * x and null, only the first x becomes an item, state grows to two keys and the method returns
     * true.
     */
    private boolean addUniqueSectionItems(
            @NonNull ProfileSection profileSection,
            @NonNull ArrayList<UserProfileStateEntry> userProfileStateEntries,
            @NonNull ArrayList<String> state,
            boolean isCurrentClassification) {

        boolean itemAdded = false;

        for (UserProfileStateEntry userProfileStateEntry : userProfileStateEntries) {
            String key = userProfileStateEntry.getKey();
            // Entries without a key can't be deduplicated and are never shown.
            if (key == null) {
                continue;
            }
            if (!state.contains(key)) {
                ProfileSectionItem item = createJourneyItem(userProfileStateEntry, isCurrentClassification);
                profileSection.addItem(item);
                // Recording the key here is what lets the first group processed win any key shared
                // with later groups.
                state.add(key);
                itemAdded = true;
            }
        }

        return itemAdded;
    }

    /**
     * Builds one row for a state entry: a label, a description for date or status values, and an
     * edit action only when the entry belongs to the user's current classification and the
     * transition helper enables that field type. Entries that are neither dates nor statuses get a
     * label only.
     */
    private ProfileSectionItem createJourneyItem(@NonNull final UserProfileStateEntry userProfileStateEntry, boolean isCurrentClassification) {
        Debug.v("currentClassification: %b, userProfileStateEntry: %s", isCurrentClassification, userProfileStateEntry);

        ProfileSectionItem item = new ProfileSectionItem(mContext);

            String displayName = userProfileStateEntry.getDisplayName();
            Debug.v("displayName: %s", displayName);

            // Without a display name the key becomes the label, with underscores replaced by
            // spaces and each word capitalised, so due_date becomes Due Date; a null key leaves
            // the label null.
            if (TextUtils.isEmpty(displayName)) {
                String key = userProfileStateEntry.getKey();
                Debug.v("key: %s", key);
                displayName = key;
                if (key != null) {
                    key = key.replaceAll("_", " ");
                    displayName = WordUtils.capitalize(key);
                }
            }

            item.setText(displayName);

            // Date values always show their formatted date, whatever the classification; only the
            // edit action is gated below.
            if (userProfileStateEntry.isValueDate()) {
                Debug.v("Value is date");

                item.setDescription(userProfileStateEntry.getFormattedDateValueForUserDisplay());
                if (isCurrentClassification) {
                    // Editing is allowed only if the helper enables the "date" field for this
                    // entry under the user's current classification.
                    boolean enabled = TransitionHelper.getInstance().isFieldEnabled(mContext, userProfileStateEntry, "date", mUserAsset.getClassification());
                    Debug.v("enabled: %b", enabled);
                    if (enabled) {
                        item.setNotification(new ItemNotification() {
                            @Override
                            public void onItemSelected(@NonNull ProfileSectionItem profileSectionItem) {
                                Debug.v();
                                DatePickerDialog datePickerDialog = new DatePickerDialog(mContext);

                                // The picker is preset to the stored date's year, month and day.
                                Calendar currentDate = userProfileStateEntry.getValueAsCalendarDate();
                                datePickerDialog.updateDate(currentDate.get(Calendar.YEAR), currentDate.get(Calendar.MONTH), currentDate.get(Calendar.DAY_OF_MONTH));

                                datePickerDialog.setOnSubmitListener(new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Debug.v();
                                        // Only year, month and day are set on a fresh calendar, so
                                        // its time fields keep the current time of day.
                                        Calendar newDate = Calendar.getInstance();
                                        newDate.set(datePickerDialog.getYear(), datePickerDialog.getMonth(), datePickerDialog.getDayOfMonth());
                                        // Save string date value for later use and also send such string value via API
                                        String apiDate = userProfileStateEntry.getFormattedDateForApi(newDate);
                                        Debug.v("apiDate: %s", apiDate);
                                        // The new value is written to the entry, marked unsynced
                                        // and saved locally before the upload is started, so the
                                        // stored copy already holds the change when
                                        // uploadUserProfileStates runs.
                                        userProfileStateEntry.setValue(apiDate);
                                        userProfileStateEntry.setSynced(false);
                                        AssetHelper.saveState(mContext, userProfileStateEntry);
                                        SyncUtils.uploadUserProfileStates(mContext);

                                        // Analytics receives the API-formatted date and the entry
                                        // key converted to camel case with underscore as the
                                        // separator.
                                        HashMap<String, String> analyticsProperties = new HashMap<>();
                                        analyticsProperties.put(getString(R.string.property_date), apiDate);
                                        analyticsProperties.put(getString(R.string.property_date_type), Utils.convertToCamelcase(userProfileStateEntry.getKey(), '_'));

                                        Analytics.getInstance().trackEvent(R.string.event_updated_journey_date, analyticsProperties);
                                    }
                                });
                                datePickerDialog.show();
                            }

                            @Override
                            public void onInfoSelected() {
                                Debug.v();
                            }
                        }, true, false, false);
                    }
                }
            } else if (userProfileStateEntry.isValueStatus()) {
                Debug.v("Value is status");

                // For the current classification the description depends on whether the status
                // field is enabled, and tapping an enabled row starts the questionnaire instead of
                // editing in place.
                if (isCurrentClassification) {
                    boolean enabled = TransitionHelper.getInstance().isFieldEnabled(mContext, userProfileStateEntry, "status", mUserAsset.getClassification());
                    Debug.v("enabled: %b", enabled);
                    item.setDescription(userProfileStateEntry.getFormattedStatusValueForUserDisplay(mContext, enabled));
                    if (enabled) {
                        item.setNotification(new ItemNotification() {
                            @Override
                            public void onItemSelected(@NonNull ProfileSectionItem profileSectionItem) {
                                Debug.v();
                                TransitionHelper.getInstance().startQuestionnaire(mContext);
                            }

                            @Override
                            public void onInfoSelected() {

                            }
                        }, true, false, false);
                    }
                } else {
                    // Statuses of other classifications are always described with enabled set to
                    // false and get no action.
                    item.setDescription(userProfileStateEntry.getFormattedStatusValueForUserDisplay(mContext, false));
                }
            }
        return item;
    }

    /**
     * Returns a section titled as the journey holding one informational row for the user's
     * classification, or null when no classification asset can be loaded for the user. The label
     * is the asset's display name or, when that is empty, its name with underscores turned to
     * spaces and words capitalised. Tapping the row does nothing; only its info action opens a
     * dialog.
     */
    @Nullable
    private View createJourneySectionClassification() {

        View sectionView = null;

        ClassificationAsset classificationAsset = AssetHelper.loadClassification(mContext, mUserAsset);
        Debug.v("classificationAsset: %s", classificationAsset);
        if (classificationAsset != null) {
            ProfileSection profileSection = new ProfileSection(mContext);
            profileSection.setTitle(getString(R.string.user_profile_journey));
            ProfileSectionItem item = new ProfileSectionItem(mContext);
            String description = classificationAsset.getDisplayName();
            if (TextUtils.isEmpty(description)) {
                description = classificationAsset.getName().replaceAll("_", " ");
                description = WordUtils.capitalize(description);
            }
            item.setText(description);
            item.setNotification(new ItemNotification() {
                @Override
                public void onItemSelected(@NonNull ProfileSectionItem profileSectionItem) {
                    // Nothing
                }

                @Override
                public void onInfoSelected() {
                    Debug.v();

                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    builder.setTitle(R.string.user_profile_journey_dialog_title)
                            .setMessage(R.string.user_profile_journey_dialog_message)
                            .setNegativeButton(android.R.string.ok, (dialog, id) ->
                                    dialog.dismiss());
                    builder.show();
                }
            }, false, false, true);
            profileSection.addItem(item);
            sectionView = profileSection;
        }

        return sectionView;
    }

    /**
     * Builds the journey date and status sections, one per classification, with the current
     * classification first. All entries of the current classification are kept; entries of other
     * classifications are kept only when their value is non-empty. Keys are deduplicated across
     * sections through one shared list. Example: current classification A with entries (A, x,
     * empty), (B, x, set), (B, y, empty) and (C, z, set) gives groups A:[x], B:[x], C:[z]; y is
     * dropped, B's x is skipped because A claimed it, so only the A and C sections are returned.
     */
    @NonNull
    private ArrayList<View> createJourneySectionDatesAndStatuses(@Nullable View journeySectionInfo) {
        Debug.v();

        ArrayList<View> sectionViews = new ArrayList<>();

        String classification = mUserAsset.getClassification();

        ArrayList<UserProfileStateEntry> userProfileStateEntries = AssetHelper.loadUserProfileStateEntries(mContext);

        Map<String, ArrayList<UserProfileStateEntry>> groupedByClassification = new LinkedHashMap<>();
        ArrayList<UserProfileStateEntry> stateEntriesClassificationFirst = new ArrayList<>();
        // Putting the current classification into the LinkedHashMap before the loop fixes it as
        // the first group in iteration order, even when no entry matches it.
        groupedByClassification.put(classification, stateEntriesClassificationFirst);

        Debug.v("classification: %s", classification);

        for (UserProfileStateEntry userProfileStateEntry : userProfileStateEntries) {
            Debug.v("userProfileStateEntry: %s", userProfileStateEntry);

            if (Objects.equals(classification, userProfileStateEntry.getClassificationName())) {
                stateEntriesClassificationFirst.add(userProfileStateEntry);
            } else if (!TextUtils.isEmpty(userProfileStateEntry.getValue())) {
                // Groups for other classifications are created on first sight, so they follow the
                // order in which their first non-empty entry was loaded.
                String key = userProfileStateEntry.getClassificationName();
                ArrayList<UserProfileStateEntry> userProfileStateEntriesByClassification = groupedByClassification.get(key);
                if (userProfileStateEntriesByClassification == null) {
                    userProfileStateEntriesByClassification = new ArrayList<>();
                    groupedByClassification.put(key, userProfileStateEntriesByClassification);
                }
                userProfileStateEntriesByClassification.add(userProfileStateEntry);
            }
        }

        // Seeding the list with the study goal column means that entry never yields a journey row.
        ArrayList<String> state = new ArrayList<>();
        // Just skipping study goal as it is handled separately.
        state.add(StudyGoalHelper.getStudyGoalColumnName());

        Set<Map.Entry<String, ArrayList<UserProfileStateEntry>>> sets = groupedByClassification.entrySet();

        for (Map.Entry<String, ArrayList<UserProfileStateEntry>> entry : sets) {

            ArrayList<UserProfileStateEntry> userProfileStateEntriesByClassification = entry.getValue();
            String entryClassification = entry.getKey();

            ProfileSection profileSection = new ProfileSection(mContext);
            // The classification name is set as the section's content description; sections of
            // other classifications carry no visible title.
            profileSection.setContentDescription(entryClassification);

            boolean isCurrentClassification = Objects.equals(classification, entryClassification);
            // The current section takes the journey title only when no classification section was
            // built, because that section already shows the same title; other classifications
            // never get a title.
            if (isCurrentClassification && (journeySectionInfo == null)) {
                // Adding title here to a section.
                profileSection.setTitle(getString(R.string.user_profile_journey));
            }

            boolean itemAdded = addUniqueSectionItems(profileSection, userProfileStateEntriesByClassification, state, isCurrentClassification);
            // A group whose entries were all skipped yields no section, so duplicate-only or
            // keyless groups don't leave empty sections behind.
            if (itemAdded) {
                sectionViews.add(profileSection);
            }
        }

        return sectionViews;
    }

    /**
     * Builds the plan section from the purchase order type and the user's upgrade status, and
     * returns null when no row was produced, which includes any type name other than the two
     * handled below. Rows are added in a fixed order: member since, status details, then the
     * action row.
     */
    @Nullable
    private View createPlanSection() {
        Debug.v();

        ProfileSection profileSection = new ProfileSection(mContext);

        String purchaseOrderTypeName = App.getInstance(mContext).getPurchaseOrderTypeName();
        Debug.v("purchaseOrderType: %s", purchaseOrderTypeName);

        UserHelper.UpgradeStatus upgradeStatus = UserHelper.getUpgradeStatus(mContext);
        Debug.v("upgradeStatus: %s", upgradeStatus);

        if ((upgradeStatus.highestNonTrialActivePurchaseOrder != null) && (!upgradeStatus.highestNonTrialActivePurchaseOrder.isFree())) {
            // An active non-free, non-trial purchase order takes precedence over the app's purchase order type.
            purchaseOrderTypeName = upgradeStatus.highestNonTrialActivePurchaseOrder.getPurchaseOrderTypeName();
            Debug.v("original purchaseOrderType: %s", purchaseOrderTypeName);
        }

        String statusDetails = null;
        String memberSince = null;
        String actionTitle = null;
        ItemNotification itemNotification = null;

        // The null check is needed because a switch on a null String throws NullPointerException.
        if (purchaseOrderTypeName != null) {
            switch (purchaseOrderTypeName) {
                case "Tiered Pricing": {
                    Debug.v();

                    // The active order's name is shown only when a non-trial order exists, and an
                    // active trial then replaces it with the trial label, so a trial alone shows
                    // no status line.
                    if (upgradeStatus.highestNonTrialActivePurchaseOrder != null) {
                        statusDetails = upgradeStatus.highestNonTrialActivePurchaseOrder.getName();
                        if (upgradeStatus.highestTrialActivePurchaseOrder != null) {
                            statusDetails = getString(R.string.x_trial, upgradeStatus.highestTrialActivePurchaseOrder.getName());
                        }
                    }

                    // The unlock action appears only for the UPGRADE_AVAILABLE status; other
                    // statuses leave at most the status line.
                    if (UserHelper.UpgradeStatus.Status.UPGRADE_AVAILABLE.equals(upgradeStatus.status)) {
                        actionTitle = getString(R.string.user_profile_unlock);
                        itemNotification = new ItemNotification() {
                            @Override
                            public void onItemSelected(@NonNull ProfileSectionItem profileSectionItem) {
                                Debug.v();
                                FragmentFactory.showUpgradeScreen(mContext, getString(R.string.property_upgrade_screen_source_profile_screen), null);
                            }

                            @Override
                            public void onInfoSelected() {
                                Debug.v();
                            }
                        };
                    }
                }
                break;

                case "Subscription": {
                    Debug.v();

                    // A non-free, non-trial order with an expiry counts as subscribed; any other
                    // case falls to the membership offer in the else branch.
                    if ((upgradeStatus.highestNonTrialExpiresAtPurchaseOrder != null) && (!upgradeStatus.highestNonTrialExpiresAtPurchaseOrder.isFree())) {
                        Debug.v("subscribed");

                        PurchaseReceiptAsset purchaseReceiptAsset = upgradeStatus.highestNonTrialExpiresAtPurchaseOrder.getPurchaseReceipt();
                        if (purchaseReceiptAsset != null) {
                            // The manage action and the expiry text both need a receipt and are
                            // both suppressed by the hide_profile_manage_subscription product
                            // variable, which defaults to false.
                            boolean hideProfileManageSubscription = (boolean) AssetHelper.loadProductVar(mContext, mContext.getString(R.string.hide_profile_manage_subscription), false);
                            Debug.v("hideProfileManageSubscription: %b", hideProfileManageSubscription);
                            if (!hideProfileManageSubscription) {
                                String platform = purchaseReceiptAsset.getPlatform();
                                Debug.v("platform: %s", platform);
                                // Platforms are compared ignoring case; Android receipts open the
                                // store's manage screen for the order's product id, web receipts
                                // open a configured URL, and any other platform gets no action.
                                if (getString(R.string.api_purchase_receipt_platform_android).equalsIgnoreCase(platform)) {
                                    // Manage subscription.
                                    actionTitle = getString(R.string.user_profile_manage_subscription);
                                    itemNotification = new ItemNotification() {
                                        @Override
                                        public void onItemSelected(@NonNull ProfileSectionItem profileSectionItem) {
                                            Debug.v();
                                            // upgradeStatus is a local captured by the listener,
                                            // so the product id is read from the status computed
                                            // for this rebuild.
                                            SubscriptionHelper.openManageSubscriptionScreen(mContext, upgradeStatus.highestNonTrialExpiresAtPurchaseOrder.getGoogleProductId());
                                        }

                                        @Override
                                        public void onInfoSelected() {
                                            Debug.v();
                                        }
                                    };
                                } else if (getString(R.string.api_purchase_receipt_platform_web_app).equalsIgnoreCase(platform)) {
                                    // Manage subscription.
                                    final String url = (String)AssetHelper.loadProductVar(mContext, getString(R.string.manage_subscription_url), null);
                                    // With no manage_subscription_url configured, web subscribers
                                    // get no action row but still see the expiry text.
                                    if (url != null) {
                                        actionTitle = getString(R.string.user_profile_manage_subscription);
                                        itemNotification = new ItemNotification() {
                                            @Override
                                            public void onItemSelected(@NonNull ProfileSectionItem profileSectionItem) {
                                                Debug.v();
                                                Utils.openUrlInCustomTabs(mContext, url);
                                            }

                                            @Override
                                            public void onInfoSelected() {
                                                Debug.v();
                                            }
                                        };
                                    }
                                }
                                // The expiry text is set for every platform once a receipt exists
                                // and the manage rows are not hidden.
                                statusDetails = SubscriptionHelper.getExpiresAtString(mContext, purchaseReceiptAsset);
                            }
                        }

                        // Member since uses the first order's receipt purchase time, passed
                        // straight to formatDateTime and so taken as milliseconds; the flags show
                        // month and year without the day.
                        if ((upgradeStatus.firstPurchaseOrder != null) && (upgradeStatus.firstPurchaseOrder.getPurchaseReceipt() != null)) {
                            boolean hideProfileMemberSince = (boolean) AssetHelper.loadProductVar(mContext, mContext.getString(R.string.hide_profile_member_since), false);
                            Debug.v("hideMemberSince: %b", hideProfileMemberSince);
                            if (!hideProfileMemberSince) {
                                memberSince = mContext.getString(
                                        R.string.user_profile_member_since_x,
                                        DateUtils.formatDateTime(mContext, upgradeStatus.firstPurchaseOrder.getPurchaseReceipt().getPurchasedAt(),
                                                (DateUtils.FORMAT_NO_MONTH_DAY | DateUtils.FORMAT_SHOW_YEAR))
                                );
                            }
                        }
                    } else {
                        Debug.v("start membership");
                        // Non-subscribers get a become-a-member action unless hide_profile_upgrade
                        // is set; it defaults to false.
                        boolean hideProfileUpgrade = (boolean) AssetHelper.loadProductVar(mContext, mContext.getString(R.string.hide_profile_upgrade), false);
                        Debug.v("hideProfileUpgrade: %b", hideProfileUpgrade);
                        if (!hideProfileUpgrade) {
                            actionTitle = getString(R.string.user_profile_become_a_member);
                            itemNotification = new ItemNotification() {
                                @Override
                                public void onItemSelected(@NonNull ProfileSectionItem profileSectionItem) {
                                    Debug.v();
                                    FragmentFactory.showUpgradeScreen(mContext, getString(R.string.property_upgrade_screen_source_profile_screen), null);
                                }

                                @Override
                                public void onInfoSelected() {
                                    Debug.v();
                                }
                            };
                        }
                    }
                }
                break;
            }
        }

        if (memberSince != null) {
            ProfileSectionItem item = new ProfileSectionItem(mContext);
            item.setText(memberSince);
            item.setCustomColor(R.color.text_tertiary_70_transparent);

            profileSection.addItem(item);
        }

        if (statusDetails != null) {
            ProfileSectionItem item = new ProfileSectionItem(mContext);
            item.setText(statusDetails);
            item.setCustomColor(R.color.text_tertiary_70_transparent);

            profileSection.addItem(item);
        }

        // Each branch that sets actionTitle also sets itemNotification, so the action row always
        // gets a handler.
        if (actionTitle != null) {
            ProfileSectionItem item = new ProfileSectionItem(mContext);
            item.setText(actionTitle);
            item.setNotification(itemNotification, true, true, false);

            profileSection.addItem(item);
        }

        return profileSection.hasItems() ? profileSection : null;
    }

    /**
     * Settings section: a sync row that is always present and a reset row that is present unless
     * the resettable_progress product variable is false; it defaults to true when absent.
     */
    @NonNull
    private View createSettingsSection() {
        Debug.v();

        ProfileSection profileSection = new ProfileSection(mContext);
        profileSection.setTitle(getString(R.string.user_profile_settings));

        // Sync
        {
            ProfileSectionItem item = new ProfileSectionItem(mContext);

            String syncTitle = getString(R.string.user_profile_sync_progress);
            // The profile_progress_title product variable can override the sync title; the
            // built-in string is the fallback.
            syncTitle = AssetHelper.loadProductVar(mContext, mContext.getString(R.string.profile_progress_title), syncTitle);
            item.setText(syncTitle);

            // The bar reflects bIsSyncing at build time, so a sync already running keeps showing
            // across rebuilds.
            item.setProgressbar(bIsSyncing);
            item.setNotification(new ItemNotification() {
                @Override
                public void onItemSelected(@NonNull ProfileSectionItem profileSectionItem) {
                    Debug.v();
                    syncProgress(profileSectionItem);
                }

                @Override
                public void onInfoSelected() {
                    Debug.v();
                }
            }, true, true, false);
            profileSection.addItem(item);
        }

        boolean resettableProgress = AssetHelper.loadProductVar(mContext, mContext.getString(R.string.resettable_progress), true);
        Debug.v("resettableProgress: %b", resettableProgress);
        if (resettableProgress) {
            // Reset
            {
                ProfileSectionItem item = new ProfileSectionItem(mContext);

                String resetTitle = mContext.getString(R.string.user_profile_reset_progress);
                item.setText(resetTitle);

                item.setCustomColor(R.color.floater_text_two);
                item.setNotification(new ItemNotification() {
                    @Override
                    public void onItemSelected(@NonNull ProfileSectionItem profileSectionItem) {
                        Debug.v();
                        resetProgress(profileSectionItem);
                    }

                    @Override
                    public void onInfoSelected() {
                        Debug.v();
                    }
                }, true, true, false);
                profileSection.addItem(item);
            }
        }

        return profileSection;
    }

    /**
     * Returns a single-row section for the study goal when a study goal configuration exists, else
     * null; the row reads as the configured display name, a colon and the user's current goal.
     */
    @Nullable
    private View createStudyGoalSection() {
        Debug.v();

        UserProfileConfigurationAsset studyGoalConfig = StudyGoalHelper.getStudyGoalConfig(mContext);
        if (studyGoalConfig != null) {
            ProfileSection profileSection = new ProfileSection(mContext);

            ProfileSectionItem item = new ProfileSectionItem(mContext);

            int userStudyGoal = StudyGoalHelper.getUserStudyGoal(mContext);

            item.setText(studyGoalConfig.getDisplayName() + ": " + userStudyGoal);
            item.setNotification(new ItemNotification() {
                @Override
                public void onItemSelected(@NonNull ProfileSectionItem profileSectionItem) {
                    Debug.v();
                    LayoutInflater inflater = LayoutInflater.from(mContext);
                    View itemView = inflater.inflate(R.layout.dialog_number, null);

                    EditText studyGoalEditText = itemView.findViewById(R.id.number);

                    AlertDialog dialog = new AlertDialog.Builder(mContext)
                            .setView(itemView)
                            .setPositiveButton(R.string.submit, (dialogInterface, which) -> {
                                try {
                                    // Empty or non-numeric input makes parseInt throw; the
                                    // exception is logged, the goal stays unchanged and the dialog
                                    // still closes.
                                    int studyGoal = Integer.parseInt(studyGoalEditText.getText().toString());
                                    // The profile screen value is passed as the source of the
                                    // change.
                                    StudyGoalHelper.setUserStudyGoal(mContext, studyGoal, mContext.getString(R.string.value_profile_screen));
                                } catch (Exception e) {
                                    Debug.e(e);
                                }
                                dialogInterface.dismiss();
                            })
                            .create();

                    // Focus the input and ask for the soft keyboard when the dialog opens.
                    studyGoalEditText.requestFocus();
                    Window window = dialog.getWindow();
                    if (window != null) {
                        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                    }
                    dialog.show();
                }

                @Override
                public void onInfoSelected() {
                    Debug.v();
                }
            }, true, false, false);
            profileSection.addItem(item);

            return profileSection;
        }
        return null;
    }

    /**
     * Stores the navigation item in the fragment's arguments under KEY_NAVIGATION_ITEM_ASSET,
     * which Android keeps when it recreates the fragment.
     */
    public static UserProfileFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset) {
        Debug.v();

        UserProfileFragment fragment = new UserProfileFragment();
        Bundle args = new Bundle();
        args.putParcelable(KEY_NAVIGATION_ITEM_ASSET, navigationItemAsset);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Reset progress action.
     *
     * @param profileSectionItem Profile section item that was used for activation.
     */
    private void resetProgress(@NonNull ProfileSectionItem profileSectionItem) {
        // The reset starts only on yes; no just dismisses. The spinner set on the tapped row is
        // not cleared here; it disappears only when updateView replaces the rows with new ones.
        Debug.v();

        final AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

        builder
                .setMessage(R.string.reset_confirm)
                .setPositiveButton(android.R.string.yes, (dialog, id) -> {
                    Debug.v();
                    // Set progress for item in order to update user interface.
                    profileSectionItem.setProgressbar(true);
                    // Pass clearProgress action.
                    UserUtils.clearProgress(mContext, mView, mUserAsset);
                })
                .setNegativeButton(android.R.string.no, (dialog, id) ->
                        dialog.dismiss());

        builder.show();
    }

    /**
     * Method is used to setup app info section.
     */
    private void setupAppInfoSection() {
        // Fills the version text and the content update time from the stored app asset.
        Debug.v();

        // Version
        ((TextView) mView.findViewById(R.id.version)).setText(String.format(getString(R.string.version), Utils.getAppVersionString()));

        // Content update time
        AppAsset appAsset = AssetHelper.loadSyncHistoryItem(mContext.getContentResolver(), AppAsset.class);
        // updated_at is treated as seconds and scaled to milliseconds for formatDateTime, so 1,700
        // seconds becomes 1,700,000 ms; the multiplication is done on a long.
        long updatedTimestamp = appAsset.updated_at;
        updatedTimestamp = updatedTimestamp * 1000;
        ((TextView) mView.findViewById(R.id.content)).setText(getString(R.string.content, DateUtils.formatDateTime(mContext, updatedTimestamp, (DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR))));
    }

    /**
     * Method is used for setting up UI section responsible for sign out.
     */
    private void setupSignOutSection() {
        Debug.v();
        // OR-ing the underline flag keeps the view's other paint flags; the click listener is set
        // again on every rebuild, replacing the previous one.
        TextView signout = mView.findViewById(R.id.signout);
        signout.setPaintFlags(signout.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        signout.setOnClickListener(view -> signOut());
    }

    /**
     * Asks for confirmation and logs the user out.
     */
    private void signOut() {
        // Logout runs only from the positive button; cancel just dismisses the dialog.
        Debug.v();

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder
                .setMessage(R.string.ua_sign_out_message)
                .setPositiveButton(R.string.ua_signout, (dialog, id) -> {
                    UserUtils.logout(mContext);
                })
                .setNegativeButton(android.R.string.cancel, (dialog, id) ->
                        dialog.dismiss());
        builder.show();
    }

    /**
     * Start syncing progress.
     *
     * @param profileSectionItem Profile section item that shows the sync progress.
     */
    private void syncProgress(@NonNull ProfileSectionItem profileSectionItem) {
        // Starts a forced state upload followed by a content sync when the network is available,
        // or shows the offline message otherwise; the sync tap is tracked in analytics in both
        // cases.
        Debug.v();

        if (Utils.isNetworkAvailable(mContext)) {

            Debug.v();
            // Here we are using 'bIsSyncing' flag in order to draw 'Sync progress...' with 'progress bar' as the procedure is performed in the background.
            bIsSyncing = true;

            // The tapped row shows its spinner at once, and bIsSyncing keeps it shown on rebuilt
            // rows until syncContentCompleted clears it.
            profileSectionItem.setProgressbar(true);

            // Upload the user states (forced), then start the content sync.
            SyncUtils.uploadStates(mContext, mUserAsset, true, success -> {
                // The content sync starts whatever success value the upload reports.
                Debug.v("Staring content sync");
                SyncUtils.syncContent();
            });

        } else {
            // When offline, bIsSyncing stays unchanged and no spinner is shown.
            Snackbar.make(mView, getString(R.string.offline_message), Snackbar.LENGTH_LONG).show();
        }
        Analytics.getInstance().trackEvent(R.string.event_tapped_on_sync_button);
    }

    /**
     * Update phone number action.
     */
    private void updatePhoneNumber() {
        // Opens the phone dialog prefilled with the stored number; on submit, a PUT is sent only
        // when the entered number is non-null and differs from the stored one.
        Debug.v();

        DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Debug.v();
                String phone = ((PhoneNumberDialog) dialog).getPhone();
                Debug.v("phone: %s", phone);
                if (phone != null) {
                    if (!Objects.equals(mUserAsset.getPhone(), phone)) {
                        Debug.v("phone is updated");
                        // Submit phone number update
                        UserPhone userPhone = new UserPhone(phone);
                        Debug.v("userPhone: %s", userPhone.toString());
                        // The body is the UserPhone's string form and the URL ends with the path
                        // from the Api annotation on UserAsset.
                        new NetworkClient.Builder(mContext)
                                .setMethod(NetworkClient.Method.PUT)
                                .setRequestBody(userPhone.toString())
                                .setUserAsset(mUserAsset)
                                .setUrl("https://web-service.example/api/v3/" + UserAsset.class.getAnnotation(Api.class).path())
                                .setCallback(new NetworkClient.Callback() {
                                    @Override
                                    public void success(Response response) {
                                        // kept here only once the server has it
                                        mUserAsset.setPhone(phone);
                                        // The local copy changes only after the server accepts the
                                        // number, and is then saved.
                                        AssetHelper.saveUser(mContext, mUserAsset);
                                    }

                                    @Override
                                    public void failed(Response response) {
                                        // Failures are only logged, so the stored and displayed
                                        // number stay as before.
                                        Debug.v(response.status);
                                    }
                                })
                                .buildAndExecute();
                    }
                }
            }
        };

        PhoneNumberDialog phoneNumberDialog = new PhoneNumberDialog(mContext, onClickListener, mUserAsset.getPhone());
        phoneNumberDialog.show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Debug.v();

        // Seeding from the sync state lets a sync started elsewhere show its progress bar here.
        bIsSyncing = SyncUtils.isSyncRunning();
        Debug.v("isSyncing: %b", bIsSyncing);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // Hides and disables the user account and search actions, each only when the menu contains
        // it.
        MenuItem menuItem = menu.findItem(R.id.user_account);
        if (menuItem != null) {
            menuItem.setVisible(false);
            menuItem.setEnabled(false);
        }

        menuItem = menu.findItem(R.id.action_search);
        if (menuItem != null) {
            menuItem.setVisible(false);
            menuItem.setEnabled(false);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Debug.v();

        // mView must be assigned before updateView, which returns early while it is null.
        mView = inflater.inflate(R.layout.fragment_user_profile, container, false);

        updateView(0);

        return mView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Debug.v();
    }

    @Override
    public void onClick(View v) {
        Debug.v();
    }

    @Override
    public void onPause() {
        super.onPause();

        Debug.v();

        // Pairs with the registration in onResume; no rebuilds are triggered by database changes
        // while paused.
        mContext.getContentResolver().unregisterContentObserver(mDatabaseObserver);
    }

    @Override
    public void onResume() {
        super.onResume();

        Debug.v();

        setToolbarTitle(getString(R.string.user_profile));

        // notifyForDescendants is true, so changes to URIs below either base URI also reach the
        // observer.
        mContext.getContentResolver().registerContentObserver(DatabaseContract.UserProfileStateEntries.CONTENT_URI, true, mDatabaseObserver);
        mContext.getContentResolver().registerContentObserver(DatabaseContract.User.CONTENT_URI, true, mDatabaseObserver);

        // Rebuilding on every resume shows changes made while the observer was unregistered.
        updateView(0);
    }

    @Override
    public void syncContentCompleted() {
        Debug.v();
        // Cleared before the rebuild so the new sync row is built without its progress bar.
        bIsSyncing = false;
        updateView(0);
    }

    /**
     * Callbacks for a profile row: onItemSelected receives the tapped row so actions such as sync
     * and reset can show its spinner, and onInfoSelected handles the row's info action.
     */
    public interface ItemNotification {
        void onItemSelected(@NonNull ProfileSectionItem profileSectionItem);
        void onInfoSelected();
    }

    /**
     * Removes and recreates every section in a fixed order: account, study goal, plan, A/B testing
     * for testers, journey when the user has a classification, customer success and settings, then
     * fills the app info texts.
     */
    @Override
    public void updateView(int state) {
        Debug.v();

        // Reload the active user every time the view is updated.
        mUserAsset = AssetHelper.loadUser(mContext, UserHelper.getActiveUser(mContext));

        // When the context, view or user is missing, nothing is rebuilt and the existing views
        // stay as they are.
        if ((mContext == null) || (mView == null) || (mUserAsset == null)) {
            return;
        }

        setupSignOutSection();

        ViewGroup sections = mView.findViewById(R.id.sections);
        sections.removeAllViews();

        // Account
        {
            View section = createAccountSection();
            sections.addView(section);
        }

        // Study goal
        {
            View section = createStudyGoalSection();
            if (section != null) {
                sections.addView(section);
            }
        }

        // Plan
        {
            View section = createPlanSection();
            if (section != null) {
                sections.addView(section);
            }
        }

        // Testing
        if (mUserAsset.isTester()) {
            // A/B testing
            View section = createABTestingSection();
            sections.addView(section);
        }

        // Journey
        if (!TextUtils.isEmpty(mUserAsset.getClassification())) {
            // Main
            View journeySectionInfo = createJourneySectionClassification();
            // The classification section, or null, is passed on so the date and status sections
            // know whether to carry the journey title themselves.
            if (journeySectionInfo != null) {
                sections.addView(journeySectionInfo);
            }
            // Dates & Statuses
            ArrayList<View> journeySections = createJourneySectionDatesAndStatuses(journeySectionInfo);
            for (View view : journeySections) {
                sections.addView(view);
            }
        }

        // Customer success
        {
            ProfileSection section = createCustomerSuccessSection();
            sections.addView(section);
        }

        // Settings
        {
            View section = createSettingsSection();
            sections.addView(section);
        }

        // App info
        setupAppInfoSection();
    }
}
