/*
 * Maps one product variable record, made of a type id and a string value, between three forms:
 * rows read from a local database cursor, parcels passed between Android components, and
 * content-provider operations that insert or delete the row. In each path the base class handles
 * its shared state first and the two fields here follow in a fixed order. Insert and delete
 * operations both target this table's content URI in its sync-adapter form.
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
 * {@link BaseAsset} that represents a record in the "ProductVars" database table.
 */
@Api(path = "product_vars")
public class ProductVarAsset extends BaseAsset {
	/**
	 * Columns to query for this table: the id column is wrapped by the helper's distinct
	 * formatting, and the other two are plain qualified names for the fields that the cursor
	 * constructor reads.
	 */
	public static final String[] PROJECTION = new String[]{
			DatabaseContractHelper.formatQueryDistinctParameter("product_vars.id"),
			"product_vars.product_var_type_id",
			"product_vars.value"
	};

	/**
	 * Lets Android rebuild single instances and arrays from a parcel, and both routes go through
	 * the Parcel constructor.
	 */
	public static final Parcelable.Creator<ProductVarAsset> CREATOR = new Parcelable.Creator<ProductVarAsset>() {
		@Override
		public ProductVarAsset createFromParcel(Parcel source) {
			return new ProductVarAsset(source);
		}

		@Override
		public ProductVarAsset[] newArray(int size) {
			return new ProductVarAsset[size];
		}
	};

	public ProductVarAsset() {}

	/**
	 * Reads in exactly the order writeToParcel writes: base fields, then the int, then the string.
	 * A change to one side must be mirrored on the other, or later values are read from the wrong
	 * positions.
	 */
	public ProductVarAsset(Parcel source) {
		super(source);
		product_var_type_id = source.readInt();
		value = source.readString();
	}

	/**
	 * Each column is optional. getColumnIndex returns -1 when the query lacks it, and the field
	 * then keeps its default, 0 for the type id or null for the value.
	 */
	public ProductVarAsset(Cursor cursor) {
		super(cursor);

		int columnIndex = cursor.getColumnIndex("product_var_type_id");
		if (columnIndex != -1) {
			product_var_type_id = cursor.getInt(columnIndex);
		}

		columnIndex = cursor.getColumnIndex("value");
		if (columnIndex != -1) {
			value = cursor.getString(columnIndex);
		}
	}

	@Expose
	private int product_var_type_id;
	@Expose
	private String value;

	@Override
	public ArrayList<ContentProviderOperation> createDeleteDatabaseOperations() {
		ArrayList<ContentProviderOperation> contentProviderOperations = new ArrayList<>();

		// Removes only the row whose id equals this asset's inherited id.
		ContentProviderOperation.Builder builder = ContentProviderOperation
				.newDelete(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri()))
				.withSelection("id=?", new String[]{String.valueOf(id)});

		contentProviderOperations.add(builder.build());

		return contentProviderOperations;
	}

	@Override
	public ArrayList<ContentProviderOperation> createInsertDatabaseOperations() {
		ArrayList<ContentProviderOperation> contentProviderOperations = new ArrayList<>();

		// A single insert carrying every column from getContentValues, base columns included.
		ContentProviderOperation.Builder builder = ContentProviderOperation
				.newInsert(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri()))
				.withValues(getContentValues());

		contentProviderOperations.add(builder.build());

		return contentProviderOperations;
	}

	@Override
	public ContentValues getContentValues() {
		// Starts from the base values so shared columns stay in the map, then adds this table's
		// two columns under the same names the cursor constructor reads.
		ContentValues contentValues = super.getContentValues();
		contentValues.put("product_var_type_id", product_var_type_id);
		contentValues.put("value", value);
		return contentValues;
	}

	@Override
	public Uri getDatabaseUri() {
		return DatabaseContract.ProductVars.CONTENT_URI;
	}

	public int getProductVarTypeId() {
		return product_var_type_id;
	}

	public String getValue() {
		return value;
	}

	public void setProductVarTypeId(int product_var_type_id) {
		this.product_var_type_id = product_var_type_id;
	}

	public void setValue(String value) {
		this.value = value;
	}

	/**
	 * Zero means the parcel carries no file descriptors.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeInt(product_var_type_id);
		dest.writeString(value);
	}
}
