package app.session

import app.db.model.CustomEvent
import app.db.model.SessionEvent
import java.util.concurrent.atomic.AtomicReference

/** The last tapped notification (sent with the next app open) and the store that events are logged to. */
class TapState(private val eventStore: EventStore) {
    val notificationId = AtomicReference<String?>(null)
    val notificationCategory = AtomicReference<String?>(null)

    suspend fun logSessionEvent(event: SessionEvent) = eventStore.saveSessionEvents(listOf(event))

    suspend fun logCustomEvent(event: CustomEvent) = eventStore.saveCustomEvents(listOf(event))
}
