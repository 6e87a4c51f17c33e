package com.qualadex.android;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualadex.android.model.AppAsset;
import com.qualadex.android.provider.DatabaseContract;

import java.util.ArrayList;

/**
 * Reads and writes the models through the content provider.
 */
public final class AssetHelper {

    private AssetHelper() {
    }

    // ---------------------------------------------------------------------------------------------
    // Product vars
    // ---------------------------------------------------------------------------------------------

    /**
     * @return the value of the product var with this key, of the default value's type (a string when the default is
     * null), or the default value when there is no such product var
     */
    @SuppressWarnings("unchecked")
    public static <T> T loadProductVar(@NonNull Context context, @NonNull String key, @Nullable T defaultValue) {
        String value = null;
        try (Cursor cursor = context.getContentResolver().query(DatabaseContract.ProductVars.CONTENT_URI, new String[]{"product_vars.value"},
                "product_var_types.key=?", new String[]{key}, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                value = cursor.getString(0);
            }
        }
        if (value == null) {
            return defaultValue;
        }
        try {
            if (defaultValue instanceof Boolean) {
                return (T) Boolean.valueOf("true".equalsIgnoreCase(value.trim()) || "1".equals(value.trim()));
            } else if (defaultValue instanceof Integer) {
                return (T) Integer.valueOf(value.trim());
            }
            return (T) value;
        } catch (NumberFormatException e) {
            Debug.w("product var %s: %s", key, value);
            return defaultValue;
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Content
    // ---------------------------------------------------------------------------------------------

    @Nullable
    public static AppAsset loadAppAsset(@NonNull ContentResolver contentResolver, int appId) {
        return loadFirst(contentResolver, DatabaseContract.Apps.CONTENT_URI, null, "id=?", new String[]{String.valueOf(appId)}, AppAsset::new);
    }

    // ---------------------------------------------------------------------------------------------
    // Helpers
    // ---------------------------------------------------------------------------------------------

    private interface RowReader<T> {
        T read(Cursor cursor);
    }

    private static <T> ArrayList<T> loadList(ContentResolver contentResolver, Uri uri, String[] projection, String selection,
                                             String[] selectionArgs, String sortOrder, RowReader<T> reader) {
        ArrayList<T> list = new ArrayList<>();
        try (Cursor cursor = contentResolver.query(uri, projection, selection, selectionArgs, sortOrder)) {
            while (cursor != null && cursor.moveToNext()) {
                list.add(reader.read(cursor));
            }
        }
        return list;
    }

    @Nullable
    private static <T> T loadFirst(ContentResolver contentResolver, Uri uri, String[] projection, String selection, String[] selectionArgs,
                                   RowReader<T> reader) {
        ArrayList<T> list = loadList(contentResolver, uri, projection, selection, selectionArgs, null, reader);
        return list.isEmpty() ? null : list.get(0);
    }
}
