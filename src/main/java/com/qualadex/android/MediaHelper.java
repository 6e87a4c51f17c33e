/*
 * Sorts attachment content types into audio, video, image and humankit by parsing them with
 * OkHttp's MediaType, and sends a tapped attachment to the matching screen. startMediaAttachments
 * is the entry point. Playable audio/video attachments become a playlist for the internal player,
 * humankit goes to its own internal destination, and any other typed attachment opens through an
 * ACTION_VIEW intent, falling back to a support dialog. The tap is reported to Analytics after
 * whichever branch runs. The player, humankit and dialog paths cast the Context to Activity, so
 * callers must pass an Activity there.
 */
package com.qualadex.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.model.AttachmentAsset;
import com.qualadex.android.model.NavigationItemAsset;

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.MediaType;

/**
 * Helper class for media types.
 */
public class MediaHelper {

    /**
     * Wildcard subtypes mean the audio, video and image checks below compare only the top-level
     * type.
     */
    private static final MediaType MEDIA_TYPE_AUDIO = MediaType.parse("audio/*");
    private static final MediaType MEDIA_TYPE_VIDEO = MediaType.parse("video/*");
    private static final MediaType MEDIA_TYPE_IMAGE = MediaType.parse("image/*");
    private static final MediaType MEDIA_TYPE_HUMANKIT = MediaType.parse("application/humankit");

    /**
     * Image is absent from this list, so image content types are not category-supported. List
     * order sets the order of the OR terms in the selection.
     */
    private static ArrayList<MediaType> sCategorySupportedMediaTypes;

    static {
        sCategorySupportedMediaTypes = new ArrayList<>();
        sCategorySupportedMediaTypes.add(MEDIA_TYPE_AUDIO);
        sCategorySupportedMediaTypes.add(MEDIA_TYPE_VIDEO);
        sCategorySupportedMediaTypes.add(MEDIA_TYPE_HUMANKIT);
    }

    /**
     * With the three registered types the result is "(content_content_type LIKE 'audio%' OR
     * content_content_type LIKE 'video%' OR content_content_type LIKE 'application/humankit')". A
     * wildcard subtype becomes a prefix match on the top-level type, and anything else is matched
     * as its full string.
     */
    public static String getCategoriesSupportedAttachmentsQuerySelection() {
        // Build query selection (i.e. (content_content_type LIKE 'audio%' OR content_content_type LIKE 'video%'))
        StringBuilder selection = new StringBuilder();
        selection.append("(");
        for (int i = 0; i < sCategorySupportedMediaTypes.size(); i++) {
            MediaType mediaType = sCategorySupportedMediaTypes.get(i);
            // The separator goes only between terms, so the first term has no leading OR.
            selection.append(i == 0 ? "" : " OR ");
            selection.append("content_content_type").append(" LIKE ").append("'").append(mediaType.subtype().equals("*") ? mediaType.type() + "%" : mediaType.toString()).append("'");
        }
        selection.append(")");
        // Return the query
        return selection.toString();
    }

    @Nullable
    public static MediaType getMediaTypeFromContentType(@Nullable String contentType) {
        Debug.v(contentType);
        return contentType != null ? MediaType.parse(contentType) : null;
    }

    public static boolean isAttachmentMediaTypeAudioVideo(@Nullable AttachmentAsset attachment) {
        // A non-null URL is also required. An audio file without a URL fails this check, so
        // startMediaAttachments sends it to the generic branch, where the null URL means nothing
        // is opened.
        return (attachment != null && attachment.getUrl() != null && isAttachmentMediaTypeAudioVideo(attachment.getContentContentType()));
    }

    public static boolean isCategoriesSupportedMediaType(@Nullable String type) {
        boolean isCategoriesSupportedMediaType = false;
        MediaType mediaType = getMediaTypeFromContentType(type);
        if (mediaType != null) {
            for (MediaType categoryType : sCategorySupportedMediaTypes) {
                if (categoryType.type().equals(mediaType.type())
                        && (categoryType.subtype().equals("*")
                        || categoryType.subtype().equals(mediaType.subtype()))) {
                    isCategoriesSupportedMediaType = true;
                    break;
                }
            }
        }
        Debug.v("isCategoriesSupportedMediaType: (type: %s, isCategoriesSupportedMediaType: %b)", type, isCategoriesSupportedMediaType);
        return isCategoriesSupportedMediaType;
    }

    public static boolean isMediaTypeAudio(@Nullable String type) {
        boolean isAudio = false;
        // Only the type is compared, so "audio/mpeg" and "audio/x-wav" both return true.
        if (MEDIA_TYPE_AUDIO != null) {
            MediaType mediaType = getMediaTypeFromContentType(type);
            if (mediaType != null) {
                isAudio = MEDIA_TYPE_AUDIO.type().equals(mediaType.type());
            }
        }
        Debug.v("isMediaTypeAudio: (type: %s, isAudio: %b)", type, isAudio);
        return isAudio;
    }

    public static boolean isMediaTypeHumankit(@Nullable String type) {
        boolean isHumankit = false;
        if (MEDIA_TYPE_HUMANKIT != null) {
            MediaType mediaType = getMediaTypeFromContentType(type);
            if (mediaType != null) {
                // Unlike the other checks, humankit needs both type and subtype to match exactly.
                isHumankit = MEDIA_TYPE_HUMANKIT.type().equals(mediaType.type())
                        && MEDIA_TYPE_HUMANKIT.subtype().equals(mediaType.subtype());
            }
        }
        Debug.v("isMediaTypeHumankit: (type: %s, isHumankit: %b)", type, isHumankit);
        return isHumankit;
    }

    public static boolean isMediaTypeImage(@Nullable String type) {
        boolean isImage = false;
        if (MEDIA_TYPE_IMAGE != null) {
            MediaType mediaType = getMediaTypeFromContentType(type);
            if (mediaType != null) {
                isImage = MEDIA_TYPE_IMAGE.type().equals(mediaType.type());
            }
        }
        Debug.v("isMediaTypeImage: (type: %s, isImage: %b)", type, isImage);
        return isImage;
    }

    public static boolean isMediaTypeVideo(@Nullable String type) {
        boolean isVideo = false;
        if (MEDIA_TYPE_VIDEO != null) {
            MediaType mediaType = getMediaTypeFromContentType(type);
            if (mediaType != null) {
                isVideo = MEDIA_TYPE_VIDEO.type().equals(mediaType.type());
            }
        }
        Debug.v("isMediaTypeVideo: (type: %s, isVideo: %b)", type, isVideo);
        return isVideo;
    }

    /**
     * The attachment travels as the navigation item's parcelable extra, and the fragment is shown
     * in the calling Activity.
     */
    private static void startHumankitActivity(@NonNull Context context, @NonNull AttachmentAsset attachment) {
        Debug.v();
        // Create navigation item asset to pass through to the Activity
        NavigationItemAsset navigationItem = new NavigationItemAsset();
        navigationItem.setNavigationDestination("internal_humankit");
        navigationItem.setExtraParcelable(attachment);
        // Handle humankit internally
        FragmentFactory.setFragment((Activity) context, navigationItem);
    }

    private static void startIntentForUriAndMimeType(@NonNull Context context, @NonNull Uri uri, @NonNull String contentType) {
        Debug.v("Creating a %s intent for %s", contentType, uri);
        // Create the intent
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The attachment's own content type becomes the intent MIME type, so the handler is chosen
        // by type as well as by URI.
        intent.setDataAndType(uri, contentType);
        // Non-audio/video attachments we can view directly
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(intent);
        } else {
            // Prompt the user
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage(R.string.unable_to_open_file)
                    .setPositiveButton(R.string.contact_us, (dialog, which) -> new Utils.SupportEmailIntentBuilder((Activity) context)
                            .setBody(context.getString(R.string.file_error_x_x, uri, contentType))
                            .startIntent())
                    .setNegativeButton(android.R.string.cancel, (dialog, which) -> dialog.dismiss());
            builder.show();
        }
    }

    /**
     * attachments may be null, and then only the tapped attachment is played.
     */
    public static void startMediaAttachments(@NonNull Context context, @NonNull AttachmentAsset attachment, @Nullable ArrayList<AttachmentAsset> attachments) {
        Debug.v();
        // Resolve into a media player
        if (isAttachmentMediaTypeAudioVideo(attachment)) {
            ArrayList<AttachmentAsset> selectedAttachments = new ArrayList<>();
            if (attachments == null) {
                // Only the current attachment is played
                selectedAttachments.add(attachment);
            } else {
                // Add allowed player media attachments
                for (AttachmentAsset item : attachments) {
                    if (isAttachmentMediaTypeAudioVideo(item)) {
                        selectedAttachments.add(item);
                        // The tapped attachment's source properties are copied into each playable
                        // item, which changes the objects in the caller's list.
                        item.getSourceProperties().putAll(attachment.getSourceProperties());
                    }
                }
            }
            // indexOf uses equals. If the tapped attachment is not in the supplied list, the index
            // passed on is -1.
            startPlayerActivity(context, selectedAttachments, selectedAttachments.indexOf(attachment));
        } else if (isMediaTypeHumankit(attachment.getContentContentType())) {
            // Handle humankit internally
            startHumankitActivity(context, attachment);
        } else if (attachment.getContentContentType() != null) {
            String uriString = attachment.getUrl();
            // If attachment is an image, use the image preview url instead
            if (isMediaTypeImage(attachment.getContentContentType())) {
                uriString = Utils.getImagePreviewUrl(context, attachment, 1);
            }
            // A null URL, or a null preview URL for images, skips the intent entirely.
            if (uriString != null) {
                // Handled by implicit android intents
                startIntentForUriAndMimeType(context, Uri.parse(uriString), attachment.getContentContentType());
            }
        }
        // Tap on attachment analytics
        HashMap<String, String> eventProperties = new HashMap<>();
        eventProperties.put(context.getString(R.string.property_attachment_id), String.valueOf(attachment.getId()));
        // The content type may be null here and is stored as a null map value.
        eventProperties.put(context.getString(R.string.property_attachment_type), attachment.getContentContentType());
        Analytics.getInstance().trackEvent(R.string.event_tapped_on_attachment, eventProperties);
    }

    private static void startPlayerActivity(@NonNull Context context, @NonNull ArrayList<AttachmentAsset> attachments, int position) {
        Debug.v();
        // Create navigation item asset to pass through to the Activity
        NavigationItemAsset navigationItem = new NavigationItemAsset();
        navigationItem.setNavigationDestination("internal_player");
        // We will use the extra bundle for things required more often when launching
        Bundle extraBundle = navigationItem.getExtraBundle();
        // The player reads "index" as the starting position in the attachments list passed
        // alongside.
        extraBundle.putInt("index", position);
        // Handle audio/video internally
        FragmentFactory.setFragment((Activity) context, navigationItem, attachments);
    }

    public static boolean isAttachmentMediaTypeAudioVideo(@Nullable String type) {
        return isMediaTypeAudio(type) || isMediaTypeVideo(type);
    }

}
