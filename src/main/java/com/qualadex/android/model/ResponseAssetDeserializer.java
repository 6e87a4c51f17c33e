/*
 * Turns an API response into a ResponseData of assets of one class. It accepts an object with a
 * "records" array, an object with an array under the first path segment of the class's @Api path,
 * or a bare array; an object matching neither key is read as a single asset. Each JSON object is
 * first filled by a Gson that honours only @Expose fields. It is then patched through the optional
 * mapping object, whose keys name declared fields and whose values are dotted paths into that
 * JSON. The array forms found inside an object also pick up meta.total_records.
 */
package com.qualadex.android.model;

import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.qualadex.android.Debug;
import com.qualadex.android.annotation.Api;

import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.util.List;
import java.util.Set;

/**
 * Mapper responsible for deserializing the API response into corresponding Java object representation.
 */
public class ResponseAssetDeserializer implements JsonDeserializer<ResponseData> {

    private Class<? extends Asset> assetClass;
    private JsonElement mapping;

    private Gson gson = new GsonBuilder()
            .excludeFieldsWithoutExposeAnnotation()
            .create();

    public ResponseAssetDeserializer(Class<? extends Asset> assetClass, JsonElement mapping) {
        this.assetClass = assetClass;
        this.mapping = mapping;
    }

    @Override
    public ResponseData deserialize(JsonElement jsonElement, Type type,
                                    JsonDeserializationContext context)
            throws JsonParseException {
        // If the asset class has no @Api annotation, alternatePath stays null.
        Api api = assetClass.getAnnotation(Api.class);
        String alternatePath = null;
        if (api != null) {
            Uri parsed = Uri.parse(api.path());
            List<String> pathSegments = parsed.getPathSegments();
            // Example: an @Api path of "study_strategies" gives the alternate key
            // "study_strategies".
            alternatePath = pathSegments.get(0);
        }
        Debug.v("alternatePath: %s", alternatePath);

        ResponseData<Asset> responseData = new ResponseData<>();
        // Check for "nested" format.
        if (jsonElement.isJsonObject()) {
            JsonObject jsonObject = jsonElement.getAsJsonObject();
            // Set when either array form matches, so the single-object fallback runs only when
            // neither key held an array.
            boolean isHandled = false;

            // Check for "default" nested format.
            JsonElement records = jsonObject.get("records");
            if (records != null && records.isJsonArray()) {
                Debug.v("found records");
                parseAsJsonArray(jsonObject, (JsonArray) records, responseData);
                isHandled = true;
            }

            // Check for "alternative" nested format.
            JsonElement alternateRecords = jsonObject.get(alternatePath);
            // This check does not depend on the "records" check; if both keys hold arrays, the
            // assets from both are appended to the same ResponseData.
            if (alternateRecords != null && alternateRecords.isJsonArray()) {
                Debug.v("found alternate path records");
                parseAsJsonArray(jsonObject, (JsonArray) alternateRecords, responseData);
                isHandled = true;
            }

            // Nope this isn't the "nested" format, just a regular object.
            if (!isHandled && jsonObject.isJsonObject()) {
                Debug.v("found object");
                parseAsJsonObject(jsonObject, responseData);
            }
        } else if (jsonElement.isJsonArray()) {
            // Check for "flattened" format.
            JsonArray jsonArray = jsonElement.getAsJsonArray();

            Debug.v("found array");
            // A bare array has no enclosing object, so null is passed and totalRecords is left
            // unset.
            parseAsJsonArray(null, jsonArray, responseData);
        }

        // A primitive or JsonNull input matches neither branch and yields a ResponseData with no
        // assets.
        return responseData;
    }

    private void parseAsJsonArray(@Nullable JsonObject responseObject,
                                  @NonNull JsonArray jsonArray,
                                  @NonNull ResponseData<Asset> responseData) {
        // Elements that are not objects, such as numbers or nested arrays, are skipped without
        // notice.
        for (JsonElement jsonElement : jsonArray) {
            if (jsonElement.isJsonObject()) {
                responseData.assets.add(parseJsonObject(jsonElement.getAsJsonObject()));
            }
        }

        // Check for meta details.
        if (responseObject != null) {
            JsonElement meta = responseObject.get("meta");
            if (meta != null && meta.isJsonObject()) {
                JsonElement totalRecords = meta.getAsJsonObject().get("total_records");
                if (totalRecords != null && totalRecords.isJsonPrimitive()) {
                    // When meta or total_records is missing or is not a primitive, totalRecords
                    // keeps its default.
                    responseData.totalRecords = totalRecords.getAsInt();
                }
            }
        }
    }

    private void parseAsJsonObject(@NonNull JsonObject jsonObject,
                                   @NonNull ResponseData<Asset> responseData) {
        responseData.assets.add(parseJsonObject(jsonObject));
    }

    public Asset parseJsonObject(JsonObject json) {
        Asset parsed = gson.fromJson(json, assetClass);

        try {
            if (mapping != null) {
                JsonObject mappingObject = mapping.getAsJsonObject();

                Set<String> keys = mappingObject.keySet();
                for (String key : keys) {
                    // getDeclaredField searches only the concrete class, so a key naming an
                    // inherited field throws NoSuchFieldException. The catch below then stops
                    // applying the remaining keys for this object.
                    Field field = parsed.getClass().getDeclaredField(key);
                    field.setAccessible(true);

                    JsonElement value = mappingObject.get(key);
                    String path = value.getAsString();

                    JsonElement element = json;
                    // Example: the path "stats.total" on {"stats":{"total":5}} steps into stats,
                    // then total, and ends at the primitive 5. A missing key makes element null,
                    // and the loop breaks.
                    String[] steps = path.split("\\.");
                    for (String step : steps) {
                        if (element == null) {
                            break;
                        } else if (element.isJsonObject()) {
                            element = element.getAsJsonObject().get(step);
                        } else if (element.isJsonPrimitive()) {
                            // If a primitive is reached before the last step, the remaining steps
                            // leave it unchanged, so "a.b" with "a": 7 resolves to 7.
                            element = element.getAsJsonPrimitive();
                        }
                    }

                    // An object or array at the end of the path is ignored, and the field keeps
                    // the value Gson gave it.
                    if (element != null && element.isJsonPrimitive()) {
                        Class<?> fieldType = field.getType();

                        // Check for basic types to get the value from the JsonElement.
                        if (String.class.equals(fieldType)) {
                            field.set(parsed, element.getAsString());
                        } else if (int.class.equals(fieldType)) {
                            field.set(parsed, element.getAsInt());
                        } else if (long.class.equals(fieldType)) {
                            field.set(parsed, element.getAsLong());
                        } else if (double.class.equals(fieldType)) {
                            field.set(parsed, element.getAsDouble());
                        } else if (float.class.equals(fieldType)) {
                            field.set(parsed, element.getAsFloat());
                        } else if (boolean.class.equals(fieldType)) {
                            field.set(parsed, element.getAsBoolean());
                        }
                    }
                }
            }
        } catch (Exception e) {
            Debug.v(e);
        }

        return parsed;
    }
}
