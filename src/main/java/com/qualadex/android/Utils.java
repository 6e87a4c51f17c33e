/*
 * Static helpers shared across the app, grouped by concern: a guard against main-thread calls,
 * connectivity and app/device info, string, price, hash and date formatting, local image lookup,
 * drawable lookup by name, keyboard control, and opening links or support mail. Downloaded images
 * are found by the SHA-1 hex of their url inside the app's external pictures directory.
 * getImagePathIfExists, getImagePathWithUrlAsDefault and getImagePreviewUrl build on that lookup,
 * and fall back to the remote url when no such file exists. getAppAndDeviceInfo builds an HTML
 * block that SupportEmailIntentBuilder uses as its default body and turns back into styled text
 * when it sends.
 */
package com.qualadex.android;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.text.Html;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualadex.android.model.App;
import com.qualadex.android.model.AppAsset;
import com.qualadex.android.model.AttachmentAsset;
import com.qualadex.android.model.DeckAsset;
import com.qualadex.android.model.HKData;
import com.qualadex.android.model.Syncable;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

////////////////////////////////////////////////////////////////////////////////////////////////////
/// Utils class
////////////////////////////////////////////////////////////////////////////////////////////////////
public final class Utils {
    ////////////////////////////////////////////////////////////////////////////////////////////////
    /// Constants
    ////////////////////////////////////////////////////////////////////////////////////////////////
    private static final String APP_VERSION = "6.29.5586";

    /**
     * Private so the class can't be instantiated; every member is static.
     */
    private Utils() {
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    /// Threads, network, app
    ////////////////////////////////////////////////////////////////////////////////////////////////
    public static void checkOnWorkerThread() {
        // Throws only on the main thread; a thread without a Looper gets null from myLooper and
        // passes, so this checks "not main" rather than "has a Looper".
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("Must not be called on the main thread");
        }
    }

    public static boolean isNetworkAvailable(@NonNull Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager is treated like having no active network, so the method
        // reports offline instead of throwing.
        NetworkInfo networkInfo = connectivityManager == null ? null : connectivityManager.getActiveNetworkInfo();

        // True only when an active network exists and reports connected; a network that is still
        // connecting counts as unavailable.
        return networkInfo != null && networkInfo.isConnected();
    }

    public static String getAppVersionString() {
        return APP_VERSION;
    }

    public static String getAppAndDeviceInfo(@NonNull Context context) {
        AppAsset app = App.getInstance(context);

        // Three lines joined by <br> because the result is HTML, which SupportEmailIntentBuilder
        // passes through Html.fromHtml. Locale.US keeps the SDK number in ASCII digits. When
        // App.getInstance gives null, the app_name string stands in for the product name.
        return String.format(Locale.US, "%s %s<br>%s %s<br>Android %s (%d)",
                app == null ? context.getString(R.string.app_name) : app.getProductName(), APP_VERSION,
                Build.MANUFACTURER, Build.MODEL, Build.VERSION.RELEASE, Build.VERSION.SDK_INT);
    }

    @Nullable
    public static Activity getActivity(@Nullable Context context) {
        // Walks down the chain of wrapped base contexts until an Activity turns up; a null
        // context, or one that is neither an Activity nor a ContextWrapper, ends the walk with
        // null.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }

        return null;
    }

    /** @return the ids of the navigation items hidden from the users of tiered pricing (product var, comma separated) */
    public static List<Integer> getHiddenNavItemIdsTieredUsers(@NonNull Context context) {
        List<Integer> ids = new ArrayList<>();
        AppAsset app = App.getInstance(context);

        // Only users whose purchase order type is exactly "Tiered Pricing" get any hidden ids;
        // everyone else gets an empty list.
        if (app != null && "Tiered Pricing".equals(app.getPurchaseOrderTypeName())) {
            String value = AssetHelper.loadProductVar(context, context.getString(R.string.hidden_nav_item_ids_tiered_users), "");
            // Example: a product var of "3, 7,,12" splits into "3", " 7", "", "12"; the blank
            // entry is skipped and the others are trimmed, giving [3, 7, 12]. The default ""
            // yields one blank entry and so an empty list; a non-numeric entry throws
            // NumberFormatException.
            for (String id : value.split(",")) {
                if (!TextUtils.isEmpty(id.trim())) {
                    ids.add(Integer.parseInt(id.trim()));
                }
            }
        }

        return ids;
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    /// Strings and dates
    ////////////////////////////////////////////////////////////////////////////////////////////////
    public static String SHA1(@NonNull String text) {
        try {
            StringBuilder hex = new StringBuilder();
            // Hashes the UTF-8 bytes; %02x writes each byte as two lowercase hex digits, so a byte
            // of -1 becomes "ff" and the 20-byte digest gives 40 characters.
            for (byte b : MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            // SHA-1 and UTF-8 are standard on every Java platform, so this unchecked wrapper
            // spares callers a checked exception.
            throw new IllegalStateException(e);
        }
    }

    /** "$9.99" → 9.99, "9,99 €" → 9.99; 0 when there is no number. */
    public static double convertPriceStringToDouble(@Nullable String price) {
        // Keeps only digits, dots and commas, so currency signs, spaces and letters drop out:
        // "$9.99" becomes "9.99" and "9,99 €" becomes "9,99".
        String number = price == null ? "" : price.replaceAll("[^0-9.,]", "");
        // With a dot present, commas are taken as thousands separators and removed ("1,299.00"
        // gives 1299.0); without one, each comma becomes the decimal point ("9,99" gives 9.99).
        number = number.contains(".") ? number.replace(",", "") : number.replace(',', '.');

        try {
            return Double.parseDouble(number);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** "exam_date", '_' → "examDate". */
    public static String convertToCamelcase(@NonNull String text, char separator) {
        StringBuilder camelcase = new StringBuilder();
        boolean upper = false;
        for (char c : text.toCharArray()) {
            // Separators are dropped. The flag makes the next kept character uppercase, but only
            // once something has been written. So "_exam_date" gives "examDate", and "exam__date"
            // also gives "examDate".
            if (c == separator) {
                upper = camelcase.length() > 0;
            } else {
                // Other characters are copied unchanged, so existing capitals stay: "EXAM_DATE"
                // gives "EXAMDATE".
                camelcase.append(upper ? Character.toUpperCase(c) : c);
                upper = false;
            }
        }
        return camelcase.toString();
    }

    public static Document createJsoupDocument(@NonNull String html) {
        return Jsoup.parse(html);
    }

    /** ISO 8601 with the calendar's offset: the date, with the time if {@code withTime}, with milliseconds if {@code withMilliseconds}. */
    public static String formatCalendarAsISO8601(@NonNull Calendar calendar, boolean withTime, boolean withMilliseconds) {
        // XXX writes the calendar's offset as "+02:00", or "Z" at zero offset; without withTime
        // only the date part is written and withMilliseconds is ignored.
        String pattern = withTime ? (withMilliseconds ? "yyyy-MM-dd'T'HH:mm:ss.SSSXXX" : "yyyy-MM-dd'T'HH:mm:ssXXX") : "yyyy-MM-dd";
        // A new formatter per call, because SimpleDateFormat holds mutable state and is not
        // thread-safe.
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        // Formats in the calendar's own zone rather than the device default, so the fields and the
        // offset match what the calendar holds.
        format.setTimeZone(calendar.getTimeZone());

        return format.format(calendar.getTime());
    }

    /** "3:05" or "1:02:03" for a duration in milliseconds. */
    public static String getAttachmentDurationString(long milliseconds) {
        long hours = TimeUnit.MILLISECONDS.toHours(milliseconds);
        // Minutes and seconds wrap at 60 while hours don't: 3,723,000 ms is 1 h, 62 min and 3,723
        // s, which reduce to "1:02:03"; 185,000 ms gives 0 h and so "3:05", with unpadded minutes.
        long minutes = TimeUnit.MILLISECONDS.toMinutes(milliseconds) % 60;
        long seconds = TimeUnit.MILLISECONDS.toSeconds(milliseconds) % 60;

        return hours > 0 ? String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds)
                : String.format(Locale.US, "%d:%02d", minutes, seconds);
    }

    /** "5 minutes ago" and the like, for a time in epoch seconds. */
    public static String getTimeRelativeToNow(@NonNull Context context, long seconds) {
        // Converts epoch seconds to the milliseconds DateUtils expects; the minute resolution
        // keeps the wording to minutes or coarser units.
        return DateUtils.getRelativeTimeSpanString(TimeUnit.SECONDS.toMillis(seconds), System.currentTimeMillis(),
                DateUtils.MINUTE_IN_MILLIS).toString();
    }

    /** @return the web address that shares this asset, or null when it has none */
    @Nullable
    public static String getShareUrl(@Nullable Syncable syncable, @NonNull String baseUrl, @NonNull String key) {
        // Without a type, or with id 0, there is nothing to link, so null is returned.
        if (syncable == null || TextUtils.isEmpty(syncable.getType()) || syncable.getId() == 0) {
            return null;
        }

        // Appends the lowercased type plus "s" and the id to the base path, then adds the key as a
        // query parameter. For example, a "Deck" with id 42 adds the segments "decks" and "42" and
        // then "?key=" with the key, encoded by Uri.Builder.
        return Uri.parse(baseUrl).buildUpon()
                .appendPath(syncable.getType().toLowerCase(Locale.US) + "s")
                .appendPath(String.valueOf(syncable.getId()))
                .appendQueryParameter("key", key)
                .build().toString();
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    /// Images and files
    ////////////////////////////////////////////////////////////////////////////////////////////////
    @Nullable
    public static File getExternalStorageImageDirectory(@NonNull Context context) {
        // The app-specific pictures directory on external storage; getExternalFilesDir gives null
        // when that storage is not available.
        File directory = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);

        // Creates the directory when missing; null comes back when storage is missing or mkdirs
        // fails, and the image lookups below then report no local copy.
        return directory != null && (directory.isDirectory() || directory.mkdirs()) ? directory : null;
    }

    public static boolean saveImage(@NonNull Bitmap bitmap, @NonNull String path) {
        try (OutputStream out = new FileOutputStream(path)) {
            // PNG is lossless, so the quality of 100 has no effect; the result is compress's own
            // success flag, and try-with-resources closes the stream either way.
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            // Any failure to open or write the file is logged and reported as false rather than
            // thrown.
            Debug.e(e);
            return false;
        }
    }

    public static void deleteFile(@Nullable String path) {
        // A null path is ignored; a failed delete, including one for a file that isn't there, is
        // only logged as a warning.
        if (path != null && !new File(path).delete()) {
            Debug.w("not deleted: %s", path);
        }
    }

    /**
     * @return where the image of this url was saved when downloaded (as a file uri if {@code asUri}), or null
     */
    @Nullable
    public static String getImagePathIfExists(@NonNull Context context, @Nullable String url, boolean asUri) {
        File directory = getExternalStorageImageDirectory(context);
        // With an empty url or unavailable storage, no local copy can exist.
        if (TextUtils.isEmpty(url) || directory == null) {
            return null;
        }

        // The file name is the SHA-1 hex of the exact url string, so any difference in the url,
        // such as another query parameter, points at a different file.
        File file = new File(directory, SHA1(url));
        return !file.exists() ? null : asUri ? Uri.fromFile(file).toString() : file.getAbsolutePath();
    }

    public static String getImagePathWithUrlAsDefault(@NonNull Context context, @Nullable String url) {
        String path = getImagePathIfExists(context, url, true);

        // Prefers the local copy as a file uri and otherwise returns the url itself, which may be
        // null.
        return path != null ? path : url;
    }

    /** @return the image that shows the attachment (from page {@code page} on for one of several pages), or null */
    @Nullable
    public static String getImagePreviewUrl(@NonNull Context context, @NonNull AttachmentAsset attachment, int page) {
        HKData humankit = attachment.getContentMetaAsHumankit();
        String contentType = attachment.getContentContentType();
        // Picks the first available source in this order: the humankit thumbnail, then the large
        // content url, then the attachment's own url, but only when its content type starts with
        // "image". A non-image attachment with neither of the first two gets no preview.
        String url = humankit != null && !TextUtils.isEmpty(humankit.getContentThumbnailUrl()) ? humankit.getContentThumbnailUrl()
                : !TextUtils.isEmpty(attachment.getLargeContentUrl()) ? attachment.getLargeContentUrl()
                : contentType != null && contentType.startsWith("image") ? attachment.getUrl() : null;

        // The chosen url is swapped for its downloaded local file when one exists.
        return url == null ? null : getImagePathWithUrlAsDefault(context, url);
    }

    public static int getResourceDrawableFromString(@NonNull Context context, @NonNull String name) {
        // Looks the drawable up by name at runtime; getIdentifier returns 0 when no drawable has
        // that name.
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }

    public static boolean setResourceDrawableFromString(@NonNull Context context, @NonNull ImageView imageView, @NonNull String name) {
        int resId = getResourceDrawableFromString(context, name);
        // On an unknown name the ImageView keeps whatever it showed before; the return value lets
        // the caller choose a fallback.
        if (resId != 0) {
            imageView.setImageResource(resId);
        }

        return resId != 0;
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    /// Keyboard, links, decks
    ////////////////////////////////////////////////////////////////////////////////////////////////
    public static void hideKeyboard(@NonNull Context context, @NonNull View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Flags of 0 put no condition on hiding, so the keyboard is hidden however it was shown.
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void showKeyboard(@NonNull Context context, @NonNull View view) {
        // Focus comes first because the input method attaches to the focused view; SHOW_IMPLICIT
        // asks for the keyboard without forcing it.
        view.requestFocus();
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    /** Opens the page in a Custom Tab of the browser (a plain browser view where it has none). */
    public static void openUrlInCustomTabs(@NonNull Context context, @NonNull String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        Bundle extras = new Bundle();
        // Under the Custom Tabs protocol, the presence of the session extra, even with a null
        // binder, is what asks a supporting browser for a Custom Tab; browsers without support
        // just handle the plain ACTION_VIEW.
        extras.putBinder("android.support.customtabs.extra.SESSION", null);
        intent.putExtras(extras);

        if (!(context instanceof Activity)) {
            // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK, or
            // startActivity throws.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // When no app can handle the url, nothing happens and no error is shown.
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(intent);
        }
    }

    /** Opens the deck's content. */
    public static void openDeckAsset(@NonNull Context context, @NonNull DeckAsset deckAsset) {
        // A deck without a large content url opens nothing.
        if (!TextUtils.isEmpty(deckAsset.getLargeContentUrl())) {
            openUrlInCustomTabs(context, deckAsset.getLargeContentUrl());
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    /// SupportEmailIntentBuilder
    ////////////////////////////////////////////////////////////////////////////////////////////////

    /** A mail to support, in the user's mail app; unless another body is set, it holds the app and device info. */
    public static class SupportEmailIntentBuilder {
        /**
         * An Activity rather than any context, since startIntent launches the chooser from it.
         */
        private final Activity mActivity;
        private String mSubject;
        private String mBody;

        public SupportEmailIntentBuilder(@NonNull Activity activity) {
            mActivity = activity;
            // Defaults are the app name as subject and the HTML app and device info as body, both
            // replaceable before startIntent.
            mSubject = activity.getString(R.string.app_name);
            mBody = getAppAndDeviceInfo(activity);
        }

        public SupportEmailIntentBuilder setSubject(String subject) {
            mSubject = subject;

            return this;
        }

        public SupportEmailIntentBuilder setBody(String body) {
            mBody = body;

            return this;
        }

        public void startIntent() {
            // ACTION_SENDTO with a bare "mailto:" limits the choice to mail apps; the recipient
            // comes from EXTRA_EMAIL instead of the uri.
            Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{mActivity.getString(R.string.support_email_address)});
            intent.putExtra(Intent.EXTRA_SUBJECT, mSubject);
            // The body is HTML, so it is converted to styled text; the <br> tags of the default
            // body become line breaks.
            intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(mBody, Html.FROM_HTML_MODE_LEGACY));

            // Wrapped in a chooser, so the user picks the mail app each time even if a default is
            // set.
            mActivity.startActivity(Intent.createChooser(intent, null));
        }
    }
}
