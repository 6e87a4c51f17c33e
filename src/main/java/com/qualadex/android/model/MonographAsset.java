/*
 * Represents a drug monograph and spreads it over three provider tables: the monograph row itself,
 * one drug-name row per generic or trade name, and one join row per category id.
 * createInsertDatabaseOperations and createDeleteDatabaseOperations build operation lists for
 * those tables, taking trade names from the comma-separated trade_names string through
 * getSplitTradeNames. data_attributes is arbitrary JSON held as a Gson JsonElement and is stored
 * and parcelled as JSON text. generic_name, trade_names and lrc_rating lack @Expose and are filled
 * from a Cursor, a Parcel or setters, while category_ids travels through JSON and the Parcel but
 * is never read from a Cursor.
 */
package com.qualadex.android.model;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.annotations.Expose;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.annotation.AssetType;
import com.qualadex.android.provider.DatabaseContract;
import com.qualadex.android.provider.DatabaseContractHelper;

import java.util.ArrayList;

@Api(path = "monographs")
@AssetType(type = "Monograph")
public class MonographAsset extends BaseAsset {

    // Minimal set of monograph columns, qualified by table name for joined queries
    public static final String[] PROJECTION_SIMPLE = {
            "monographs.id",
            "monographs.generic_name",
            "monographs.trade_names",
            "monographs.lrc_rating"
    };

    @Expose
    private String publisher_id;

    @Expose
    private String description;

    @Expose
    private long publisher_last_updated_at;

    @Expose
    private long updated_at;

    /**
     * Kept as an untyped JsonElement. getContentValues and writeToParcel turn it into JSON text
     * with a fresh Gson each time, and the Cursor and Parcel constructors parse that text back.
     */
    @Expose
    private JsonElement data_attributes;

    /**
     * Defaults to an empty array, so the insert loop adds no join rows when the JSON omits the
     * field. It can still become null through setCategoryIds or a Parcel that held a null array,
     * which is why the insert path checks for null.
     */
    @Expose
    private int[] category_ids = new int[0];

    private String generic_name;

    private String trade_names;

    private String lrc_rating;

    public static final Parcelable.Creator<MonographAsset> CREATOR = new Parcelable.Creator<MonographAsset>() {
        @Override
        public MonographAsset createFromParcel(Parcel source) {
            return new MonographAsset(source);
        }

        @Override
        public MonographAsset[] newArray(int size) {
            return new MonographAsset[size];
        }
    };

    /**
     * Default constructor with no arguments for GSON.
     */
    public MonographAsset() {
        super();
    }

    @Override
    public ArrayList<ContentProviderOperation> createDeleteDatabaseOperations() {
        // Builds deletes in this order: the monograph row by its id URI, the generic-name row, one
        // row per split trade name, then every category join row with this monograph_id. Drug-name
        // rows are addressed by name through buildMonographDrugNameUri, not by monograph id.
        final ArrayList<ContentProviderOperation> operations = new ArrayList<>();

        // Asset table
        operations.add(ContentProviderOperation.newDelete(
                DatabaseContractHelper.setUriAsCalledFromSyncAdapter(DatabaseContract.Monographs.buildMonographUri(String.valueOf(id))))
                .build());

        // Drug name table
        operations.add(ContentProviderOperation.newDelete(
                DatabaseContractHelper.setUriAsCalledFromSyncAdapter(DatabaseContract.MonographDrugNames.buildMonographDrugNameUri(generic_name)))
                .build());

        // Splits trade_names the same way as the insert path; for example, "Alpha, Beta" yields
        // delete URIs for "Alpha" and "Beta".
        for (String drugName : getSplitTradeNames()) {
            operations.add(ContentProviderOperation.newDelete(
                    DatabaseContractHelper.setUriAsCalledFromSyncAdapter(DatabaseContract.MonographDrugNames.buildMonographDrugNameUri(drugName)))
                    .build());
        }

        // Category join table
        operations.add(ContentProviderOperation.newDelete(DatabaseContractHelper
                        .setUriAsCalledFromSyncAdapter(DatabaseContract.MonographsCategories.CONTENT_URI))
                .withSelection("monograph_id=?", new String[] { String.valueOf(id) })
                .build());

        return operations;
    }

    @Override
    public ArrayList<ContentProviderOperation> createInsertDatabaseOperations() {
        // Builds inserts in the same table order as the delete path: the monograph row first, then
        // drug-name rows, then category join rows.
        final ArrayList<ContentProviderOperation> operations = new ArrayList<>();

        // Asset table
        operations.add(ContentProviderOperation.newInsert(DatabaseContractHelper
                        .setUriAsCalledFromSyncAdapter(DatabaseContract.Monographs.CONTENT_URI))
                .withValues(getContentValues())
                .build());

        // A null or empty generic_name adds no drug-name row; otherwise the name row is linked to
        // this monograph's id.
        if (!TextUtils.isEmpty(generic_name)) {
            final ContentValues genericNameValues = new ContentValues();
            genericNameValues.put("name", generic_name);
            genericNameValues.put("monograph_id", id);

            // Drug name table
            operations.add(ContentProviderOperation.newInsert(DatabaseContractHelper
                            .setUriAsCalledFromSyncAdapter(DatabaseContract.MonographDrugNames.CONTENT_URI))
                    .withValues(genericNameValues)
                    .build());
        }

        for (String tradeName : getSplitTradeNames()) {
            // Skips empty pieces, which a doubled comma produces: "A,,B" splits into "A", "" and
            // "B", and only two rows are inserted.
            if (TextUtils.isEmpty(tradeName)) continue;

            final ContentValues tradeNameValues = new ContentValues();
            tradeNameValues.put("name", tradeName);
            tradeNameValues.put("monograph_id", id);

            // Drug name table
            operations.add(ContentProviderOperation.newInsert(DatabaseContractHelper
                            .setUriAsCalledFromSyncAdapter(DatabaseContract.MonographDrugNames.CONTENT_URI))
                    .withValues(tradeNameValues)
                    .build());
        }

        // Guards against a null array, which a setter or Parcel can leave in place of the empty
        // default.
        if (category_ids != null) {
            for (int categoryId : category_ids) {
                // Create a new entry in the category join table.
                final ContentValues categoryValues = new ContentValues();
                // Each category id becomes its own join row, so an id repeated in category_ids
                // yields a repeated insert.
                categoryValues.put("monograph_id", id);
                categoryValues.put("category_id", categoryId);

                // Category join table
                operations.add(ContentProviderOperation.newInsert(DatabaseContractHelper
                                .setUriAsCalledFromSyncAdapter(DatabaseContract.MonographsCategories.CONTENT_URI))
                        .withValues(categoryValues)
                        .build());
            }
        }

        return operations;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        // Equality rests on id and BaseAsset.equals; no other monograph field is compared.
        final MonographAsset that = (MonographAsset) o;
        return that.id == this.id && super.equals(o);
    }

    @Override
    public ContentValues getContentValues() {
        final ContentValues values = super.getContentValues();
        values.put("publisher_id", publisher_id);
        values.put("description", description);
        values.put("publisher_last_updated_at", publisher_last_updated_at);
        values.put("updated_at", updated_at);
        // Gson writes a null data_attributes as the text "null", not as SQL NULL.
        values.put("data_attributes", new Gson().toJson(data_attributes));

        // These three non-exposed fields are written as columns of the monograph row alongside the
        // exposed ones.
        values.put("generic_name", generic_name);
        values.put("trade_names", trade_names);
        values.put("lrc_rating", lrc_rating);

        return values;
    }

    @NonNull
    public String[] getSplitTradeNames() {
        // Null or empty trade_names gives an empty array. Otherwise the regex splits on a comma
        // plus at most one whitespace character: "A, B,C" gives "A", "B" and "C", while "A,  B"
        // keeps " B" with one leading space. String.split drops trailing empty strings, so "A,"
        // gives just "A".
        if (TextUtils.isEmpty(getTradeNames())) {
            return new String[0];
        } else {
            return getTradeNames().split(",\\s?");
        }
    }

    public MonographAsset(Cursor cursor) {
        super(cursor);

        // A column absent from the projection yields -1 and leaves the field at its default.
        // category_ids is not read here and keeps its empty-array default.
        int index = cursor.getColumnIndex("publisher_id");
        if (index != -1) {
            publisher_id = cursor.getString(index);
        }
        index = cursor.getColumnIndex("description");
        if (index != -1) {
            description = cursor.getString(index);
        }
        index = cursor.getColumnIndex("publisher_last_updated_at");
        if (index != -1) {
            publisher_last_updated_at = cursor.getLong(index);
        }
        index = cursor.getColumnIndex("updated_at");
        if (index != -1) {
            updated_at = cursor.getLong(index);
        }
        index = cursor.getColumnIndex("data_attributes");
        if (index != -1) {
            // Parses the stored JSON text back into a JsonElement; for a null string Gson returns
            // null.
            data_attributes = new Gson().fromJson(cursor.getString(index), JsonElement.class);
        }

        index = cursor.getColumnIndex("generic_name");
        if (index != -1) {
            generic_name = cursor.getString(index);
        }
        index = cursor.getColumnIndex("trade_names");
        if (index != -1) {
            trade_names = cursor.getString(index);
        }
        index = cursor.getColumnIndex("lrc_rating");
        if (index != -1) {
            lrc_rating = cursor.getString(index);
        }
    }

    protected MonographAsset(Parcel in) {
        // Reads in the exact order writeToParcel writes, including category_ids through
        // createIntArray between data_attributes and generic_name.
        super(in);
        publisher_id = in.readString();
        description = in.readString();
        publisher_last_updated_at = in.readLong();
        updated_at = in.readLong();
        data_attributes = new Gson().fromJson(in.readString(), JsonElement.class);
        category_ids = in.createIntArray();
        generic_name = in.readString();
        trade_names = in.readString();
        lrc_rating = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(publisher_id);
        dest.writeString(description);
        dest.writeLong(publisher_last_updated_at);
        dest.writeLong(updated_at);
        // data_attributes crosses the Parcel as JSON text, matching the parse in the Parcel
        // constructor.
        dest.writeString(new Gson().toJson(data_attributes));
        dest.writeIntArray(category_ids);
        dest.writeString(generic_name);
        dest.writeString(trade_names);
        dest.writeString(lrc_rating);
    }

    /**
     * Returns the array itself, so a caller's changes alter the join rows that
     * createInsertDatabaseOperations later builds.
     */
    public int[] getCategoryIds() { return category_ids; }

    public JsonElement getDataAttributes() {
        return data_attributes;
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.Monographs.CONTENT_URI;
    }

    public String getDescription() {
        return description;
    }

    public String getGenericName() { return generic_name; }

    public String getLrcRating() {
        return lrc_rating;
    }

    public String getPublisherId() {
        return publisher_id;
    }

    public long getPublisherLastUpdatedAt() {
        return publisher_last_updated_at;
    }

    public String getTradeNames() { return trade_names; }

    public long getUpdatedAt() {
        return updated_at;
    }

    @Override
    public boolean isHighlightable() {
        return true;
    }

    public void setCategoryIds(int[] category_ids) {
        this.category_ids = category_ids;
    }

    public void setDataAttributes(JsonElement data_attributes) {
        this.data_attributes = data_attributes;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setGenericName(String generic_name) {
        this.generic_name = generic_name;
    }

    public void setLrcRating(String lrc_rating) {
        this.lrc_rating = lrc_rating;
    }

    public void setPublisherId(String publisher_id) {
        this.publisher_id = publisher_id;
    }

    public void setPublisherLastUpdatedAt(long publisher_last_updated_at) {
        this.publisher_last_updated_at = publisher_last_updated_at;
    }

    public void setTradeNames(String trade_names) {
        this.trade_names = trade_names;
    }

    public void setUpdatedAt(long updated_at) {
        this.updated_at = updated_at;
    }
}
