package com.qualadex.android.model;

import java.util.ArrayList;

/**
 * The assets of a server response and the total that the server holds.
 */
public class ResponseData<T> {
    public ArrayList<T> assets = new ArrayList<>();
    public int totalRecords;
}
