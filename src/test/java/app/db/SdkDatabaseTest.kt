/*
 * Checks the Room DAOs of SdkDatabase against an in-memory build. The device table holds one row:
 * replace overwrites it, and the setters change it in place. The session and custom event tables
 * return rows sorted by date, keep one copy of a repeated insert, and empty themselves through
 * getAllAndDelete. JUnit makes a new test instance for each test, so each test gets a fresh
 * database from the field initializer, and close releases it afterwards.
 */
package app.db

import androidx.room.Room
import app.db.model.CustomEvent
import app.db.model.DeviceData
import app.db.model.SessionEvent
import app.db.model.SessionEventCode
import com.sailthru.mobile.sdk.enums.EventSource
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The DAOs' insert / get / delete rules on the hand-written database. */
@RunWith(RobolectricTestRunner::class)
class SdkDatabaseTest {
    /**
     * A new in-memory database starts empty, so the null and zero reads at the start of the first
     * test hold without any cleanup.
     */
    private val db = Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(), SdkDatabase::class.java).build()

    @After
    fun close() = db.close()

    @Test
    fun deviceTableHoldsOneRowThatReplaceSwapsAndUpdatesChange() = runBlocking {
        val dao = db.deviceDao()
        // With no row stored, the string reads give null, while the notifications flag reads 0
        // rather than null.
        assertNull(dao.getDeviceId())
        assertNull(dao.getToken())
        assertEquals(0, dao.getNotificationsEnabled())

        // Replacing with another id still leaves one row: d-1 cannot be found afterwards, so
        // replace does not add a row beside the old one.
        dao.replace(DeviceData("d-1", null, 1))
        dao.replace(DeviceData("d-2", "t-2", 0))
        assertEquals("d-2", dao.getDeviceId())
        assertNull(dao.findByDeviceId("d-1"))

        // setToken and setNotificationsEnabled take no id; they change the one stored row, here
        // d-2, as the equality check shows.
        dao.setToken("t-3")
        dao.setNotificationsEnabled(1)
        assertEquals(DeviceData("d-2", "t-3", 1), dao.findByDeviceId("d-2"))
        dao.deleteAll()
        assertNull(dao.getDeviceId())
    }

    @Test
    fun eventsComeBackInDateOrderAReinsertReplacesAndGetAllAndDeleteEmptiesTheTable() = runBlocking {
        val sessions = db.sessionEventDao()
        val open = SessionEvent(date = 20, code = SessionEventCode.APP_OPEN, sessionHash = "h", messageId = "m", value = 5)
        val end = SessionEvent(date = 10, code = SessionEventCode.SESSION_END)
        sessions.insertAll(listOf(open, end))
        // Inserting open again leaves a single copy, and getAllAndDelete returns end (date 10)
        // before open (date 20) even though open was inserted first.
        sessions.insertAll(listOf(open))
        assertEquals(listOf(end, open), sessions.getAllAndDelete())
        assertTrue(sessions.getAll().isEmpty())

        val customs = db.customEventDao()
        val studied = CustomEvent(date = 30, name = "studied", source = EventSource.SOURCE_ST_MOBILE, vars = "e30=")
        val plain = CustomEvent(date = 20, name = "opened")
        // studied appears twice in one batch yet comes back only once.
        customs.insertAll(listOf(studied, plain, studied))
        assertEquals(listOf(plain, studied), customs.getAll())
        assertEquals(listOf(plain, studied), customs.getAllAndDelete())
        assertTrue(customs.getAll().isEmpty())
    }
}
