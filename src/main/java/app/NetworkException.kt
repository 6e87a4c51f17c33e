package app

/** A non-2xx answer of the SDK's server. */
class NetworkException(val code: Int, message: String) : Exception(message)
