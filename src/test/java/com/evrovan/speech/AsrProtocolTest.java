/*
 * Drives the speech protocol's response handling without a server. A DictationProcessManager built
 * for protocol type 2 opens a connection to an address where nothing listens. The test then pulls
 * the protocol's private response observer out by reflection and feeds it two hand-built
 * responses. A listener records each partial, final and sound callback as a line of text, in
 * order, so one string comparison checks content, order, count and the millisecond-to-sample
 * scaling together.
 */
package com.evrovan.speech;

import static org.junit.Assert.assertEquals;

import com.evrovan.speech.asr.v1.NonSpeechSoundInfo;
import com.evrovan.speech.asr.v1.SpeechRecognitionAlternative;
import com.evrovan.speech.asr.v1.StreamingRecognitionResult;
import com.evrovan.speech.asr.v1.StreamingRecognizeResponse;
import com.evrovan.speech.asr.v1.WordInfo;
import com.evrovan.speech.longasr.bean.NonSpeechSoundMsg;
import com.evrovan.speech.longasr.main.IDictationProcessListener;
import com.evrovan.speech.longasr.main.imple.DictationProcessManager;
import com.evrovan.speech.longasr.main.imple.protocol.RmtAsrProtocol;
import com.evrovan.speech.longasr.util.CommonSharedPreference;
import com.google.protobuf.Any;
import com.google.protobuf.Duration;

import io.grpc.stub.StreamObserver;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The streamed recognition responses of the ASR protocol (2) reach the app's listener as results
 * and non-speech sounds, with their times turned from ms into 16 kHz sample offsets.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class) // the SDK alone, without booting the app
public class AsrProtocolTest {
    /**
     * Splits a millisecond count into whole seconds and nanoseconds, e.g. 2750 becomes 2 s and
     * 750000000 ns, so the part below a second reaches the protobuf Duration.
     */
    private static Duration ms(long millis) {
        return Duration.newBuilder().setSeconds(millis / 1000).setNanos((int) (millis % 1000) * 1000000).build();
    }

    private static WordInfo word(String w, long start, long end) {
        return WordInfo.newBuilder().setWord(w).setStartTime(ms(start)).setEndTime(ms(end)).build();
    }

    /**
     * Reads a private field by reflection; type must be the class that declares the field, since
     * getDeclaredField does not look in superclasses.
     */
    private static Object field(Object owner, Class<?> type, String name) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void responsesBecomeResultCallbacks() throws Exception {
        System.setProperty("speech.url", "http://127.0.0.1:1"); // nothing listens there: the call itself fails, quietly
        // The token is stored before the manager and its protocol are built.
        CommonSharedPreference.getInstance(RuntimeEnvironment.getApplication()).setString("RMT_TOKEN", "token-1");
        DictationProcessManager manager = DictationProcessManager.newBuilder(0L, RuntimeEnvironment.getApplication())
                .setProtocolType(2).setAudioSource(2, "").setAudioToServerFormat(0).setHardwareSN("SN1").setAppVersion("1.0")
                .setEnableNonSpeechSoundDetection(true).build();
        // Only the result, partial and sound callbacks write here, and the others stay empty, so
        // the list holds just the events the final assertion spells out.
        final List<String> events = new ArrayList<>();
        manager.registerDictationProcessListener(new IDictationProcessListener() {
            @Override
            public void onResult(String result, long start, long end, boolean fin, JSONArray words) {
                events.add("result " + result + " " + start + "-" + end + " " + fin);
            }

            @Override
            public void onPartialResult(String result, long begin, int frame) {
                events.add("partial " + result);
            }

            @Override
            public void onSpeechSoundDetect(List<NonSpeechSoundMsg> list) {
                for (NonSpeechSoundMsg m : list) events.add("sound " + m.SoundType + " " + m.nonSpeechSoundInfo_Begin + "-" + m.nonSpeechSoundInfo_End);
            }

            @Override public void onEndWithoutResult() {}
            @Override public void onEnd(int requestId, Exception e, long id) {}
            @Override public void onBegin() {}
            @Override public void onVolume(double volume) {}
            @Override public void onSnr(double snr) {}
            @Override public void onError(String u, int code, int n, Exception e, long id, long end, boolean sound) {}
            @Override public void onSentenceEnd(long begin, long end) {}
            @Override public void onLongAsrForeignLanguagePartialResult(String r, String f, long t, int id, int trans) {}
            @Override public void onRawAudio(short[] data, long pos) {}
            @Override public void onAllFinish() {}
            @Override public void onSilent(boolean silent) {}
        });
        // The cast holds only if protocol type 2 gave the manager an RmtAsrProtocol engine;
        // otherwise it throws ClassCastException.
        RmtAsrProtocol protocol = (RmtAsrProtocol) field(manager, DictationProcessManager.class, "engine");
        try {
            protocol.startConnection("", "", "", "", false);
        } finally {
            System.clearProperty("speech.url");
        }
        // Responses are pushed straight into this observer, so the rest of the test needs no
        // server traffic.
        StreamObserver<StreamingRecognizeResponse> responses =
                (StreamObserver<StreamingRecognizeResponse>) field(protocol, RmtAsrProtocol.class, "responseObserver");

        // Without setIsFinal this result stays non-final and is expected to come back as the
        // partial ni hao.
        responses.onNext(StreamingRecognizeResponse.newBuilder().addResults(StreamingRecognitionResult.newBuilder()
                .addAlternatives(SpeechRecognitionAlternative.newBuilder().setTranscript("ni hao")
                        .addWords(word("ni", 250, 600)))).build());
        // One response carries a laughter sound in its extra info and a final result, and the
        // expected list has the sound first. The result's times come from its first word's start
        // and last word's end: 250 ms × 16 = 4000 and 1720 ms × 16 = 27520. The sound's 1500 and
        // 2750 ms give 24000 and 44000.
        responses.onNext(StreamingRecognizeResponse.newBuilder()
                .addExtraInfo(Any.pack(NonSpeechSoundInfo.newBuilder().setStartTime(ms(1500)).setEndTime(ms(2750)).setSoundType("laughter").build()))
                .addResults(StreamingRecognitionResult.newBuilder().setIsFinal(true).putExtra("speaker_change_detected", "true")
                        .addAlternatives(SpeechRecognitionAlternative.newBuilder().setTranscript("ni hao shi jie")
                                .addWords(word("ni", 250, 600)).addWords(word("shi jie", 900, 1720)))).build());

        // ms * 16 = samples at 16 kHz; the sound's 750 ms fraction is kept
        assertEquals("[partial ni hao, sound laughter 24000-44000, result ni hao shi jie 4000-27520 true]", events.toString());
    }
}
