package app.coroutines

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

/** The dispatchers the SDK's scopes run on. */
open class DispatcherProvider {
    open val main: CoroutineDispatcher = Dispatchers.Main
    open val default: CoroutineDispatcher = Dispatchers.Default
}
