/*
 * Builds recorders that route externally captured phone audio into a dictation engine and relay
 * every engine event to a PhoneRecordReporter. The factory hands out a new DictationRecorder per
 * call. The recorder's constructor picks one of three engine managers from its flags. Callers then
 * drive it with start, repeated writeAudioData calls, and stop. In simultaneous-meeting mode,
 * start and stop also open and close a conference through APIManager, using the same conference id
 * that names the engine session.
 */
package com.evrovan.teemo.translatepen.manager;

import android.content.Context;
import android.util.Log;

import com.evrovan.speech.longasr.bean.NonSpeechSoundMsg;
import com.evrovan.speech.longasr.main.IDictationProcessListener;
import com.evrovan.speech.longasr.main.imple.DictationProcessManager;
import com.evrovan.teemo.translatepen.manager.engine.DictationEngines;
import com.evrovan.teemo.translatepen.manager.phonerecord.AudioRecorder;
import com.evrovan.teemo.translatepen.manager.phonerecord.AudioRecorderFactory;
import com.evrovan.teemo.translatepen.manager.phonerecord.PhoneRecordReporter;
import com.evrovan.teemo.translatepen.manager.phonerecord.SoundDetectEntry;
import com.evrovan.teemo.translatepen.analytics.APIManager;
import com.evrovan.teemo.translatepen.room.RecordType;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.json.JSONArray;

public class PhoneRecordFactory implements AudioRecorderFactory {
    /**
     * Sole shared instance; the private constructor keeps any other from being created.
     */
    public static final PhoneRecordFactory INSTANCE = new PhoneRecordFactory();

    private PhoneRecordFactory() {

    }

    @Override
    public AudioRecorder createRecorder(
            Context context,
            PhoneRecordReporter cb,
            String lanTag,
            boolean enableTransfer,
            int templeteId,
            boolean isRMTSimultaneous,
            String conferId
    ) {
        // Every call builds a fresh recorder with its own engine manager, so recorders share no
        // state.
        return new DictationRecorder(context, cb, lanTag, enableTransfer, templeteId, isRMTSimultaneous, conferId);
    }

    /**
     * Adapts a DictationProcessManager to the AudioRecorder interface, turning engine listener
     * events into reporter calls.
     */
    private static class DictationRecorder implements AudioRecorder {
        /**
         * The listener reads the callback field when an event arrives, not when the listener is
         * created. Each method forwards its arguments unchanged to one reporter method, though the
         * names differ, for example onEnd goes to reportError and onAllFinish goes to
         * reportCancelled.
         */
        final IDictationProcessListener listener = new IDictationProcessListener() {
            @Override
            public void onBegin() {
                callback.reportStarted();
            }

            @Override
            public void onEnd(int code, Exception exception, long time) {
                callback.reportError(code, exception, time);
            }

            @Override
            public void onSilent(boolean status) {
                callback.reportNetworkState(status);
            }

            @Override
            public void onEndWithoutResult() {
                callback.reportStopped();
            }

            @Override
            public void onError(
                    String message,
                    int code,
                    int errorCode,
                    Exception exception,
                    long time,
                    long timeBack,
                    boolean nativeReady
            ) {
                callback.reportRequestResult(message, code, errorCode, exception, time, timeBack, nativeReady);
            }

            @Override
            public void onResult(
                    String json,
                    long serialNum,
                    long time,
                    boolean isLast,
                    boolean isTail,
                    JSONArray nbest
            ) {
                callback.reportRecognitionResult(json, serialNum, time, isLast, isTail, nbest);
            }

            @Override
            public void onPartialResult(String result, long serialNum, int timestamp) {
                callback.reportRequest(result, serialNum, timestamp);
            }

            @Override
            public void onRawAudio(short[] audio, long timeStamp) {
                callback.reportAudioData(audio, timeStamp);
            }

            @Override
            public void onVolume(double volume) {
                callback.reportVolume(volume);
            }

            @Override
            public void onSnr(double snr) {
                callback.reportNoiseLevel(snr);
            }

            @Override
            public void onLongAsrForeignLanguagePartialResult(String s, String re, long time, int seqId, int retId) {
                callback.reportSession(s, re, time, seqId, retId);
            }

            @Override
            public void onLongAsrForeignLanguageResult(
                    String s,
                    String re,
                    long time,
                    int seqId,
                    int retId,
                    boolean isLast,
                    long endTime,
                    long timeout,
                    boolean nativeReady
            ) {
                callback.reportSessionDetails(s, re, time, seqId, retId, isLast, endTime, timeout, nativeReady);
            }

            @Override
            public void onAllFinish() {
                callback.reportCancelled();
            }

            @Override
            public void onSentenceEnd(long s, long e) {
                callback.reportDuration(s, e);
            }

            @Override
            public void onSpeechSoundDetect(List<NonSpeechSoundMsg> list) {
                // Logs the raw engine list, including a null list or null entries, before any
                // filtering.
                Log.d("sound-dect", "sound-dect - " + list);
                // The reporter always gets a non-null list: a null input gives an empty list, and
                // null entries are skipped, so [a, null, b] becomes two entries.
                List<SoundDetectEntry> soundDetectInfoList = new ArrayList<>();
                if (list != null) {
                    for (NonSpeechSoundMsg msg : list) {
                        if (msg == null) continue;
                        SoundDetectEntry entry = new SoundDetectEntry(
                                msg.nonSpeechSoundInfo_Begin,
                                msg.nonSpeechSoundInfo_End,
                                msg.SoundType
                        );
                        soundDetectInfoList.add(entry);
                    }
                }
                // Reported even when the list is empty, so the reporter sees every detection
                // callback.
                callback.reportSoundEvents(soundDetectInfoList);
            }
        };

        final PhoneRecordReporter callback;
        /**
         * Assigned exactly once in the constructor branch chosen by the mode flags and used for
         * the recorder's whole life.
         */
        final DictationProcessManager processManager;
        final boolean meetSimultaneous;
        /**
         * Kept so start and stop can name the same conference; it matters only when
         * meetSimultaneous is true.
         */
        final String conferId;

        private DictationRecorder(
                Context context,
                PhoneRecordReporter reporter,
                String lanTag,
                boolean enableTransfer,
                int templeteId,
                boolean isRMTSimultaneous,
                String conferId
        ) {
            // Simultaneous mode takes precedence over enableTransfer. With isRMTSimultaneous=true
            // and enableTransfer=true, the Butteroil manager is built. Only when both flags are
            // false are lanTag and RecordType.Common used, and that branch ignores templeteId.
            this.meetSimultaneous = isRMTSimultaneous;
            this.conferId = conferId;
            if (meetSimultaneous) {
                processManager = DictationEngines.Companion.createButteroilManager(context, templeteId, listener);
                // The session is named with the conference id right after creation, before start,
                // and only in simultaneous mode.
                processManager.setRMTSessionName(conferId);
            } else if (enableTransfer) {
                processManager = DictationEngines.Companion.createSpeechManager(context, templeteId, listener);
            } else {
                processManager = DictationEngines.Companion.createManager(context, listener, lanTag, RecordType.Common);
            }
            callback = reporter;
        }

        @Override
        public void start() {
            // The engine starts before the conference request is sent. The conference callbacks
            // only log, so a failed request leaves recording running.
            processManager.start();
            if (meetSimultaneous) {
                APIManager.Companion.getInstance().startConference(conferId, new Function1<String, Unit>() {
                    @Override
                    public Unit invoke(String success) {
                        Log.d("", "startMeetSimultaneous conferId:" + conferId + ", success:" + success);
                        // Returning null satisfies the Kotlin Function1 signature that expects
                        // Unit.
                        return null;
                    }
                }, new Function1<String, Unit>() {
                    @Override
                    public Unit invoke(String success) {
                        Log.e("", "startMeetSimultaneous conferId:" + conferId + ", failure:" + success);
                        return null;
                    }
                });
            }
        }

        @Override
        public void writeAudioData(int timeStamp, short[] data) {
            // Samples and their timestamp pass straight to the engine as external audio. Calling
            // this before start or after stop is not guarded here.
            processManager.feedExtAudio(timeStamp, data);
        }

        @Override
        public void stop() {
            // Before stop, a 20-sample zero-filled buffer tagged with timestamp -1 is fed, so this
            // write reaches the engine ahead of the stop call.
            processManager.feedExtAudio(-1, new short[20]);
            processManager.stop();
            if (meetSimultaneous) {
                // Mirrors start: the conference is ended after the engine stops, and either
                // outcome is only logged.
                APIManager.Companion.getInstance().endConference(conferId, new Function1<String, Unit>() {
                    @Override
                    public Unit invoke(String success) {
                        Log.d("", "stopRMTSimultaneous conferId:" + conferId + ", success:" + success);
                        return null;
                    }
                }, new Function1<String, Unit>() {
                    @Override
                    public Unit invoke(String success) {
                        Log.e("", "stopRMTSimultaneous conferId:" + conferId + ", failure:" + success);
                        return null;
                    }
                });
            }
        }
    }
}
