/*
 * Forwards the SDK's Logger calls to android.util.Log at debug, warning and error priority,
 * passing the tag and message unchanged.
 */
package app.session

import android.util.Log
import com.sailthru.mobile.sdk.interfaces.Logger

class AndroidLogger : Logger {
    override fun d(tag: String, message: String) {
        Log.d(tag, message)
    }

    override fun w(tag: String, message: String) {
        Log.w(tag, message)
    }

    override fun e(tag: String, message: String) {
        Log.e(tag, message)
    }
}
