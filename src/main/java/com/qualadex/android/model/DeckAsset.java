/*
 * Holds a deck's stored fields plus two extras: a list of CardAsset objects and an attachment URL
 * from a joined query. The Cursor constructor takes whichever columns the chosen projection
 * supplies. writeToParcel and the Parcel constructor copy the stored fields and the URL.
 * getContentValues writes only title, icon_id and deck_type on top of the base fields. The cards
 * list lives only in memory: it is not parcelled, stored, compared or hashed.
 */
package com.qualadex.android.model;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.google.gson.annotations.Expose;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.annotation.AssetType;
import com.qualadex.android.provider.DatabaseContract;
import com.qualadex.android.provider.DatabaseContractHelper;

import java.util.ArrayList;
import java.util.Objects;

/**
 * Contains basic information about a deck.
 */
@AssetType(type = "Deck")
@Api(path = "decks")
public class DeckAsset extends BaseAsset {

    /**
     * Plain projection for deck rows; the id column goes through formatQueryDistinctParameter and
     * the other three are table-qualified names.
     */
    public static final String[] PROJECTION = new String[] {
            DatabaseContractHelper.formatQueryDistinctParameter("decks.id"),
            "decks.title",
            "decks.icon_id",
            "decks.deck_type"
    };
    /**
     * Same columns plus attachments.large_content_url, for a query that joins the attachments
     * table; only with a projection like this does the Cursor constructor find large_content_url
     * and fill it.
     */
    public static final String[] PROJECTION_ATTACHMENTS = new String[] {
            DatabaseContractHelper.formatQueryDistinctParameter("decks.id"),
            "decks.title",
            "decks.icon_id",
            "decks.deck_type",
            "attachments.large_content_url"
    };
    public static final Parcelable.Creator<DeckAsset> CREATOR = new Parcelable.Creator<DeckAsset>() {
        @Override
        public DeckAsset createFromParcel(Parcel in) {
            return new DeckAsset(in);
        }

        @Override
        public DeckAsset[] newArray(int size) {
            return new DeckAsset[size];
        }
    };

    /**
     * Starts as an empty list and is never null. setCards replaces the reference, and getCards
     * returns that same list, so callers that add to the returned list change this deck.
     */
    @NonNull
    private ArrayList<CardAsset> cards = new ArrayList<>();

    @Expose
    private String title;

    @Expose
    private int icon_id;

    @Expose
    private String deck_type;

    // Not in API.
    private String large_content_url;

// -------------------------------------------------------------------------------------------------

    public DeckAsset() {}

    /**
     * A column absent from the result leaves its field at its default; with PROJECTION, for
     * example, large_content_url stays null.
     */
    public DeckAsset(Cursor cursor) {
        super(cursor);

        int index;

        index = cursor.getColumnIndex("title");
        if (index != -1) {
            title = cursor.getString(index);
        }

        index = cursor.getColumnIndex("icon_id");
        if (index != -1) {
            icon_id = cursor.getInt(index);
        }

        index = cursor.getColumnIndex("deck_type");
        if (index != -1) {
            deck_type = cursor.getString(index);
        }
        
        index = cursor.getColumnIndex("large_content_url");
        if (index != -1) {
            large_content_url = cursor.getString(index);
        }
    }

    /**
     * Reads base fields, then title, icon_id, deck_type and large_content_url, in writeToParcel's
     * order. cards is not restored, so a deck rebuilt from a parcel has an empty list.
     */
    public DeckAsset(Parcel in) {
        super(in);
        title = in.readString();
        icon_id = in.readInt();
        deck_type = in.readString();
        large_content_url = in.readString();
    }

// -------------------------------------------------------------------------------------------------

    @Override
    public ArrayList<ContentProviderOperation> createDeleteDatabaseOperations() {
        // Deletes only the deck row by id; no card rows or link rows are removed here.
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();

        // Delete deck.
        Uri deleteUri = DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri());
        ContentProviderOperation deleteOperation = ContentProviderOperation.newDelete(deleteUri)
                .withSelection("id=?", new String[] {String.valueOf(id)})
                .build();
        operations.add(deleteOperation);

        return operations;
    }

    @Override
    public ArrayList<ContentProviderOperation> createInsertDatabaseOperations() {
        // One insert built from getContentValues, so large_content_url and cards are not saved.
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        Uri insertUri = DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri());

        ContentProviderOperation insertOperation = ContentProviderOperation.newInsert(insertUri)
                .withValues(getContentValues())
                .build();

        operations.add(insertOperation);

        return operations;
    }

    /**
     * Checks base fields via super.equals, then icon_id, title and deck_type. large_content_url
     * and cards are ignored, and hashCode uses the same set.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        DeckAsset deckAsset = (DeckAsset) o;
        return icon_id == deckAsset.icon_id
                && Objects.equals(title, deckAsset.title)
                && Objects.equals(deck_type, deckAsset.deck_type);
    }

    @Override
    public ContentValues getContentValues() {
        // Writes only the three API columns on top of the base values; large_content_url comes
        // from the attachments table, not this one.
        ContentValues values = super.getContentValues();
        values.put("title", title);
        values.put("icon_id", icon_id);
        values.put("deck_type", deck_type);
        return values;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(title);
        dest.writeInt(icon_id);
        dest.writeString(deck_type);
        // Written last here and read last in the Parcel constructor.
        dest.writeString(large_content_url);
    }

// -------------------------------------------------------------------------------------------------

    @NonNull
    public ArrayList<CardAsset> getCards() {
        return cards;
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.Decks.CONTENT_URI;
    }

    public String getDeckType() {
        return deck_type;
    }

    public int getIconId() {
        return icon_id;
    }

    public String getLargeContentUrl() {
        return large_content_url;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public int hashCode() {
        // Mixes the base hash with the same three fields equals compares.
        return Objects.hash(super.hashCode(), title, icon_id, deck_type);
    }

    public void setCards(@NonNull ArrayList<CardAsset> cards) {
        this.cards = cards;
    }

    public void setDeckType(String value) {
        deck_type = value;
    }

    public void setIconId(int value) {
        icon_id = value;
    }

    public void setLargeContentUrl(String value) {
        large_content_url = value;
    }

    public void setTitle(String value) {
        title = value;
    }
}
