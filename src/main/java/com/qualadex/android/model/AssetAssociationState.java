/*
 * Models one asset-association state record that moves between a local content provider, JSON
 * through Gson, and Android Parcels. Each form carries three fields on top of those handled by
 * BaseState: the association id, the state string and a timestamp. Rows read by the Cursor
 * constructor and rows written by getContentValues use the same column names. The Parcel
 * constructor reads values in the same order that writeToParcel writes them, after the
 * superclass's own portion.
 */
package com.qualadex.android.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.JsonAdapter;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.provider.DatabaseContract;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Objects;

@Api(path = "asset_association_states")
public class AssetAssociationState extends BaseState {

    /**
     * Source retention keeps this annotation out of class files, while its string constants stay
     * usable as ordinary compile-time constants.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface States {
        String UNVIEWED = "unviewed";
        String VIEWED = "viewed";
    }

    /**
     * Only fields marked with Expose take part in Gson serialization when the Gson instance is set
     * to exclude unmarked fields.
     */
    @Expose
    private int asset_association_id;

    @Expose
    private String state;

    /**
     * Serialized through a custom adapter instead of Gson's default handling of long values.
     */
    @Expose
    @JsonAdapter(EmptyOrZeroValueAsJsonNullSerializer.class)
    private long timestamp;

    public AssetAssociationState() {
        super();
    }

    public AssetAssociationState(Cursor cursor) {
        super(cursor);

        int columnIndex;

        // getColumnIndex returns -1 when the cursor's projection lacks the column, so a missing
        // column leaves the field at its default (0 or null) instead of throwing.
        columnIndex = cursor.getColumnIndex("asset_association_id");
        if (columnIndex != -1) {
            asset_association_id = cursor.getInt(columnIndex);
        }

        columnIndex = cursor.getColumnIndex("state");
        if (columnIndex != -1) {
            state = cursor.getString(columnIndex);
        }

        columnIndex = cursor.getColumnIndex("timestamp");
        if (columnIndex != -1) {
            timestamp = cursor.getLong(columnIndex);
        }
    }

    protected AssetAssociationState(Parcel input) {
        // The superclass reads its fields first. The reads here must follow writeToParcel's int,
        // string, long order, or later values are misread.
        super(input);

        asset_association_id = input.readInt();
        state = input.readString();
        timestamp = input.readLong();
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.AssetAssociationStates.CONTENT_URI;
    }

    /*================================================================
                                 CONTENT VALUES
      ================================================================*/

    @Override
    public ContentValues getContentValues() {
        // Starts from the superclass's values so the shared columns are included; these keys match
        // the column names the Cursor constructor reads.
        ContentValues contentValues = super.getContentValues();
        contentValues.put("asset_association_id", asset_association_id);
        contentValues.put("state", state);
        contentValues.put("timestamp", timestamp);
        return contentValues;
    }

    /*================================================================
                                    PARCELABLE
      ================================================================*/

    public void writeToParcel(Parcel output, int flags) {
        super.writeToParcel(output, flags);
        output.writeInt(asset_association_id);
        output.writeString(state);
        output.writeLong(timestamp);
    }

    public int describeContents() {
        // Zero means the flattened data holds no file descriptors.
        return 0;
    }

    /**
     * Android uses this to rebuild instances from a Parcel, which it does by calling the protected
     * Parcel constructor.
     */
    public static final Parcelable.Creator<AssetAssociationState> CREATOR = new Parcelable.Creator<AssetAssociationState>() {
        public AssetAssociationState createFromParcel(Parcel in) {
            return new AssetAssociationState(in);
        }

        public AssetAssociationState[] newArray(int size) {
            return new AssetAssociationState[size];
        }
    };

    /*================================================================
                                    OBJECT
      ================================================================*/

    @Override
    public int hashCode() {
        // Includes the superclass hash so that base fields also affect the result.
        return Objects.hash(super.hashCode(), asset_association_id, state, timestamp);
    }

    /*================================================================
                                ACCESSORS
      ================================================================*/

    public int getAssetAssociationId() {
        return asset_association_id;
    }

    public String getState() {
        return state;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setAssetAssociationId(int asset_association_id) {
        this.asset_association_id = asset_association_id;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
