/*
 * Carries a cross-sell entry, made of a call-to-action link, an app icon URL and a promotional
 * image URL. The entry moves between API JSON (the Gson-exposed fields), a cursor row,
 * ContentValues and a Parcel. Each conversion calls the base class first and then handles the
 * three link fields in the same order. The rows are stored under the cross-sells content URI.
 */
package com.qualadex.android.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.google.gson.annotations.Expose;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.provider.DatabaseContract;

/**
 * Class to display information to the user about and aid them in downloading a specific application
 */

@Api(path = "cross_sells", deltas = false)
public class CrossSellAsset extends BaseAsset {

    @Expose
    private String cta_link;
    @Expose
    private String app_icon_url;
    @Expose
    private String app_promotional_image_url;

    /**
     * Parcelable needs this creator; it rebuilds instances through the Parcel constructor.
     */
    public static final Parcelable.Creator<CrossSellAsset> CREATOR = new Parcelable.Creator<CrossSellAsset>() {
        @Override
        public CrossSellAsset createFromParcel(Parcel in) {
            return new CrossSellAsset(in);
        }

        @Override
        public CrossSellAsset[] newArray(int size) {
            return new CrossSellAsset[size];
        }
    };

    /**
     * Default constructor.
     */
    public CrossSellAsset() {
    }

    /**
     * Constructs CrossSellAsset from Cursor.
     *
     * @param cursor Cursor to load.
     */
    public CrossSellAsset(@NonNull Cursor cursor) {
        // Base columns are read first. Each link column is optional, so a missing column (index
        // -1) leaves its field null.
        super(cursor);

        int columnIndex;

        columnIndex = cursor.getColumnIndex("cta_link");
        if (columnIndex != -1) {
            cta_link = cursor.getString(columnIndex);
        }

        columnIndex = cursor.getColumnIndex("app_icon_url");
        if (columnIndex != -1) {
            app_icon_url = cursor.getString(columnIndex);
        }

        columnIndex = cursor.getColumnIndex("app_promotional_image_url");
        if (columnIndex != -1) {
            app_promotional_image_url = cursor.getString(columnIndex);
        }
    }

    /**
     * Constructs CrossSellAsset from Parcel.
     *
     * @param in Parcel.
     */
    public CrossSellAsset(Parcel in) {
        // The read order must match writeToParcel: cta_link, then app_icon_url, then
        // app_promotional_image_url, after the base fields.
        super(in);
        cta_link = in.readString();
        app_icon_url = in.readString();
        app_promotional_image_url = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(cta_link);
        dest.writeString(app_icon_url);
        dest.writeString(app_promotional_image_url);
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.CrossSells.CONTENT_URI;
    }

    @NonNull
    public ContentValues getContentValues() {
        // The keys must match the column names read in the Cursor constructor so that a stored row
        // loads back into the same fields.
        ContentValues values = super.getContentValues();

        values.put("cta_link", cta_link);
        values.put("app_icon_url", app_icon_url);
        values.put("app_promotional_image_url", app_promotional_image_url);

        return values;
    }

    public String getAppIconUrl() {
        return app_icon_url;
    }

    public String getAppPromotionalImageUrl() {
        return app_promotional_image_url;
    }

    public String getCtaLink() {
        return cta_link;
    }

    public void setAppIconUrl(String appIconUrl) {
        this.app_icon_url = appIconUrl;
    }

    public void setAppPromotionalImageUrl(String appPromotionalImageUrl) {
        this.app_promotional_image_url = appPromotionalImageUrl;
    }

    public void setCtaLink(String ctaLink) {
        this.cta_link = ctaLink;
    }
}
