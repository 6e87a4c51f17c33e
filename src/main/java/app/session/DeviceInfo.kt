package app.session

/** Facts about the device (OS, model, app version); nothing here reads them yet. */
class DeviceInfo
