/*
 * Coordinates phone-side recording sessions through a process-wide singleton. Each start call
 * creates a record in a PhoneRecordStore, wraps a new PhoneRecordService in a RecordSession keyed
 * by the record id, and stops every other session, so only the new one keeps running. Later
 * setters look the session up by id and swap in a rebuilt DictationConfig. Service events reach a
 * per-session ServiceListener, which saves sentences and a title through the store and passes each
 * event on to registered AsrListener observers. Below Android Q, a phone-state observer pauses
 * every session during a call and resumes the ones it paused once the call ends.
 */
package com.evrovan.teemo.translatepen.manager.phonerecord;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PhoneRecordManager {
    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully constructed
     * instance.
     */
    private static volatile PhoneRecordManager sInstance;

    /**
     * Active sessions keyed by toKey(recordId); an entry is removed only by removeSession, which
     * only the two completion callbacks call.
     */
    private final Map<String, RecordSession> sessions = new HashMap<>();

    private Context appContext;

    /**
     * Registered observers; every dispatch loops over a copy made by copyObservers.
     */
    private final List<AsrListener> observers = new ArrayList<>();

    /**
     * Main-looper handler handed to each service along with its ServiceListener.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Reacts to PhoneStateMonitor changes; the constructor registers it only below Android Q.
     */
    private android.arch.lifecycle.Observer<PhoneStateMonitor.State> stateObserver = new android.arch.lifecycle.Observer<PhoneStateMonitor.State>() {
        @Override
        public void onChanged(@Nullable PhoneStateMonitor.State state) {
            onPhoneState(state);
        }

        protected void onPhoneState(@Nullable PhoneStateMonitor.State newState) {
            for (RecordSession session : sessions.values()) {
                // OFFHOOK and RINGING both pause every session with the call reason;
                // pauseWithReason keeps any earlier reason, so a session the user already paused
                // stays marked as a user pause.
                if (PhoneStateMonitor.State.OFFHOOK.equals(newState)) {
                    // 通话中
                    pauseWithReason(session.recordId, PAUSE_REASON_PHONE_IN_CALL);
                } else if (PhoneStateMonitor.State.RINGING.equals(newState)) {
                    // 来电，正在响铃
                    pauseWithReason(session.recordId, PAUSE_REASON_PHONE_IN_CALL);
                } else {
                    // 挂断，空闲状态：只恢复因通话而暂停的会话
                    if (session.pauseReason == PAUSE_REASON_PHONE_IN_CALL) {
                        // Example: a session paused by the user (reason 2) that then sees RINGING
                        // keeps reason 2, so it is skipped here on hang-up; only resumeRecording
                        // resets it to 0.
                        resumeRecording(session.recordId);
                    }
                }
            }
        }
    };

    /**
     * Keeps only the application context. Before Android Q it starts PhoneStateMonitor and
     * observes its LiveData with observeForever, which needs no lifecycle owner.
     */
    private PhoneRecordManager(Context appContext) {
        this.appContext = appContext.getApplicationContext();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            PhoneStateMonitor.startMonitoring();
            PhoneStateMonitor.getStateLiveData().observeForever(stateObserver);
        }
    }

    /**
     * Double-checked locking: only the first caller's context is used, and contexts passed later
     * are ignored.
     */
    public static PhoneRecordManager getInstance(Context context) {
        if (sInstance == null) {
            synchronized (PhoneRecordManager.class) {
                if (sInstance == null) {
                    sInstance = new PhoneRecordManager(context);
                }
            }
        }
        return sInstance;
    }

    /**
     * 开始一段普通边录边识别
     */
    public long startRecording(String filePath, String sourceLanguage, PhoneRecordStore store, AudioRecorderFactory factory) {

        PhoneRecordLog.log("vb", "PhoneRecordServiceMananger startNew");

        // Rejects a null or empty language before any record is created in the store.
        if (TextUtils.isEmpty(sourceLanguage)) {
            throw new IllegalArgumentException("Params error. language cannot be empty.");
        }

        long recordId;
        // The id created here keys the session and is returned to the caller.
        recordId = store.createRecord(sourceLanguage, filePath, false);

        // Plain dictation with mode 0 and translation off; the target language is left null in the
        // builder and becomes an empty string in DictationConfig.
        DictationConfig config = new DictationConfig.DictationConfigBuilder()
                .setSourceLanguage(sourceLanguage)
                .setEnableDictation(true)
                .setEnableTranslation(false)
                .setDictationMode(0)
                .build();

        startService(recordId, store, factory, config);

        return recordId;
    }

    public long startRecordingWithFormat(String filePath, PhoneRecordStore store, int mode, AudioRecorderFactory factory, PhoneRecordService.OutputFormat format, @Nullable PhoneRecord.RecordingConfig config) {

        PhoneRecordLog.log("vb", "PhoneRecordServiceMananger startNew");

        long recordId;
        // No language check is made here; the record is created with an empty language and true as
        // the third argument.
        recordId = store.createRecord("", filePath, true);

        // Dictation and translation are both on with the caller's mode, and both languages end up
        // as empty strings.
        DictationConfig dictationConfig = new DictationConfig.DictationConfigBuilder()
                .setEnableDictation(true)
                .setEnableTranslation(true)
                .setDictationMode(mode)
                .build();
        startService(recordId, store, factory, dictationConfig);

        return recordId;
    }


    private void startService(long recordId, PhoneRecordStore store, AudioRecorderFactory factory, DictationConfig config) {
        // If a session already exists for this id, it is reused: its service is not recreated or
        // restarted and does not get the new config.
        final String key = toKey(recordId);
        RecordSession oldSession = sessions.get(key);
        if (oldSession == null) {
            // The service is seeded with the text and segments already stored for this record. A
            // fresh ServiceListener gives each session its own segment map, title and sound tag.
            final PhoneRecordService service = new PhoneRecordService(recordId, store.getRecordText(recordId),
                    store.getSegments(recordId),
                    config, factory, null);
            oldSession = new RecordSession(store, recordId, service);
            sessions.put(key, oldSession);
            PhoneRecordLog.log("phone-record", "PhoneRecordServiceManager start record check need requestNonWifi");
            ServiceListener internalListener = new ServiceListener();
            internalListener.store = store;
            service.setListener(mainHandler, internalListener);
            service.start();
        }

        // Stops the service of each other session so only this one records; those entries stay in
        // the map until their completion callback removes them.
        for (String idStr : sessions.keySet()) {
            if (idStr.equals(key)) {
                continue;
            }
            RecordSession other = sessions.get(idStr);
            other.service.stop();
        }
    }

    /**
     * Throws on a null or empty language, and returns without change when there is no session or
     * the language is the same. Otherwise it rebuilds the config through toBuilder, keeping every
     * other field, and writes the new language to the store.
     */
    public void setSourceLanguage(long recordId, String sourceLanguage) {
        if (TextUtils.isEmpty(sourceLanguage)) {
            throw new IllegalArgumentException("Params error. sourceLanguage cannot be null");
        }
        final String key = toKey(recordId);
        RecordSession session = sessions.get(key);

        if (session == null) {
            return;
        }
        if (sourceLanguage.equals(session.service.getAsrConfig().sourceLanguage)) {
            return;
        }

        session.service.setAsrConfig(session.service.getAsrConfig().toBuilder()
                .setSourceLanguage(sourceLanguage)
                .build());

        session.store.setRecordLanguage(recordId, sourceLanguage);

    }

    /**
     * Always rebuilds the config, even when the mode is unchanged; does nothing without a session.
     */
    public void setDictationMode(long recordId, int mode) {
        final String key = toKey(recordId);
        RecordSession session = sessions.get(key);
        if (session == null) {
            return;
        }
        session.service.setAsrConfig(session.service.getAsrConfig().toBuilder()
                .setDictationMode(mode)
                .build()
        );
    }

    /**
     * Each call also turns sound events on and resets startTime to now, so the new config differs
     * from the old one even when the target is the same.
     */
    public void setTargetLanguage(long recordId, String targetLanguage) {
        final String key = toKey(recordId);
        RecordSession session = sessions.get(key);
        if (session == null) {
            return;
        }
        session.service.setAsrConfig(session.service.getAsrConfig().toBuilder()
                .setEnableSoundEvents(true)
                .setTargetLanguage(targetLanguage)
                .setStartTime(System.currentTimeMillis())
                .build()
        );
    }

    /**
     * Returns early when the flag already matches, so no config is rebuilt.
     */
    public void setDictationEnabled(long recordId, boolean enableDictation) {
        final String key = toKey(recordId);
        RecordSession session = sessions.get(key);
        if (session == null) {
            return;
        }
        if (enableDictation == session.service.getAsrConfig().enableDictation) {
            return;
        }
        session.service.setAsrConfig(session.service.getAsrConfig().toBuilder()
                .setEnableDictation(enableDictation)
                .build()
        );
    }

    /**
     * Only asks the service to stop; the session stays registered until a completion callback
     * removes it.
     */
    public void stopRecording(long sessionId) {
        final String key = toKey(sessionId);
        RecordSession session = sessions.get(key);
        if (session != null) {
            session.service.stop();
        }
    }

    /**
     * User pauses carry PAUSE_REASON_USER, which the phone-state observer never resumes.
     */
    public void pauseRecording(long sessionId) {
        pauseWithReason(sessionId, PAUSE_REASON_USER);
    }

    /**
     * Records why a session is paused; only a call pause is resumed automatically on hang-up.
     */
    private static final int PAUSE_REASON_NONE = 0;
    private static final int PAUSE_REASON_PHONE_IN_CALL = 1;
    private static final int PAUSE_REASON_USER = 2;

    /**
     * The service is paused every time, but the reason is stored only when none is set, so the
     * first reason holds until resumeRecording clears it. Example: a call pause (1) followed by a
     * user pause keeps 1, so hang-up resumes the session.
     */
    private void pauseWithReason(long sessionId, int reason) {
        final String key = toKey(sessionId);
        RecordSession session = sessions.get(key);
        if (session != null) {
            session.service.pause();
            if (session.pauseReason == PAUSE_REASON_NONE) {
                session.pauseReason = reason;
            }
        }
    }

    /**
     * Resumes no matter who paused the session and resets the reason to NONE.
     */
    public void resumeRecording(long sessionId) {
        final String key = toKey(sessionId);
        RecordSession session = sessions.get(key);
        if (session != null) {
            session.service.resume();
            session.pauseReason = PAUSE_REASON_NONE;
        }
    }

    /**
     * False for unknown ids; otherwise compares the service state with PAUSED.
     */
    public boolean isPaused(long recordId) {
        final String key = toKey(recordId);
        RecordSession session = sessions.get(key);
        if (session != null) {
            return session.service.getState().equals(PhoneRecordService.State.PAUSED);
        }
        return false;
    }

    /**
     * Ignores null and any observer already in the list.
     */
    public void addObserver(AsrListener observer) {
        if (observer != null && !observers.contains(observer)) {
            observers.add(observer);
        }
    }

    /**
     * Snapshot, so an observer added during a dispatch loop does not change the list being
     * iterated.
     */
    private List<AsrListener> copyObservers() {
        List<AsrListener> list = new ArrayList<>();
        list.addAll(observers);
        return list;
    }

    /**
     * Per-record state: the store and service the session was started with, plus its pause reason
     * (0 while not paused).
     */
    private static class RecordSession {

        final PhoneRecordStore store;
        final long recordId;
        final PhoneRecordService service;
        int pauseReason;

        public RecordSession(PhoneRecordStore store, long recordId, PhoneRecordService service) {
            this.store = store;
            this.recordId = recordId;
            this.service = service;
        }
    }

    /**
     * Immutable sentence result kept in each listener's segment map and passed to
     * PhoneRecordStore.saveSegment; the private constructor limits creation to PhoneRecordManager
     * code.
     */
    public static class SegmentResult {
        final long recordId;
        final long segmentId;
        final long timestamp;
        final String text;
        final String translatedText;
        final boolean isNewParagraph;




        private SegmentResult(long recordId, long segmentId, long timestamp, String text, @Nullable String translatedText, boolean isNewParagraph) {
            this.recordId = recordId;
            this.segmentId = segmentId;
            this.timestamp = timestamp;
            this.text = text;
            this.translatedText = translatedText;
            this.isNewParagraph = isNewParagraph;
        }
    }

    /**
     * One listener per session, created in startService; it turns service callbacks into store
     * writes and observer calls.
     */
    private class ServiceListener implements RecordListener {

        PhoneRecordStore store;
        /**
         * Results keyed by sentence id; a later result with the same id replaces the earlier one,
         * and the whole map goes to the store on each save.
         */
        HashMap<Long, SegmentResult> segments = new HashMap<>();
        /**
         * Built from the first results and extended only while shorter than 20 characters.
         */
        String title = "";
        /**
         * Tag set by the last onSentences call and attached to the next recognition result: 1 for
         * applause, 2 for laughter, 0 for none.
         */
        int soundTag = 0;

        @Override
        public void onPaused(long recordId) {
            PhoneRecordLog.log("phone-record", "PhoneRecordServiceManager onPaused");
            for (AsrListener observer : copyObservers()) {
                observer.onSessionStarted(recordId);
            }
        }

        @Override
        public void onRunning(long recordId) {
            PhoneRecordLog.log("phone-record", "PhoneRecordServiceManager onRunning");
            for (AsrListener observer : copyObservers()) {
                observer.onSessionEnded(recordId);
            }
        }

        @Override
        public void onPrepareStop(long recordId) {
        }

        /**
         * The session is removed first, so setters and isPaused treat the id as unknown while the
         * store is finalized and observers are told.
         */
        @Override
        public void onCompleted(long recordId, long progress) {
            PhoneRecordLog.log("phone-record", "PhoneRecordServiceManager onStopped");
            removeSession(recordId);
            finishRecord(recordId, store, progress, true, true);
            for (AsrListener observer : copyObservers()) {
                observer.onSessionCompleted(recordId, progress);
            }
        }

        @Override
        public void onCompletedWithError(long recordId, int errorCode, long progress) {
            PhoneRecordLog.log("phone-record", "PhoneRecordServiceManager onError " + errorCode);

            removeSession(recordId);
            finishRecord(recordId, store, progress, true, true);
            for (AsrListener observer : copyObservers()) {
                observer.onSessionFailed(recordId, errorCode, progress);
            }
            // With zero progress the record is also marked failed, after finishRecord and the
            // observers have run.
            if (progress == 0) {
                this.store.markRecordFailed(recordId);
            }
        }

        @Override
        public void onPartialResult(long recordId, String partialStr) {
            for (AsrListener observer : copyObservers()) {
                observer.onPartialText(recordId, partialStr);
            }
        }

        @Override
        public void onAsrResult(long recordId, long sentenceId, long timestamp, String text, boolean isNewParagraph) {
            PhoneRecordLog.log("sound-dect", "onResult " + text + " isNewParagraph " + isNewParagraph + " soundTag：" +soundTag);
            // Stores the result with an empty translation, replacing any earlier entry for this
            // sentence id, then saves it with the pending sound tag.
            SegmentResult oldResult = new SegmentResult(recordId, sentenceId, timestamp, text, "", isNewParagraph);
            segments.put(sentenceId, oldResult);
            persistSegment(recordId, this.store, segments, oldResult, this.soundTag);
            // The title keeps growing while it is under 20 characters, so it can go past 20: a
            // 15-character title plus a 10-character sentence gives 25, and after that nothing
            // more is appended.
            if (title.length() < 20) {
                title = title + text;
                store.setRecordTitle(recordId, title);
            }
            for (AsrListener observer : copyObservers()) {
                observer.onAsrPartial(recordId, sentenceId, timestamp, text, isNewParagraph, this.soundTag);
            }
            // The tag applies to a single result: it is cleared here, so the next sentence saves
            // with 0 unless onSentences sets it again.
            this.soundTag = 0;
        }

        @Override
        public void onTranslatePartResult(long recordId, String originalText, String translatedText) {
            PhoneRecordLog.log("vb", "onTranslatePartResult " + originalText + " " + translatedText);
            for (AsrListener observer : copyObservers()) {
                observer.onTranslated(recordId, originalText, translatedText);
            }
        }

        @Override
        public void onTranslateResult(long recordId, long sentenceId, long timestamp, String originalText, String translatedText, boolean isNewParagraph) {
            PhoneRecordLog.log("vb", "onTranslateResult " + translatedText + " " + originalText + " isNewParagraph " + isNewParagraph);
            SegmentResult oldResult = new SegmentResult(recordId, sentenceId, timestamp, translatedText, originalText, isNewParagraph);
            segments.put(sentenceId, oldResult);
            // Translation results are always saved with sound tag 0 and leave the pending tag
            // untouched.
            persistSegment(recordId, this.store, segments, oldResult, 0);

            // Appends translated text to the title under the same 20-character rule.
            if (title.length() < 20) {
                title = title + translatedText;
                store.setRecordTitle(recordId, title);
            }
            for (AsrListener observer : copyObservers()) {
                observer.onAsrFinal(recordId, sentenceId, timestamp, originalText, translatedText, isNewParagraph);
            }
        }

        @Override
        public void onChunkWritten(long recordId, byte data, long timestamp) {
            // Each observer gets the timestamp as progress first, then the single data byte.
            for (AsrListener observer : copyObservers()) {
                observer.onSessionProgress(recordId, timestamp);
                observer.onChunkReady(recordId, data);
            }
        }

        @Override
        public void onProgress(long recordId, long progress) {
            for (AsrListener observer : copyObservers()) {
                observer.onSessionSeek(recordId, progress);
            }
        }

        /**
         * Only the first entry's soundType picks the tag, so [APPLAUSE, MULTI_LAUGHTER] sets 1. A
         * null or empty list returns after logging and leaves the tag and the observers untouched.
         */
        @Override
        public void onSentences(long recordId, List<SoundDetectEntry> list) {
            List<AsrListener> listeners = copyObservers();
            PhoneRecordLog.log("sound-dect", "sound-dec: " + list);
            if (list == null || list.size() == 0) {
                return;
            }
            String soundType = list.get(0).soundType;
            if ("APPLAUSE".equals(soundType)) {
                this.soundTag = 1;
            } else if ("SINGLE_LAUGHTER".equals(soundType) || "MULTI_LAUGHTER".equals(soundType)) {
                this.soundTag = 2;
            } else {
                this.soundTag  = 0;
            }
            for (AsrListener observer : listeners) {
                observer.onSentenceList(recordId, list);
            }
        }
    }

    /**
     * Hands the whole segment map to the store along with the new result.
     */
    private void persistSegment(long recordId, PhoneRecordStore store, HashMap<Long, SegmentResult> segments, SegmentResult segmentResult, int soundTag) {
        store.saveSegment(recordId, segments, segmentResult, soundTag);
    }

    /**
     * Passes progress to the store as the duration, with persistError as the save flag.
     */
    private void finishRecord(long recordId, PhoneRecordStore store, long progress, boolean result, boolean persistError) {
        store.finishRecord(recordId, progress, persistError);
    }

    /**
     * Drops the session entry; both completion callbacks call this before finalizing the store.
     */
    private void removeSession(long recordId) {
        PhoneRecordLog.log("phone-record", "PhoneRecordServiceManager checkCompleted " + recordId);
        final String key = toKey(recordId);
        sessions.remove(key);
    }

    /**
     * Session map key is the id in decimal, so 42 becomes "42".
     */
    private static String toKey(long id) {
        return String.valueOf(id);
    }

}
