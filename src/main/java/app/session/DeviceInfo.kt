package app.session

/** Facts about the device; the device payload sends the platform only. */
class DeviceInfo
