/*
 * Models one stored category state row with a category id, a status id, a number and a longest
 * streak. The row moves between the content provider, Parcels and, through the Gson-exposed
 * fields, the category_states API path. Each field travels three ways: getContentValues for
 * writes, the Cursor constructor for reads, and writeToParcel paired with the Parcel constructor.
 * Every one of these delegates to BaseState first, so the inherited columns and parcel slots come
 * before this class's four ints.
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

@Api(path = "category_states")
public class CategoryState extends BaseState {

    /**
     * Lists the table-qualified category_states columns to select, including _id and
     * mobile_created_at alongside the four fields this class defines.
     */
    public static final String[] PROJECTION = new String[]{
            "category_states._id",
            "category_states.category_status_id",
            "category_states.category_id",
            "category_states.number",
            "category_states.longest_streak", "category_states.mobile_created_at"
    };

    @Expose
    private int category_id;
    @Expose
    private int category_status_id;
    @Expose
    private int number;
    @Expose
    private int longest_streak;

    public CategoryState() {
        super();
    }

    @Override
    public ContentValues getContentValues() {
        // Starts from BaseState's values so the inherited columns are kept, then adds this class's
        // columns; mobile_created_at comes from the inherited getter.
        ContentValues contentValues = super.getContentValues();
        contentValues.put("category_id", category_id);
        contentValues.put("category_status_id", category_status_id);
        contentValues.put("number", number);
        contentValues.put("longest_streak", longest_streak);
        contentValues.put("mobile_created_at", getMobileCreatedAt());
        return contentValues;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Superclass data is written first, matching the Parcel constructor, which calls super(in)
        // before reading the four ints.
        super.writeToParcel(dest, flags);
        dest.writeInt(category_id);
        dest.writeInt(category_status_id);
        dest.writeInt(number);
        dest.writeInt(longest_streak);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public CategoryState(Cursor cursor) {
        super(cursor);
        int columnIndex;
        // Each column is optional: getColumnIndex returns -1 when the cursor lacks that column,
        // and the field keeps its default, so a cursor without longest_streak yields 0.
        columnIndex = cursor.getColumnIndex("category_id");
        if (columnIndex != -1) {
            category_id = cursor.getInt(columnIndex);
        }
        columnIndex = cursor.getColumnIndex("category_status_id");
        if (columnIndex != -1) {
            category_status_id = cursor.getInt(columnIndex);
        }
        columnIndex = cursor.getColumnIndex("number");
        if (columnIndex != -1) {
            number = cursor.getInt(columnIndex);
        }
        columnIndex = cursor.getColumnIndex("longest_streak");
        if (columnIndex != -1) {
            longest_streak = cursor.getInt(columnIndex);
        }
    }

    protected CategoryState(Parcel in) {
        super(in);
        // Reads category_id, category_status_id, number and longest_streak in the order
        // writeToParcel wrote them.
        category_id = in.readInt();
        category_status_id = in.readInt();
        number = in.readInt();
        longest_streak = in.readInt();
    }

    public static final Parcelable.Creator<CategoryState> CREATOR = new Parcelable.Creator<CategoryState>() {
        @Override
        public CategoryState createFromParcel(Parcel in) {
            return new CategoryState(in);
        }

        @Override
        public CategoryState[] newArray(int size) {
            return new CategoryState[size];
        }
    };

    //region Getters

    public int getCategoryId() {
        return category_id;
    }

    public int getCategoryStatusId() {
        return category_status_id;
    }

    public int getLongestStreak() {
        return longest_streak;
    }

    public int getNumber() {
        return number;
    }

    //endregion

    @Override
    public Uri getDatabaseUri() {
        // Points at the category states table in the content provider contract.
        return DatabaseContract.CategoryStates.CONTENT_URI;
    }

    //region Setters

    public void setCategoryId(int category_id) {
        this.category_id = category_id;
    }

    public void setCategoryStatusId(int category_status_id) {
        this.category_status_id = category_status_id;
    }

    public void setLongestStreak(int longest_streak) {
        this.longest_streak = longest_streak;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    //endregion
}
