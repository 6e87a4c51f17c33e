/*
 * Holds the signed-in user's profile, authentication tokens and account flags as one row of the
 * user table. The fields arrive from JSON, a cursor or a parcel and are written back unchanged
 * through content values and parcels, so all three forms carry the same ten fields after the base
 * ones. Only the phone can be changed after construction.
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
 * The signed-in user and the token that authenticates the user's requests.
 */
@Api(path = "users", deltas = false)
public class UserAsset extends BaseAsset {

    /**
     * Delegates to the parcel constructor, whose read order must match writeToParcel.
     */
    public static final Parcelable.Creator<UserAsset> CREATOR = new Parcelable.Creator<UserAsset>() {
        @Override
        public UserAsset createFromParcel(Parcel in) {
            return new UserAsset(in);
        }

        @Override
        public UserAsset[] newArray(int size) {
            return new UserAsset[size];
        }
    };

    @Expose private String email;
    @Expose private String authentication_token;
    @Expose private String facebook_authentication_token;
    @Expose private String first_name;
    @Expose private String phone;
    @Expose private String classification;
    /**
     * Kept as a long and stored and parcelled as is, with no conversion in this class.
     */
    @Expose private long last_forced_mobile_data_reset_at;
    /**
     * These flags are read from integer columns and parcel ints as true only when the value is 1;
     * any other stored integer reads as false.
     */
    @Expose private boolean tester;
    @Expose private boolean previewer;
    @Expose private boolean ab_test_opt_out;

    public UserAsset() {
    }

    /**
     * Every column is optional; a projection of only id and email leaves the tokens null and all
     * three flags false.
     */
    public UserAsset(Cursor cursor) {
        super(cursor);
        int index;
        if ((index = cursor.getColumnIndex("email")) != -1) {
            email = cursor.getString(index);
        }
        if ((index = cursor.getColumnIndex("authentication_token")) != -1) {
            authentication_token = cursor.getString(index);
        }
        if ((index = cursor.getColumnIndex("facebook_authentication_token")) != -1) {
            facebook_authentication_token = cursor.getString(index);
        }
        if ((index = cursor.getColumnIndex("first_name")) != -1) {
            first_name = cursor.getString(index);
        }
        if ((index = cursor.getColumnIndex("phone")) != -1) {
            phone = cursor.getString(index);
        }
        if ((index = cursor.getColumnIndex("classification")) != -1) {
            classification = cursor.getString(index);
        }
        if ((index = cursor.getColumnIndex("last_forced_mobile_data_reset_at")) != -1) {
            last_forced_mobile_data_reset_at = cursor.getLong(index);
        }
        if ((index = cursor.getColumnIndex("tester")) != -1) {
            tester = cursor.getInt(index) == 1;
        }
        if ((index = cursor.getColumnIndex("previewer")) != -1) {
            previewer = cursor.getInt(index) == 1;
        }
        if ((index = cursor.getColumnIndex("ab_test_opt_out")) != -1) {
            ab_test_opt_out = cursor.getInt(index) == 1;
        }
    }

    /**
     * Reads the six strings, then the long, then the three flags, matching writeToParcel exactly;
     * changing one order without the other would shift every later field.
     */
    public UserAsset(Parcel in) {
        super(in);
        email = in.readString();
        authentication_token = in.readString();
        facebook_authentication_token = in.readString();
        first_name = in.readString();
        phone = in.readString();
        classification = in.readString();
        last_forced_mobile_data_reset_at = in.readLong();
        tester = in.readInt() == 1;
        previewer = in.readInt() == 1;
        ab_test_opt_out = in.readInt() == 1;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(email);
        dest.writeString(authentication_token);
        dest.writeString(facebook_authentication_token);
        dest.writeString(first_name);
        dest.writeString(phone);
        dest.writeString(classification);
        dest.writeLong(last_forced_mobile_data_reset_at);
        dest.writeInt(tester ? 1 : 0);
        dest.writeInt(previewer ? 1 : 0);
        dest.writeInt(ab_test_opt_out ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues cv = super.getContentValues();
        cv.put("email", email);
        cv.put("authentication_token", authentication_token);
        cv.put("facebook_authentication_token", facebook_authentication_token);
        cv.put("first_name", first_name);
        cv.put("phone", phone);
        cv.put("classification", classification);
        cv.put("last_forced_mobile_data_reset_at", last_forced_mobile_data_reset_at);
        // ContentValues takes the booleans directly, and the cursor constructor reads them back as
        // integers compared with 1.
        cv.put("tester", tester);
        cv.put("previewer", previewer);
        cv.put("ab_test_opt_out", ab_test_opt_out);
        return cv;
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.User.CONTENT_URI;
    }

    public String getEmail() {
        return email;
    }

    public String getAuthenticationToken() {
        return authentication_token;
    }

    public String getFacebookAuthenticationToken() {
        return facebook_authentication_token;
    }

    public String getFirstName() {
        return first_name;
    }

    public String getPhone() {
        return phone;
    }

    /**
     * Changes the phone in memory only; it reaches the database only if getContentValues is used
     * afterwards.
     */
    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getClassification() {
        return classification;
    }

    public long getLastForcedMobileDataResetAt() {
        return last_forced_mobile_data_reset_at;
    }

    public boolean isTester() {
        return tester;
    }

    public boolean isPreviewer() {
        return previewer;
    }

    public boolean isABTestOptOut() {
        return ab_test_opt_out;
    }
}
