/* Stand-in for the cloud speech services (gRPC, plaintext, on 127.0.0.1): sogou.speech.asr.v1.asr/StreamingRecognize,
 * rmt.v1alpha1.rmt/StreamingInterpretation, tts.v1.tts/Synthesize and StreamingSynthesize, mt.v1.mt/TranslateText.
 * - A call whose "Authorization: Bearer" token was not issued by the token endpoints of the HTTP stand-in
 *   (or has expired) is closed UNAUTHENTICATED.
 * - Recognition: Recogniser (voiced stretches by energy: LINEAR16 as it comes, OGG_OPUS decoded by the app's OpusStreamDecoder, SOGOU_SPEEX by
 *   the energy of its frames decoded by the app's SpeexDecoder when it is on the class path); interim and final
 *   results, one WordInfo per result telling its time span.
 * - Interpretation: the same recognition; each final is followed by its translation, and by the translation's
 *   speech when a tts_config is given.
 * - Translation: a plain marked stand-in, "[" + target language + "] " + text.
 * - Synthesis: Debian's espeak-ng (a voice for the language when it has one) resampled to 16 kHz mono;
 *   LINEAR16 = raw 16-bit PCM, MP3 through Debian's lame, AMR (8 kHz) through the app's own AmrEncInterface. */
package com.evrovan.standin;

import com.evrovan.speech.asr.v1.*;
import com.evrovan.speech.mt.v1.*;
import com.evrovan.speech.rmt.v1alpha1.*;
import com.evrovan.speech.tts.v1.*;
import com.google.protobuf.ByteString;
import com.google.protobuf.Duration;
import io.grpc.*;
import io.grpc.netty.shaded.io.grpc.netty.NettyServerBuilder;
import io.grpc.stub.StreamObserver;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.Map;

/**
 * Serves the four speech services from one gRPC server on which every service is wrapped by the
 * same interceptor. Before a call starts, that interceptor looks the bearer token up in the shared
 * map of expiry times, so whoever fills that map decides access. The two streaming calls share
 * Stream: the config request builds a Recogniser, each later audio request is fed to it, each
 * batch of results becomes responses, and completing the call flushes the open stretch. Synthesis
 * runs outside programs through run and resamples their WAV output by linear interpolation.
 */
public final class SpeechStandIn {
    private final Server server;

    SpeechStandIn(int port, Map<String, Long> tokens) throws java.io.IOException {
        Metadata.Key<String> auth = Metadata.Key.of("Authorization", Metadata.ASCII_STRING_MARSHALLER);
        ServerInterceptor check = new ServerInterceptor() {
            @Override public <Q, A> ServerCall.Listener<Q> interceptCall(ServerCall<Q, A> call, Metadata h, ServerCallHandler<Q, A> next) {
                String t = h.get(auth) == null ? "" : h.get(auth).replaceFirst("^Bearer ", "");
                Long exp = tokens.get(t);
                if (exp == null || exp < System.currentTimeMillis()) {
                    call.close(Status.UNAUTHENTICATED.withDescription("AUTH_FAILED: unknown or expired token"), new Metadata());
                    return new ServerCall.Listener<Q>() {};
                }
                return next.startCall(call, h);
            }
        };
        server = NettyServerBuilder.forAddress(new InetSocketAddress("127.0.0.1", port))
                .addService(ServerInterceptors.intercept(new Asr(), check))
                .addService(ServerInterceptors.intercept(new Rmt(), check))
                .addService(ServerInterceptors.intercept(new Tts(), check))
                .addService(ServerInterceptors.intercept(new Mt(), check)).build().start();
    }

    void stop() { server.shutdownNow(); }

    static StreamingRecognitionResult result(Recogniser.Result r) {
        return StreamingRecognitionResult.newBuilder().setIsFinal(r.isFinal).addAlternatives(SpeechRecognitionAlternative.newBuilder()
                .setTranscript(r.text()).addWords(WordInfo.newBuilder().setWord(r.text()).setStartTime(dur(r.startMs)).setEndTime(dur(r.endMs)))).build();
    }

    static Duration dur(long ms) { return Duration.newBuilder().setSeconds(ms / 1000).setNanos((int) (ms % 1000) * 1000000).build(); }

    static Recogniser recogniser(RecognitionConfig c) {
        if (c.getEncoding() != RecognitionConfig.AudioEncoding.SOGOU_SPEEX)
            return new Recogniser(c.getEncoding() == RecognitionConfig.AudioEncoding.OGG_OPUS, c.getSampleRateHertz());
        try { // Speex frames decoded by the app's own SpeexDecoder (wideband, over Debian's libspeex), then as LINEAR16
            Object d = Class.forName("com.evrovan.speech.longasr.speex.SpeexDecoder").getConstructor().newInstance();
            java.lang.reflect.Method m = d.getClass().getMethod("decode", byte[].class);
            return new Recogniser(false, 16000) {
                @Override public List<Result> feed(byte[] b) {
                    short[] x;
                    try { x = (short[]) m.invoke(d, (Object) b); } catch (ReflectiveOperationException e) { throw Status.INTERNAL.withCause(e).asRuntimeException(); }
                    byte[] pcm = new byte[x == null ? 0 : x.length * 2];
                    for (int i = 0; i < pcm.length / 2; i++) { pcm[2 * i] = (byte) x[i]; pcm[2 * i + 1] = (byte) (x[i] >> 8); }
                    return super.feed(pcm);
                }
            };
        } catch (ReflectiveOperationException | LinkageError e) {
            throw Status.INVALID_ARGUMENT.withDescription("SOGOU_SPEEX: no Speex decoder on the class path: " + e).asRuntimeException();
        }
    }

    static TranslateTextResponse translate(TranslateConfig c, String text) {
        return TranslateTextResponse.newBuilder().setSourceText(text).setTranslatedText("[" + c.getTargetLanguageCode() + "] " + text)
                .setSourceLanguageCode(c.getSourceLanguageCode()).setTargetLanguageCode(c.getTargetLanguageCode()).build();
    }

    /** A stream handler: the first request configures, the rest carry audio; errors close the call. */
    abstract static class Stream<Q, A> implements StreamObserver<Q> {
        final StreamObserver<A> out;
        Recogniser rec;
        Stream(StreamObserver<A> out) { this.out = out; }
        abstract void on(Q q);
        abstract void results(List<Recogniser.Result> rs);
        public void onNext(Q q) {
            try { on(q); } catch (StatusRuntimeException e) { out.onError(e); rec = null; }
        }
        void audio(ByteString b) {
            if (rec == null) throw Status.FAILED_PRECONDITION.withDescription("audio before config").asRuntimeException();
            results(rec.feed(b.toByteArray()));
        }
        public void onError(Throwable t) {}
        public void onCompleted() {
            if (rec != null) { results(rec.finish()); out.onCompleted(); rec = null; }
        }
    }

    static final class Asr extends asrGrpc.asrImplBase {
        @Override public StreamObserver<StreamingRecognizeRequest> streamingRecognize(StreamObserver<StreamingRecognizeResponse> out) {
            return new Stream<StreamingRecognizeRequest, StreamingRecognizeResponse>(out) {
                void on(StreamingRecognizeRequest q) {
                    if (q.hasStreamingConfig()) rec = recogniser(q.getStreamingConfig().getConfig());
                    else audio(q.getAudioContent());
                }
                void results(List<Recogniser.Result> rs) {
                    for (Recogniser.Result r : rs) out.onNext(StreamingRecognizeResponse.newBuilder().setError(com.google.rpc.Status.newBuilder()).addResults(result(r)).build());
                }
            };
        }
    }

    static final class Rmt extends rmtGrpc.rmtImplBase {
        @Override public StreamObserver<StreamingInterpretationRequest> streamingInterpretation(StreamObserver<StreamingInterpretationResponse> out) {
            return new Stream<StreamingInterpretationRequest, StreamingInterpretationResponse>(out) {
                StreamingInterpretationConfig config;
                int index, translations;
                void on(StreamingInterpretationRequest q) {
                    if (q.hasStreamingConfig()) { config = q.getStreamingConfig(); rec = recogniser(config.getAsrConfig().getConfig()); }
                    else if (q.getSessionEnd()) onCompleted();
                    else audio(q.getAudioContent());
                }
                void results(List<Recogniser.Result> rs) {
                    for (Recogniser.Result r : rs) {
                        out.onNext(StreamingInterpretationResponse.newBuilder().setRecognitionResults(RecognitionResult.newBuilder().setResult(result(r)).setIndex(index)).build());
                        if (!r.isFinal) continue;
                        TranslateTextResponse t = translate(config.getMtConfig(), r.text());
                        out.onNext(StreamingInterpretationResponse.newBuilder().setTranslationResults(TranslationResult.newBuilder()
                                .setIndex(translations).setResult(t).setIsFinal(true).setRecognitionIndex(index)).build());
                        if (config.hasTtsConfig()) out.onNext(StreamingInterpretationResponse.newBuilder().setText2SpeechResults(Text2SpeechResult.newBuilder()
                                .setIndex(translations).setResult(SynthesizeResponse.newBuilder().setAudioContent(ByteString.copyFrom(speak(t.getTranslatedText(), config.getTtsConfig()))))).build());
                        index++;
                        translations++;
                    }
                }
            };
        }
    }

    static final class Tts extends ttsGrpc.ttsImplBase {
        @Override public void synthesize(SynthesizeRequest q, StreamObserver<SynthesizeResponse> out) {
            try {
                out.onNext(SynthesizeResponse.newBuilder().setAudioContent(ByteString.copyFrom(speak(q.getInput().getText(), q.getConfig()))).build());
                out.onCompleted();
            } catch (StatusRuntimeException e) { out.onError(e); }
        }
        @Override public void streamingSynthesize(SynthesizeRequest q, StreamObserver<SynthesizeResponse> out) {
            try {
                byte[] a = speak(q.getInput().getText(), q.getConfig());
                for (int i = 0; i < a.length; i += 8192)
                    out.onNext(SynthesizeResponse.newBuilder().setAudioContent(ByteString.copyFrom(a, i, Math.min(8192, a.length - i))).build());
                out.onCompleted();
            } catch (StatusRuntimeException e) { out.onError(e); }
        }
    }

    static final class Mt extends mtGrpc.mtImplBase {
        @Override public void translateText(TranslateTextRequest q, StreamObserver<TranslateTextResponse> out) {
            out.onNext(translate(q.getConfig(), q.getText()));
            out.onCompleted();
        }
    }

    /** Speech of the text in the asked encoding (see the header). */
    static byte[] speak(String text, SynthesizeConfig c) {
        AudioConfig a = c.getAudioConfig();
        String lang = c.getVoiceConfig().getLanguageCode().toLowerCase();
        String voice = lang.startsWith("zh") ? "cmn" : lang.length() >= 2 ? lang.substring(0, 2) : "en";
        byte[] wav = run(null, "espeak-ng", "--stdout", "-v", voice, "-s", "" + Math.round(175 * (a.getSpeakingRate() > 0 ? a.getSpeakingRate() : 1)),
                "-p", "" + Math.round(Math.min(99, 50 * (a.getPitch() > 0 ? a.getPitch() : 1))), "--", text);
        if (wav.length <= 44) wav = run(null, "espeak-ng", "--stdout", "--", text);
        int rate = (wav[24] & 255) | (wav[25] & 255) << 8 | (wav[26] & 255) << 16, n = (wav.length - 44) / 2, m = (int) ((long) n * 16000 / rate);
        double vol = a.getVolume() > 0 ? Math.min(a.getVolume(), 4) : 1;
        byte[] pcm = new byte[m * 2];
        for (int i = 0; i < m; i++) {
            double x = (double) i * rate / 16000;
            int k = (int) x;
            double f = x - k, s0 = sample(wav, k, n), s = (s0 + (sample(wav, k + 1, n) - s0) * f) * vol;
            int v = (int) Math.max(-32768, Math.min(32767, s));
            pcm[2 * i] = (byte) v;
            pcm[2 * i + 1] = (byte) (v >> 8);
        }
        if (a.getAudioEncoding() == AudioConfig.AudioEncoding.AMR) return amr(pcm);
        return a.getAudioEncoding() == AudioConfig.AudioEncoding.MP3
                ? run(pcm, "lame", "--silent", "-r", "-s", "16", "--bitwidth", "16", "--signed", "--little-endian", "-m", "m", "-", "-") : pcm;
    }

    /** AMR-NB (MR795) of 16 kHz PCM halved to 8 kHz, by the app's own AmrEncInterface (over Debian's libopencore-amrnb). */
    static byte[] amr(byte[] pcm) {
        try {
            Class<?> c = Class.forName("com.evrovan.upd.x1.media.AmrEncInterface"), mode = Class.forName("com.evrovan.upd.x1.media.AmrEncInterface$Mode");
            java.lang.reflect.Method enc = c.getMethod("Encodeamr", int.class, mode, short[].class, byte[].class, int.class);
            int st = (Integer) c.getMethod("initEncamr", int.class).invoke(null, 0);
            ByteArrayOutputStream o = new ByteArrayOutputStream();
            o.write("#!AMR\n".getBytes(), 0, 6);
            byte[] f = new byte[64];
            for (int i = 0; i + 640 <= pcm.length; i += 640) {
                short[] x = new short[160];
                for (int k = 0, b = i; k < 160; k++, b += 4) x[k] = (short) (((short) ((pcm[b] & 255) | pcm[b + 1] << 8) + (short) ((pcm[b + 2] & 255) | pcm[b + 3] << 8)) / 2);
                o.write(f, 0, (Integer) enc.invoke(null, st, Enum.valueOf((Class) mode, "MR795"), x, f, 0));
            }
            c.getMethod("exitEncamr", int.class).invoke(null, st);
            return o.toByteArray();
        } catch (ReflectiveOperationException | LinkageError e) {
            throw Status.INVALID_ARGUMENT.withDescription("AMR: no AMR encoder on the class path: " + e).asRuntimeException();
        }
    }

    private static double sample(byte[] w, int k, int n) { k = Math.min(k, n - 1); return (short) ((w[44 + 2 * k] & 255) | w[45 + 2 * k] << 8); }

    private static byte[] run(byte[] in, String... cmd) {
        try {
            Process p = new ProcessBuilder(cmd).redirectError(ProcessBuilder.Redirect.to(new java.io.File("/dev/null"))).start();
            Thread w = new Thread(() -> {
                try (java.io.OutputStream o = p.getOutputStream()) { if (in != null) o.write(in); } catch (java.io.IOException ignored) { }
            });
            w.start();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (InputStream i = p.getInputStream()) { byte[] b = new byte[8192]; for (int r; (r = i.read(b)) > 0; ) out.write(b, 0, r); }
            p.waitFor();
            return out.toByteArray();
        } catch (Exception e) {
            throw Status.UNAVAILABLE.withDescription(cmd[0] + ": " + e.getMessage()).asRuntimeException();
        }
    }
}
