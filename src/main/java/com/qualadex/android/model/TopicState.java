/*
 * Represents a topic state record that links a topic id to a status string, such as viewed, with
 * creation and update times. It moves the record between database content values, cursor rows and
 * parcels, each time on top of the fields the base state handles. Its database location is the
 * topic states content URI.
 */
package com.qualadex.android.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.JsonAdapter;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.provider.DatabaseContract;

@Api(path = "topic_states")
public class TopicState extends BaseState {

    public static final String STATUS_VIEWED = "viewed";

    public static final Parcelable.Creator<TopicState> CREATOR = new Parcelable.Creator<TopicState>() {

        @Override
        public TopicState createFromParcel(Parcel in) {
            return new TopicState(in);
        }

        @Override
        public TopicState[] newArray(int size) {
            return new TopicState[size];
        }

    };

    @Expose private int topic_id;
    @Expose private String status;

    @Expose
    @JsonAdapter(EmptyOrZeroValueAsJsonNullSerializer.class)
    private long created_at;

    @Expose
    @JsonAdapter(EmptyOrZeroValueAsJsonNullSerializer.class)
    private long updated_at;

    public TopicState() {
        super();
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues cv = super.getContentValues();

        cv.put("topic_id", topic_id);
        cv.put("status", status);
        cv.put("created_at", created_at);
        cv.put("updated_at", updated_at);

        return cv;
    }

    /**
     * Each column is read only when present, so a partial projection leaves topic_id 0, status
     * null and the timestamps 0.
     */
    public TopicState(Cursor cursor) {
        super(cursor);

        int index;
        if ((index = cursor.getColumnIndex("topic_id")) != -1) {
            topic_id = cursor.getInt(index);
        }

        if ((index = cursor.getColumnIndex("status")) != -1) {
            status = cursor.getString(index);
        }

        if ((index = cursor.getColumnIndex("created_at")) != -1) {
            created_at = cursor.getLong(index);
        }

        if ((index = cursor.getColumnIndex("updated_at")) != -1) {
            updated_at = cursor.getLong(index);
        }
    }

    /**
     * Protected, yet CREATOR can call it because CREATOR sits inside this class; fields are read
     * in the order writeToParcel writes them.
     */
    protected TopicState(Parcel in) {
        super(in);
        topic_id = in.readInt();
        status = in.readString();
        created_at = in.readLong();
        updated_at = in.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public long getCreatedAt() {
        return created_at;
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.TopicStates.CONTENT_URI;
    }

    public String getStatus() {
        return status;
    }

    public int getTopicId() {
        return topic_id;
    }

    public long getUpdatedAt() {
        return updated_at;
    }

    public void setCreatedAt(long created_at) {
        this.created_at = created_at;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setTopicId(int topic_id) {
        this.topic_id = topic_id;
    }

    public void setUpdatedAt(long updated_at) {
        this.updated_at = updated_at;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Base fields first, then the four values in the order the Parcel constructor reads them
        // back.
        super.writeToParcel(dest, flags);
        dest.writeInt(topic_id);
        dest.writeString(status);
        dest.writeLong(created_at);
        dest.writeLong(updated_at);
    }

}
