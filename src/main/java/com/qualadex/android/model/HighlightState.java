package com.qualadex.android.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.reflect.TypeToken;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.provider.DatabaseContract;

import java.lang.reflect.Type;
import java.util.ArrayList;

@Api(path = "highlights")
public class HighlightState extends BaseState {
    /**
     * An errorCode value to compare with getJsErrorCode(), which stays 0 when the payload carried
     * no errorCode.
     */
    public static final int JS_MULTI_SECTION_ERROR = 100;

    /* Converts a JavaScript highlight payload into a HighlightState */
    private static class HighlightJavascriptDeserializer implements JsonDeserializer<HighlightState> {

        /**
         * Gson invokes this call-back method during deserialization when it encounters a field of the
         * specified type.
         *
         * @param element the parsed element that is being deserialized
         * @param typeOfT The type of the Object to deserialize to
         * @param context
         * @return a deserialized object of the specified type typeOfT which is a subclass of {@code T}
         * @throws JsonParseException if json is not in the expected format of {@code typeOfT}
         */
        @Override
        public HighlightState deserialize(JsonElement element,
                                          Type typeOfT,
                                          JsonDeserializationContext context) throws JsonParseException {

            HighlightState model = new HighlightState();
            // A payload that is not a JSON object makes getAsJsonObject throw
            // IllegalStateException.
            JsonObject jsonObject = element.getAsJsonObject();
            JsonElement errorCode = jsonObject.get("errorCode");

            // An errorCode key marks the whole payload as an error. Only js_error_code is set, and
            // section, text and occurrence stay null or 0. Without errorCode, sectionId, text and
            // occurrence are all required: a missing key makes get() return null and the getAs
            // call throws NullPointerException. An explicit JSON null errorCode is not Java null,
            // so getAsInt is reached and throws.
            if (errorCode != null) {
                model.setJsErrorCode(errorCode.getAsInt());
            } else {
                model.setSectionId(jsonObject.get("sectionId").getAsString());
                model.setHighlightText(jsonObject.get("text").getAsString());
                model.setOccurrence(jsonObject.get("occurrence").getAsInt());
            }
            return model;
        }
    }

    /* Converts a list of HighlightState objects into a JavaScript highlight payload */
    private static class HighlightJavascriptSerializer implements JsonSerializer<ArrayList<HighlightState>> {

        /**
         * Gson invokes this call-back method during serialization when it encounters a field of the
         * specified type.
         *
         * @param highlightStates an object that needs to be converted to Json format
         * @param typeOfSrc       the actual type (fully genericized version) of the source object.
         * @param context
         * @return a JsonElement corresponding to the specified object.
         */
        @Override
        public JsonElement serialize(ArrayList<HighlightState> highlightStates, Type typeOfSrc, JsonSerializationContext context) {
            // Writes a bare array with one object per state, using the same three keys the
            // deserializer reads. js_error_code and the resource fields are not sent. An empty
            // list yields [].
            JsonArray highlights = new JsonArray();
            for (HighlightState state : highlightStates) {
                JsonObject highlight = new JsonObject();
                highlight.addProperty("sectionId", state.getSectionId());
                highlight.addProperty("text", state.getHighlightText());
                highlight.addProperty("occurrence", state.getOccurrence());
                highlights.add(highlight);
            }
            return highlights;
        }
    }

    private int js_error_code;

    @Expose
    @JsonAdapter(EmptyOrZeroValueAsJsonNullSerializer.class)
    private String highlight_text;

    @Expose
    private int occurrence;

    @Expose
    @JsonAdapter(EmptyOrZeroValueAsJsonNullSerializer.class)
    private String section_id;

    @Expose
    @JsonAdapter(EmptyOrZeroValueAsJsonNullSerializer.class)
    private int resource_id;

    @Expose
    @JsonAdapter(EmptyOrZeroValueAsJsonNullSerializer.class)
    private String resource_type;

    // Used by the Parcelable framework
    public static final Parcelable.Creator<HighlightState> CREATOR = new Parcelable.Creator<HighlightState>() {
        // Called to instantiate a new instance using the given Parcel.
        @Override
        public HighlightState createFromParcel(Parcel parcel) {
            return new HighlightState(parcel);
        }

        // Called to create a new array of the Creator's type with the given size.
        @Override
        public HighlightState[] newArray(int size) {
            return new HighlightState[size];
        }
    };

    /**
     * Returns {@link HighlightState} derived from the specified JSON string.
     * <p>
     * Uses the {@link HighlightJavascriptDeserializer} as a type adapter, so that JavaScript
     * highlight payloads can be read into {@link HighlightState} objects.
     *
     * @param json string containing JSON text
     * @return deserialized {@link HighlightState}
     */
    public static HighlightState fromHighlighterJson(String json) {
        GsonBuilder gsonBuilder = new GsonBuilder();
        Type typeOfT = new TypeToken<HighlightState>() {}.getType();
        // A fresh Gson is built per call, with the adapter registered for this exact type only.
        // Gson returns null for a null or empty json string instead of calling the deserializer.
        gsonBuilder.registerTypeAdapter(typeOfT, new HighlightJavascriptDeserializer());
        Gson gson = gsonBuilder.create();
        return gson.fromJson(json, typeOfT);
    }

    /**
     * Returns JSON string derived from the specified {@link HighlightState} collection.
     * <p>
     * Uses the {@link HighlightJavascriptSerializer} as a type adapter, so that the data is
     * converted into the format needed to pass it back into JavaScript for processing.
     *
     * @param stateList  containing annotation states to include in the JSON string
     * @return JSON string representing the specified list
     */
    public static String toHighlighterJson(@NonNull ArrayList<HighlightState> stateList) {
        GsonBuilder gsonBuilder = new GsonBuilder();
        Type typeOfSrc = new TypeToken<ArrayList<HighlightState>>() {}.getType();
        gsonBuilder.registerTypeAdapter(typeOfSrc, new HighlightJavascriptSerializer());
        Gson gson = gsonBuilder.create();
        // Passing typeOfSrc is what selects the serializer, which is registered for
        // ArrayList<HighlightState>. toJson(stateList) alone would look up the raw runtime class
        // and fall back to reflection.
        return gson.toJson(stateList, typeOfSrc);
    }

    /**
     * Default constructor
     */
    public HighlightState() {
        // Do nothing
    }

    /**
     * @hide Internal use only.
     */
    public HighlightState(Parcel in) {
        // Must be called by the CREATOR interface
        super(in);
        // Read order must match writeToParcel after super: highlight_text, occurrence, section_id,
        // resource_id, resource_type. js_error_code is not carried across a Parcel.
        highlight_text = in.readString();
        occurrence = in.readInt();
        section_id = in.readString();
        resource_id = in.readInt();
        resource_type = in.readString();
    }

    /**
     * {@inheritDoc}
     * <p>
     * Internal use only.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * @hide Internal use only.
     */
    public HighlightState(Cursor cursor) {
        // Columns absent from the cursor's projection are skipped and leave the field null or 0,
        // so partial projections are accepted.
        super(cursor);
        int column;

        // Set properties in this annotation by column
        column = cursor.getColumnIndex("highlight_text");
        if (column != -1) {
            highlight_text = cursor.getString(column);
        }

        column = cursor.getColumnIndex("occurrence");
        if (column != -1) {
            occurrence = cursor.getInt(column);
        }

        column = cursor.getColumnIndex("section_id");
        if (column != -1) {
            section_id = cursor.getString(column);
        }

        column = cursor.getColumnIndex("resource_id");
        if (column != -1) {
            resource_id = cursor.getInt(column);
        }

        column = cursor.getColumnIndex("resource_type");
        if (column != -1) {
            resource_type = cursor.getString(column);
        }

        column = cursor.getColumnIndex("deleted");
        if (column != -1) {
            // Only a stored 1 counts as deleted; any other value sets the flag to false.
            setDeleted(cursor.getInt(column) == 1);
        }
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues contentValues = super.getContentValues();
        contentValues.put("highlight_text", highlight_text);
        contentValues.put("occurrence", occurrence);
        contentValues.put("section_id", section_id);
        contentValues.put("resource_id", resource_id);
        contentValues.put("resource_type", resource_type);
        // Put as a Boolean; the cursor constructor treats the column as deleted only when it reads
        // back 1.
        contentValues.put("deleted", isDeleted());
        return contentValues;
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.Highlights.CONTENT_URI;
    }

    /**
     * @return the {@code highlight_text}
     */
    public String getHighlightText() {
        return highlight_text;
    }

    /**
     * @return a JavaScript error code or 0 if none returned.
     */
    public int getJsErrorCode() {
        return js_error_code;
    }

    /**
     * @return the {@code occurrence}
     */
    public int getOccurrence() {
        return occurrence;
    }

    /**
     * @return int the {@code resource_id}
     */
    public int getResourceId() {
        return resource_id;
    }

    /**
     * @return the {@code resource_type}
     */
    public String getResourceType() {
        return resource_type;
    }

    /**
     * @return the {@code section_id}
     */
    public String getSectionId() {
        return section_id;
    }

    /**
     * @param highlightText the {@code highlight_text}
     */
    public void setHighlightText(String highlightText) {
        this.highlight_text = highlightText;
    }

    /**
     * @param error a JavaScript error code
     */
    public void setJsErrorCode(int error) {
        this.js_error_code = error;
    }

    /**
     * @param occurrence the {@code occurrence}
     */
    public void setOccurrence(int occurrence) {
        this.occurrence = occurrence;
    }

    /**
     * @param resource_id the ID to set for {@code resource_id}
     */
    public void setResourceId(int resource_id) {
        this.resource_id = resource_id;
    }

    /**
     * @param resource_type the type used to describe {@code resource_id}
     */
    public void setResourceType(String resource_type) {
        this.resource_type = resource_type;
    }

    /**
     * @param sectionId section ID belonging to a section marked up in HTML content
     */
    public void setSectionId(String sectionId) {
        this.section_id = sectionId;
    }

    /**
     * {@inheritDoc}
     *
     * @param out   parcel to which the entity data is to be written
     * @param flags additional flags about how the object should be written
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeString(highlight_text);
        out.writeInt(occurrence);
        out.writeString(section_id);
        out.writeInt(resource_id);
        out.writeString(resource_type);
    }
}
