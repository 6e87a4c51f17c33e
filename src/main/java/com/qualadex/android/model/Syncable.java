package com.qualadex.android.model;

/**
 * Something a note, bookmark or share can point at.
 */
public interface Syncable {
    int getId();

    String getType();
}
