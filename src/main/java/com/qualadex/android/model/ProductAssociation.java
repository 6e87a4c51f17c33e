/*
 * Models one association record that links a category to an asset, with an asset type, a sort
 * position, a visibility flag and two timestamps. Instances come from a Parcel or from a Cursor
 * row. They go back out as ContentValues and as single-operation batches against the
 * ProductAssociations content URI, marked as coming from the sync adapter. The Parcel constructor
 * and writeToParcel must handle the superclass state first and then the fields in the same order.
 * The field order is stored under the column "sort_order" in both directions.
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
import java.util.Objects;

/**
 * {@link BaseAsset} that represents a record in the "ProductAssociations" database table.
 */
@Api(path = "product_associations", limit = 5000)
public class ProductAssociation extends BaseAsset {
	/**
	 * Rebuilds instances through the Parcel constructor, so it depends on that constructor
	 * matching writeToParcel.
	 */
	public static final Parcelable.Creator<ProductAssociation> CREATOR = new Parcelable.Creator<ProductAssociation>() {
		@Override
		public ProductAssociation createFromParcel(Parcel source) {
			return new ProductAssociation(source);
		}

		@Override
		public ProductAssociation[] newArray(int size) {
			return new ProductAssociation[size];
		}
	};

	@Expose
	private int category_id;
	@Expose
	private int asset_id;
	@Expose
	private String asset_type;
	@Expose
	private int order;
	@Expose
	private boolean visibility;
	@Expose
	private long created_at;
	@Expose
	private long updated_at;

	public ProductAssociation() {}

	/**
	 * Reads the superclass state first, then each field in exactly the order writeToParcel writes
	 * it; any reordering on one side corrupts every field after it.
	 */
	public ProductAssociation(Parcel source) {
		super(source);

		category_id = source.readInt();
		asset_id = source.readInt();
		asset_type = source.readString();
		order = source.readInt();
		// Only a stored 1 becomes true, mirroring the 1/0 encoding in writeToParcel.
		visibility = source.readInt() == 1;
		created_at = source.readLong();
		updated_at = source.readLong();
	}

	/**
	 * Each column is optional: getColumnIndex returns -1 when a projection omits it, and the field
	 * then keeps its default (0, null or false). A partial projection therefore yields a partly
	 * filled object rather than an exception.
	 */
	public ProductAssociation(Cursor cursor) {
		super(cursor);

		int columnIndex = cursor.getColumnIndex("category_id");
		if (columnIndex != -1) {
			category_id = cursor.getInt(columnIndex);
		}

		columnIndex = cursor.getColumnIndex("asset_id");
		if (columnIndex != -1) {
			asset_id = cursor.getInt(columnIndex);
		}

		columnIndex = cursor.getColumnIndex("asset_type");
		if (columnIndex != -1) {
			asset_type = cursor.getString(columnIndex);
		}

		// The order field is read from "sort_order", the same key getContentValues writes.
		columnIndex = cursor.getColumnIndex("sort_order");
		if (columnIndex != -1) {
			order = cursor.getInt(columnIndex);
		}

		columnIndex = cursor.getColumnIndex("visibility");
		if (columnIndex != -1) {
			// Any stored value other than 1, for example 0 or 2, gives false.
			visibility = cursor.getInt(columnIndex) == 1;
		}

		columnIndex = cursor.getColumnIndex("created_at");
		if (columnIndex != -1) {
			created_at = cursor.getLong(columnIndex);
		}

		columnIndex = cursor.getColumnIndex("updated_at");
		if (columnIndex != -1) {
			updated_at = cursor.getLong(columnIndex);
		}
	}

	@Override
	public ArrayList<ContentProviderOperation> createDeleteDatabaseOperations() {
		ArrayList<ContentProviderOperation> contentProviderOperations = new ArrayList<>();

		// Deletes rows matching this object's id through the sync-adapter-marked URI, so the row
		// to remove is chosen only by id.
		ContentProviderOperation.Builder builder = ContentProviderOperation
				.newDelete(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri()))
				.withSelection("id=?", new String[]{String.valueOf(id)});

		contentProviderOperations.add(builder.build());

		return contentProviderOperations;
	}

	@Override
	public ArrayList<ContentProviderOperation> createInsertDatabaseOperations() {
		ArrayList<ContentProviderOperation> contentProviderOperations = new ArrayList<>();

		// Inserts the full ContentValues, including the columns the superclass contributes.
		ContentProviderOperation.Builder builder = ContentProviderOperation
				.newInsert(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri()))
				.withValues(getContentValues());

		contentProviderOperations.add(builder.build());

		return contentProviderOperations;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		// Requires the exact same runtime class, so a subclass instance is never equal to a plain
		// ProductAssociation.
		if (o == null || getClass() != o.getClass())
			return false;
		if (!super.equals(o))
			return false;

		ProductAssociation that = (ProductAssociation) o;

		// asset_type is compared with Objects.equals so that two null types count as equal.
		return category_id == that.category_id &&
				asset_id == that.asset_id &&
				order == that.order &&
				visibility == that.visibility &&
				created_at == that.created_at &&
				updated_at == that.updated_at &&
				Objects.equals(asset_type, that.asset_type);
	}

	@Override
	public ContentValues getContentValues() {
		// Starts from the superclass values so that shared columns are included. The keys here
		// must match the names the Cursor constructor looks up.
		ContentValues contentValues = super.getContentValues();
		contentValues.put("category_id", category_id);
		contentValues.put("asset_id", asset_id);
		contentValues.put("asset_type", asset_type);
		contentValues.put("sort_order", order);
		contentValues.put("visibility", visibility);
		contentValues.put("created_at", created_at);
		contentValues.put("updated_at", updated_at);
		return contentValues;
	}

	public int getAssetId() {
		return asset_id;
	}

	public String getAssetType() {
		return asset_type;
	}

	public int getCategoryId() {
		return category_id;
	}

	public long getCreatedAt() {
		return created_at;
	}

	@Override
	public Uri getDatabaseUri() {
		return DatabaseContract.ProductAssociations.CONTENT_URI;
	}

	public int getOrder() {
		return order;
	}

	public long getUpdatedAt() {
		return updated_at;
	}

	public boolean getVisibility() {
		return visibility;
	}

	@Override
	public int hashCode() {
		// Hashes the same fields that equals compares, plus the superclass hash, so equal objects
		// produce equal hashes.
		return Objects.hash(super.hashCode(), category_id, asset_id, asset_type, order, visibility, created_at, updated_at);
	}

	public void setAssetId(int asset_id) {
		this.asset_id = asset_id;
	}

	public void setAssetType(String asset_type) {
		this.asset_type = asset_type;
	}

	public void setCategoryId(int category_id) {
		this.category_id = category_id;
	}

	public void setCreatedAt(long created_at) {
		this.created_at = created_at;
	}

	public void setOrder(int order) {
		this.order = order;
	}

	public void setUpdatedAt(long updated_at) {
		this.updated_at = updated_at;
	}

	public void setVisibility(boolean visibility) {
		this.visibility = visibility;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Superclass state comes first, then the fields in the order the Parcel constructor reads
		// them.
		super.writeToParcel(dest, flags);
		dest.writeInt(category_id);
		dest.writeInt(asset_id);
		dest.writeString(asset_type);
		dest.writeInt(order);
		// The boolean is stored as 1 or 0 because the read side compares against 1.
		dest.writeInt(visibility ? 1 : 0);
		dest.writeLong(created_at);
		dest.writeLong(updated_at);
	}
}
