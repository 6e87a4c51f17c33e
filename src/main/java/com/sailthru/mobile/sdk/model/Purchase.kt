package com.sailthru.mobile.sdk.model

import org.json.JSONObject

/** A purchase to record, in the JSON form the SDK's server takes. */
class Purchase(private val json: JSONObject) {
    fun toJSON(): JSONObject = json
}
