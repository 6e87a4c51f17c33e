/*
 * Maps the four known flashcard status names to their database ids through one process-wide
 * instance. The instance loads every status row from the content provider when it is first
 * created. Callers compare ids with the public fields or turn an id back into its name with
 * getStatusString. destroy drops the instance so that the next getInstance call reloads the ids.
 */
package com.qualadex.android.model;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.qualadex.android.Debug;
import com.qualadex.android.provider.DatabaseContract;

@SuppressWarnings({"unused", "WeakerAccess"})
public class FlashcardStatus {
    public static final String UNANSWERED = "unanswered";
    public static final String RED = "red";
    public static final String YELLOW = "yellow";
    public static final String GREEN = "green";

    /**
     * Indicates the status has not yet been set.<br />
     * Status ids stay 0 until they are read from the local database.
     */
    public static final int INVALID_STATUS = 0;

    private static volatile FlashcardStatus instance;

    // Holds the context from the first getInstance call; contexts passed to later calls are
    // ignored.
    private Context context;

    // Public, writable ids. A status with no matching row keeps INVALID_STATUS.
    @SuppressWarnings("WeakerAccess")
    public int unanswered = INVALID_STATUS;
    public int green = INVALID_STATUS;
    public int yellow = INVALID_STATUS;
    public int red = INVALID_STATUS;

    private FlashcardStatus(Context context){
        Debug.v(context);
        this.context = context;

        setup();
    }

    // Thread-safe singleton
    public static synchronized FlashcardStatus getInstance(Context context) {
        if(instance == null){
            instance = new FlashcardStatus(context);
        }

        return instance;
    }

    // Walks every status row and assigns each row's id by its name. A null context or a null
    // cursor leaves all ids at 0.
    private void setup(){
        Debug.v();

        if(context != null){
            ContentResolver contentResolver = context.getContentResolver();
            Uri databaseUri = DatabaseContract.FlashcardStatuses.CONTENT_URI;

            Cursor cursor = contentResolver.query(databaseUri,
                    null,
                    null,
                    null,
                    null);
            if(cursor != null){
                if(cursor.moveToFirst()){
                    do {
                        FlashcardStatusAsset statusAsset = new FlashcardStatusAsset(cursor);
                        int id = statusAsset.getId();
                        switch (statusAsset.getName()){
                            case UNANSWERED:
                                unanswered = id;
                                break;
                            case GREEN:
                                green = id;
                                break;
                            case YELLOW:
                                yellow = id;
                                break;
                            case RED:
                                red = id;
                                break;
                            default:
                                // Status parsing is implemented to handle all (expected) statuses, unsupported implementation if that doesn't happen.
                                cursor.close();
                                // The exception leaves the constructor and getInstance, so no
                                // instance is stored.
                                throw new UnsupportedOperationException("Unknown flashcard status: " + statusAsset.getName());
                        }
                    } while(cursor.moveToNext());
                }
                cursor.close();
            }
        }
    }

    // Checks green, then yellow, then red. Any other id, including the unanswered id and unknown
    // ids, yields UNANSWERED. For example, with green = 3, an id of 3 gives "green" and an id of
    // 99 gives "unanswered".
    public String getStatusString(int statusId){
        String statusString;

        if(statusId == green){
            statusString = GREEN;
        }else if(statusId == yellow){
            statusString = YELLOW;
        }else if(statusId == red){
            statusString = RED;
        }else{
            statusString = UNANSWERED;
        }

        return statusString;
    }

    // After this, the next getInstance builds a new instance and queries the database again with
    // the context it is given.
    public static void destroy(){
        instance = null;
    }
}
