/*
 * Caches the database ids of four known category status names in a process-wide singleton, so
 * callers can compare status ids without querying again. The first getInstance call queries the
 * category statuses table once and stores each row's id in the matching public field. Later calls
 * return the same object and ignore their Context. destroy clears the instance, so the next
 * getInstance reloads from the database.
 */
package com.qualadex.android.model;

import android.content.Context;
import android.database.Cursor;

import com.qualadex.android.Debug;
import com.qualadex.android.provider.DatabaseContract;

public class CategoryStatus {
    /** Static name of category status. */
    public static final String NOT_STARTED = "not-started";
    public static final String IN_PROGRESS = "in-progress";
    public static final String COMPLETED = "completed";
    public static final String RESTARTED = "restarted";

    /**
     * Stays in any field whose name has no row, or in every field when the context or the cursor
     * is null, so 0 means the id was not loaded.
     */
    public static final int INVALID_STATUS = 0;

    private static volatile CategoryStatus instance = null;

    private Context context;

    public int notStarted = INVALID_STATUS;
    public int inProgress = INVALID_STATUS;
    public int completed = INVALID_STATUS;
    public int restarted = INVALID_STATUS;

    private CategoryStatus(Context context) {
        Debug.v(context);
        this.context = context;
        setup();
    }

    /**
     * Synchronized so two threads calling at once cannot both build and load an instance.
     */
    public static synchronized CategoryStatus getInstance(Context context) {
        if (instance == null) {
            instance = new CategoryStatus(context);
        }
        return instance;
    }

    private void setup() {
        Debug.v();
        if (context != null) {
            Cursor cursor = context.getContentResolver().query(DatabaseContract.CategoryStatuses.CONTENT_URI, null, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        CategoryStatusAsset categoryStatusAsset;
                        categoryStatusAsset = new CategoryStatusAsset(cursor);
                        final int categoryStatusId = categoryStatusAsset.getId();
                        // Matches each row's name to a field: a row named completed with id 3 sets
                        // completed to 3, and a later row with the same name overwrites it.
                        switch (categoryStatusAsset.getName()) {
                            case NOT_STARTED:
                                notStarted = categoryStatusId;
                                break;
                            case IN_PROGRESS:
                                inProgress = categoryStatusId;
                                break;
                            case COMPLETED:
                                completed = categoryStatusId;
                                break;
                            case RESTARTED:
                                restarted = categoryStatusId;
                                break;
                            // Any other name aborts loading. The cursor is closed before the
                            // throw, and because the constructor throws, getInstance never stores
                            // the half-built instance.
                            default:
                                cursor.close();
                                throw new UnsupportedOperationException("Unknown flashcard status: " + categoryStatusAsset.getName());
                        }
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
        }
    }

    public static void destroy() {
        instance = null;
    }
}
