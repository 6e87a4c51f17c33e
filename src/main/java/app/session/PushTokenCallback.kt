package app.session

import app.util.SuccessCallback

/** Sends a fetched push token to the SDK's server when it is not the device's token yet. */
class PushTokenCallback(private val device: Device) : SuccessCallback<String> {
    override suspend fun onSuccess(response: String) {
        if (response != device.getPushToken()) {
            MobileSdk.getInstance().sendRequest(RequestRunnable.UpdatePushToken(response))
        }
    }
}
