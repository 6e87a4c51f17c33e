/*
 * Recovers the target URL of a tracked click link by Base64-decoding one path segment; a null
 * receiver gives Uri.EMPTY.
 */
package app.util

import android.net.Uri
import android.util.Base64

internal fun Uri?.decodeClickLink(): Uri {
    if (this == null) return Uri.EMPTY

    val segments = this.path?.split("/")?.toTypedArray()
    // A path such as /click/a/b/c splits into five parts, the first empty; any other shape throws
    // IllegalArgumentException.
    require(segments?.size == 5 && segments[1] == "click") {
        "handleSailthruLink must be called with a link from a sailthru email. These generally come in the form: https://link.your_domain/click/..."
    }

    val canonicalUrl = Base64.decode(segments[3], Base64.NO_PADDING or Base64.URL_SAFE).toString(Charsets.UTF_8)

    return Uri.parse(canonicalUrl)
}
