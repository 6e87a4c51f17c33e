package com.qualadex.android.model.user;

import com.google.gson.Gson;

/**
 * The body of a phone number change.
 */
public class UserPhone {
    private final String phone;

    public UserPhone(String phone) {
        this.phone = phone;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
