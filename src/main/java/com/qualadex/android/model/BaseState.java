/*
 * Holds the fields shared by the user's own state rows: a local row id, the owning user, a synced
 * flag, a creation time and a deleted flag. Subclasses read and write these first in their cursor
 * and parcel paths, then append their own fields. Only the creation time and the deleted flag are
 * exposed to JSON; the local id, user and synced flag are not part of the JSON form.
 */
package com.qualadex.android.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;

import com.google.gson.annotations.Expose;

import java.util.Objects;

/**
 * A row of the user's own state (local primary key {@code _id}), uploaded when not synced.
 */
public abstract class BaseState extends Asset {

    private int _id;
    private String user_id;
    private boolean synced;
    @Expose private long mobile_created_at;
    @Expose private boolean deleted;

    public BaseState() {
        // A new state is stamped with the device's current time in milliseconds; cursor and parcel
        // instances take the stored value instead.
        mobile_created_at = System.currentTimeMillis();
    }

    public BaseState(Cursor cursor) {
        int index;
        if ((index = cursor.getColumnIndex("_id")) != -1) {
            _id = cursor.getInt(index);
        }
        if ((index = cursor.getColumnIndex("user_id")) != -1) {
            user_id = cursor.getString(index);
        }
        if ((index = cursor.getColumnIndex("synced")) != -1) {
            synced = cursor.getInt(index) == 1;
        }
        if ((index = cursor.getColumnIndex("mobile_created_at")) != -1) {
            mobile_created_at = cursor.getLong(index);
        }
        if ((index = cursor.getColumnIndex("deleted")) != -1) {
            deleted = cursor.getInt(index) == 1;
        }
    }

    public BaseState(Parcel in) {
        _id = in.readInt();
        user_id = in.readString();
        synced = in.readInt() == 1;
        mobile_created_at = in.readLong();
        deleted = in.readInt() == 1;
    }

    public abstract Uri getDatabaseUri();

    public ContentValues getContentValues() {
        ContentValues cv = new ContentValues();
        // The local id is put only when positive, so a state never given an id (0) is inserted
        // without an _id value.
        if (_id > 0) {
            cv.put("_id", _id);
        }
        cv.put("user_id", user_id);
        cv.put("synced", synced);
        cv.put("mobile_created_at", mobile_created_at);
        // deleted is not put here; a subclass that stores it adds it itself, as BookmarkState
        // does.
        return cv;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(_id);
        dest.writeString(user_id);
        dest.writeInt(synced ? 1 : 0);
        dest.writeLong(mobile_created_at);
        dest.writeInt(deleted ? 1 : 0);
    }

    @Override
    public int hashCode() {
        // Built from the local id and the user id only.
        return Objects.hash(_id, user_id);
    }

    public int getId() {
        return _id;
    }

    public void setId(int id) {
        _id = id;
    }

    public String getUserId() {
        return user_id;
    }

    public void setUserId(String userId) {
        user_id = userId;
    }

    public long getMobileCreatedAt() {
        return mobile_created_at;
    }

    public boolean isSynced() {
        return synced;
    }

    public void setSynced(boolean synced) {
        this.synced = synced;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }
}
