/*
 * Models a session event as a Room row in session_events: a SessionEventCode, optional session,
 * notification and message details and a numeric value, stamped with seconds since the epoch.
 * parse builds one from a comma-separated line of seven or eight fields. toJson turns it into a
 * JSONObject, writes only the optional fields that are non-null and leaves out the id. The
 * @JvmField properties are reachable from Java as plain fields. equals and hashCode cover every
 * property including the random id, so separately created events are unequal unless they share an
 * id.
 */
package app.db.model

import androidx.room.Entity
import androidx.room.PrimaryKey
import org.json.JSONException
import org.json.JSONObject
import java.text.ParseException
import java.util.Date
import java.util.UUID

@Entity(tableName = "session_events")
class SessionEvent(
    @JvmField @PrimaryKey val id: UUID = UUID.randomUUID(),
    @JvmField val date: Long = Date(System.currentTimeMillis()).time / 1000,
    @JvmField val code: SessionEventCode,
    @JvmField val sessionHash: String? = null,
    @JvmField val notificationId: String? = null,
    @JvmField val notificationAction: String? = null,
    @JvmField val messageId: String? = null,
    @JvmField val value: Long? = null
) {

    /**
     * Serialize object to JSONObject
     */
    @Throws(JSONException::class)
    fun toJson(): JSONObject = JSONObject().apply {
        put("date", date)
        // The code property is written, not the enum constant's name. parse matches against the
        // same property.
        put("code", code.code)
        sessionHash?.let { put("session_hash", it) }
        notificationId?.let { put("notification_id", it) }
        notificationAction?.let { put("notification_action", it) }
        messageId?.let { put("message_id", it) }
        value?.let { put("value", it) }
    }

    override fun toString(): String {
        return "SessionEvent(" +
                "id=$id, " +
                "date=$date, " +
                "code=$code, " +
                "session_hash=$sessionHash, " +
                "notification_id=$notificationId, " +
                "notification_action=$notificationAction, " +
                "message_id=$messageId, " +
                "value=$value)"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SessionEvent) return false

        if (id != other.id) return false
        if (date != other.date) return false
        if (code != other.code) return false
        if (sessionHash != other.sessionHash) return false
        if (notificationId != other.notificationId) return false
        if (notificationAction != other.notificationAction) return false
        if (messageId != other.messageId) return false
        if (value != other.value) return false

        return true
    }

    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + date.hashCode()
        result = 31 * result + code.hashCode()
        result = 31 * result + (sessionHash?.hashCode() ?: 0)
        result = 31 * result + (notificationId?.hashCode() ?: 0)
        result = 31 * result + (notificationAction?.hashCode() ?: 0)
        result = 31 * result + (messageId?.hashCode() ?: 0)
        result = 31 * result + (value?.hashCode() ?: 0)
        return result
    }

    /**
     * Parses SessionEvent instances from CSV data.
     */
    companion object {
        /**
         * Parses a SessionEvent instance from a CSV-formatted string. The string must be formatted as:
         *
         * `session,code,date,value,message_id,notification_id,session_hash[,notification_action]`
         *
         * @param csv The CSV string defining the session event
         * @return A SessionEvent instance reflecting the information provided in the CSV string
         * @throws ParseException if the csv string is missing required fields or if fields contain invalid values.
         */
        @Throws(ParseException::class)
        fun parse(csv: String): SessionEvent {
            // Splitting on a plain string keeps trailing empty fields. For example,
            // "session,c,,,,,h" has seven tokens: date falls back to now, value to 0, the message
            // and notification ids to null, and the session hash to "h". notificationAction is
            // null because index 7 is past the end.
            val tokens = csv.split(",").toTypedArray()
            if (tokens.size < 7 || tokens.size > 8) {
                throw ParseException("Wrong number of tokens. Found <${tokens.size}> should be 7 or 8", 0)
            }
            if ("session" != tokens[0]) {
                throw ParseException("First token is not 'session'", 0)
            }
            // getNonEmptyToken turns an empty or "null" token into null. Unless the token equals
            // some SessionEventCode's code, parsing fails at token index 1.
            val code = getNonEmptyToken(tokens, 1).let { str ->
                SessionEventCode.values().find { c -> c.code == str } ?: throw ParseException("Invalid Session Event Code", 1)
            }

            // The offsets in these ParseExceptions are token indexes, not character positions in
            // csv.
            val date = if (isMissing(tokens[2])) Date().time / 1000 else tokens[2].toLongOrNull() ?: throw ParseException("Invalid date", 2)
            // A missing value becomes 0 rather than null, so a parsed event always has "value" in
            // toJson. The session hash is the only trailing field that must be present; without it
            // parsing fails at index 6.
            return SessionEvent(
                date = date,
                code = code,
                value = if (isMissing(tokens[3])) 0 else tokens[3].toLongOrNull() ?: throw ParseException("Invalid value", 3),
                messageId = getNonEmptyToken(tokens, 4),
                notificationId = getNonEmptyToken(tokens, 5),
                sessionHash = getNonEmptyToken(tokens, 6)
                    ?: throw ParseException("Session Hash is missing", 6),
                notificationAction = getNonEmptyToken(tokens, 7)
            )
        }
    }
}
