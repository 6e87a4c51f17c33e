/*
 * Turns a latitude and longitude into at most one Address as a suspend call. When the build
 * supports the listener form, the continuation goes to GeocodeResumeListener. Otherwise the
 * blocking lookup runs inline and its outcome resumes the continuation directly.
 */
package app.util

import android.location.Address
import android.location.Geocoder
import app.session.BuildConfig
import app.session.SailthruMobileCore
import java.io.IOException
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

@Suppress("DEPRECATION")
internal suspend fun Geocoder.reverseGeocode(latitude: Double, longitude: Double): List<Address> = suspendCancellableCoroutine { continuation ->
    if (BuildConfig.isGeocodeListenerSupported()) {
        // Resumption on this path depends entirely on GeocodeResumeListener, because nothing else
        // in this branch resumes the continuation.
        getFromLocation(latitude, longitude, 1, GeocodeResumeListener(continuation))

    } else {
        try {
            // A null return from the platform becomes an empty list, so callers never receive
            // null.
            val addresses = getFromLocation(latitude, longitude, 1) ?: emptyList()
            continuation.resume(addresses)
        } catch (e: IOException) {
            if (BuildConfig.DEBUG) {
                SailthruMobileCore.getAnInstance().logger.e("SailthruMobile", "Failed to get geocode info from location: " + e.localizedMessage)
            }
            // An IOException resumes with an empty list instead of throwing, so callers see a
            // failure the same way as a lookup that found nothing.
            continuation.resume(emptyList())
        }
    }
}

internal object GeocoderUtils {
    suspend fun reverseGeocode(geocoder: Geocoder, latitude: Double, longitude: Double): List<Address> =
        geocoder.reverseGeocode(latitude, longitude)
}
