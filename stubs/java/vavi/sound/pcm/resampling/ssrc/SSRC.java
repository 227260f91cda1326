// Stand-in for vavi-sound's SSRC sample-rate converter (no registry serves it): a windowed-sinc resampler for
// interleaved 16-bit little-endian PCM, streamed from in to out.
package vavi.sound.pcm.resampling.ssrc;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SSRC {
    private static final int ZEROS = 16; // sinc zero crossings on each side of a tap window

    /**
     * Reads at most length bytes of PCM at srcRate and writes it at dstRate. gain is in dB (0 keeps
     * the level); dither and twoPass are accepted and not used.
     */
    public void convert(InputStream in, OutputStream out, int srcRate, int dstRate, int srcBytesPerSample,
                        int dstBytesPerSample, int channels, long length, double gain, int dither, boolean twoPass)
            throws IOException {
        if (srcBytesPerSample != 2 || dstBytesPerSample != 2) throw new IllegalArgumentException("16-bit PCM only");
        double ratio = (double) dstRate / srcRate, cutoff = Math.min(1.0, ratio), scale = Math.pow(10, gain / 20);
        int half = (int) Math.ceil(ZEROS / cutoff);
        Input src = new Input(in, channels, length);
        byte[] outBuf = new byte[4096 * channels];
        int outLen = 0;
        for (long n = 0; ; n++) {
            double t = n / ratio;
            long center = (long) Math.floor(t);
            src.fill(center + half);
            if (src.eof && t >= src.end()) break;
            src.drop(center - half);
            for (int ch = 0; ch < channels; ch++) {
                double sum = 0;
                for (long k = center - half + 1; k <= center + half; k++) {
                    double x = t - k;
                    double w = 0.5 * (1 + Math.cos(Math.PI * x / half));
                    double s = x == 0 ? cutoff : Math.sin(Math.PI * cutoff * x) / (Math.PI * x);
                    sum += src.get(k, ch) * s * w;
                }
                int v = (int) Math.round(sum * scale);
                v = Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, v));
                outBuf[outLen++] = (byte) v;
                outBuf[outLen++] = (byte) (v >> 8);
            }
            if (outLen == outBuf.length) {
                out.write(outBuf, 0, outLen);
                outLen = 0;
            }
        }
        out.write(outBuf, 0, outLen);
        out.flush();
    }

    /** A sliding window over the input frames. */
    private static final class Input {
        private final InputStream in;
        private final int channels;
        private long remaining, base; // bytes still allowed; index of the first frame held
        private short[] frames = new short[8192];
        private int count; // frames held (times channels samples)
        private final byte[] bytes = new byte[8192];
        private int pending; // bytes of a partial frame kept at the start of bytes
        boolean eof;

        Input(InputStream in, int channels, long length) {
            this.in = in;
            this.channels = channels;
            this.remaining = length;
        }

        long end() { return base + count; }

        double get(long frame, int ch) {
            return frame < base || frame >= base + count ? 0 : frames[(int) (frame - base) * channels + ch];
        }

        void fill(long lastFrame) throws IOException {
            while (!eof && base + count <= lastFrame) {
                int want = (int) Math.min(bytes.length - pending, remaining);
                int got = want <= 0 ? -1 : in.read(bytes, pending, want);
                if (got < 0) { eof = true; return; }
                remaining -= got;
                int total = pending + got, frameBytes = 2 * channels, whole = total / frameBytes;
                if ((count + whole) * channels > frames.length) {
                    short[] bigger = new short[Math.max(frames.length * 2, (count + whole) * channels)];
                    System.arraycopy(frames, 0, bigger, 0, count * channels);
                    frames = bigger;
                }
                for (int i = 0; i < whole * channels; i++) {
                    frames[count * channels + i] = (short) ((bytes[2 * i] & 0xff) | (bytes[2 * i + 1] << 8));
                }
                count += whole;
                pending = total - whole * frameBytes;
                System.arraycopy(bytes, whole * frameBytes, bytes, 0, pending);
            }
        }

        void drop(long firstFrame) {
            int n = (int) Math.min(count, firstFrame - base);
            if (n < 4096) return; // compact only now and then
            System.arraycopy(frames, n * channels, frames, 0, (count - n) * channels);
            count -= n;
            base += n;
        }
    }
}
