/*
 * Model of one user-profile configuration record: a classification id, the profile column it maps
 * to, a display label, a sort position and a data type. An instance starts empty, or is filled
 * from a Cursor over the local table or from a Parcel. It goes back out as ContentValues, or as
 * insert and delete operations on the configurations content URI marked as sync-adapter calls. The
 * Parcel constructor must read fields in exactly the order writeToParcel writes them, with the
 * base class's part first.
 */
package com.qualadex.android.model;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.StringDef;

import com.google.gson.annotations.Expose;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.provider.DatabaseContract;
import com.qualadex.android.provider.DatabaseContractHelper;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Objects;

@Api(
        path = "user_profile_configurations",
        deltas = false
)
public class UserProfileConfigurationAsset extends BaseAsset {

	// region: Constants

	public static final String[] PROJECTION = new String[]{
			"user_profile_configuration.id",
			"user_profile_configuration.classification_id",
			"user_profile_configuration.user_profile_column_name",
			"user_profile_configuration.display_name",
			"user_profile_configuration.sort_order",
			"user_profile_configuration.data_type"
	};

	// endregion: Constants

	// region: Annotations

	@Retention(RetentionPolicy.SOURCE)
	@StringDef(value = {DataType.DATE,
			DataType.NUMBER,
			DataType.STATUS
	})
	public @interface DataType {
		// These are the only values the @StringDef allows for setDataType; with SOURCE retention
		// the check is done by lint at build time, and nothing is enforced at run time or when the
		// field is filled from a cursor or parcel.
		String DATE = "date";
		String NUMBER = "number";
		String STATUS = "status";
	}

	// endregion: Annotations

	// region: Fields

	@Expose
	private int classification_id;

	@Expose
	private String user_profile_column_name;

	@Expose
	private String display_name;

	/**
	 * Held as order in Java but stored in the "sort_order" column; the cursor constructor and
	 * getContentValues both use that column name, so they must be changed together.
	 */
	@Expose
	private int order;

	@Expose
	private String data_type;

	// endregion: Fields

	// region: Constructors

	public UserProfileConfigurationAsset() {
		super();
	}

	/**
	 * Each column is read only when the cursor has it, because getColumnIndex returns -1 for a
	 * missing column. A field whose column is absent keeps its default: 0 for the ints, null for
	 * the strings.
	 */
	public UserProfileConfigurationAsset(final Cursor cursor) {
		super(cursor);

		// Set fields from cursor
		int index;

		// For example, a cursor with only "id" and "display_name" leaves classification_id at 0
		// and data_type null, with no exception.
		index = cursor.getColumnIndex("classification_id");
		if (index != -1) {
			classification_id = cursor.getInt(index);
		}

		index = cursor.getColumnIndex("user_profile_column_name");
		if (index != -1) {
			user_profile_column_name = cursor.getString(index);
		}

		index = cursor.getColumnIndex("display_name");
		if (index != -1) {
			display_name = cursor.getString(index);
		}

		index = cursor.getColumnIndex("sort_order");
		if (index != -1) {
			order = cursor.getInt(index);
		}

		index = cursor.getColumnIndex("data_type");
		if (index != -1) {
			data_type = cursor.getString(index);
		}
	}

	/**
	 * super(in) must run first, because the base class wrote its part of the parcel first. The
	 * five reads then follow the exact order of writeToParcel; reordering either side shifts every
	 * later value.
	 */
	public UserProfileConfigurationAsset(final Parcel in) {
		super(in);
		classification_id = in.readInt();
		user_profile_column_name = in.readString();
		display_name = in.readString();
		order = in.readInt();
		data_type = in.readString();
	}

	// endregion: Constructors

	// region: Base

	@Override
	public boolean equals(final Object o) {
		if (this == o) {
			return true;
		}
		// Comparing getClass rather than using instanceof means an instance of a subclass never
		// equals an instance of this class.
		if (o == null || getClass() != o.getClass()) {
			return false;
		}
		// The base class's fields must match as well before this class's own fields are compared.
		if (!super.equals(o)) {
			return false;
		}
		final UserProfileConfigurationAsset that = (UserProfileConfigurationAsset) o;
		return classification_id == that.classification_id
				&& order == that.order
				&& Objects.equals(user_profile_column_name, that.user_profile_column_name)
				&& Objects.equals(display_name, that.display_name)
				&& Objects.equals(data_type, that.data_type);
	}

	@Override
	public int hashCode() {
		// Hashes the same fields that equals compares, plus the base hash, so objects that are
		// equal produce the same hash.
		return Objects.hash(
				super.hashCode(),
				classification_id,
				user_profile_column_name,
				display_name,
				order,
				data_type
		);
	}

	// endregion: Base

	// region: Getters

	public int getClassificationId() {
		return classification_id;
	}

	public String getDataType() {
		return data_type;
	}

	@Override
	public Uri getDatabaseUri() {
		return DatabaseContract.UserProfileConfigurations.CONTENT_URI;
	}

	public String getDisplayName() {
		return display_name;
	}

	public int getOrder() {
		return order;
	}

	public String getUserProfileColumnName() {
		return user_profile_column_name;
	}

	// endregion: Getters

	// region: Setters

	public void setClassificationId(int classification_id) {
		this.classification_id = classification_id;
	}

	public void setDataType(@DataType final String data_type) {
		this.data_type = data_type;
	}

	public void setDisplayName(String display_name) {
		this.display_name = display_name;
	}

	public void setOrder(int order) {
		this.order = order;
	}

	public void setUserProfileColumnName(String user_profile_column_name) {
		this.user_profile_column_name = user_profile_column_name;
	}

	// endregion: Setters

	// region: Content Values

	@Override
	public ContentValues getContentValues() {
		// Starts from the base class's values and adds this class's columns; the keys must match
		// the names read in the cursor constructor so that a written row reads back the same.
		final ContentValues values = super.getContentValues();

		values.put("classification_id", classification_id);
		values.put("user_profile_column_name", user_profile_column_name);
		values.put("display_name", display_name);
		values.put("sort_order", order);
		values.put("data_type", data_type);

		return values;
	}

	// endregion: Content Values

	// region: Content Resolver Operations

	@Override
	public ArrayList<ContentProviderOperation> createDeleteDatabaseOperations() {
		final ArrayList<ContentProviderOperation> operations = new ArrayList<>();

		// Deletes the single row whose id column matches this asset's id, and returns a list that
		// holds only that one operation.
		final Uri uriDelete = DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri());
		final ContentProviderOperation operation = ContentProviderOperation.newDelete(uriDelete)
				.withSelection("id=?", new String[]{String.valueOf(id)})
				.build();
		operations.add(operation);

		return operations;
	}

	@Override
	public ArrayList<ContentProviderOperation> createInsertDatabaseOperations() {
		final ArrayList<ContentProviderOperation> operations = new ArrayList<>();

		// Inserts every value from getContentValues, base columns included, as one operation
		// through the sync-adapter-marked URI.
		final Uri uriInsert = DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri());
		final ContentProviderOperation operation = ContentProviderOperation.newInsert(uriInsert)
				.withValues(getContentValues())
				.build();
		operations.add(operation);

		return operations;
	}

	// endregion: Content Resolver Operations

	// region: Parcelable

	public static final Parcelable.Creator<UserProfileConfigurationAsset> CREATOR = new Parcelable.Creator<UserProfileConfigurationAsset>() {
		@Override
		public UserProfileConfigurationAsset createFromParcel(Parcel in) {
			return new UserProfileConfigurationAsset(in);
		}

		@Override
		public UserProfileConfigurationAsset[] newArray(int size) {
			return new UserProfileConfigurationAsset[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The base class's data is written before this class's five fields, matching the read
		// order in the Parcel constructor.
		super.writeToParcel(dest, flags); // BaseAsset
		dest.writeInt(classification_id);
		dest.writeString(user_profile_column_name);
		dest.writeString(display_name);
		dest.writeInt(order);
		dest.writeString(data_type);
	}

	// endregion: Parcelable
}
