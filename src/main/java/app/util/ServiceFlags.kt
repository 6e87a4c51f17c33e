package app.util

import app.session.BuildConfig

// Adds the immutable flag (0x4000000) unless the immutable or mutable flag (0x2000000) is already set.
internal fun Int.addFlag(): Int {
    return if (BuildConfig.isImmutableFlagSupported() && (this and 0x4000000) == 0 && (this and 0x2000000) == 0) {
        this or 0x4000000
    } else {
        this
    }
}

internal object ServiceFlags {
    fun addFlag(flags: Int): Int = flags.addFlag()
}
