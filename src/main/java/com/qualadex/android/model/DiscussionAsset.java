/*
 * Holds one discussion message from the API with its author, target resource, thread path and
 * optional parent, plus view state for showing it in a thread. Unlike the other assets it extends
 * Asset and keeps its own id, and it has no cursor or database methods of its own. writeToParcel
 * and the private Parcel constructor carry the eleven API fields. isExpanded, isTopLevel, replies
 * and flashcardAsset are not parcelled and come back at their defaults.
 */
package com.qualadex.android.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.qualadex.android.annotation.Api;

import java.util.ArrayList;

/**
 * Represents a message in a discussion thread.
 */
@Api(path = "discussions")
public class DiscussionAsset extends Asset {

    public static final Parcelable.Creator<DiscussionAsset> CREATOR = new Parcelable.Creator<DiscussionAsset>() {
        @Override
        public DiscussionAsset createFromParcel(Parcel source) {
            return new DiscussionAsset(source);
        }

        @Override
        public DiscussionAsset[] newArray(int size) {
            return new DiscussionAsset[size];
        }
    };

    @Expose
    private int id;

    @Expose
    private int user_id;

    @Expose
    private int resource_id;

    @Expose
    private String resource_type;

    @Expose
    private String message;

    @Expose
    private String path;

    @Expose
    private String user_first_name;

    @Expose
    private String user_last_name;

    @Expose
    private long created_at;

    @Expose
    private long updated_at;

    /**
     * Boxed Integer so it can be null, unlike the other int ids; it is parcelled with writeValue
     * and readValue, which keep a null intact.
     */
    @Expose
    private Integer parent_id;

// -------------------------------------------------------------------------------------------------

    public boolean isExpanded;
    /**
     * View state that is not written to the parcel: after unparcelling, isExpanded and isTopLevel
     * are false, replies is a new empty list and flashcardAsset is null.
     */
    public boolean isTopLevel;
    public ArrayList<DiscussionAsset> replies = new ArrayList<>();
    public FlashcardAsset flashcardAsset;

// -------------------------------------------------------------------------------------------------

    public DiscussionAsset() {
    }

// -------------------------------------------------------------------------------------------------

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Nothing is written for a superclass, and the private constructor reads nothing for one,
        // so the two stay symmetric. The constructor reads these eleven values in the same order,
        // so a change to one side must be made on the other.
        dest.writeInt(id);
        dest.writeInt(user_id);
        dest.writeInt(resource_id);
        dest.writeString(resource_type);
        dest.writeString(message);
        dest.writeString(path);
        dest.writeString(user_first_name);
        dest.writeString(user_last_name);
        dest.writeLong(created_at);
        dest.writeLong(updated_at);
        dest.writeValue(parent_id);
    }

    private DiscussionAsset(Parcel source) {
        id = source.readInt();
        user_id = source.readInt();
        resource_id = source.readInt();
        resource_type = source.readString();
        message = source.readString();
        path = source.readString();
        user_first_name = source.readString();
        user_last_name = source.readString();
        created_at = source.readLong();
        updated_at = source.readLong();
        // readValue returns an Object, hence the cast; Integer's class loader resolves the stored
        // boxed type, and a written null reads back as null.
        parent_id = (Integer) source.readValue(Integer.class.getClassLoader());
    }

// -------------------------------------------------------------------------------------------------

    public long getCreatedAt() {
        return created_at;
    }

    /**
     * Builds the first name plus the last name's initial, skipping missing parts. First "Ana" and
     * last "Ruiz" gives "Ana R"; only last "Ruiz" gives "R"; only first "Ana" gives "Ana"; neither
     * gives an empty string.
     */
    public String getDisplayName() {
        StringBuilder displayNameBuilder = new StringBuilder();

        boolean hasFirstName = !TextUtils.isEmpty(user_first_name);
        // TextUtils.isEmpty treats null and "" alike, so the charAt(0) below only runs on a
        // non-empty last name.
        boolean hasLastName = !TextUtils.isEmpty(user_last_name);

        if (hasFirstName) {
            displayNameBuilder.append(user_first_name);
        }

        // The space is added only when both parts are present, so a lone part has no stray space.
        if (hasFirstName && hasLastName) {
            displayNameBuilder.append(" ");
        }

        // Only the initial of the last name is shown.
        if (hasLastName) {
            displayNameBuilder.append(user_last_name.charAt(0));
        }

        return displayNameBuilder.toString();
    }

    public int getId() {
        return id;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Can return null, for example after setParentId(null), so callers must not unbox it without a
     * check.
     */
    public Integer getParentId() {
        return parent_id;
    }

    public String getPath() {
        return path;
    }

    public int getResourceId() {
        return resource_id;
    }

    public String getResourceType() {
        return resource_type;
    }

    public long getUpdatedAt() {
        return updated_at;
    }

    public String getUserFirstName() {
        return user_first_name;
    }

    public int getUserId() {
        return user_id;
    }

    public String getUserLastName() {
        return user_last_name;
    }

    public void setCreatedAt(long createdAt) {
        this.created_at = createdAt;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Accepts null, which is kept as is and parcelled as null.
     */
    public void setParentId(Integer parentId) {
        this.parent_id = parentId;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setResourceId(int resourceId) {
        this.resource_id = resourceId;
    }

    public void setResourceType(String resourceType) {
        this.resource_type = resourceType;
    }

    public void setUpdatedAt(long updatedAt) {
        this.updated_at = updatedAt;
    }

    public void setUserFirstName(String userFirstName) {
        this.user_first_name = userFirstName;
    }

    public void setUserId(int userId) {
        this.user_id = userId;
    }

    public void setUserLastName(String userLastName) {
        this.user_last_name = userLastName;
    }
}
