/*
 * Checks how PenConfigFactory maps a 14-digit serial number to a pen config, and how
 * PenModelHelper turns a byte count into samples per channel. The first test reads the model name,
 * channel type, OTA strategy, realtime, Wi-Fi and key support for several serial prefixes. The
 * second test ties the channel count to the bytes per block.
 */
package com.evrovan.teemo.bluetooth.penconfig

import com.evrovan.teemo.bluetooth.PenModelHelper
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** The pen model and features that a serial number selects. */
class PenConfigFactoryTest {

    @Test
    fun serialPrefixSelectsModelAndFeatures() {
        val tr2 = PenConfigFactory.createConfig("50212345678901")
        assertEquals("tr2", tr2.modelName)
        assertEquals(ChannelType.MONO, tr2.channelType)
        assertEquals(OTAStrategy.OS_RUN_TR2, tr2.otaStrategy)
        assertFalse(tr2.isRealtimeSupported)
        assertEquals(0, tr2.supportedKeys.size)

        // Prefixes 506 and 520, and also an unlisted 999, all give c1.
        for (sn in listOf("50612345678901", "52012345678901", "99912345678901")) {
            val c1 = PenConfigFactory.createConfig(sn)
            assertEquals("c1", c1.modelName)
            assertEquals(ChannelType.DUAL, c1.channelType)
            assertFalse(c1.isWifiSupported)
        }

        val c2 = PenConfigFactory.createConfig("52112345678901")
        assertEquals("c2", c2.modelName)
        assertTrue(c2.isWifiSupported)

        val c1Max = PenConfigFactory.createConfig("52412345678901")
        assertEquals("c1_max", c1Max.modelName)
        assertEquals(ChannelType.QUAD, c1Max.channelType)
        // assertArrayEquals compares in order, so the keys must come back in exactly this
        // sequence.
        assertArrayEquals(arrayOf(PenConfigKeys.recTypeKey, PenConfigKeys.recModeKey, PenConfigKeys.lightKey,
                PenConfigKeys.autodelKey), c1Max.supportedKeys)

        // These serials are told apart beyond the first three digits: 10171 gives aigo_sr10, 10172
        // gives aigo_sr20 and 10252 gives jnn.
        assertEquals("aigo_sr10", PenConfigFactory.createConfig("10171012345678").modelName)
        assertEquals("aigo_sr20", PenConfigFactory.createConfig("10172012345678").modelName)
        assertEquals("jnn", PenConfigFactory.createConfig("10252012345678").modelName)
    }

    @Test
    fun blocksOfEachChannelCountAsTheSameTime() {
        // one 80-byte block for each of the pen's channels (1, 2 or 4) is the same stretch of recording
        for ((sn, bytes) in listOf("50212345678901" to 80L, "50612345678901" to 160L, "52412345678901" to 320L))
            // 80 bytes on one channel, 160 on two and 320 on four are each 80 bytes per channel.
            // Twenty samples in every case means 4 bytes per channel sample.
            assertEquals(sn, 20, PenModelHelper.toChannelSamples(bytes, sn))
    }
}
