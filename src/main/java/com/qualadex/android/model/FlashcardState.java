/*
 * Holds the saved progress on one flashcard and converts it between database cursors, parcels,
 * content values and parsed answer objects. The two projections choose which joined columns a
 * query returns. The cursor constructor reads whichever of those columns are present, so one class
 * serves both the plain and the bookmark queries. writeToParcel and the Parcel constructor must
 * keep the same field order. getContentValues writes back only the columns this class owns. The
 * raw answer helpers parse the same JSON string into different entry types and never return null.
 */
package com.qualadex.android.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.JsonAdapter;
import com.qualadex.android.Debug;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.provider.DatabaseContract;

@SuppressWarnings({"WeakerAccess", "unused"})
@Api(path = "flashcard_states")
public class FlashcardState extends BaseState {
    // IMAGES_URL is spliced into PROJECTION as an alias, and BOOKMARKED_ID and
    // CERTIFICATION_FLASHCARD_ID match aliases written out in the projections. The cursor
    // constructor looks columns up by these names, so an alias and its constant must change
    // together.
    public static final String IMAGES_URL = "images_url";
    public static final String BOOKMARKED_ID = "bookmarked_id";
    public static final String CERTIFICATION_FLASHCARD_ID = "certification_flashcard_id";

    // Fields marked @Expose keep snake_case names. Most of them are also written under the same
    // column names by getContentValues, but answer_ids and scratch_pad_image are not stored there.
    @Expose private int flashcard_id;
    @Expose private int category_id;
    @Expose private int flashcard_status_id;
    @Expose private String raw_answer_data;
    @Expose private int image_id;
    @Expose private int time_in_seconds;
    // Starts as an empty array rather than null. A null set through setAnswerIds still survives a
    // parcel round trip as null.
    @Expose private int[] answer_ids = new int[0];
    // Boxed so it has a third, null state, which the cursor, parcel and ContentValues paths all
    // keep.
    @Expose private Boolean correct;
    @Expose private String scratch_pad_image;
    @Expose @JsonAdapter(EmptyOrZeroValueAsJsonNullSerializer.class) private long last_reset_at;

    // These fields have no @Expose. They are filled from aliased cursor columns, setters or the
    // parcel, and imageToUpload is the only one getContentValues writes.
    private String image_url;
    private boolean imageToUpload;
    private boolean bookmarked;

    /**
     * The matching id from the ase_flashcards table, or 0 when the flashcard has none.
     */
    private int certificationFlashcardId;

    // Columns are qualified by table name because the query spans several tables, and images.url
    // needs the images table in the query. The scalar subquery yields NULL for
    // certification_flashcard_id when no ase_flashcards row has this flashcard_id.
    public static final String[] PROJECTION = {
            "flashcard_states._id",
            "flashcard_states.flashcard_id",
            "flashcard_states.category_id",
            "flashcard_states.flashcard_status_id",
            "flashcard_states.raw_answer_data",
            "flashcard_states.image_id",
            "flashcard_states.image_to_upload",
            "flashcard_states.time_in_seconds",
            "flashcard_states.mobile_created_at",
            "flashcard_states.last_reset_at",
            "flashcard_states.correct",
            "images.url AS " + IMAGES_URL,
            "(SELECT id FROM ase_flashcards WHERE flashcard_states.flashcard_id = ase_flashcards.id) certification_flashcard_id" };

    // Uses the same state columns without the image url and certification id, plus bookmarks._id.
    // The query must include the bookmarks table, and the cursor constructor sets bookmarked to
    // whether this column is non-NULL.
    public static final String[] PROJECTION_BOOKMARKS = {
            "flashcard_states._id",
            "flashcard_states.flashcard_id",
            "flashcard_states.category_id",
            "flashcard_states.flashcard_status_id",
            "flashcard_states.raw_answer_data",
            "flashcard_states.image_id",
            "flashcard_states.image_to_upload",
            "flashcard_states.time_in_seconds",
            "flashcard_states.mobile_created_at",
            "flashcard_states.last_reset_at",
            "flashcard_states.correct",
            "bookmarks._id AS bookmarked_id" };

    public static final Parcelable.Creator<FlashcardState> CREATOR = new Parcelable.Creator<FlashcardState>() {
        @Override
        public FlashcardState createFromParcel(Parcel source) {
            return new FlashcardState(source);
        }

        @Override
        public FlashcardState[] newArray(int size) {
            return new FlashcardState[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    // Writes the base class fields first, then this class's fields in exactly the order the Parcel
    // constructor reads them. correct goes through writeValue so null survives, and the booleans
    // are sent as 1 or 0 ints.
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(flashcard_id);
        dest.writeInt(category_id);
        dest.writeInt(flashcard_status_id);
        dest.writeString(raw_answer_data);
        dest.writeInt(image_id);
        dest.writeInt(time_in_seconds);
        dest.writeIntArray(answer_ids);
        dest.writeValue(correct);
        dest.writeString(scratch_pad_image);
        dest.writeLong(last_reset_at);
        dest.writeString(image_url);
        dest.writeInt(imageToUpload ? 1 : 0);
        dest.writeInt(bookmarked ? 1 : 0);
        dest.writeInt(certificationFlashcardId);
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.FlashcardStates.CONTENT_URI;
    }

    // Adds this class's columns to the base values. image_url, bookmarked,
    // certificationFlashcardId, answer_ids and scratch_pad_image are left out, so saving a state
    // does not persist them.
    @Override
    public ContentValues getContentValues() {
        ContentValues values = super.getContentValues();

        values.put("flashcard_id", flashcard_id);
        values.put("category_id", category_id);
        values.put("flashcard_status_id", flashcard_status_id);
        values.put("raw_answer_data", raw_answer_data);
        values.put("image_id", image_id);
        values.put("time_in_seconds", time_in_seconds);
        // SQLite stores this Boolean as 1 or 0, which matches the == 1 check when it is read back.
        values.put("image_to_upload", imageToUpload);
        values.put("mobile_created_at", getMobileCreatedAt());
        // A null correct is stored as NULL, which the cursor constructor turns back into null.
        values.put("correct", correct);
        values.put("last_reset_at", last_reset_at);

        return values;
    }

    /**
     * Helper to read/parse a {@link #getRawAnswerData()} string and convert it to {@link HotspotEntry}.
     * @return The entry otherwise will return empty {@link HotspotEntry} instead of null.
     */
    @NonNull
    public HotspotEntry getRawAnswerDataAsHotspotEntry() {
        // Gson returns null for null or empty input and throws on malformed JSON, and both cases
        // end in a fresh HotspotEntry. For example, when raw_answer_data is null, fromJson returns
        // null and the caller gets new HotspotEntry().
        HotspotEntry entry = null;
        try {
            entry = new Gson().fromJson(getRawAnswerData(), HotspotEntry.class);
        } catch (Exception e) {
            Debug.v("Invalid raw answer data: %s", e);
        }
        return entry != null ? entry : new HotspotEntry();
    }

    /**
     * Helper to read/parse a {@link #getRawAnswerData()} string and convert it to {@link AnswerNumericEntry}.
     * @return The entry otherwise will return empty {@link AnswerNumericEntry} instead of null.
     */
    @NonNull
    public AnswerNumericEntry getRawAnswerDataAsNumericEntry() {
        // Parses the same raw string as the hotspot helper but into a numeric entry. Any parse
        // failure or null result gives an empty AnswerNumericEntry.
        AnswerNumericEntry entry = null;
        try {
            entry = new Gson().fromJson(getRawAnswerData(), AnswerNumericEntry.class);
        } catch (Exception e) {
            Debug.v("Invalid raw answer data: %s", e);
        }
        return entry != null ? entry : new AnswerNumericEntry();
    }

    /**
     * Helper to read/parse a {@link #getRawAnswerData()} string and convert it to {@link OrderedResponseEntry}.
     * @return The entry otherwise will return empty {@link OrderedResponseEntry} instead of null.
     */
    @NonNull
    public OrderedResponseEntry getRawAnswerDataAsOrderedResponseEntry() {
        // Same fallback as the other helpers: a bad or missing string yields a new
        // OrderedResponseEntry rather than null.
        OrderedResponseEntry entry = null;
        try {
            entry = new Gson().fromJson(getRawAnswerData(), OrderedResponseEntry.class);
        } catch (Exception e) {
            Debug.v("Invalid raw answer data: %s", e);
        }
        return entry != null ? entry : new OrderedResponseEntry();
    }

    // Leaves every field at its default, with answer_ids empty and correct null.
    public FlashcardState() {
    }

    // Reads only the columns present in the cursor, so rows from either projection work. A missing
    // column leaves its field at 0, null or false.
    public FlashcardState(Cursor cursor) {
        super(cursor);

        int columnIndex;

        // primitive fields
        columnIndex = cursor.getColumnIndex("flashcard_id");
        if (columnIndex != -1) {
            flashcard_id = cursor.getInt(columnIndex);
        }

        columnIndex = cursor.getColumnIndex("category_id");
        if (columnIndex != -1) {
            category_id = cursor.getInt(columnIndex);
        }

        columnIndex = cursor.getColumnIndex("flashcard_status_id");

        if (columnIndex != -1) {
            flashcard_status_id = cursor.getInt(columnIndex);
        }

        columnIndex = cursor.getColumnIndex("raw_answer_data");
        if (columnIndex != -1) {
            raw_answer_data = cursor.getString(columnIndex);
        }

        columnIndex = cursor.getColumnIndex("image_id");
        if (columnIndex != -1) {
            image_id = cursor.getInt(columnIndex);
        }

        columnIndex = cursor.getColumnIndex("time_in_seconds");
        if (columnIndex != -1) {
            time_in_seconds = cursor.getInt(columnIndex);
        }

        columnIndex = cursor.getColumnIndex("image_to_upload");
        if (columnIndex != -1) {
            // Counts as true only when the stored value is exactly 1.
            imageToUpload = (cursor.getInt(columnIndex) == 1);
        }

        columnIndex = cursor.getColumnIndex("correct");
        if (columnIndex != -1) {
            // Checks isNull first because getInt would read NULL as 0 and turn an unset result
            // into false.
            correct = cursor.isNull(columnIndex) ? null : (cursor.getInt(columnIndex) == 1);
        }

        columnIndex = cursor.getColumnIndex("last_reset_at");
        if (columnIndex != -1) {
            last_reset_at = cursor.getLong(columnIndex);
        }

        // extra fields
        columnIndex = cursor.getColumnIndex(IMAGES_URL);
        if(columnIndex != -1) {
        	image_url = cursor.getString(columnIndex);
		}

        columnIndex = cursor.getColumnIndex(BOOKMARKED_ID);
        if (columnIndex != -1) {
            // Only whether bookmarks._id is non-NULL matters; its value is not kept.
            bookmarked = !cursor.isNull(columnIndex);
        }

        columnIndex = cursor.getColumnIndex(CERTIFICATION_FLASHCARD_ID);
        // A NULL from the subquery, meaning no matching ase_flashcards row, leaves the id at 0.
        if (columnIndex != -1 && !cursor.isNull(columnIndex)) {
            certificationFlashcardId = cursor.getInt(columnIndex);
        }
    }

    // Reads in the exact order writeToParcel writes, so a new field must be added at the same
    // position in both methods.
    protected FlashcardState(Parcel in) {
        super(in);
        flashcard_id = in.readInt();
        category_id = in.readInt();
        flashcard_status_id = in.readInt();
        raw_answer_data = in.readString();
        image_id = in.readInt();
        time_in_seconds = in.readInt();
        // Returns null if a null array was written, otherwise a new array of the written length.
        answer_ids = in.createIntArray();
        // readValue restores either a Boolean or null, matching the writeValue call.
        correct = (Boolean) in.readValue(Boolean.class.getClassLoader());
        scratch_pad_image = in.readString();
        last_reset_at = in.readLong();
        image_url = in.readString();
        imageToUpload = in.readInt() == 1;
        bookmarked = in.readInt() == 1;
        certificationFlashcardId = in.readInt();
    }

    public int getFlashcardId() {
        return flashcard_id;
    }

    public void setFlashcardId(int flashcard_id) {
        this.flashcard_id = flashcard_id;
    }

    public int getCategoryId() {
        return category_id;
    }

    public void setCategoryId(int category_id) {
        this.category_id = category_id;
    }

    public int getFlashcardStatusId() {
        return flashcard_status_id;
    }

    public void setFlashcardStatusId(int flashcard_status_id) {
        this.flashcard_status_id = flashcard_status_id;
    }

    public String getRawAnswerData() {
        return raw_answer_data;
    }

    public void setRawAnswerData(String raw_answer_data) {
        this.raw_answer_data = raw_answer_data;
    }

    public int getImageId() {
        return image_id;
    }

    public void setImageId(int image_id) {
        this.image_id = image_id;
    }

    public int getTimeInSeconds() {
        return time_in_seconds;
    }

    public void setTimeInSeconds(int time_in_seconds) {
        this.time_in_seconds = time_in_seconds;
    }

    public int[] getAnswerIds() {
        return answer_ids;
    }

    public void setAnswerIds(int[] answer_ids) {
        this.answer_ids = answer_ids;
    }

    // Builds a name from the flashcard and category ids only. For example, flashcard 12 in
    // category 3 gives flashcard_state_image_12_3, and two states with the same pair share that
    // name.
    public String getLocalImageUrl() {
        return "flashcard_state_image_" + flashcard_id + "_" + category_id;
    }

    public String getImageUrl(){
    	return image_url;
	}

	public void setImageUrl(String imageUrl){
    	image_url = imageUrl;
	}

    public boolean hasImageToUpload() {
        return imageToUpload;
    }

    public void setImageToUpload(boolean imageToUpload) {
        this.imageToUpload = imageToUpload;
    }

    public String getScratchPadImage() {
        return scratch_pad_image;
    }

    public void setScratchPadImage(String scratch_pad_image) {
        this.scratch_pad_image = scratch_pad_image;
    }

    public Boolean getCorrect() {
        return correct;
    }

    public void setCorrect(Boolean correct) {
        this.correct = correct;
    }

    public long getLastResetAt() {
        return last_reset_at;
    }

    public void setLastResetAt(long last_reset_at) {
        this.last_reset_at = last_reset_at;
    }

    // Set only from the bookmarked_id column or from the parcel, since this class has no setter
    // for it.
    public boolean getBookmarked() {
        return bookmarked;
    }

    /**
     * Obtain the certification flashcard id related to this flashcard state.
     * @return The matching ase_flashcards id, or 0 if there is none.
     */
    public int getCertificationFlashcardId() {
        return certificationFlashcardId;
    }

    public void setCertificationFlashcardId(int certificationFlashcardId) {
        this.certificationFlashcardId = certificationFlashcardId;
    }
}
