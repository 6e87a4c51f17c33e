/*
 * Bridges the callback-based Geocoder API on Android 13 and later into a coroutine by resuming the
 * given continuation with the addresses found.
 */
package app.util

import android.location.Address
import android.location.Geocoder
import android.os.Build
import androidx.annotation.RequiresApi
import app.session.BuildConfig
import app.session.SailthruMobileCore
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation

@RequiresApi(Build.VERSION_CODES.TIRAMISU)
internal class GeocodeResumeListener(
    private val continuation: CancellableContinuation<List<Address>>
) : Geocoder.GeocodeListener {
    override fun onGeocode(addressList: MutableList<Address>) {
        continuation.resume(addressList)
    }

    override fun onError(errorMessage: String?) {
        if (BuildConfig.DEBUG) {
            SailthruMobileCore.getAnInstance().logger.e("SailthruMobile", "Failed to get geocode info from location: $errorMessage")
        }
        // Errors resume with an empty list rather than an exception, so the awaiting caller sees a
        // failure the same way as no results.
        continuation.resume(emptyList())
    }
}
