/*
 * Lets session code refer to SailthruMobileCore by the shorter name MobileSdk.
 */
package app.session

internal typealias MobileSdk = SailthruMobileCore
