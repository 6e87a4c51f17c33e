/*
 * Represents a monograph asset that carries a drug name, built from a database cursor row (see
 * PROJECTION) or restored from a Parcel. The superclass fields are written to the Parcel first and
 * the name last, and the Parcel constructor reads them back in that same order.
 */
package com.qualadex.android.model;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

public class MonographDrugName extends MonographAsset {

    // Drug name with its monograph id (as id) and the monograph's category id
    public static final String[] PROJECTION = {
            "monograph_drug_names.name",
            "monograph_drug_names.monograph_id AS id",
            "monographs_categories.category_id"
    };

    private String drug_name;

    /**
     * Android's Parcelable mechanism uses this to rebuild instances through the protected Parcel
     * constructor.
     */
    public static final Parcelable.Creator<MonographDrugName> CREATOR = new Parcelable.Creator<MonographDrugName>() {
        @Override
        public MonographDrugName createFromParcel(Parcel source) {
            return new MonographDrugName(source);
        }

        @Override
        public MonographDrugName[] newArray(int size) {
            return new MonographDrugName[size];
        }
    };

    public MonographDrugName(String drug_name) {
        super();
        this.drug_name = drug_name;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.drug_name);
    }

    public MonographDrugName(Cursor cursor) {
        super(cursor);

        int index = cursor.getColumnIndex("name");
        // getColumnIndex returns -1 when the row has no "name" column; drug_name then stays null
        // instead of throwing.
        if (index != -1) {
            drug_name = cursor.getString(index);
        }
    }

    protected MonographDrugName(Parcel in) {
        super(in);

        // This must follow super(in), because writeToParcel writes the name after the superclass
        // fields.
        this.drug_name = in.readString();
    }

    @Override
    public int describeContents() {
       return 0;
    }

    public String getDrugName() {
        return drug_name;
    }

}
