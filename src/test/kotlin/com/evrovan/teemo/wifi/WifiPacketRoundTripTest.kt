package com.evrovan.teemo.wifi

import com.evrovan.teemo.translatepen.room.RecordType
import com.evrovan.teemo.wifi.compatible.protocol.WifiMessageDispatcher
import com.evrovan.teemo.wifi.compatible.protocol.WifiPacketBuilder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** A Wi-Fi frame made by the app's builder is read back by its parser. */
@RunWith(RobolectricTestRunner::class)
class WifiPacketRoundTripTest {

    @Test
    fun fileDownloadFrameRoundTrips() {
        // Page 3 of 2-page slices: the pen is asked from byte 160 for 160 bytes.
        val packet = WifiPacketBuilder.buildFileDownload(42L, 3, 2, RecordType.Common)
        val le = { from: Int, to: Int -> (from until to).sumOf { (packet[it].toInt() and 0xff) shl (8 * (it - from)) } }
        assertEquals(packet.size, le(0, 3))
        assertEquals(1, le(3, 4))
        assertEquals(12, le(4, 6))
        val json = String(packet, 8, le(6, 8))
        assertTrue(json, json.contains("\"session\":42") && json.contains("\"start\":160") && json.contains("\"end\":160"))

        var got: Pair<Long, Int>? = null
        WifiMessageDispatcher.parse(packet, object : WifiEventListener {
            override fun onData(timestamp: Long, data: Int) { got = timestamp to data }
        })
        assertEquals(42L to 0, got)
    }
}
