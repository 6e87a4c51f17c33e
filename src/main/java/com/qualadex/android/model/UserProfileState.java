/*
 * A user profile held as a map of string keys to string values, tied to the "user_profile" API
 * path. It reports no content URI. Its Parcel support is empty on both sides: writeToParcel writes
 * nothing and the Parcel constructor reads nothing, so the two stay in step.
 */
package com.qualadex.android.model;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.qualadex.android.annotation.Api;

import java.util.Map;

@Api(
		path = "user_profile"
)
public class UserProfileState extends BaseState {

	// region: Fields

	@Expose
	public Map<String, String> user_profile;

	// endregion: Fields

	// region: Constructors

	public UserProfileState() {
		super();
	}

	/**
	 * Reads nothing from the parcel, matching the empty writeToParcel, so user_profile stays null
	 * in an instance built this way.
	 */
	public UserProfileState(final Parcel in) {
	}

	// endregion: Constructors

	// region: Getters

	@Override
	public Uri getDatabaseUri() {
		return null;
	}

	// endregion: Getters

	// region: Parcelable

	public static final Parcelable.Creator<UserProfileState> CREATOR = new Parcelable.Creator<UserProfileState>() {
		@Override
		public UserProfileState createFromParcel(final Parcel in) {
			return new UserProfileState(in);
		}

		@Override
		public UserProfileState[] newArray(final int size) {
			return new UserProfileState[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(final Parcel dest, final int flags) {
	}

	// endregion: Parcelable
}
