/*
 * Maps one note between a database row, ContentValues, a Parcel and Gson's exposed fields. A note
 * refers to a notable and to a context, each given as an id plus a type string. Empty type strings
 * read from a cursor become null, and getContentValues writes null types back as empty strings, so
 * those columns never hold null. The Parcel constructor reads fields, after the base class's data,
 * in the order writeToParcel writes them.
 */
package com.qualadex.android.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.JsonAdapter;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.provider.DatabaseContract;

/**
 * Model class for notes table.
 */
@Api(path = "notes")
public class NoteState extends BaseState {

    /**
     * Columns for queries on the notes table, each prefixed with the table name. The list covers
     * every column the cursor constructor reads.
     */
    public final static String[] PROJECTION = {
            "notes._id",
            "notes.notable_id",
            "notes.notable_type",
            "notes.context_id",
            "notes.context_type",
            "notes.content",
            "notes.created_at",
            "notes.updated_at",
            "notes.deleted",
    };

    /**
     * Fields marked with EmptyOrZeroValueAsJsonNullSerializer go through that adapter when Gson
     * handles them. Content is the only exposed field here without it.
     */
    @Expose
    @JsonAdapter(EmptyOrZeroValueAsJsonNullSerializer.class)
    private int notable_id;

    @Expose
    @JsonAdapter(EmptyOrZeroValueAsJsonNullSerializer.class)
    private String notable_type;

    @Expose
    @JsonAdapter(EmptyOrZeroValueAsJsonNullSerializer.class)
    private int context_id;

    @Expose
    @JsonAdapter(EmptyOrZeroValueAsJsonNullSerializer.class)
    private String context_type;

    @Expose
    private String content;

    @Expose
    @JsonAdapter(EmptyOrZeroValueAsJsonNullSerializer.class)
    private long created_at;

    @Expose
    @JsonAdapter(EmptyOrZeroValueAsJsonNullSerializer.class)
    private long updated_at;

    public static final Parcelable.Creator<NoteState> CREATOR = new Parcelable.Creator<NoteState>() {
        @Override
        public NoteState createFromParcel(Parcel parcel) {
            return new NoteState(parcel);
        }

        @Override
        public NoteState[] newArray(int i) {
            return new NoteState[i];
        }
    };

    public NoteState() {
        super();
    }

    /**
     * Constructs a new NoteState object from a cursor.
     *
     * @param cursor the cursor
     */
    public NoteState(final Cursor cursor) {
        // Each column is read only when the cursor has it. Missing columns leave the defaults: 0
        // for ids and times, null for strings.
        super(cursor);

        int index;

        index = cursor.getColumnIndex("notable_id");
        if (index != -1) {
            this.setNotableId(cursor.getInt(index));
        }

        index = cursor.getColumnIndex("notable_type");
        if (index != -1) {
            final String notableType = cursor.getString(index);
            // An empty notable_type becomes null, which undoes the null-to-empty mapping in
            // getContentValues. Example: a null type is stored as "", read back here as "", and
            // set to null again.
            this.setNotableType(TextUtils.isEmpty(notableType) ? null : notableType);
        }
        index = cursor.getColumnIndex("context_id");
        if (index != -1) {
            this.setContextId(cursor.getInt(index));
        }

        index = cursor.getColumnIndex("context_type");
        if (index != -1) {
            final String contextType = cursor.getString(index);
            this.setContextType(TextUtils.isEmpty(contextType) ? null : contextType);
        }

        index = cursor.getColumnIndex("content");
        if (index != -1) {
            this.setContent(cursor.getString(index));
        }

        index = cursor.getColumnIndex("created_at");
        if (index != -1) {
            this.setCreatedAt(cursor.getLong(index));
        }

        index = cursor.getColumnIndex("updated_at");
        if (index != -1) {
            this.setUpdatedAt(cursor.getLong(index));
        }

        index = cursor.getColumnIndex("deleted");
        if (index != -1) {
            // deleted is read as an integer, and only 1 counts as true; 0 or any other value gives
            // false.
            this.setDeleted(cursor.getInt(index) == 1);
        }
    }

    /**
     * Builds a note in memory through the setters. Unlike the cursor path, an empty type string is
     * kept as given rather than turned into null.
     */
    public NoteState(final int notableId,
                     final String notableType,
                     final int contextId,
                     final String contextType,
                     final String content,
                     final long createdAt,
                     final long updatedAt,
                     final boolean deleted) {

        super();

        this.setNotableId(notableId);
        this.setNotableType(notableType);
        this.setContextId(contextId);
        this.setContextType(contextType);
        this.setContent(content);
        this.setCreatedAt(createdAt);
        this.setUpdatedAt(updatedAt);
        this.setDeleted(deleted);
    }

    /**
     * Reads the seven fields in the same order writeToParcel writes them, after the base class's
     * part. Both lists must stay in step.
     */
    protected NoteState(Parcel parcel) {
        super(parcel);
        notable_id = parcel.readInt();
        notable_type = parcel.readString();
        context_id = parcel.readInt();
        context_type = parcel.readString();
        content = parcel.readString();
        created_at = parcel.readLong();
        updated_at = parcel.readLong();
    }

    @Override
    public ContentValues getContentValues() {
        final ContentValues values = super.getContentValues();

        values.put("notable_id", this.getNotableId());
        // A null type is written as an empty string so the column never gets null. The cursor
        // constructor maps it back to null.
        values.put("notable_type", this.getNotableType() == null ? "" : this.getNotableType());
        values.put("context_id", this.getContextId());
        values.put("context_type", this.getContextType() != null ? this.getContextType() : "");
        values.put("content", this.getContent());
        values.put("created_at", this.getCreatedAt());
        values.put("updated_at", this.getUpdatedAt());
        // Stored as a boolean, which the cursor constructor reads back by comparing the integer
        // column to 1.
        values.put("deleted", this.isDeleted());

        return values;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.Notes.CONTENT_URI;
    }

    public int getNotableId() {
        return notable_id;
    }

    public void setNotableId(int notable_id) {
        this.notable_id = notable_id;
    }

    public String getNotableType() {
        return notable_type;
    }

    public void setNotableType(String notable_type) {
        this.notable_type = notable_type;
    }

    public int getContextId() {
        return context_id;
    }

    public void setContextId(int context_id) {
        this.context_id = context_id;
    }

    public String getContextType() {
        return context_type;
    }

    public void setContextType(String context_type) {
        this.context_type = context_type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getCreatedAt() {
        return created_at;
    }

    public void setCreatedAt(long created_at) {
        this.created_at = created_at;
    }

    public long getUpdatedAt() {
        return updated_at;
    }

    public void setUpdatedAt(long updated_at) {
        this.updated_at = updated_at;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Base class data goes first, and the Parcel constructor must read these seven fields back
        // in this order.
        super.writeToParcel(parcel, flags);
        parcel.writeInt(notable_id);
        parcel.writeString(notable_type);
        parcel.writeInt(context_id);
        parcel.writeString(context_type);
        parcel.writeString(content);
        parcel.writeLong(created_at);
        parcel.writeLong(updated_at);
    }
}
