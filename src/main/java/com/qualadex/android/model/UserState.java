/*
 * Holds the user's longest streak on top of the base state fields. The object is filled from the
 * API through the exposed field, from a cursor row, or from a Parcel. Its content values add
 * longest_streak and the base mobile_created_at.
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

@Api(
    path = "user_states"
)
public class UserState extends BaseState {

    // region: Fields

    @Expose
    private int longest_streak;

    // endregion: Fields

    // region: Constructors

    public UserState() {
        super();
    }

    /**
     * A cursor without the longest_streak column leaves the streak at 0.
     */
    public UserState(final Cursor cursor) {
        super(cursor);

        // Set fields from cursor
        int index;

        index = cursor.getColumnIndex("longest_streak");
        if (index != -1) {
            longest_streak = cursor.getInt(index);
        }
    }

    /**
     * Protected, so unparceling from outside goes through CREATOR, which calls this constructor.
     */
    protected UserState(final Parcel in) {
        super(in);
        longest_streak = in.readInt();
    }

    // endregion: Constructors

    // region: Getters

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.UserStates.CONTENT_URI;
    }

    public int getLongestStreak() {
        return longest_streak;
    }

    // endregion: Getters

    // region: Setters

    public void setLongestStreak(final int longest_streak) {
        this.longest_streak = longest_streak;
    }

    // endregion: Setters

    // region: Content Values

    @Override
    public ContentValues getContentValues() {
        final ContentValues values = super.getContentValues();

        values.put("longest_streak", longest_streak);
        // mobile_created_at comes from the BaseState getter and is added here for this table.
        values.put("mobile_created_at", getMobileCreatedAt());

        return values;
    }

    // endregion: Content Values

    // region: Parcelable

    public static final Parcelable.Creator<UserState> CREATOR = new Parcelable.Creator<UserState>() {
        @Override
        public UserState createFromParcel(final Parcel in) {
            return new UserState(in);
        }

        @Override
        public UserState[] newArray(final int size) {
            return new UserState[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // Base fields are written before the streak, in the same order the Parcel constructor
        // reads them.
        super.writeToParcel(dest, flags);
        dest.writeInt(longest_streak);
    }

    // endregion: Parcelable
}
