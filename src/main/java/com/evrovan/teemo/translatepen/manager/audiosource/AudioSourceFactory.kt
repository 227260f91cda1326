/*
 * Builds a 16 kHz mono 16-bit microphone source whose buffer is the platform minimum size, but
 * never below 8192 bytes.
 */
package com.evrovan.teemo.translatepen.manager.audiosource

import android.media.AudioFormat
import android.media.AudioRecord

class AudioSourceFactory {
    fun getSystemAudioSource(): AudioSource {
        return AudioSource(16000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, Math.max(8192, AudioRecord.getMinBufferSize(16000,AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT)))
    }
}
