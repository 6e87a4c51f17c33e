package com.qualadex.android.model;

import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;

/**
 * Represents a distinct set of X and Y coordinates used to associate with {@link HotspotAsset}.
 */
public class HotspotEntry {
    @Expose
    private int x;

    @Expose
    private int y;

    /**
     * Default constructor
     */
    public HotspotEntry() {
        // Do nothing
    }

    /**
     * Constructor that accepts XY-coordinates.
     *
     * @param x x-value
     * @param y y-value
     */
    public HotspotEntry(int x, int y) {
        this.x = x;
        this.y = y;
    }

    /**
     * @return the {@code x} value
     */
    public int getX() {
        return x;
    }

    /**
     * @return the {@code y} value
     */
    public int getY() {
        return y;
    }

    /**
     * Checks to see if this entry lies within the specified {@link HotspotAsset}'s clickable region.
     *
     * @param hotspot the hotspot whose region is checked
     * @return true if the {@link HotspotEntry} exists within the hotspot's clickable region
     */
    public boolean isAnsweredCorrectly(@Nullable HotspotAsset hotspot) {
        if (hotspot == null) {
            return false;
        }
        return x > hotspot.getX1() && x < hotspot.getX2() && y > hotspot.getY1() && y < hotspot.getY2();
    }

    @Override
    public String toString() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }
}
