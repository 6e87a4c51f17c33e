/*
 * Declares suspending load and save calls for lists of session events and custom events.
 */
package app.session

import app.db.model.CustomEvent
import app.db.model.SessionEvent

interface EventStore {
    suspend fun loadSessionEvents(): List<SessionEvent>
    /**
     * Each save call takes a whole list, the same shape its load call returns.
     */
    suspend fun saveSessionEvents(sessionEvents: List<SessionEvent>)
    suspend fun loadCustomEvents(): List<CustomEvent>
    suspend fun saveCustomEvents(customEvents: List<CustomEvent>)
}
