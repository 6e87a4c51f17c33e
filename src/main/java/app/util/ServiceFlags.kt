package app.util

import android.app.PendingIntent
import app.session.BuildConfig

// Adds the immutable flag (0x4000000) unless the immutable or mutable flag (0x2000000) is already set.
internal fun Int.addFlag(): Int {
    // If the platform does not support the immutable flag, the flags are returned unchanged.
    return if (BuildConfig.isImmutableFlagSupported() && (this and PendingIntent.FLAG_IMMUTABLE) == 0 && (this and PendingIntent.FLAG_MUTABLE) == 0) {
        this or PendingIntent.FLAG_IMMUTABLE
    } else {
        this
    }
}

internal object ServiceFlags {
    fun addFlag(flags: Int): Int = flags.addFlag()
}
