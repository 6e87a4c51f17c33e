/*
 * Pairs each event source with its string name, here only st_mobile.
 */
package com.sailthru.mobile.sdk.enums

enum class EventSource(val sourceName: String) {
    SOURCE_ST_MOBILE("st_mobile"),
}
