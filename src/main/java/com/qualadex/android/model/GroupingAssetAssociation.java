/*
 * Extends an asset association with a list of child associations that travels in parcels. The
 * cursor constructor fills only the base fields, so after a query the list is empty until a caller
 * fills it through the setter or the list returned by the getter.
 */
package com.qualadex.android.model;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import java.util.ArrayList;

@SuppressWarnings({"unused", "WeakerAccess"})
public class GroupingAssetAssociation extends AssetAssociation {

    // Starts as an empty list, so the getter never returns null unless a caller passes null to the
    // setter.
    private ArrayList<AssetAssociation> groupingAssetAssociations = new ArrayList<>();

    public static final Parcelable.Creator<GroupingAssetAssociation> CREATOR = new Parcelable.Creator<GroupingAssetAssociation>() {
        @Override
        public GroupingAssetAssociation createFromParcel(Parcel source) {
            return new GroupingAssetAssociation(source);
        }

        @Override
        public GroupingAssetAssociation[] newArray(int size) {
            return new GroupingAssetAssociation[size];
        }
    };

    public GroupingAssetAssociation() {
    }

    public GroupingAssetAssociation(Cursor cursor) {
        super(cursor);
    }

    // Reads the list right after the base fields, matching writeToParcel. Each item is rebuilt
    // through AssetAssociation.CREATOR.
    public GroupingAssetAssociation(Parcel in) {
        super(in);
        in.readTypedList(groupingAssetAssociations, AssetAssociation.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeTypedList(groupingAssetAssociations);
    }

    // Returns the live list, so changes made through it show up in this object and in what it
    // parcels.
    @NonNull
    public ArrayList<AssetAssociation> getGroupingAssetAssociations() {
        return groupingAssetAssociations;
    }

    // Stores the given list itself rather than a copy, so later changes to it affect this object.
    public void setGroupingAssetAssociations(@NonNull ArrayList<AssetAssociation> groupingAssetAssociations) {
        this.groupingAssetAssociations = groupingAssetAssociations;
    }
}
