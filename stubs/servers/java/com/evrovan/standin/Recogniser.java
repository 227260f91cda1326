/* Stand-in for speech recognition, shared by the speech stand-in (SpeechStandIn) and the backend's record
 * transcription (BackendStandIn). No served package recognises speech here, so this plain recogniser finds
 * the voiced stretches of the audio and tells each one's time span; it recognises no words.
 * - LINEAR16 (16-bit little-endian PCM, or a WAV file): a 20 ms frame is voiced when its RMS passes 400.
 * - OGG_OPUS: the pages are split into packets, decoded by the app's own OpusStreamDecoder (over Debian's libopus)
 *   when it is on the class path and then taken as LINEAR16; without it, a packet is voiced when it carries more than
 *   14 bytes per 20 ms (the VBR encoder spends 3 bytes on silence; on steady voice it may spend less than that
 *   after a second, so long stretches are cut short there).
 * A stretch ends after 400 ms without voice; stretches shorter than 100 ms are dropped. */
package com.evrovan.standin;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

public class Recogniser {
    /** One result: a voiced stretch [startMs, endMs); final once the stretch has ended. */
    public static final class Result {
        public final long startMs, endMs;
        public final boolean isFinal;
        Result(long s, long e, boolean f) { startMs = s; endMs = e; isFinal = f; }
        public String text() { return String.format(java.util.Locale.ROOT, "[speech %.2f-%.2f s]", startMs / 1000.0, endMs / 1000.0); }
    }

    private final boolean ogg;
    private final int rate;
    private long pos, start = -1, lastVoice, lastInterim;
    private final ByteArrayOutputStream pending = new ByteArrayOutputStream();
    private final ByteArrayOutputStream packet = new ByteArrayOutputStream();
    private int oggPages;
    private long opus;   // the app's Opus decoder, once the stream's OpusHead has come (0: none)
    private final ByteArrayOutputStream decoded = new ByteArrayOutputStream();

    public Recogniser(boolean oggOpus, int sampleRate) { ogg = oggOpus; rate = sampleRate > 0 ? sampleRate : 16000; }

    /** Feeds received audio; answers the results it brings: interim ones every 500 ms of a stretch, finals. */
    public List<Result> feed(byte[] audio) {
        List<Result> out = new ArrayList<>();
        pending.write(audio, 0, audio.length);
        byte[] b = pending.toByteArray();
        int used = ogg ? oggPackets(b, out) : pcmFrames(b, out);
        pending.reset();
        pending.write(b, used, b.length - used);
        return out;
    }

    /** Ends the audio: the open stretch, if any, becomes final. */
    public List<Result> finish() {
        List<Result> out = new ArrayList<>();
        if (start >= 0 && lastVoice - start >= 100) out.add(new Result(start, lastVoice, true));
        start = -1;
        return out;
    }

    /** All final results of a whole file (WAV, Ogg-Opus or raw 16 kHz PCM). */
    public static List<Result> ofFile(byte[] f) {
        boolean ogg = f.length > 4 && f[0] == 'O' && f[1] == 'g' && f[2] == 'g' && f[3] == 'S';
        int rate = 16000, off = 0;
        if (f.length > 44 && f[0] == 'R' && f[1] == 'I' && f[2] == 'F' && f[3] == 'F') {
            rate = (f[24] & 255) | (f[25] & 255) << 8 | (f[26] & 255) << 16;
            off = 44;
        }
        Recogniser r = new Recogniser(ogg, rate);
        List<Result> out = new ArrayList<>();
        for (Result x : r.feed(java.util.Arrays.copyOfRange(f, off, f.length))) if (x.isFinal) out.add(x);
        out.addAll(r.finish());
        return out;
    }

    private void step(long ms, boolean voiced, List<Result> out) {
        if (voiced) {
            if (start < 0) { start = pos; lastInterim = pos; }
            lastVoice = pos + ms;
        }
        pos += ms;
        if (start < 0) return;
        if (pos - lastVoice >= 400) {
            if (lastVoice - start >= 100) out.add(new Result(start, lastVoice, true));
            start = -1;
        } else if (pos - lastInterim >= 500) {
            lastInterim = pos;
            out.add(new Result(start, lastVoice, false));
        }
    }

    private int pcmFrames(byte[] b, List<Result> out) {
        int frame = rate / 50 * 2, i = 0;
        for (; i + frame <= b.length; i += frame) {
            double sum = 0;
            for (int j = i; j < i + frame; j += 2) { int s = (short) ((b[j] & 255) | b[j + 1] << 8); sum += (double) s * s; }
            step(20, Math.sqrt(sum / (frame / 2)) > 400, out);
        }
        return i;
    }

    /** Ogg pages: "OggS", 22 header bytes, segment table; packets end at a lacing value below 255. */
    private int oggPackets(byte[] b, List<Result> out) {
        int i = 0;
        while (i + 27 <= b.length) {
            int n = b[i + 26] & 255, body = 0;
            if (i + 27 + n > b.length) break;
            for (int k = 0; k < n; k++) body += b[i + 27 + k] & 255;
            if (i + 27 + n + body > b.length) break;
            int p = i + 27 + n;
            for (int k = 0; k < n; k++) {
                int len = b[i + 27 + k] & 255;
                packet.write(b, p, len);
                p += len;
                if (len < 255) { opusPacket(packet.toByteArray(), out); packet.reset(); }
            }
            i = p;
            oggPages++;
        }
        return i;
    }

    /** Calls the app's OpusStreamDecoder (createDecoder answers its handle); 0 when it is not on the class path. */
    private static long decoder(String name, Object... args) {
        try {
            for (java.lang.reflect.Method m : Class.forName("com.evrovan.dictation.decoder.OpusStreamDecoder").getMethods())
                if (m.getName().equals(name)) return ((Number) m.invoke(null, args)).longValue();
        } catch (ReflectiveOperationException | LinkageError e) { /* not on the class path: packet sizes */ }
        return 0;
    }

    private void opusPacket(byte[] p, List<Result> out) {
        if (p.length >= 10 && oggPages == 0 && p[0] == 'O' && p[1] == 'p' && p[4] == 'H') opus = decoder("createDecoder", p[9] & 255, rate);
        if (p.length == 0 || oggPages < 2 && p.length >= 8 && (p[0] == 'O' && p[1] == 'p')) return; // OpusHead, OpusTags
        if (opus > 0) {   // decoded: voiced by energy, as LINEAR16
            java.util.ArrayList<short[]> frames = new java.util.ArrayList<>();
            decoder("decode", opus, p, frames);
            for (short[] f : frames) for (short x : f) { decoded.write(x); decoded.write(x >> 8); }
            byte[] b = decoded.toByteArray();
            int used = pcmFrames(b, out);
            decoded.reset();
            decoded.write(b, used, b.length - used);
            return;
        }
        int config = (p[0] & 255) >> 3, c = p[0] & 3;
        double frameMs = config < 12 ? new double[]{10, 20, 40, 60}[config & 3] : config < 16 ? ((config & 1) == 0 ? 10 : 20)
                : new double[]{2.5, 5, 10, 20}[config & 3];
        int frames = c == 0 ? 1 : c < 3 ? 2 : p.length > 1 ? p[1] & 63 : 1;
        long ms = Math.max(1, Math.round(frameMs * frames));
        step(ms, p.length * 20.0 / ms > 14, out);
    }
}
