package com.qualadex.android.model;

/**
 * One slide of the preferred purchase order benefits.
 */
public class PreferredPoModalSlide {
    public String line1;
}
