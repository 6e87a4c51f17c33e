package com.qualadex.android.model;

import android.os.Parcelable;

import com.google.gson.GsonBuilder;

/**
 * Root of every model; its JSON form (the {@code @Expose} fields) is what is sent to the server.
 */
public abstract class Asset implements Parcelable {

    public Asset() {
    }

    @Override
    public String toString() {
        return new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().toJson(this);
    }
}
