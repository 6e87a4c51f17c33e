package app.session

import java.util.UUID

/** The current session: its hash goes with each session event. */
class SessionState {
    @Volatile
    var sessionHash: String = UUID.randomUUID().toString()
}
