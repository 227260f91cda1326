package com.evrovan.speech;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.evrovan.speech.asr.v1.NonSpeechSoundInfo;
import com.evrovan.speech.asr.v1.SpeechRecognitionAlternative;
import com.evrovan.speech.asr.v1.StreamingRecognitionResult;
import com.evrovan.speech.asr.v1.StreamingRecognizeResponse;
import com.evrovan.speech.asr.v1.WordInfo;
import com.evrovan.speech.longasr.api.AudioPart;
import com.evrovan.speech.longasr.api.RecognitionListener;
import com.evrovan.speech.longasr.bean.NonSpeechSoundMsg;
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
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

/** RmtAsrProtocol turns the streamed recognition responses into its listener's callbacks, with times in ms. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class) // the SDK alone, without booting the app
public class AsrProtocolTest {
    private static Duration ms(long millis) {
        return Duration.newBuilder().setSeconds(millis / 1000).setNanos((int) (millis % 1000) * 1000000).build();
    }

    private static WordInfo word(String w, long start, long end) {
        return WordInfo.newBuilder().setWord(w).setStartTime(ms(start)).setEndTime(ms(end)).build();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void responsesBecomeResultCallbacks() throws Exception {
        System.setProperty("speech.url", "http://127.0.0.1:1"); // nothing listens: the call itself fails, quietly
        Context context = RuntimeEnvironment.getApplication();
        CommonSharedPreference.getInstance(context).setString("RMT_TOKEN", "token-1");
        final List<String> results = new ArrayList<>();
        final List<NonSpeechSoundMsg> sounds = new ArrayList<>();
        RecognitionListener listener = new RecognitionListener() {
            @Override
            public void onRecgnitionResult(boolean fin, String text, long begin, long end, JSONArray sw, String raw, boolean change) {
                results.add(fin + " " + text + " " + begin + "-" + end + " " + change);
            }

            @Override
            public void onRMTAllFinished() {
            }

            @Override
            public void onRecgnitionResultRMT(boolean fin, String text, long begin, long end, JSONArray sw, String raw, boolean change, int index) {
            }

            @Override
            public void onError(int code, String message, AudioPart part) {
            }

            @Override
            public void onTranslationResult(boolean fin, String src, String dst, int index, String raw, int direction, int sentence) {
            }

            @Override
            public void onAnything(List<NonSpeechSoundMsg> msgs, String id) {
                sounds.addAll(msgs);
            }
        };
        RmtAsrProtocol protocol = new RmtAsrProtocol(0L, context, 1500, "session", "SN1", "1.0", "zh-cmn-Hans-CN", "en-US",
                listener, "token-1", 2, "user-1", 1f, "mode", 1, true);
        protocol.startConnection("", "", "", "", false);
        Field field = RmtAsrProtocol.class.getDeclaredField("responseObserver");
        field.setAccessible(true);
        StreamObserver<StreamingRecognizeResponse> responses = (StreamObserver<StreamingRecognizeResponse>) field.get(protocol);

        responses.onNext(StreamingRecognizeResponse.newBuilder().addResults(StreamingRecognitionResult.newBuilder()
                .addAlternatives(SpeechRecognitionAlternative.newBuilder().setTranscript("ni hao")
                        .addWords(word("ni", 250, 600)))).build());
        responses.onNext(StreamingRecognizeResponse.newBuilder()
                .addExtraInfo(Any.pack(NonSpeechSoundInfo.newBuilder().setStartTime(ms(1500)).setEndTime(ms(2750)).setSoundType("laughter").build()))
                .addResults(StreamingRecognitionResult.newBuilder().setIsFinal(true).putExtra("speaker_change_detected", "true")
                        .addAlternatives(SpeechRecognitionAlternative.newBuilder().setTranscript("ni hao shi jie")
                                .addWords(word("ni", 250, 600)).addWords(word("shi jie", 900, 1720)))).build());

        assertEquals(2, results.size());
        assertEquals("false ni hao 250-600 false", results.get(0));
        assertEquals("true ni hao shi jie 250-1720 true", results.get(1));
        assertEquals(1, sounds.size());
        assertEquals(1500, sounds.get(0).nonSpeechSoundInfo_Begin);
        assertEquals(2750, sounds.get(0).nonSpeechSoundInfo_End);
        assertEquals("laughter", sounds.get(0).SoundType);
    }
}
