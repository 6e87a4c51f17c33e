/*
 * Holds one user profile state row as a key and a string value, together with the display name,
 * data type, classification and configuration id of the joined configuration row. An entry is
 * filled from a cursor over PROJECTION, rebuilt from a Parcel, or built with setters. Callers read
 * the value according to data_type: as a date in the yyyy-MM-dd API format, as an int, or as a
 * boolean status. Only key and value are added to the base content values, so the joined fields
 * never reach storage.
 */
package com.qualadex.android.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.provider.DatabaseContract;
import com.qualadex.android.provider.DatabaseContractHelper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import javax.annotation.Nullable;

import org.apache.commons.lang3.time.DateFormatUtils;

public class UserProfileStateEntry extends BaseState {

	// region: Constants

	private static final String DATE_FORMAT_API = "yyyy-MM-dd";
	/**
	 * Also used as the fallback text in getFormattedDateValueForUserDisplay, where it comes out as
	 * "mm/dd/yy" when the value does not parse.
	 */
	private static final String DATE_FORMAT_USER_DISPLAY = "MM/dd/yy";

	// endregion: Constants

	// region: Projection

	public static final String[] PROJECTION = new String[]{
			DatabaseContractHelper.formatQueryDistinctParameter("user_profile_states._id"),
			"user_profile_states.key",
			"user_profile_states.value",
			"user_profile_configuration.id AS user_profile_state_configuration_id",
			"user_profile_configuration.display_name AS display_name",
			"user_profile_configuration.data_type AS data_type",
			"classifications.name AS classification_name"
	};

	// endregion: Projection

	// region: Database Helper Keys

	// Column aliases used by the JOIN projection
	public static final String DISPLAY_NAME = "display_name";
	/**
	 * These aliases must match the AS names in PROJECTION, because the cursor constructor looks
	 * the columns up by these strings.
	 */
	public static final String DATA_TYPE = "data_type";
	public static final String CLASSIFICATION_NAME = "classification_name";
	public static final String USER_PROFILE_STATE_CONFIGURATION_ID = "user_profile_state_configuration_id";

	// endregion: Database Helper Keys

	// region: Fields

	private String classification_name;

	private String display_name;

	private String data_type;

	/**
	 * Stays 0 when the cursor has no such column.
	 */
	private int user_profile_state_configuration_id;

	private String key;

	private String value;

	// endregion: Fields

	// region: Constructors

	public UserProfileStateEntry() {
		super();
	}

	/**
	 * Each column is read only when getColumnIndex finds it (not -1), so a cursor from a narrower
	 * query leaves the missing fields null or 0 instead of throwing.
	 */
	public UserProfileStateEntry(final Cursor cursor) {
		super(cursor);

		// Set fields from cursor
		int index;

		index = cursor.getColumnIndex("key");
		if (index != -1) {
			key = cursor.getString(index);
		}

		index = cursor.getColumnIndex("value");
		if (index != -1) {
			value = cursor.getString(index);
		}

		index = cursor.getColumnIndex(DISPLAY_NAME);
		if (index != -1) {
			display_name = cursor.getString(index);
		}

		index = cursor.getColumnIndex(CLASSIFICATION_NAME);
		if (index != -1) {
			classification_name = cursor.getString(index);
		}

		index = cursor.getColumnIndex(DATA_TYPE);
		if (index != -1) {
			data_type = cursor.getString(index);
		}

		index = cursor.getColumnIndex(USER_PROFILE_STATE_CONFIGURATION_ID);
		if (index != -1) {
			user_profile_state_configuration_id = cursor.getInt(index);
		}
	}

	/**
	 * Reads fields in exactly the order writeToParcel writes them after the base fields; changing
	 * one order without the other mixes up the fields.
	 */
	public UserProfileStateEntry(final Parcel in) {
		super(in);
		key = in.readString();
		value = in.readString();
		display_name = in.readString();
		classification_name = in.readString();
		data_type = in.readString();
		user_profile_state_configuration_id = in.readInt();
	}

	// endregion: Constructors

	// region: Dates

	@Nullable
	private Date getValueAsDate() {
		Debug.v("value: %s", value);

		Date date = null;
		// A null or malformed value makes parse throw; the exception is logged and null is
		// returned. DateFormat.parse(String) can stop early, so trailing text after a valid date
		// is ignored.
		try {
			final SimpleDateFormat simpleDateFormat = new SimpleDateFormat(DATE_FORMAT_API, Locale.getDefault());
			date = simpleDateFormat.parse(value);
		} catch (Exception exception) {
			Debug.e(exception);
		}

		return date;
	}

	@NonNull
	public Calendar getValueAsCalendarDate() {
		// Starts at the current time, so an unparseable value yields "now" rather than null.
		final Calendar calendar = Calendar.getInstance();

		final Date date = getValueAsDate();
		if (date != null) {
			calendar.setTime(date);
		}

		return calendar;
	}

	@NonNull
	public String getFormattedDateForApi(@NonNull final Calendar calendar) {
		// Works only on the given calendar and ignores this entry's value; the result uses the
		// same pattern that getValueAsDate parses.
		return DateFormatUtils.format(calendar.getTime(), DATE_FORMAT_API);
	}

	@NonNull
	public String getFormattedDateValueForUserDisplay() {
		Debug.v("value: %s", value);
		// The pattern string is the placeholder shown when there is no parsable date.
		String formatted = DATE_FORMAT_USER_DISPLAY;

		final Date date = getValueAsDate();
		if (date != null) {
			final SimpleDateFormat simpleDateFormat = new SimpleDateFormat(DATE_FORMAT_USER_DISPLAY, Locale.getDefault());
			formatted = simpleDateFormat.format(date);
		}

		// Turns the placeholder into "mm/dd/yy"; a formatted date is all digits and slashes, so
		// lowercasing leaves it unchanged.
		formatted = formatted.toLowerCase();
		Debug.v("formatted: %s", formatted);
		return formatted;
	}

	// endregion: Dates

	// region: Base

	@Override
	public Uri getDatabaseUri() {
		return DatabaseContract.UserProfileStateEntries.CONTENT_URI;
	}

	// endregion: Base

	// region: Getters: Value

	public long getValueAsTime() {
		// A missing or unparseable value gives 0 milliseconds, not an exception.
		long time = 0;

		final Date date = getValueAsDate();
		if (date != null) {
			time = date.getTime();
		}

		return time;
	}

	public int getValueAsInt() {
		// This local shadows the field, so the field is read as this.value; a null or non-numeric
		// value is logged and 0 is returned.
		int value = 0;
		try {
			value = Integer.parseInt(this.value);
		} catch (Exception exception) {
			Debug.e(exception);
		}
		return value;
	}

	@NonNull
	public String getFormattedStatusValueForUserDisplay(@NonNull final Context context,
														final boolean addItem) {
		Debug.v("value: %s", value);
		// addItem takes priority, then a non-empty value picks passed or unsuccessful, and
		// otherwise the result is not available.
		String formatted = context.getString(R.string.user_profile_status_na);
		if (addItem) {
			formatted = context.getString(R.string.user_profile_status_add);
		} else if (!TextUtils.isEmpty(value)) {
			// Boolean.parseBoolean treats only "true" (any case) as true, so a value like "1" or
			// "yes" shows as unsuccessful.
			formatted = context.getString(getStatusIsTrue() ? R.string.user_profile_status_passed : R.string.user_profile_status_unsuccessful);
		}

		Debug.v("formatted: %s", formatted);
		return formatted;
	}

	// endregion: Getters: Value

	// region: Getters

	public String getClassificationName() {
		return classification_name;
	}

	public String getDataType() {
		return data_type;
	}

	public String getDisplayName() {
		return display_name;
	}

	public String getKey() {
		return key;
	}

	public int getUserProfileStateConfigurationId() {
		return user_profile_state_configuration_id;
	}

	public String getValue() {
		return value;
	}

	// endregion: Getters

	// region: Setters

	public void setClassificationName(String classification_name) {
		this.classification_name = classification_name;
	}

	public void setDataType(@UserProfileConfigurationAsset.DataType final String data_type) {
		this.data_type = data_type;
	}

	public void setDisplayName(String display_name) {
		this.display_name = display_name;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public void setUserProfileStateConfigurationId(int user_profile_state_configuration_id) {
		this.user_profile_state_configuration_id = user_profile_state_configuration_id;
	}

	public void setValue(String value) {
		this.value = value;
	}

	// endregion: Setters

	// region: Util

	public boolean isValueDate() {
		// The comparison ignores case, and a null data_type gives false for all three checks.
		return UserProfileConfigurationAsset.DataType.DATE.equalsIgnoreCase(data_type);
	}

	public boolean isValueNumber() {
		return UserProfileConfigurationAsset.DataType.NUMBER.equalsIgnoreCase(data_type);
	}

	public boolean isValueStatus() {
		return UserProfileConfigurationAsset.DataType.STATUS.equalsIgnoreCase(data_type);
	}

	public boolean getStatusIsTrue() {
		return Boolean.parseBoolean(value);
	}

	// endregion: Util

	// region: Content Values

	@Override
	public ContentValues getContentValues() {
		// The display name, data type, classification and configuration id come from the join and
		// are left out here.
		final ContentValues values = super.getContentValues();

		values.put("key", key);
		values.put("value", value);

		return values;
	}

	// endregion: Content Values

	// region: Parcelable

	public static final Parcelable.Creator<UserProfileStateEntry> CREATOR = new Parcelable.Creator<UserProfileStateEntry>() {
		@Override
		public UserProfileStateEntry createFromParcel(final Parcel in) {
			return new UserProfileStateEntry(in);
		}

		@Override
		public UserProfileStateEntry[] newArray(final int size) {
			return new UserProfileStateEntry[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(final Parcel dest,
							  final int flags) {
		// Base fields go first because the Parcel constructor reads them first through super(in).
		super.writeToParcel(dest, flags); // BaseState
		dest.writeString(key);
		dest.writeString(value);
		dest.writeString(display_name);
		dest.writeString(classification_name);
		dest.writeString(data_type);
		dest.writeInt(user_profile_state_configuration_id);
	}

	// endregion: Parcelable
}
