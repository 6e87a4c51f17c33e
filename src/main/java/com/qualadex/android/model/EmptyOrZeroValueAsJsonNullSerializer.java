/*
 * Gson adapter that writes an Integer or Long equal to zero, or an empty String, as JSON null, and
 * hands every other value to the serialization context with its declared type. Reading passes the
 * element straight to the deserialization context, so a null written here is not turned back into
 * zero or an empty string by this class.
 */
package com.qualadex.android.model;

import android.text.TextUtils;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class EmptyOrZeroValueAsJsonNullSerializer implements JsonSerializer, JsonDeserializer {

    @Override
    public JsonElement serialize(Object source, Type typeOfSrc, JsonSerializationContext context) {
        if (source instanceof Integer) {
            int value = ((Integer) source).intValue();
            if (value == 0) {
                return JsonNull.INSTANCE;
            }
        } else if (source instanceof Long) {
            long value = ((Long) source).longValue();
            if (value == 0) {
                return JsonNull.INSTANCE;
            }
        } else if (source instanceof String) {
            String value = (String) source;
            // Only the empty string makes this true, since a null source never passes the
            // instanceof test above.
            if (TextUtils.isEmpty(value)) {
                return JsonNull.INSTANCE;
            }
        }

        return context.serialize(source, typeOfSrc);
    }

    @Override
    public Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        return context.deserialize(json, typeOfT);
    }
}
