/*
 * Session event kinds, each paired with a fixed string code.
 */
package app.db.model

enum class SessionEventCode(val code: String) {
    APP_OPEN("1100"),
    SESSION_END("1000"),

    // Message stream events
    MESSAGE_STREAM_VIEW("2000"),
    MESSAGE_DETAIL_VIEW("2001"),
    MESSAGE_IN_APP_NOTIFICATION_VIEW("2002"),
    MESSAGE_IN_APP_TAP("2003"),
}
