/*
 * Holds a user quiz, built from the API through the Gson-exposed fields (with "id" mapped to
 * quiz_id), from a cursor over one of two projections, or from a Parcel. The join projection adds
 * the related category state's status id and number, and these are only ever read, never written
 * to ContentValues. flashcard_ids comes from JSON and is parceled but not stored. The
 * flashcardAssets list is neither parceled nor stored.
 */
package com.qualadex.android.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.provider.DatabaseContract;

import java.util.ArrayList;

@Api(
		path = "user_quizzes"
)
public class UserQuizAsset extends BaseState {

	// region: Projection

	public static final String[] PROJECTION = new String[]{
			"user_quizzes._id",
			"user_quizzes.quiz_id",
			"user_quizzes.quiz_name",
			"user_quizzes.category_id",
			"user_quizzes.review_after_finish",
			"user_quizzes.deleted",
			"user_quizzes.synced"
	};

	/**
	 * The cursor constructor reads the two extra columns by their bare names "category_status_id"
	 * and "number".
	 */
	public static final String[] PROJECTION_JOIN_CATEGORY_STATE = new String[]{
			"user_quizzes._id",
			"user_quizzes.quiz_id",
			"user_quizzes.quiz_name",
			"user_quizzes.category_id",
			"user_quizzes.review_after_finish",
			"user_quizzes.deleted",
			"user_quizzes.synced",
			"category_states.category_status_id",
			"category_states.number"
	};

	// endregion: Projection

	// region: Fields

	@Expose
	@SerializedName("id")
	private int quiz_id;

	@Expose
	private String quiz_name;

	@Expose
	private int category_id;

	/**
	 * Kept in the cursor and in the Parcel as an int, where only 1 means true.
	 */
	@Expose
	private boolean review_after_finish;

	// Not a table column.
	@Expose
	private int[] flashcard_ids = new int[0];

	// Not a table column.
	private ArrayList<FlashcardAsset> flashcardAssets = new ArrayList<>();

	// endregion: Fields

	// region: Database Fields

	private int category_state_status_id;

	/**
	 * Set only from a join cursor, a Parcel or a setter, and left 0 after a query over the plain
	 * PROJECTION.
	 */
	private int category_state_number;

	// endregion: Database Fields

	// region: Constructors

	public UserQuizAsset() {
		super();
	}

	/**
	 * Columns missing from the cursor keep their defaults, and review_after_finish is true only
	 * when the stored int equals 1.
	 */
	public UserQuizAsset(final Cursor cursor) {
		super(cursor);

		// Set fields from cursor
		int index;

		index = cursor.getColumnIndex("quiz_id");
		if (index != -1) {
			quiz_id = cursor.getInt(index);
		}

		index = cursor.getColumnIndex("quiz_name");
		if (index != -1) {
			quiz_name = cursor.getString(index);
		}

		index = cursor.getColumnIndex("category_id");
		if (index != -1) {
			category_id = cursor.getInt(index);
		}

		index = cursor.getColumnIndex("review_after_finish");
		if (index != -1) {
			review_after_finish = cursor.getInt(index) == 1;
		}

		index = cursor.getColumnIndex("category_status_id");
		if (index != -1) {
			category_state_status_id = cursor.getInt(index);
		}

		index = cursor.getColumnIndex("number");
		if (index != -1) {
			category_state_number = cursor.getInt(index);
		}
	}

	/**
	 * The read order must match writeToParcel. flashcardAssets is not parceled, so an unparceled
	 * object starts with an empty list.
	 */
	public UserQuizAsset(final Parcel in) {
		super(in);
		quiz_id = in.readInt();
		quiz_name = in.readString();
		category_id = in.readInt();
		review_after_finish = in.readInt() == 1;
		flashcard_ids = in.createIntArray();
		category_state_status_id = in.readInt();
		category_state_number = in.readInt();
	}

	// endregion: Constructors

	// region: Base

	@Override
	public Uri getDatabaseUri() {
		return DatabaseContract.UserQuiz.CONTENT_URI;
	}

	// endregion: Base

	@Override
	public ContentValues getContentValues() {
		final ContentValues values = super.getContentValues();

		values.put("quiz_id", quiz_id);
		values.put("quiz_name", quiz_name);
		values.put("category_id", category_id);
		// A Boolean is put here; the cursor constructor expects it back as 1 for true.
		values.put("review_after_finish", review_after_finish);
		values.put("deleted", isDeleted());

		return values;
	}

	// region: Getters & Setters

	public int getCategoryId() {
		return category_id;
	}

	public int getCategoryStateNumber() {
		return category_state_number;
	}

	public int getCategoryStateStatusId() {
		return category_state_status_id;
	}

	/**
	 * Returns the live list, so changes made by the caller change this object.
	 */
	public ArrayList<FlashcardAsset> getFlashcardAssets() {
		return flashcardAssets;
	}

	public int[] getFlashcardIds() {
		return flashcard_ids;
	}

	public int getQuizId() {
		return quiz_id;
	}

	public String getQuizName() {
		return quiz_name;
	}

	public boolean isReviewAfterFinish() {
		return review_after_finish;
	}

	public void setCategoryId(int category_id) {
		this.category_id = category_id;
	}

	public void setCategoryStateNumber(int category_state_number) {
		this.category_state_number = category_state_number;
	}

	public void setCategoryStateStatusId(int category_state_status_id) {
		this.category_state_status_id = category_state_status_id;
	}

	/**
	 * Stores the reference as given, so passing null replaces the default empty list.
	 */
	public void setFlashcardAssets(final ArrayList<FlashcardAsset> flashcardAssets) {
		this.flashcardAssets = flashcardAssets;
	}

	public void setFlashcardIds(int[] flashcard_ids) {
		this.flashcard_ids = flashcard_ids;
	}

	public void setQuizId(int quiz_id) {
		this.quiz_id = quiz_id;
	}

	public void setQuizName(String quiz_name) {
		this.quiz_name = quiz_name;
	}

	public void setReviewAfterFinish(boolean review_after_finish) {
		this.review_after_finish = review_after_finish;
	}

	// endregion: Getters & Setters

	// region: Parcelable

	public static final Parcelable.Creator<UserQuizAsset> CREATOR = new Parcelable.Creator<UserQuizAsset>() {
		@Override
		public UserQuizAsset createFromParcel(Parcel in) {
			return new UserQuizAsset(in);
		}

		@Override
		public UserQuizAsset[] newArray(int size) {
			return new UserQuizAsset[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags); // BaseState
		dest.writeInt(quiz_id);
		dest.writeString(quiz_name);
		dest.writeInt(category_id);
		// Written as 1 or 0 to match the == 1 test in the Parcel constructor.
		dest.writeInt(review_after_finish ? 1 : 0);
		dest.writeIntArray(flashcard_ids);
		dest.writeInt(category_state_status_id);
		dest.writeInt(category_state_number);
	}

	// endregion: Parcelable
}
