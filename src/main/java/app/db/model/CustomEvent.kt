/*
 * Models a named custom event as a Room row in custom_events, built either directly or from a
 * comma-separated line through parse, and turned into a JSONObject by toJson. Its identity is a
 * random UUID, and date holds whole seconds since the epoch, taken from the current clock when no
 * date is supplied. The id is left out of the JSON but is part of equals and hashCode, so two
 * events with identical fields but different ids are unequal.
 */
package app.db.model

import androidx.room.Entity
import androidx.room.PrimaryKey
import app.util.JsonBase64
import com.sailthru.mobile.sdk.enums.EventSource
import org.json.JSONException
import org.json.JSONObject
import java.text.ParseException
import java.util.Date
import java.util.UUID

@Entity(tableName = "custom_events")
class CustomEvent(
    @PrimaryKey val id: UUID = UUID.randomUUID(),
    val date: Long = Date(System.currentTimeMillis()).time / 1000,
    val name: String,
    val source: EventSource? = null,
    val vars: String? = null
) {

    /**
     * Serialize object to JSONObject.
     */
    @Throws(JSONException::class)
    fun toJson(): JSONObject = JSONObject().apply {
        put("date", date)
        put("name", name)
        source?.sourceName?.let {
            put("source", it)
        }
        // vars is kept as an encoded string, and the "vars" key is written only when
        // JsonBase64.fromBase64 returns a non-null value for it; otherwise the key is left out.
        vars?.let { JsonBase64.fromBase64(it)?.let { put("vars", it) } }
    }

    override fun toString(): String {
        return "CustomEvent(id=$id, date=$date, name=$name, source=$source, vars=$vars)"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CustomEvent) return false

        if (id != other.id) return false
        if (date != other.date) return false
        if (name != other.name) return false
        if (source != other.source) return false
        if (vars != other.vars) return false

        return true
    }

    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + date.hashCode()
        result = 31 * result + name.hashCode()
        result = 31 * result + (source?.hashCode() ?: 0)
        result = 31 * result + (vars?.hashCode() ?: 0)
        return result
    }

    /**
     * Parses CustomEvent instances from CSV data.
     */
    companion object {
        /**
         * Parses a CustomEvent instance from a CSV-formatted string.
         *
         * @throws ParseException if the csv string is missing required fields or if fields contain invalid values.
         */
        @Throws(ParseException::class)
        fun parse(csv: String): CustomEvent {
            // Kotlin's split keeps trailing empty fields. So "custom,tap,,," yields five tokens:
            // name "tap", an empty date that becomes the current time, an empty source that falls
            // back to SOURCE_ST_MOBILE, and vars null.
            val tokens = csv.split(",".toRegex()).toTypedArray()
            if (tokens.size < 4 || tokens.size > 5) {
                throw ParseException("Wrong number of tokens. Found <${tokens.size}> should be either 4 or 5", 0)
            }
            if ("custom" != tokens[0]) {
                throw ParseException("First token is not 'custom'", 0)
            } else {
                val vars = if (tokens.size == 5 && !isMissing(tokens[4])) tokens[4] else null
                val sourceStr = getNonEmptyToken(tokens, 3)
                // A source token that is present but matches no sourceName gives a null source,
                // not an error. Only an absent, empty or "null" token selects SOURCE_ST_MOBILE.
                val source =
                    if (sourceStr != null) EventSource.values().find { ev -> ev.sourceName == sourceStr }
                    else EventSource.SOURCE_ST_MOBILE
                // name is taken as it stands, even if empty. A date that is not a whole number
                // fails with offset 2, which is the token index rather than a character position.
                return CustomEvent(
                    name = tokens[1],
                    date = if (isMissing(tokens[2])) Date().time / 1000 else tokens[2].toLongOrNull() ?: throw ParseException("Invalid date", 2),
                    source = source,
                    vars = vars
                )
            }
        }
    }
}
