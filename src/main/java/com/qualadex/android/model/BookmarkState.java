/*
 * Records a bookmark that points at one syncable item, optionally within another as its context,
 * and stores it in the bookmarks table. It is built from a pair of syncables, a cursor or a
 * parcel, with the base state fields handled first. It writes the id and type of both targets
 * along with the deleted flag.
 */
package com.qualadex.android.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.provider.DatabaseContract;

/**
 * A bookmark on a {@link Syncable}, in the context of another one or none.
 */
@Api(path = "bookmarks")
public class BookmarkState extends BaseState {

    public static final Parcelable.Creator<BookmarkState> CREATOR = new Parcelable.Creator<BookmarkState>() {
        @Override
        public BookmarkState createFromParcel(Parcel in) {
            return new BookmarkState(in);
        }

        @Override
        public BookmarkState[] newArray(int size) {
            return new BookmarkState[size];
        }
    };

    @Expose private int notable_id;
    @Expose private String notable_type;
    @Expose private int context_id;
    @Expose private String context_type;

    /**
     * With a null context, context_id stays 0 and context_type stays null; the notable is used
     * without a null check, since its id and type are read directly.
     */
    public BookmarkState(Syncable notable, Syncable context) {
        notable_id = notable.getId();
        notable_type = notable.getType();
        if (context != null) {
            context_id = context.getId();
            context_type = context.getType();
        }
    }

    /**
     * Missing columns leave their fields at defaults, e.g. a row without context columns keeps
     * context_id 0.
     */
    public BookmarkState(Cursor cursor) {
        super(cursor);
        int index;
        if ((index = cursor.getColumnIndex("notable_id")) != -1) {
            notable_id = cursor.getInt(index);
        }
        if ((index = cursor.getColumnIndex("notable_type")) != -1) {
            notable_type = cursor.getString(index);
        }
        if ((index = cursor.getColumnIndex("context_id")) != -1) {
            context_id = cursor.getInt(index);
        }
        if ((index = cursor.getColumnIndex("context_type")) != -1) {
            context_type = cursor.getString(index);
        }
    }

    /**
     * Reads after the base state fields, in the order writeToParcel writes them.
     */
    public BookmarkState(Parcel in) {
        super(in);
        notable_id = in.readInt();
        notable_type = in.readString();
        context_id = in.readInt();
        context_type = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(notable_id);
        dest.writeString(notable_type);
        dest.writeInt(context_id);
        dest.writeString(context_type);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues cv = super.getContentValues();
        cv.put("notable_id", notable_id);
        cv.put("notable_type", notable_type);
        cv.put("context_id", context_id);
        cv.put("context_type", context_type);
        // Added here because the base content values leave deleted out, so a soft-deleted bookmark
        // keeps that flag in its row.
        cv.put("deleted", isDeleted());
        return cv;
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.Bookmarks.CONTENT_URI;
    }
}
