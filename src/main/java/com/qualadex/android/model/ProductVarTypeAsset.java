/*
 * Maps one product variable type record, whose own data is a string key, between database cursor
 * rows, parcels and content-provider insert and delete operations. It follows the same pattern as
 * the product variable asset, with base-class state handled first in every path and the key after
 * it.
 */
package com.qualadex.android.model;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.provider.DatabaseContract;
import com.qualadex.android.provider.DatabaseContractHelper;

import java.util.ArrayList;

/**
 * {@link BaseAsset} that represents a record in the
 * "ProductVarTypes" database table.
 */
@Api(path = "product_var_types")
public class ProductVarTypeAsset extends BaseAsset {
	public static final Parcelable.Creator<ProductVarTypeAsset> CREATOR = new Parcelable.Creator<ProductVarTypeAsset>() {
		@Override
		public ProductVarTypeAsset createFromParcel(Parcel source) {
			return new ProductVarTypeAsset(source);
		}

		@Override
		public ProductVarTypeAsset[] newArray(int size) {
			return new ProductVarTypeAsset[size];
		}
	};

	public ProductVarTypeAsset() {}

	/**
	 * Base fields are read first, then the key, matching the write order in writeToParcel.
	 */
	public ProductVarTypeAsset(Parcel source) {
		super(source);
		key = source.readString();
	}

	/**
	 * If the cursor has no key column, getColumnIndex gives -1 and key stays null.
	 */
	public ProductVarTypeAsset(Cursor cursor) {
		super(cursor);

		int columnIndex = cursor.getColumnIndex("key");
		if (columnIndex != -1) {
			key = cursor.getString(columnIndex);
		}
	}

	@Expose
	private String key;

	@Override
	public ArrayList<ContentProviderOperation> createDeleteDatabaseOperations() {
		ArrayList<ContentProviderOperation> contentProviderOperations = new ArrayList<>();

		// Deletes only the row whose id equals this asset's id, through the sync-adapter form of
		// the table URI.
		ContentProviderOperation.Builder builder = ContentProviderOperation
				.newDelete(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri()))
				.withSelection("id=?", new String[]{String.valueOf(id)});

		contentProviderOperations.add(builder.build());

		return contentProviderOperations;
	}

	@Override
	public ArrayList<ContentProviderOperation> createInsertDatabaseOperations() {
		ArrayList<ContentProviderOperation> contentProviderOperations = new ArrayList<>();

		// One insert carrying the base columns plus the key.
		ContentProviderOperation.Builder builder = ContentProviderOperation
				.newInsert(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri()))
				.withValues(getContentValues());

		contentProviderOperations.add(builder.build());

		return contentProviderOperations;
	}

	@Override
	public ContentValues getContentValues() {
		// The key goes in under the same column name the cursor constructor reads, so a row
		// written here loads back into the same field.
		ContentValues contentValues = super.getContentValues();
		contentValues.put("key", key);
		return contentValues;
	}

	@Override
	public Uri getDatabaseUri() {
		return DatabaseContract.ProductVarTypes.CONTENT_URI;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Base fields must be written before the key because the Parcel constructor reads them in that
	 * order.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeString(key);
	}
}
