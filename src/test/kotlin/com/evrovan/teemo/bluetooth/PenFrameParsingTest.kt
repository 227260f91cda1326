package com.evrovan.teemo.bluetooth

import com.evrovan.teemo.bluetooth.compatible.action.C1ActionParser
import com.evrovan.teemo.bluetooth.compatible.stick.StickCommandParser
import com.evrovan.teemo.translatepen.manager.UserManager
import com.evrovan.teemo.translatepen.room.RecordType
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.ByteArrayOutputStream

/** Pen frames as they arrive on the command characteristic become the events the app receives. */
@RunWith(RobolectricTestRunner::class)
class PenFrameParsingTest {

    private class Frame : ByteArrayOutputStream() {
        fun le(v: Int, n: Int) = apply { for (k in 0 until n) write(v shr (8 * k) and 0xff) }
    }

    private class Recorder : PenEventCallback {
        val sessions = ArrayList<Triple<Int, Int, RecordType>>()
        var raw: ByteArray? = null
        override fun onRecordStart(start: Int, powerMode: Int, volume: Int, recordType: RecordType) {
            sessions.add(Triple(start, powerMode, recordType))
        }
        override fun onRawData(value: ByteArray) { raw = value }
    }

    @Test
    fun tr2SessionListFrameGivesEachSessionThenTheEnd() {
        // The model is read from the user's preferences; nothing in the app sets UserManager's context in a test.
        UserManager::class.java.getDeclaredField("appContext").apply { isAccessible = true }
                .set(null, RuntimeEnvironment.getApplication())
        UserManager.getInstance().setPenModel("tr2")
        // A 20-byte frame (MTU 23): SESSIONS_CONFIRM, two session ids, then 0 ends the list.
        val frame = Frame().le(0x09, 2).le(1001, 4).le(1002, 4).le(0, 10).toByteArray()
        val events = Recorder()
        C1ActionParser.parse(frame, events)
        assertEquals(listOf(1001, 1002, 0), events.sessions.map { it.first })
    }

    @Test
    fun c2TypedFramesGiveSessionsAndAudio() {
        // REC_SESSIONS_CNF: uid 7, total 2, start 0, two records (id, size, type low, type high).
        val list = Frame().le(1, 1).le(0x1A, 2).le(7, 4).le(2, 2).le(0, 2)
                .le(5001, 4).le(1600, 4).le(1, 1).le(0, 1)
                .le(5002, 4).le(800, 4).le(4, 1).le(0, 1).toByteArray()
        val events = Recorder()
        StickCommandParser.handlePacket(list, events)
        assertEquals(listOf(Triple(5001, 200, RecordType.Common), Triple(5002, 100, RecordType.Memo),
                Triple(0, 0, RecordType.Common)), events.sessions)

        // Audio: session 5001, offset 160, 80 bytes become [index 3 (u24)][size 80][payload].
        val payload = ByteArray(80) { it.toByte() }
        val audio = Frame().le(2, 1).le(5001, 4).le(160, 4).le(80, 1).apply { write(payload) }.toByteArray()
        StickCommandParser.handlePacket(audio, events)
        assertArrayEquals(byteArrayOf(3, 0, 0, 80) + payload, events.raw)
    }
}
