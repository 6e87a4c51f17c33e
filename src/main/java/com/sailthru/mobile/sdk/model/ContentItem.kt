package com.sailthru.mobile.sdk.model

import org.json.JSONObject

/** A recommended content item, as the SDK's server sends it. */
class ContentItem(val json: JSONObject)
