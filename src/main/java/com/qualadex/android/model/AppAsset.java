/*
 * Holds one app row, reading it from a cursor or a parcel and writing it to the apps table as
 * content values or into a parcel. The server fields are exposed to JSON. The trial period and
 * mastery flag exist only in memory and in parcels: they are absent from the cursor constructor
 * and from getContentValues, so they must be set again after a database read.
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
 * The app record, with the flags that are set at run time.
 */
@Api(path = "apps", deltas = false)
public class AppAsset extends BaseAsset {

    /**
     * Rebuilds instances through the parcel constructor, which must read fields in the same order
     * writeToParcel writes them.
     */
    public static final Parcelable.Creator<AppAsset> CREATOR = new Parcelable.Creator<AppAsset>() {
        @Override
        public AppAsset createFromParcel(Parcel in) {
            return new AppAsset(in);
        }

        @Override
        public AppAsset[] newArray(int size) {
            return new AppAsset[size];
        }
    };

    @Expose private String product_name;
    @Expose private String purchase_order_type_name;
    @Expose private int default_trial_duration;
    @Expose public long updated_at;

    /**
     * Set at run time through its setter and carried across parcels, but never written to the
     * database.
     */
    private int subscriptionTrialPeriod;
    private boolean isMasteryApp;

    public AppAsset() {
    }

    /**
     * Each column is read only if the cursor's projection includes it; a missing column leaves its
     * field at the default, e.g. a projection of only id and product_name leaves updated_at at 0.
     */
    public AppAsset(Cursor cursor) {
        super(cursor);
        int index;
        if ((index = cursor.getColumnIndex("product_name")) != -1) {
            product_name = cursor.getString(index);
        }
        if ((index = cursor.getColumnIndex("purchase_order_type_name")) != -1) {
            purchase_order_type_name = cursor.getString(index);
        }
        if ((index = cursor.getColumnIndex("default_trial_duration")) != -1) {
            default_trial_duration = cursor.getInt(index);
        }
        if ((index = cursor.getColumnIndex("updated_at")) != -1) {
            updated_at = cursor.getLong(index);
        }
    }

    /**
     * Reads in exactly the order of writeToParcel: the base fields first, then the four server
     * fields, then the two run-time values, with the boolean stored as an int of 1 or 0.
     */
    public AppAsset(Parcel in) {
        super(in);
        product_name = in.readString();
        purchase_order_type_name = in.readString();
        default_trial_duration = in.readInt();
        updated_at = in.readLong();
        subscriptionTrialPeriod = in.readInt();
        isMasteryApp = in.readInt() == 1;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(product_name);
        dest.writeString(purchase_order_type_name);
        dest.writeInt(default_trial_duration);
        dest.writeLong(updated_at);
        dest.writeInt(subscriptionTrialPeriod);
        dest.writeInt(isMasteryApp ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public ContentValues getContentValues() {
        // The run-time trial period and mastery flag are left out, so a row inserted from these
        // values does not keep them.
        ContentValues cv = super.getContentValues();
        cv.put("product_name", product_name);
        cv.put("purchase_order_type_name", purchase_order_type_name);
        cv.put("default_trial_duration", default_trial_duration);
        cv.put("updated_at", updated_at);
        return cv;
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.Apps.CONTENT_URI;
    }

    public String getProductName() {
        return product_name;
    }

    public String getPurchaseOrderTypeName() {
        return purchase_order_type_name;
    }

    public int getDefaultTrialDuration() {
        return default_trial_duration;
    }

    public int getSubscriptionTrialPeriod() {
        return subscriptionTrialPeriod;
    }

    /**
     * The value is kept as given, with no range check.
     */
    public void setSubscriptionTrialPeriod(int days) {
        subscriptionTrialPeriod = days;
    }

    public boolean isMasteryApp() {
        return isMasteryApp;
    }

    public void setIsMasteryApp(boolean isMasteryApp) {
        this.isMasteryApp = isMasteryApp;
    }
}
