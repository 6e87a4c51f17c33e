package com.sailthru.mobile.sdk.model;

import java.util.HashMap;
import java.util.Map;

import app.session.AttributeValue;

/** Attributes to set on the device, and how they merge with the ones it has (update or replace). */
public class AttributeMap {
    public static final int RULE_UPDATE = 1;
    public static final int RULE_REPLACE = 2;

    private final Map<String, AttributeValue<?>> mAttributes = new HashMap<>();
    private int mMergeRules = RULE_UPDATE;

    public void putString(String key, String value) {
        mAttributes.put(key, new AttributeValue<>(value, "string"));
    }

    public void setMergeRules(int mergeRules) {
        mMergeRules = mergeRules;
    }

    public int getMergeRules() {
        return mMergeRules;
    }

    public Map<String, AttributeValue<?>> getAttributes() {
        return mAttributes;
    }
}
