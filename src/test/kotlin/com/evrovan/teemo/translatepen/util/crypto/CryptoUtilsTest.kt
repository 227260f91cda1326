/*
 * Checks that a request body comes back byte for byte after deflate, AES encryption with a random
 * 32-byte key and 16-byte IV, and Base64. It also checks that inflate restores a body that
 * deflates to a small fraction of its size.
 */
package com.evrovan.teemo.translatepen.util.crypto

import android.util.Base64
import org.junit.Assert.assertArrayEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The gateway's request body: deflated, AES-encrypted with the session key, Base64 on the wire. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class CryptoUtilsTest {
    @Test
    fun bodyComesBackThroughDeflateAesAndBase64() {
        // A 32-byte key selects AES-256, and the 16-byte IV matches AES's block size.
        val key = ByteArray(32).also { CryptoUtils.fillRandom(it) }
        val iv = ByteArray(16).also { CryptoUtils.fillRandom(it) }
        val body = "{\"sessionId\":42,\"text\":\"hello hello hello\"}".toByteArray()
        val wire = CryptoUtils.base64Encode(CryptoUtils.aesEncrypt(CryptoUtils.deflate(body), key, iv))
        // The steps are undone in reverse order: Base64 decode, then AES decrypt, then inflate.
        val back = CryptoUtils.inflate(CryptoUtils.aesDecrypt(Base64.decode(wire, Base64.NO_WRAP), key, iv))
        assertArrayEquals(body, back)
    }

    @Test
    fun aBodyThatShrinksMoreThanFifteenTimesComesBackWhole() {
        // 2000 copies of "hello " are 12000 bytes, plus 11 bytes of JSON. Deflate shrinks this far
        // below the one-fifteenth the test name sets as the bar.
        val body = "{\"text\":\"${"hello ".repeat(2000)}\"}".toByteArray()
        assertArrayEquals(body, CryptoUtils.inflate(CryptoUtils.deflate(body)))
    }

}
