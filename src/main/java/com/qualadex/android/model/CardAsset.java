/*
 * Represents a card row within a deck, holding its deck id, position, title and the navigation
 * item it opens. It reads from a cursor or a parcel after the base fields and writes the same four
 * values to the cards table.
 */
package com.qualadex.android.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.provider.DatabaseContract;

/**
 * A card inside a deck.
 */
@Api(path = "cards")
public class CardAsset extends BaseAsset {

    public static final Parcelable.Creator<CardAsset> CREATOR = new Parcelable.Creator<CardAsset>() {
        @Override
        public CardAsset createFromParcel(Parcel in) {
            return new CardAsset(in);
        }

        @Override
        public CardAsset[] newArray(int size) {
            return new CardAsset[size];
        }
    };

    @Expose private int deck_id;
    /**
     * Named order in JSON but sort_order in the database and the parcel, so both names refer to
     * this one value.
     */
    @Expose @SerializedName("order") private int sort_order;
    @Expose private String title;
    @Expose private int navigation_item_id;

    public CardAsset() {
    }

    /**
     * Columns missing from the cursor leave their fields at zero or null; a projection of only id
     * and title gives deck_id 0 and navigation_item_id 0.
     */
    public CardAsset(Cursor cursor) {
        super(cursor);
        int index;
        if ((index = cursor.getColumnIndex("deck_id")) != -1) {
            deck_id = cursor.getInt(index);
        }
        if ((index = cursor.getColumnIndex("sort_order")) != -1) {
            sort_order = cursor.getInt(index);
        }
        if ((index = cursor.getColumnIndex("title")) != -1) {
            title = cursor.getString(index);
        }
        if ((index = cursor.getColumnIndex("navigation_item_id")) != -1) {
            navigation_item_id = cursor.getInt(index);
        }
    }

    /**
     * Reads deck id, position, title and navigation item id after the base fields, the order
     * writeToParcel uses.
     */
    public CardAsset(Parcel in) {
        super(in);
        deck_id = in.readInt();
        sort_order = in.readInt();
        title = in.readString();
        navigation_item_id = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(deck_id);
        dest.writeInt(sort_order);
        dest.writeString(title);
        dest.writeInt(navigation_item_id);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues cv = super.getContentValues();
        cv.put("deck_id", deck_id);
        cv.put("sort_order", sort_order);
        cv.put("title", title);
        // Stored as given, so a card whose item id was never set writes 0.
        cv.put("navigation_item_id", navigation_item_id);
        return cv;
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.Cards.CONTENT_URI;
    }

    public String getTitle() {
        return title;
    }

    /** @return the navigation item that the card opens */
    public int getNavigationItemId() {
        return navigation_item_id;
    }
}
