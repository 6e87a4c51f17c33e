/*
 * The two states a tapped notification action can report: foreground or background.
 */
package com.sailthru.mobile.sdk.enums

enum class NotificationActionState {
    ACTION_STATE_FOREGROUND,
    ACTION_STATE_BACKGROUND,
}
