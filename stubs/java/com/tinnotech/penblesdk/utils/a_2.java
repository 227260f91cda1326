// Stand-in for the audio decoder of the pen maker's BLE SDK (com.tinnotech.penblesdk; not public, and known here only
// by its obfuscated name a_2): a plain pass-through that reads each chunk as 16-bit little-endian PCM.
package com.tinnotech.penblesdk.utils;

public class a_2 {
    public final int sampleRate, channels;

    private a_2(int sampleRate, int channels) {
        this.sampleRate = sampleRate;
        this.channels = channels;
    }

    /** A decoder with the defaults: 16 kHz mono. */
    public static a_2 a() {
        return new a_2(16000, 1);
    }

    public static a_2 a(int sampleRate, int channels) {
        return new a_2(sampleRate, channels);
    }

    /** The chunk's samples. */
    public short[] a(byte[] data) {
        short[] pcm = new short[data.length / 2];
        for (int i = 0; i < pcm.length; i++) pcm[i] = (short) ((data[2 * i] & 0xff) | (data[2 * i + 1] << 8));
        return pcm;
    }
}
