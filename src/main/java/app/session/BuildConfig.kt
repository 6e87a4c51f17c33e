package app.session

import android.os.Build

/** The SDK's build switches and the API levels its features depend on. */
object BuildConfig {
    const val DEBUG = false

    fun supportsNotificationChannels() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O

    fun restrictsNotificationTrampolines() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S

    fun isGeocodeListenerSupported() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU

    fun isImmutableFlagSupported() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
}
