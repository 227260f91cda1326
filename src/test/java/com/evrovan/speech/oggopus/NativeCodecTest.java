/*
 * Encodes one second of a 440 Hz tone to Ogg-Opus and splits the pages back into packets by hand.
 * It decodes them with OpusStreamDecoder and checks that the sample count comes back within one
 * frame. A second test checks the exact size of the Speex output for the same tone.
 */
package com.evrovan.speech.oggopus;

import static org.junit.Assert.assertEquals;

import com.evrovan.dictation.decoder.OpusStreamDecoder;
import com.evrovan.speech.longasr.speex.SpeexEncoder;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The app's audio codecs over their native libraries: Ogg-Opus there and back, Speex frame sizes. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class NativeCodecTest {
    private static final short[] SECOND = new short[16000];

    static {
        for (int i = 0; i < SECOND.length; i++) SECOND[i] = (short) (10000 * Math.sin(2 * Math.PI * 440 * i / 16000));
    }

    @Test
    public void oggOpusDecodesBackToTheSameNumberOfSamples() {
        ByteArrayOutputStream ogg = new ByteArrayOutputStream();
        OggOpusEncoder encoder = new OggOpusEncoder();
        encoder.setListener(page -> { ogg.write(page, 0, page.length); return 0; });
        encoder.create(16000, 1);
        byte[] pcm = new byte[SECOND.length * 2];
        // Little-endian 16-bit PCM, low byte first.
        for (int i = 0; i < SECOND.length; i++) { pcm[2 * i] = (byte) SECOND[i]; pcm[2 * i + 1] = (byte) (SECOND[i] >> 8); }
        // 640 bytes are 320 samples, 20 ms; the 32000 bytes divide into exactly 50 writes.
        for (int i = 0; i < pcm.length; i += 640) encoder.write(Arrays.copyOfRange(pcm, i, i + 640));
        encoder.drain();
        encoder.destroy();

        List<byte[]> packets = new ArrayList<>();
        byte[] o = ogg.toByteArray();
        ByteArrayOutputStream packet = new ByteArrayOutputStream();
        for (int pos = 0; pos < o.length; ) {
            // In the Ogg page layout, byte 26 holds the segment count and the lacing table starts
            // at byte 27. A segment shorter than 255 ends a packet. packet is not reset between
            // pages, so a packet that spans pages is joined.
            int segments = o[pos + 26] & 255, body = pos + 27 + segments;
            for (int i = 0; i < segments; i++) {
                int len = o[pos + 27 + i] & 255;
                packet.write(o, body, len);
                body += len;
                if (len < 255) { packets.add(packet.toByteArray()); packet.reset(); }
            }
            pos = body;
        }
        // The first packet is the Opus ID header. Its pre-skip, little-endian at bytes 10–11, is
        // counted at 48 kHz, so dividing by 3 gives 16 kHz samples, e.g. 312 becomes 104.
        int preSkip48k = (packets.get(0)[10] & 255) | ((packets.get(0)[11] & 255) << 8);
        long handle = OpusStreamDecoder.createDecoder(1, 16000);
        ArrayList<short[]> out = new ArrayList<>();
        // The first two packets are the ID and comment headers, not audio.
        for (byte[] p : packets.subList(2, packets.size())) OpusStreamDecoder.decode(handle, p, out);
        OpusStreamDecoder.destroyDecoder(handle);
        int samples = 0;
        for (short[] s : out) samples += s.length;
        // The tolerance of 320 is one 20 ms frame at 16 kHz.
        assertEquals(SECOND.length, samples - preSkip48k / 3, 320);
    }

    @Test
    public void speexWidebandGivesFiftyFramesOfItsSizeASecond() {
        byte[] speex = new SpeexEncoder().encode(SECOND);
        // 16000 samples at fifty frames a second make 50 frames of 320 samples, each 60 bytes,
        // with no other bytes in the output.
        assertEquals(50 * 60, speex.length);
    }
}
