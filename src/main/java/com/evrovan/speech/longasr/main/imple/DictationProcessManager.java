/*
 * Runs a long-form dictation session on Android. Audio from AudioSourceManager arrives in
 * onNewData and is copied to two HandlerThreads: one runs the VAD (or, with the protocol-1 engine,
 * sends audio straight to the engine) and the other computes SNR and volume for the listener. VAD
 * callbacks encode voiced audio as Speex, Ogg Opus or raw PCM and hand AudioPart packets to the
 * chosen protocol engine, either directly or through AudioChunkSender. Engine callbacks come back
 * as recognition, translation, non-speech and error events; their times are shifted by
 * per-sentence offsets held in sentenceQueue and recognitionResults before they reach the single
 * registered IDictationProcessListener. Callers build the instance with Builder, then call start,
 * pause, stop and finally release, and start must run before audio arrives because it creates the
 * handlers.
 */
package com.evrovan.speech.longasr.main.imple;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import com.evrovan.snr.SnrUtils;
import com.evrovan.speech.asr.v1.WordInfo;
import com.evrovan.speech.longasr.api.AudioChunkSender;
import com.evrovan.speech.longasr.api.AudioPart;
import com.evrovan.speech.longasr.api.FollowUpResultHandler;
import com.evrovan.speech.longasr.api.RecognitionListener;
import com.evrovan.speech.longasr.api.ResultProcessor;
import com.evrovan.speech.longasr.api.SentenceCallback;
import com.evrovan.speech.longasr.api.SessionContext;
import com.evrovan.speech.longasr.api.TaskMarker;
import com.evrovan.speech.longasr.audio.AudioControl;
import com.evrovan.speech.longasr.audio.AudioSourceManager;
import com.evrovan.speech.longasr.audio.RecognizerCallback;
import com.evrovan.speech.longasr.bean.NonSpeechSoundMsg;
import com.evrovan.speech.longasr.bean.PartInfo;
import com.evrovan.speech.longasr.bean.SentenceInfo;
import com.evrovan.speech.longasr.main.IDictationProcessListener;
import com.evrovan.speech.longasr.main.IDictationProcessManager;
import com.evrovan.speech.longasr.main.imple.protocol.RmtAsrProtocol;
import com.evrovan.speech.longasr.main.imple.protocol.SogouRmtProtocol;
import com.evrovan.speech.longasr.main.imple.protocol.SogouTrPenProtocol;
import com.evrovan.speech.longasr.speex.SpeexEncoder;
import com.evrovan.speech.longasr.util.CommonUtils;
import com.evrovan.speech.longasr.util.DeviceUtils;
import com.evrovan.speech.longasr.util.LogUtil;
import com.evrovan.speech.longasr.util.PcmUtils;
import com.evrovan.speech.longasr.util.RingBuffer;
import com.evrovan.speech.longasr.util.RingBufferFlip;
import com.evrovan.speech.longasr.util.WorkModeHelper;
import com.evrovan.speech.longasr.vad.VadCallback;
import com.evrovan.speech.longasr.vad.VadEngine;
import com.evrovan.speech.longasr.vad.VadFactory;
import com.evrovan.speech.oggopus.IOggOpusEncoder;
import com.evrovan.speech.oggopus.OggOpusEncoder;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;

/**
 * One object receives recorder, engine, sentence and VAD callbacks through the four implemented
 * interfaces. The status field moves from 0 (idle) to 1 (running), 2 (paused) and 3 (stopped), and
 * only start, pause and stop change it, each under the instance lock.
 */
public class DictationProcessManager implements RecognizerCallback, RecognitionListener, SentenceCallback, VadCallback, IDictationProcessManager {
    /**
     * Area codes accepted by getTimeoutForArea and passed to engines through setStatus in setArea.
     */
    public static final int CHINESE = 0;
    public static final int CANTONESE = 1;
    public static final int ENGLISH = 2;

    /**
     * Byte count at which buffered Ogg pages are sent as one AudioPart. Smaller pages pile up in
     * oggBuffer until their total reaches this value.
     */
    private static int OGG_FLUSH_THRESHOLD = 800;
    /**
     * Used by both the Builder and the instance when setArea is never called or gets an empty
     * language or locale.
     */
    private static String DEFAULT_CHINESE_LANGUAGE = "zh-cmn-Hans-CN";
    private static String DEFAULT_LOCALE = "en-US";

    /**
     * Maps an area code to the session-end wait handed to the VAD. For example, ENGLISH gives
     * 30000 ms and CHINESE gives 60000 ms. Any other code throws, so Builder.setArea rejects an
     * unknown area at the moment it is set.
     */
    private static int getTimeoutForArea(int area) {
        switch (area) {
            case CHINESE:
                return 60000;
            case CANTONESE:
                return 30000;
            case ENGLISH:
                return 30000;
        }
        throw new IllegalArgumentException("unknown area");
    }

    /**
     * Rejects a null context up front, because the constructor builds the recorder from it and
     * registers a broadcast receiver on it.
     */
    public static Builder newBuilder(long appId, Context context) {
        if (context == null) throw new NullPointerException("empty context");
        return new Builder(appId, context);
    }

    private Context context;
    private final AudioSourceManager audioRecorder;
    private final VadEngine vadProcessor;
    private final ResultProcessor asrWrapper;
    private final SessionContext engine;

    /**
     * Holds at most one listener. Each callback reads it once into a local, so a concurrent
     * unregister cannot clear it between the null check and the call.
     */
    private final AtomicReference<IDictationProcessListener> listenerRef = new AtomicReference<>(null);

    /**
     * Sample offset added to engine-reported times. For final results it is replaced by the
     * matching sentence start from sentenceQueue, and it advances by end*16 when a result starts
     * below 1000. It is reset to 0 by start.
     */
    long timeOffset = 0;
    // 0: idle, 1: running, 2: paused, 3: stopped
    private int status = 0;
    /**
     * Mode 1 forces protocolType to 1 in the constructor, before the encoder and engine are
     * chosen.
     */
    private int workMode = 0;
    private SpeexEncoder speexEncoder;
    private String language = DEFAULT_CHINESE_LANGUAGE;
    private String locale = DEFAULT_LOCALE;

    /**
     * Ogg Opus encoder used when audioFormat is 2. It is destroyed at sentence end, on network
     * loss and on onRMTAllFinished, then rebuilt on demand by initOggOpusEncoder.
     */
    private OggOpusEncoder oggOpusEncoder;

    /**
     * Collects Ogg pages produced by oggOpusCallback until OGG_FLUSH_THRESHOLD bytes are ready. It
     * is created with a capacity of 1600 and recreated in encodeAndSend if it is null.
     */
    private RingBuffer oggBuffer = null;

    /**
     * 1 selects the protocol-1 engine, 2 selects RmtAsrProtocol, and any other value selects the
     * default protocol-0 engine.
     */
    private volatile int protocolType = 0;
    /**
     * 1 means Speex and 2 means Ogg Opus; any other value sends raw 16-bit PCM bytes in
     * encodeAndSend.
     */
    private  int audioFormat = 1;

    private String rmtSessionName = "";
    /**
     * Per recognition index, onRecgnitionResultRMT stores the recognized text in the SentenceInfo
     * sessionId field, the session code in extra, and the times in units that are later scaled by
     * 16. onTranslationResult appends translation chunks to the text field of the same entry.
     */
    private volatile HashMap<Integer, SentenceInfo> recognitionResults = new HashMap<>();  //key : recognition index, value: recognition result
    /**
     * Stream index returned by RmtAsrProtocol.startConnection. It is recorded in sentenceQueue
     * together with the start offset of the sentence that opened it.
     */
    private int      rmtSessionIndex=0;
    /**
     * Holds one PartInfo per stream index, keeping that sentence's start sample offset;
     * lookupSentenceOffset matches an engine session code against the index to recover it. The
     * only removals are the clear calls in start and unregister.
     */
    private ConcurrentLinkedQueue<PartInfo> sentenceQueue = new ConcurrentLinkedQueue<>();

    private Handler preProcessHandler;
    private Handler audioDataHandler;

    /**
     * Regroups audio into 3200-sample chunks for SNR in pushPcm; its capacity of 6400 samples
     * holds two such chunks.
     */
    private RingBufferFlip preRingBuffer;
    /**
     * Regroups voiced audio into 3200-sample chunks before encodeAndSend in pushRawAudio. It is
     * nulled by release and recreated by start.
     */
    private RingBufferFlip rawRingBuffer;
    /**
     * Set by notifyNetworkChange from the broadcast receiver thread and read on the VAD thread,
     * which is why it is volatile.
     */
    private volatile boolean networkAvailable = true;
    /**
     * Set to -1 when the network drops and 1 when it returns. Reset to 0 by start and once a
     * reconnected sentence has been registered in onNewVoiceData.
     */
    private volatile int networkChangeState = 0;
    /**
     * Largest sentence or non-speech end sample delivered so far; reset to 0 by start.
     */
    private  long   maxEndTime=0;

    /**
     * Set by onError and cleared by any recognition result when the engine is RmtAsrProtocol. The
     * network receiver reports a loss only while it is set, and onNewVoiceData passes it on to
     * force a reconnect.
     */
    private boolean needReinit = false;
    private int speakerCount = 1;
    /**
     * Rebuilt in start from the device id plus the current time, and passed to each RmtAsrProtocol
     * connection.
     */
    private String sessionId = String.valueOf(System.currentTimeMillis());
    private ConnectivityReceiver networkReceiver = null;
    /**
     * Becomes true once an RmtAsrProtocol stream has been opened in the session. onVadFinish uses
     * it to choose between sending an end packet and announcing that everything has finished.
     */
    private boolean sentenceInProgress = false;

    /**
     * Created on the first start with asrWrapper and 30000 ms. It receives Speex packets from the
     * default engine path, plus sentence-end and finish notices from the VAD callbacks.
     */
    private AudioChunkSender timeoutMonitor;


    /**
     * Builds encoders, the VAD, the SNR library, ring buffers and exactly one protocol engine from
     * the Builder settings, then registers the network receiver. No audio flows until start.
     */
    private DictationProcessManager(Builder builder) {
        new TaskMarker(){};
        context = builder.context;
        protocolType = builder.protocolType;
        audioRecorder = new AudioSourceManager(context, builder.sourceType, builder.sourcePath);
        audioFormat = builder.audioToServerFormat;
        workMode = builder.workMode;
        int area = builder.area;
        language = builder.language;
        locale = builder.locale;

        // Has to run before the encoder and engine choices below, since both depend on
        // protocolType.
        if (workMode == 1) {
            protocolType = 1;
        }

        speakerCount = builder.speakerCount;

        // Format 1 creates a Speex encoder and format 2 sets up Ogg Opus. The check that follows
        // then gives any engine other than protocol 1 or 2 a Speex encoder anyway, because the
        // default engine path in onNewVoiceData always encodes with Speex.
        if (audioFormat == 1) {
            speexEncoder = new SpeexEncoder();
        } else if (audioFormat == 2) {
            initOggOpusEncoder();
        }
        if (speexEncoder == null && protocolType != 1 && protocolType != 2) {
            speexEncoder = new SpeexEncoder();
        }

        long sessionEndWaitTime = builder.timeoutMs;
        // Sentence-end wait given to the engines: 900 ms when vadSilenceMode is 2, otherwise 1500
        // ms. The Builder default is 1.
        int sentenceEndWaitTime = builder.vadSilenceMode != 2 ? 1500 : 900;
        // The session-end wait comes from Builder.timeoutMs, which setArea derives from the area
        // code.
        vadProcessor = VadFactory.createVad(16000, 320,
                0L, sessionEndWaitTime,
                VadFactory.DynamicVoiceEndWaitPolicy.createDefault(), 0L
                , 0, true);

        // The SNR library is initialised only when a path was supplied. pushPcm calls SnrUtils on
        // every chunk either way.
        if (!TextUtils.isEmpty(builder.butteroilSrcPath)) {
            SnrUtils.getInstance().init(builder.butteroilSrcPath);
        }
        // Sizes are in samples. 6400 is two SNR chunks of 3200, and oggBuffer holds bytes.
        preRingBuffer = new RingBufferFlip(6400);
        rawRingBuffer = new RingBufferFlip(32000);
        oggBuffer = new RingBuffer(1600, Byte.valueOf((byte)0x0));
        // Exactly one engine is built. Protocol 1 and RmtAsrProtocol receive this object as their
        // result callback, while the default engine takes the area, apiVersion, workMode and
        // hardware generation instead.
        if (protocolType == 1) {
            engine = new SogouRmtProtocol(builder.appId, context, sentenceEndWaitTime, Build.SERIAL, builder.hardwareSn, builder.appVersion, language, locale,
                    this, builder.token, builder.audioToServerFormat, builder.personalUserId, builder.personalFactor, builder.personalTag);
        } else if(protocolType == 2){
            engine = new RmtAsrProtocol(builder.appId, context, sentenceEndWaitTime, Build.SERIAL, builder.hardwareSn, builder.appVersion, language, locale,
                    this, builder.token, builder.audioToServerFormat, builder.personalUserId, builder.personalFactor, builder.personalTag, speakerCount, builder.enableNonSpeechSoundDetection);
        }else {
            engine = new SogouTrPenProtocol(builder.appId, area, "http://ltalk.asr.example/index.lt", builder.context, sentenceEndWaitTime, builder.apiVersion, builder.workMode, builder.hardwareSn, builder.appVersion, builder.hardwareGeneration);
        }
        // AudioChunkSender is later built around this wrapper, so packets sent through
        // timeoutMonitor reach the engine through it.
        asrWrapper = new FollowUpResultHandler(engine, 2);
        // Registered here and removed by stop() or release().
        registerNetworkReceiver();

    }

    /**
     * Creates a 16 kHz mono encoder whose pages go to oggOpusCallback. It is called from the
     * constructor for format 2, on a new RmtAsrProtocol sentence, and in onNewData for the
     * protocol-1 engine after a previous encoder was destroyed.
     */
    private void initOggOpusEncoder() {
        oggOpusEncoder = new OggOpusEncoder();
        oggOpusEncoder.setListener(oggOpusCallback);
        oggOpusEncoder.create(16000, 1);
    }

    /**
     * Reuses an existing receiver object and listens for the connectivity-change broadcast.
     * Nothing is registered if the context is null.
     */
    private void registerNetworkReceiver() {
        if (networkReceiver == null) {
            networkReceiver = new ConnectivityReceiver();
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        LogUtil.log("xqnet", "try to registerReceiver mNetWorkStateReceiver");
        if (context != null) {
            context.registerReceiver(networkReceiver, intentFilter);
            LogUtil.log("xqnet", "registerReceiver mNetWorkStateReceiver");
        } else {
            LogUtil.log("xqnet", "mContext is null");
        }
    }

    /**
     * Clears the field after unregistering, so the second call made by release after stop skips
     * the unregister.
     */
    private void unregisterNetworkReceiver() {
        if (context != null && networkReceiver != null) {
            LogUtil.log("xqnet", "unRegisterNetStateReceiver mNetWorkStateReceiver");
            context.unregisterReceiver(networkReceiver);
            networkReceiver = null;
        }
    }

    /**
     * Accepts external audio as byte[] or short[] and forwards it with its id to the recorder. A
     * null argument or any other type throws.
     */
    @Override
    public void feedExtAudio(int id, Object object) {
        if (object == null) throw new NullPointerException("null data");
        if (object instanceof byte[]) {
            if (audioRecorder != null) {
                audioRecorder.feedAudio(id, (byte[]) object);
            }
        } else if (object instanceof short[]) {
            if (audioRecorder != null) {
                audioRecorder.feedAudio(id, (short[]) object);
            }
        } else {
            throw new IllegalArgumentException("unknown data type");
        }
    }

    /**
     * Requires start to have run, because it posts MSG_FLUSH to preProcessHandler, which start
     * creates. The flush sets the VAD mode to -1 on the pre-process thread before any later audio
     * is handled there.
     */
    @Override
    public boolean setArea(int area, String language, String locale) {
        if (engine != null) {
            engine.setStatus(area);
            engine.putHeader(language, locale);
            preProcessHandler.sendEmptyMessage(MSG_FLUSH);
            this.language = language;
            this.locale = locale;
            engine.setSessionId("http://ltalk.asr.example/index.lt");
            return true;
        }
        return false;
    }

    public String getRMTSessionName() {
        return rmtSessionName;
    }

    public void setRMTSessionName(String rmtSessionName) {
        this.rmtSessionName = rmtSessionName;
    }

    /**
     * Records transitions only. A change from true to false sets state -1, a change from false to
     * true sets 1, and a repeated value keeps the previous state. For example, available, then
     * lost, then back yields -1 and then 1.
     */
    public void notifyNetworkChange(boolean isNetworkAvailable){
        LogUtil.loge("xqnet", "this.isNetworkAvailables " + this.networkAvailable+"  isNetworkAvailable:"+isNetworkAvailable);
        if (this.networkAvailable == true && !isNetworkAvailable){
            networkChangeState = -1;
        }
        if ( this.networkAvailable == false && isNetworkAvailable){
            networkChangeState = 1;
        }
        this.networkAvailable = isNetworkAvailable;
        LogUtil.loge("xqnet", "networdStatusChange " + networkChangeState);
    }

    /**
     * Forwarded straight to the listener; nothing is cleared here, unlike onRMTAllFinished.
     */
    @Override
    public void onAllFinish() {
        IDictationProcessListener listener = listenerRef.get();
        if (listener != null) {
            LogUtil.log("xq","onAllFinish onAllFinish");
            listener.onAllFinish();
        }else{
            LogUtil.log("xq","listener is null");
        }
    }

    /**
     * Converts each non-speech event to session samples: offset plus value*16, where the offset
     * comes from the sentence matching sessionCodeIn. For example, offset 48000 with begin 200 and
     * end 500 becomes 51200 and 56000. The events are rewritten in place and the listener receives
     * the same list, even when it is null or empty.
     */
    @Override
    public void onAnything(List<NonSpeechSoundMsg> msg,String sessionCodeIn){
        IDictationProcessListener listener = listenerRef.get();
        if (listener != null) {
            if (msg != null && msg.size() > 0) {
                for (NonSpeechSoundMsg m : msg) {
                    long offsetComput = lookupSentenceOffset(sessionCodeIn);
                    LogUtil.log("dic-xxx","onAnything rmtAsrTimeNodes offset："+timeOffset+"  offsetComput:"+offsetComput);
                    if (offsetComput >= 0) {
                        timeOffset = offsetComput;
                    }
                    LogUtil.i("dic-xxx", "onAnything onRecgnitionResult offset: " + timeOffset);

                    long begin = timeOffset + m.nonSpeechSoundInfo_Begin*16L;
                    long end = timeOffset + m.nonSpeechSoundInfo_End*16L;
                    if (end > maxEndTime) {
                        maxEndTime = end;
                    }
                    LogUtil.i("trace-xxxx", "****** ----- onResult -----");
                    LogUtil.i("dic-xxx", "****** ----- onResult -----");

                    // When the lookup fails (-1), the advanced offset carries over to the next
                    // event in the batch and to later results.
                    if (m.nonSpeechSoundInfo_Begin < 1000 ) {
                        timeOffset += m.nonSpeechSoundInfo_End*16L;
                    }
                    LogUtil.log("xqdebug","offset："+timeOffset);
                    m.nonSpeechSoundInfo_Begin = begin;
                    m.nonSpeechSoundInfo_End = end;
                    LogUtil.log("xqdebug","offset："+timeOffset);
                }
            }
            listener.onSpeechSoundDetect(msg);
        }
    }

    /**
     * For a final result, the offset is the start of the matching sentence. The times become
     * offset plus ms*16, so offset 32000 with start 100 and end 900 gives 33600 and 46400. Partial
     * results are reported with zero times and no offset change.
     */
    @Override
    public void onRecgnitionResult(boolean sentenceFinal, String data, long startTimeInMillis, long endTimeInMillis, JSONArray jsonArray, String sessionCodeIn, boolean speakerChangeDetected) {
        LogUtil.loge("DictationProcessManager" , "onRecgnitionResult sentenceFinal "+sentenceFinal+" result is "+data+" startTimeInMillis:"+startTimeInMillis+" endTimeInMillis:"+endTimeInMillis+" sessionCode:"+sessionCodeIn+" speakerChangeDetected:"+speakerChangeDetected);
        IDictationProcessListener listener = listenerRef.get();
        if (sentenceFinal) {
            long offsetComput = lookupSentenceOffset(sessionCodeIn);
            LogUtil.log("xqdebug","rmtAsrTimeNodes offset："+timeOffset+"  offsetComput:"+offsetComput);
            if (offsetComput >= 0) {
                timeOffset = offsetComput;
            }
        }
        if (listener != null) {
            long sententceStartTime = timeOffset;
            long sententceEndTime = timeOffset;
            if (sentenceFinal) {
                sententceStartTime = timeOffset + startTimeInMillis*16L;
                sententceEndTime = timeOffset + endTimeInMillis*16L;
                LogUtil.log("xqdebug","offset："+timeOffset+"  sententceStartTime:"+sententceStartTime+"  sententceEndTime:"+sententceEndTime+"  startTimeInMillis:"+startTimeInMillis);
                if (sententceEndTime>maxEndTime) {
                    maxEndTime = sententceEndTime;
                }
                listener.onResult(data, sententceStartTime,sententceEndTime,  sentenceFinal, speakerChangeDetected, jsonArray);
                // A start below 1000 advances the offset by end*16, which only affects later
                // results whose session code finds no entry in sentenceQueue.
                if (startTimeInMillis < 1000 ) {
                      timeOffset += endTimeInMillis*16L;
                }
            } else {
                listener.onPartialResult(data, 0L, 0);
            }
        }
        // Any result proves the RmtAsrProtocol stream works again, so the next stream opens
        // without a forced reinit and a later network loss is reported only after another error.
        if (engine instanceof RmtAsrProtocol) {
            needReinit = false;
        }
        if (workMode == 1 && protocolType == 1) {
        }
    }

    /**
     * Not marked as an override and has an empty body, so results in this form are dropped.
     */
    public void onRecgnitionResult(boolean sentenceFinal, String data, ArrayList<WordInfo> words, JSONArray jsonArray, String sessionCodeIn) {
    }

    /**
     * Times here are only scaled by 16, with no timeOffset added. The result is stored or merged
     * under rmtToken so onTranslationResult can later pair translations with it, and the finished
     * flag is only ever set, never cleared.
     */
    @Override
    public void onRecgnitionResultRMT(boolean sentenceFinal, String data, long startTimeInMillis, long endTimeInMillis, JSONArray jsonArray, String sessionCode, boolean speakerChangeDetected,int rmtToken) {
        LogUtil.loge("DictationProcessManager" , "xqrmttest onRecgnitionResultRMT sentenceFinal "+sentenceFinal+" result is "+data+" startTimeInMillis:"+startTimeInMillis+" endTimeInMillis:"+endTimeInMillis+" speakerChangeDetected:"+speakerChangeDetected+" recognitionIndex:"+rmtToken);
        IDictationProcessListener listener = listenerRef.get();
        long sententceStartTime = startTimeInMillis * 16L;
        long sententceEndTime = endTimeInMillis * 16L;

        if (recognitionResults.containsKey(rmtToken)){
            recognitionResults.get(rmtToken).setSessionId(data);
            recognitionResults.get(rmtToken).setEndTime(endTimeInMillis);
            recognitionResults.get(rmtToken).setBeginTime(startTimeInMillis);
            recognitionResults.get(rmtToken).setExtra(sessionCode);
            recognitionResults.get(rmtToken).setVoiceDetected(speakerChangeDetected);
            if (sentenceFinal) {
                recognitionResults.get(rmtToken).setFinished(sentenceFinal);
            }
        }else{
            SentenceInfo newSentence = new SentenceInfo();
            newSentence.setEndTime(endTimeInMillis);
            newSentence.setExtra(sessionCode);
            newSentence.setBeginTime(startTimeInMillis);
            newSentence.setSessionId(data);
            newSentence.setText("");
            newSentence.setVoiceDetected(speakerChangeDetected);
            if (sentenceFinal) {
                newSentence.setFinished(sentenceFinal);
            }
            recognitionResults.put(rmtToken,newSentence);
        }
        if (listener != null) {
            if (sentenceFinal) {
                listener.onResult(data, sententceStartTime,sententceEndTime,  sentenceFinal, speakerChangeDetected, jsonArray);
            } else {
                listener.onPartialResult(data, 0L, 0);
            }
        }
    }

    /**
     * Appends each translation chunk to the text stored for tokenId and reports the accumulated
     * text. Chunks "Hello" and then " world" are reported as "Hello" and then "Hello world". The
     * final callback fires only when this call and the stored recognition are both final, and an
     * unknown token is dropped.
     */
    @Override
    public void onTranslationResult(boolean sentenceFinal, String originalString, String data, int sessionIndex, String engineType, int resultType,int tokenId) {
        LogUtil.loge("DictationProcessManager" , "xqrmttest onTranslationResult sentenceFinal "+sentenceFinal+" originText is "+originalString+"  resultText is "+data+" sessionIndex is "+sessionIndex+"  recognitionIndex is "+tokenId);
        IDictationProcessListener listener = listenerRef.get();
        SentenceInfo tempResponse = recognitionResults.get(tokenId);
        if(tempResponse == null){
            LogUtil.log("DictationProcessManager" , "tempResponse == null");
            return;
        }
        String text = tempResponse.getText() + data;
        if (listener != null) {
            if (sentenceFinal&&tempResponse.isFinished()) {
                String extra =  tempResponse.getSessionId();
                boolean speakerChangeDetected = tempResponse.isVoiceDetected();
                listener.onLongAsrForeignLanguageResult(text,extra,0L,0,resultType,sentenceFinal,tempResponse.getBeginTime()*16L,tempResponse.getEndTime()*16L,speakerChangeDetected);
            } else {
                listener.onLongAsrForeignLanguagePartialResult(text,tempResponse.getSessionId(),0L, 0,resultType);
            }
        }else{
            LogUtil.loge("DictationProcessManager" , "callback in onTranslationResult is null");
        }
        // The entry is updated even when no listener is registered, so text keeps accumulating.
        tempResponse.setText(text);
        recognitionResults.remove(tokenId);
        recognitionResults.put(tokenId,tempResponse);
    }

    @Override
    public boolean onSuccess(AudioPart ctx, int state, String returnTxt) {
        return true;
    }

    /**
     * Reports with code -40000 and the part's sentence range. ctx is dereferenced, so the caller
     * must pass a part.
     */
    @Override
    public void onFailure(AudioPart ctx, int SubType, int SubState, Exception e) {
        IDictationProcessListener listener = listenerRef.get();
        if (listener != null) {
            listener.onError("Translate", -40000, SubState, e, ctx.getSentenceStart(), ctx.getEndTime(), ctx.isSentenceEnd());
        }
    }

    public boolean onReportError(AudioPart ctx, int errorCode, int errorType, int errorSubCode, Exception baseException) {
        return false;
    }

    /**
     * Engine-side error. With RmtAsrProtocol it marks the next stream for a forced reinit, and a
     * null ctx is reported with seq "x" and zero times.
     */
    @Override
    public void onError(int i, String s, AudioPart ctx) {
        LogUtil.loge("DictationProcessManager", "xqnet errorCode "+i+" errorMessage is "+s);
        IDictationProcessListener listener = listenerRef.get();
        if (engine instanceof RmtAsrProtocol) {
            needReinit = true;
        }
        if (listener != null) {
            String desp = s + " part seq is " + (ctx == null ? "x" : "" + ctx.getPartSeq());
            listener.onError(desp, -40000, i,new IOException(s), ctx!=null?ctx.getSentenceStart():0L,ctx!=null?ctx.getEndTime():0L,ctx!=null?ctx.isSentenceEnd():false);
        }
    }

    /**
     * VAD-side error, reported with code -30000. Afterwards it asks the protocol-1 engine's VAD to
     * flush through notifyEngineFlush.
     */
    @Override
    public void onError(int errorCode, Exception e, Object extra) {
        LogUtil.log("vadXQ", "onError ");
        IDictationProcessListener listener = listenerRef.get();
        if (listener != null) {
            AudioPart part = (AudioPart) extra;
            String desp = "error ,part seq is " + (part == null ? "x" : "" + part.getPartSeq());
            listener.onError(desp, -30000, errorCode, e, part == null ? 0L : part.getSentenceStart(), part != null ? part.getEndTime() : 0L, false);
        }
        notifyEngineFlush();
    }

    /**
     * Runs on the recorder's thread and queues the same short[] to both handler threads.
     * beginIndex is truncated to int and serves as the part index, and flag rides in arg2. The
     * listener receives the raw audio on this thread.
     */
    @Override
    public void onNewData(AudioControl id, Object obj, long beginIndex, long sessionEndSampleOffset, int flag) {

        short[] data16 = (short[]) obj;
        LogUtil.log("DictationProcessManager # onNewData, packIndex:"+beginIndex+",sampleIndex:"+sessionEndSampleOffset+",len:" + data16.length+" flag:"+flag);
        // Rebuilds the Ogg encoder for the protocol-1 engine after onRMTAllFinished or a sentence
        // end destroyed it, before the pre-process thread encodes this frame.
        if (engine instanceof SogouRmtProtocol && oggOpusEncoder == null && audioFormat == 2) {
            initOggOpusEncoder();
        }

        Message msg = preProcessHandler.obtainMessage(MSG_RAW_DATA);
        msg.obj = data16;
        int curFlag = msg.arg1 = (int) beginIndex;
        msg.arg2 = flag;
        preProcessHandler.sendMessage(msg);
        msg=audioDataHandler.obtainMessage(MSG_DATA_ANALYST);
        msg.obj=data16;
        msg.arg1=curFlag;
        msg.arg2=flag;
        // 10-sample frames skip the SNR thread. The pre-process thread still receives them, and
        // with flag 1 treats them as an end marker.
        if(data16.length!=10)
            audioDataHandler.sendMessage(msg);
        IDictationProcessListener listener = listenerRef.get();
        if (listener != null) {
            listener.onRawAudio(data16, sessionEndSampleOffset);
        }
    }

    /**
     * Receives voiced audio from the VAD on the pre-process thread. The protocol-1 engine ignores
     * it, since its audio is sent before the VAD. RmtAsrProtocol opens streams per sentence and
     * encodes, and every other engine gets Speex packets through timeoutMonitor.
     */
    @Override
    public void onNewVoiceData(short[] data16, int flag, long sessionBeginSampleOffset, long sessionEndSampleOffset, Object arg) {
        LogUtil.log("vadXQ", "DictationProcessManager # onNewVoiceData, LEN:" + data16.length + " sessionBeginSampleOffset:" + sessionBeginSampleOffset
                + "  sessionEndSampleOffset：" + sessionEndSampleOffset + " flag:" + flag + " arg:" + arg);
        // flag bits: 1 sentence begin, 2 sentence end, 4 manual end
        boolean sentenceBegin = (flag & 1) != 0;
        boolean sentenceEnd = (flag & 2) != 0;
        boolean manualEnd = (flag & 4) != 0;
        LogUtil.log("vadXQ", "sentenceBegin:" + sentenceBegin + " sentenceEnd:" + sentenceEnd + " manualEnd:" + manualEnd);
        if (engine instanceof SogouRmtProtocol) {
            return;
        }
        if (engine instanceof RmtAsrProtocol) {
            // While offline, or after a drop that has not been followed by a return, the encoder
            // and buffered pages are discarded and this audio is not sent. A new encoder is built
            // when the next stream opens.
            if (!networkAvailable || networkChangeState == -1) {
                LogUtil.loge("xqnet", "network is unavailable, oggOpusEncoderDestroy");
                if (oggOpusEncoder != null) {
                    oggOpusEncoder.drain();
                    oggOpusEncoder.destroy();
                    oggOpusEncoder = null;
                    if (oggBuffer != null) {
                        oggBuffer.clear();
                    }
                }
                return;
            }
            // A new stream opens on each sentence start and again when the network returns in the
            // middle of speech.
            if (sentenceBegin || networkChangeState == 1 && networkAvailable) {
                LogUtil.log("xqnet", "DictationProcessManager # onNewVoiceData, LEN:" + data16.length + " sessionBeginSampleOffset:"
                        + sessionBeginSampleOffset + "  sessionEndSampleOffset：" + sessionEndSampleOffset + " flag:" + flag + " arg:" + arg);
                if (oggOpusEncoder == null && audioFormat == 2) {
                    LogUtil.loge("xqnet", "network is available, initOggOpusEncoder");
                    initOggOpusEncoder();
                }
                sentenceInProgress = true;
                // Reinit is forced after an engine error, or when the network has just come back.
                boolean reinit = needReinit;
                if (networkChangeState == 1 && networkAvailable) {
                    LogUtil.loge("xqnet", "needReinitGrpc is true");
                    reinit = true;
                }
                rmtSessionIndex = ((RmtAsrProtocol) engine).startConnection(language, locale, rmtSessionName, sessionId, reinit);
                LogUtil.log("xqnet", "rmtAsrSessionid is " + rmtSessionIndex);
            }
            // arg is the part index set by the pre-process thread. A negative value marks the last
            // packet of a sentence, and the chunkers and encodeAndSend check only its sign.
            int packageIndex = (Integer) arg;
            if (sentenceEnd || manualEnd) {
                packageIndex = -Math.abs(packageIndex);
            }
            // After a reconnect the real sentence start has been lost, so the current end offset
            // is recorded as the start instead.
            if (sentenceBegin || networkChangeState == 1 && networkAvailable) {
                if (networkChangeState == 1) {
                    sessionBeginSampleOffset = sessionEndSampleOffset;
                }
                LogUtil.log("xqnet", "sentenceFinal sentenceBegin" + sessionBeginSampleOffset + "  sentenceEnd:" + sessionEndSampleOffset);
                addSentence(sessionBeginSampleOffset, packageIndex, rmtSessionIndex);
                // Cleared here so later frames of the same sentence do not reopen the stream.
                networkChangeState = 0;
            }
            if (audioFormat == 2) {
                encodeAndSend(data16, packageIndex);
            } else {
                pushRawAudio(data16, data16.length, packageIndex);
            }
        } else {
            // Default engine: each VAD frame is Speex-encoded and handed to AudioChunkSender with
            // its sample range and the three flag bits.
            byte[] speexBuf = speexEncoder.encode(data16);
            timeoutMonitor.feedAudio(this, sessionBeginSampleOffset, sessionEndSampleOffset, speexBuf, speexBuf == null ? 0 : speexBuf.length,
                    sentenceBegin, sentenceEnd, manualEnd);
        }
    }

    /**
     * A negative flag marks the last chunk. For Ogg, the encoder is drained and destroyed and an
     * empty page then flushes oggBuffer with an end marker. For Speex and PCM, the absolute value
     * is used as the sequence number and the signed flag is kept.
     */
    private void encodeAndSend(short[] data16, int flag) {
        try {
            if (audioFormat == 2) {
                if (oggOpusEncoder != null) {
                    if (oggBuffer == null) {
                        oggBuffer = new RingBuffer(1600, Byte.valueOf((byte)0x0));
                    }
                    byte[] pcmBuf = PcmUtils.toBytes(data16);
                    int ret = oggOpusEncoder.write(pcmBuf);
                    LogUtil.log("ogg","mOggOpusEncoder.oggOpusEncoderWrite ret is "+ret);
                    if (flag < 0) {
                        LogUtil.log("ogg","mOggOpusEncoder.oggOpusEncoderDrain");
                        oggOpusEncoder.drain();//send rest to server
                        oggOpusEncoder.destroy();
                        // The empty page hits the flush branch of oggOpusCallback, which sends
                        // whatever is left in oggBuffer.
                        oggOpusCallback.onOggPageOut(new byte[0]);
                        // Nulling the encoder makes the next sentence begin, or the next frame on
                        // protocol 1, create a fresh one.
                        oggOpusEncoder = null;

                    }
                } else {
                    LogUtil.log("DictationProcessManager","mOggOpusEncode is null");
                }
            } else if (audioFormat == 1) {
                byte[] speexBuf;
                speexBuf = speexEncoder.encode(data16);
                AudioPart part = new AudioPart(0L, Math.abs(flag), flag, speexBuf, 0, System.currentTimeMillis(), 0L, 0L);
                engine.getResult(part);
            } else {
                byte[] pcmBuf = PcmUtils.toBytes(data16);
                AudioPart part = new AudioPart(0L, Math.abs(flag), flag, pcmBuf, 0, System.currentTimeMillis(), 0L, 0L);
                engine.getResult(part);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Feeds SNR in 3200-sample chunks, one onSnr per chunk. Normally only full chunks are
     * processed; at the end everything left is drained and only the last chunk carries the
     * negative index. For example, 4000 samples at the end give 3200 (positive) and then 800
     * (negative).
     */
    private void pushPcm(short[] data,int packageIndex) {
        preRingBuffer.put(data, data.length);
        boolean end = packageIndex < 0;
        for (; ; ) {
            int available = preRingBuffer.available();
            if (available < 3200 && !end) {
                break;
            }
            short[] usedData = new short[Math.min(available, 3200)];
            preRingBuffer.take(usedData, usedData.length);
            if (preRingBuffer.available() == 0 && end) {
                packageIndex = -Math.abs(packageIndex);
            } else {
                packageIndex = Math.abs(packageIndex);
            }

            float result = SnrUtils.getInstance().process(usedData, packageIndex);
            LogUtil.log("xq", "snr is " + result+" id "+packageIndex + " part:"+usedData.length);
            if (listenerRef != null && listenerRef.get() != null) {
                listenerRef.get().onSnr(result);
            }
            if (preRingBuffer.available() <= 0) {
                break;
            }
        }
        // Resets the SNR state and the buffer after a final chunk so the next sentence starts from
        // empty.
        if (packageIndex < 0) {
            SnrUtils.getInstance().reset();
            preRingBuffer.reset();
        }
    }

    /**
     * Regroups voiced audio into 3200-sample chunks for encodeAndSend, which is 200 ms at 16 kHz.
     * With 1500 samples buffered and 2000 arriving, one chunk goes out and 300 stay. At the end
     * the remainder goes out with the negative index.
     */
    private void pushRawAudio(short[] data, int length, int packageIndex) {
        if (data != null) {
            rawRingBuffer.put(data, length);
        }
        boolean end = (packageIndex < 0);
        for (; ; ) {
            int available = rawRingBuffer.available();
            if (available < 3200 && !end) {
                break;
            }

            short[] usedData = new short[Math.min(available, 3200)];
            rawRingBuffer.take(usedData, usedData.length);
            if (rawRingBuffer.available() == 0 && end) {
                packageIndex = -Math.abs(packageIndex);
            } else {
                packageIndex = Math.abs(packageIndex);
            }
            encodeAndSend(usedData, packageIndex);
            if (rawRingBuffer.available() <= 0) {
                break;
            }
        }
        // Drops any state left in the buffer once the sentence-final chunk has been sent.
        if (packageIndex < 0) {
            rawRingBuffer.reset();
        }
    }

    @Override
    public void onNoVoiceFound(boolean hasVoice, Object frId) {
        LogUtil.log("vadXQ",  "onNoVoiceFound ");
        IDictationProcessListener listener = listenerRef.get();
        if (listener != null) {
            listener.onSilent(hasVoice);
        }
    }

    /**
     * Destroys the protocol-1 encoder only when a listener is registered. Stored recognition and
     * translation entries are cleared in both cases.
     */
    @Override
    public void onRMTAllFinished() {
        LogUtil.log("xq", "onRMTAllFinished");
        IDictationProcessListener listener = listenerRef.get();
        if (listener != null) {
            if (engine instanceof SogouRmtProtocol) {
                if (oggOpusEncoder != null) {
                    oggOpusEncoder.destroy();
                    oggOpusEncoder = null;
                }
            }
            listener.onAllFinish();
        } else {
            LogUtil.log("xq", "listener is null");
        }
        if (recognitionResults != null) {
            recognitionResults.clear();
        }
    }

    @Override
    public void onSentenceEnd(long sentenceStart, long sentenceEnd) {
        LogUtil.log("vadXQ", "onSentenceEnd ");
        IDictationProcessListener listener = listenerRef.get();
        if (listener != null) {
            listener.onSentenceEnd(sentenceStart, sentenceEnd);
        }
    }

    /**
     * Only the protocol-1 engine gets the flush, which sets the VAD mode to -1 on the pre-process
     * thread.
     */
    private void notifyEngineFlush() {
        if (preProcessHandler != null && engine instanceof SogouRmtProtocol) {
            preProcessHandler.sendEmptyMessage(MSG_FLUSH);
        }
    }

    /**
     * Used only with RmtAsrProtocol. With a stream open, it sends an empty packet with index -1
     * and flag 1. With no stream opened in this session, the finish notice goes through
     * timeoutMonitor instead.
     */
    @Override
    public void onVadFinish() {
        LogUtil.log("vadXQ", "onVadFinish ");
        if (engine instanceof RmtAsrProtocol) {
            if (sentenceInProgress) {
                AudioPart part = new AudioPart(0L, -1, 1,new byte[0], 0, System.currentTimeMillis(), 0L, 0L);
                engine.getResult(part);
            }else{
                timeoutMonitor.notifyAllFinish(this);
            }
        }
    }

    /**
     * timeoutMonitor is created in start, so this callback relies on start having run.
     */
    @Override
    public void onVadSentence(long offset, long endoffset) {
        LogUtil.log("vadXQ", "onVadSentence ");
        timeoutMonitor.notifySentenceEnd(this, offset, endoffset);
        notifyEngineFlush();
    }

    @Override
    public void onBegin(AudioControl id) {
        IDictationProcessListener listener = listenerRef.get();
        if (listener != null) {
            listener.onBegin();
        }
    }

    @Override
    public void onEnd(AudioControl id, int ret, Exception e, long sampleIndex) {
        IDictationProcessListener listener = listenerRef.get();
        if (listener != null) {
            listener.onEnd(ret, e, sampleIndex);
        }
    }

    /**
     * Replaces any previous listener.
     */
    @Override
    public void registerDictationProcessListener(IDictationProcessListener l) {
        LogUtil.loge("xq","registerDictationProcessListener");
        listenerRef.set(l);
    }

    /**
     * compareAndSet removes only the listener passed in, so an older caller cannot remove a newer
     * one. The sentence offsets are dropped as well.
     */
    @Override
    public void unRegisterDictationProcessListener(IDictationProcessListener l) {
        LogUtil.loge("xq","unRegisterDictationProcessListener");
        listenerRef.compareAndSet(l, null);
        sentenceQueue.clear();
    }

    /**
     * Ignored while running or stopped, so after stop the object cannot be started again. The
     * first start wires up the recorder, threads, handlers and AudioChunkSender, while a resume
     * from pause only restarts the recorder. Session timing and network state are reset in both
     * cases.
     */
    @Override
    public void start() {
        boolean firstStart;
        LogUtil.log("DictationProcessManager#start(), mStatus:" + status);
        synchronized (this) {
            if(status == 1 || status == 3){
                return;
            }
            firstStart = status == 0;
            status = 1;
        }
        LogUtil.log("DictationProcessManager # start(),firstStart:" + firstStart);
        if (rawRingBuffer == null) {
            rawRingBuffer = new RingBufferFlip(32000);
        }
        if (preRingBuffer == null) {
            preRingBuffer = new RingBufferFlip(6400);
        }
        // The protocol-1 engine opens one connection per start. RmtAsrProtocol opens one per
        // sentence in onNewVoiceData, so here only its sentence offsets are cleared.
        if (engine instanceof SogouRmtProtocol) {
            ((SogouRmtProtocol)engine).startConnection(language, locale, rmtSessionName);
        } else if (engine instanceof RmtAsrProtocol){
            sentenceQueue.clear();
        }
        timeOffset = 0;
        sentenceInProgress = false;
        sessionId = DeviceUtils.getDeviceId(context)+String.valueOf(System.currentTimeMillis());
        maxEndTime = 0;
        networkChangeState = 0;
        if (firstStart) {
            audioRecorder.addListener(this);
            audioRecorder.start2(true);
            // HandlerThread.getLooper blocks until the thread has prepared its looper, so both
            // threads must be started before the handlers are built.
            PreProcessHandlerThread preThread = new PreProcessHandlerThread(this);
            AudioDataHandlerThread dataThread = new AudioDataHandlerThread(this);
            preThread.start();
            dataThread.start();
            preProcessHandler = new Handler(preThread.getLooper(), preThread);
            audioDataHandler= new Handler(dataThread.getLooper(), dataThread);
            if (timeoutMonitor == null) {
                timeoutMonitor = new AudioChunkSender(asrWrapper, 30000L);
            }
        } else {
            audioRecorder.start2(false);
        }

    }

    /**
     * Moves a running or paused session to stopped, stops the recorder and removes the network
     * receiver. Threads and encoders stay alive until release.
     */
    @Override
    public void stop() {
        boolean restart = false;
        synchronized (this) {
            restart = status == 1 || status == 2;
            if (restart) {
                status = 3;
            }
        }
        if (restart) {
            audioRecorder.stop();
            try {
                unregisterNetworkReceiver();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Only a running session pauses; a later start resumes it without recreating the threads.
     */
    @Override
    public void pause() {
        boolean restart = false;
        synchronized (this) {
            restart = status == 1;
            if (restart) {
                status = 2;
            }
        }
        if (restart) {
            audioRecorder.pause();
        }
    }

    /**
     * Stops the session, then removes the receiver. This is the only place it is removed when
     * start never ran, since stop ignores an idle session. It then quits both loopers, stops the
     * sender and frees the encoders and the SNR library.
     */
    @Override
    public void release() {
        stop();
        try {
            unregisterNetworkReceiver();
        }catch (Exception e){
            e.printStackTrace();
        }
        if (audioRecorder != null) {
            audioRecorder.removeListener(this);
        }
        if (preProcessHandler != null) {
            preProcessHandler.removeMessages(MSG_RAW_DATA);
            preProcessHandler.getLooper().quit();
        }
        if (audioDataHandler != null) {
            audioDataHandler.removeMessages(MSG_DATA_ANALYST);
            audioDataHandler.getLooper().quit();
        }
        if (timeoutMonitor != null) {
            timeoutMonitor.stop();
        }
        rawRingBuffer = null;
        SnrUtils.getInstance().release();
        recognitionResults.clear();
        if (speexEncoder != null) {
            speexEncoder.destroy();
            speexEncoder = null;
        }
        if (oggOpusEncoder != null) {
            oggOpusEncoder.destroy();
            oggOpusEncoder = null;
        }
    }

    /**
     * Message codes shared by the two handler threads. preProcessHandler handles 1 and 2, and
     * audioDataHandler handles 4.
     */
    private static final int MSG_RAW_DATA = 1;
    private static final int MSG_FLUSH = 2;
    private static final int MSG_DATA_ANALYST = 4;

    /**
     * A return of the network is always reported. A loss is reported only while needReinit is set,
     * so without a prior engine error the state stays unchanged and frames keep being sent.
     */
    private class ConnectivityReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent){
            LogUtil.log("xqnet","网络状态发生变化");
            Context appContext = DictationProcessManager.this.context;
            if (!CommonUtils.isNetworkAvaliable(appContext)){
                LogUtil.log("xqnet","无网");
                if (needReinit){
                    if(appContext!=null&&!CommonUtils.isNetworkAvaliable(appContext)){
                        LogUtil.log("xqnet","notifyNetworkChange(false)");
                        notifyNetworkChange(false);
                    }else{
                        LogUtil.log("xqnet","mContext!=null:"+(appContext != null));
                        LogUtil.log("xqnet","CommonUtils.isNetworkAvaliable(mContext):"+CommonUtils.isNetworkAvaliable(appContext));
                    }
                }else{
                    LogUtil.log("xqnet","longasrErrorHasCallback is false");
                }
            }else{
                LogUtil.log("xqnet","有网");
                notifyNetworkChange(true);
            }
        }
    }

    /**
     * Accumulates Ogg pages and sends them in batches. Three 300-byte pages are sent together as
     * one 900-byte part with flag 1 once OGG_FLUSH_THRESHOLD is reached. An empty page flushes the
     * rest with an end flag and clears the buffer.
     */
    private IOggOpusEncoder oggOpusCallback = new IOggOpusEncoder() {
        @Override
        public int onOggPageOut(byte[] oggOpusData) {
            if (engine != null) {
                if (oggOpusData != null && oggOpusData.length > 0) {
                    oggBuffer.write(oggOpusData, 0, oggOpusData.length);
                    int length = oggBuffer.getLength();
                    if (length >= OGG_FLUSH_THRESHOLD) {
                        byte[] data = new byte[length];
                        oggBuffer.read(data, 0, data.length);
                        LogUtil.log("DictationProcessManager","onOggPageOut rmt protocol recognize ,oggopus data length(bytearray):"+data.length);
                        AudioPart audioPart = new AudioPart(0L, Math.abs(1), 1, data, 0, System.currentTimeMillis(), 0L, 0L);
                        engine.getResult(audioPart);
                    }
                }else if(oggOpusData != null && oggOpusData.length == 0){
                    // empty page marks the end: flush what is left
                    byte[] data = new byte[oggBuffer.getLength()];
                    oggBuffer.read(data, 0, data.length);
                    LogUtil.log("DictationProcessManager","onOggPageOut rmt protocol recognize ,oggopus data length(bytearray):"+data.length);
                    // The flag differs from the 1 used for regular packets, which separates this
                    // final packet from the batched ones.
                    AudioPart audioPart = new AudioPart(0L, Math.abs(1), -10086, data, 0, System.currentTimeMillis(), 0L, 0L);
                    engine.getResult(audioPart);
                    oggBuffer.clear();
                }
            }
            return oggOpusData.length;
        }
    };
    /**
     * Keeps one entry per stream index. A repeated index, such as a reconnect that returns the
     * same index, keeps the first start offset. The sentence's package index and the wall-clock
     * time are stored alongside it.
     */
    private void addSentence(long startTime,int sessionIndex,int rmtIndex){
        boolean hasSentence = false;
        for (PartInfo partInfo:sentenceQueue){
            if(rmtIndex == partInfo.getPartIndex()){
                hasSentence = true;
            }
        }
        if(hasSentence) {
            return;
        }
        PartInfo partInfo = new PartInfo();
        partInfo.setExtraCount(sessionIndex);
        partInfo.setTimestamp(startTime);
        partInfo.setPartIndex(rmtIndex);
        partInfo.setExtraTime(System.currentTimeMillis());
        sentenceQueue.add(partInfo);
    }
    /**
     * Compares the engine session code, as a string, with each stored index written in decimal.
     * The last match wins, and -1 means no match, which callers read as keeping their current
     * offset.
     */
    private long lookupSentenceOffset(String sessionCodeIn){
        long result = -1;
        long curTime = System.currentTimeMillis();
        if (sentenceQueue.isEmpty()) {
            return result;
        }
        for (PartInfo temp : sentenceQueue){
            if(TextUtils.equals(sessionCodeIn,""+temp.getPartIndex())){
                result = temp.getTimestamp();
            }
        }
        return result;
    }

    /**
     * Holds the manager through a weak reference so the thread does not keep it alive. Every
     * message dereferences it without a null check.
     */
    private static class PreProcessHandlerThread extends HandlerThread implements Handler.Callback {

        private WeakReference<DictationProcessManager> managerRef;

        public PreProcessHandlerThread(DictationProcessManager manager) {
            super("PreProcessThread");
            managerRef = new WeakReference<>(manager);
        }

        @Override
        public boolean handleMessage(Message msg) {
            int type = msg.what;
            switch (type) {
                case MSG_RAW_DATA: {
                    int flag = msg.arg2;
                    int partIndex;
                    short[] data16 = (short[]) msg.obj;
                    // A 10-sample frame with flag 1 turns the index negative, marking the end. Any
                    // positive index clears the flag, so detectOption can be 1 only for a zero or
                    // negative index.
                    if (data16.length == 10 && flag == 1) {
                        partIndex = -msg.arg1;
                    } else {
                        partIndex = msg.arg1;
                    }
                    int detectOption = 0;
                    if (partIndex > 0) {
                        flag = 0;
                    }
                    if ((flag & 1) != 0) {
                        detectOption = 1;
                    }
                    LogUtil.loge("vadXQ", "MSG_RAW_DATA packageIndex:" + partIndex
                            + "  detectOption:" + detectOption + "  flag:" + flag+"  msg.arg1:"+msg.arg1);
                    // The protocol-1 engine bypasses the VAD and sends every frame as soon as it
                    // arrives.
                    if (managerRef.get().engine instanceof SogouRmtProtocol) {
                        if (managerRef.get().audioFormat == 2) {
                            managerRef.get().encodeAndSend(data16, partIndex);
                        } else {
                            managerRef.get().pushRawAudio(data16, data16.length, partIndex);
                        }
                    } else {
                        managerRef.get().vadProcessor.processAudio(data16, detectOption, managerRef.get(), Integer.valueOf(partIndex));
                    }
                }
                break;

                case MSG_FLUSH: {
                    // Mode -1 is applied on this thread, so it takes effect between audio frames
                    // rather than during one.
                    managerRef.get().vadProcessor.setMode(-1);
                }
                break;

                default:
                    break;
            }
            return true;
        }
    }

    /**
     * Computes SNR and volume off the recorder thread. A recorder flag of 1 negates the index, so
     * pushPcm drains its buffer and resets the SNR state.
     */
    private static class AudioDataHandlerThread extends HandlerThread implements Handler.Callback{
        private WeakReference<DictationProcessManager> managerRef;

        public AudioDataHandlerThread(DictationProcessManager manager) {
            super("AudioDataEstThread");
            managerRef = new WeakReference<>(manager);
        }

        @Override
        public boolean handleMessage(Message msg) {
            int type=msg.what;
            if(type==MSG_DATA_ANALYST){
                int flag=msg.arg1,dataId=msg.arg2;
                short[] shortData= (short[]) msg.obj;
                managerRef.get().pushPcm(shortData,dataId==1?-flag:flag);
                if (managerRef.get().listenerRef != null && managerRef.get().listenerRef.get() != null) {
                    managerRef.get().listenerRef.get().onVolume(CommonUtils.getAverageDB(shortData));
                }
            }
            return true;
        }
    }

    /**
     * Defaults give protocol 0 with Speex, area 0, a 30000 ms session-end wait and one speaker.
     * The appId and context are fixed by newBuilder.
     */
    public static class Builder {
        final long appId;
        final Context context;
        int area = 0;
        int sourceType = 0;
        int timeoutMs = 30000;
        String sourcePath = "";
        String butteroilSrcPath = "";
        String personalUserId = "defaultuserid";
        String hardwareSn = "";
        String appVersion = "";
        String token = "";
        int workMode = 0;
        int protocolType = 0;
        int hardwareGeneration = 1;
        int audioToServerFormat = 1;
        float personalFactor = 1.0f;
        String personalTag = "";
        int speakerCount = 1;
        String language = DEFAULT_CHINESE_LANGUAGE;
        String locale = DEFAULT_LOCALE;
        boolean enableNonSpeechSoundDetection = false;
        private int apiVersion = 6040;
        int vadSilenceMode = 1;

        private Builder(long appId, Context context) {
            this.appId = appId;
            this.context = context;
        }

        public Builder setAppid(String appid) {
            return this;
        }

        /**
         * An empty language or locale keeps the current value. The timeout is recomputed from the
         * area, and an unknown area throws here.
         */
        public Builder setArea(int area, String language, String locale) {
            this.area = area;
            if(!TextUtils.isEmpty(language)){
                this.language = language;
            }
            if(!TextUtils.isEmpty(locale)) {
                this.locale = locale;
            }
            timeoutMs = getTimeoutForArea(this.area);
            return this;
        }

        /**
         * Passed unchanged to the AudioSourceManager constructor.
         */
        public Builder setAudioSource(int sourceType, String sourcePath) {
            this.sourceType = sourceType;
            this.sourcePath = sourcePath;
            return this;
        }

        /**
         * A non-empty path makes the constructor initialise SnrUtils with it.
         */
        public Builder setButteroilSrcPath(String src) {
            this.butteroilSrcPath = src;
            return this;
        }

        /**
         * Passed to the protocol-1 and RmtAsrProtocol engines only.
         */
        public Builder setPersonalInfo(String userid, float factor, String category) {
            this.personalUserId = userid;
            this.personalFactor = factor;
            this.personalTag = category;
            return this;
        }

        public Builder setHardwareSN(String hardwareSN) {
            this.hardwareSn = hardwareSN;
            return this;
        }

        public Builder setAppVersion(String version) {
            this.appVersion = version;
            return this;
        }

        public Builder setToken(String token) {
            this.token = token;
            return this;
        }

        public Builder setProtocolType(int protocolType) {
            this.protocolType = protocolType;
            return this;
        }

        /**
         * Mode 1 calls WorkModeHelper.prepare as soon as it is set, and makes the constructor
         * override protocolType to 1.
         */
        public Builder setWorkMode(int workMode) {
            this.workMode = workMode;
            if (workMode == 1) {
                WorkModeHelper.prepare();
            }
            return this;
        }

        /**
         * Used only by the default protocol-0 engine.
         */
        public Builder setHardwareGeneration(int generation) {
            this.hardwareGeneration = generation;
            return this;
        }

        /**
         * 1 means Speex and 2 means Ogg Opus; other values send raw PCM for RmtAsrProtocol and
         * protocol 1. The value is also passed to those two engines.
         */
        public Builder setAudioToServerFormat(int format) {
            this.audioToServerFormat = format;
            return this;
        }

        public Builder setEnableSpeakerDetection(boolean enable){
            return this;
        }

        /**
         * Passed only to RmtAsrProtocol.
         */
        public Builder setSpeakerCount(int speakerCount){
            this.speakerCount = speakerCount;
            return this;
        }

        /**
         * Used only by the default protocol-0 engine.
         */
        public Builder setApiVersion(int apiVersion){
            this.apiVersion = apiVersion;
            return this;
        }

        /**
         * Passed only to RmtAsrProtocol, whose non-speech events come back through onAnything.
         */
        public Builder setEnableNonSpeechSoundDetection(boolean nonSpeechSoundDetectionEnable){
            this.enableNonSpeechSoundDetection = nonSpeechSoundDetectionEnable;
            return this;
        }

        /**
         * The constructor already registers the network receiver, so release has to be called even
         * if the manager is never started.
         */
        public DictationProcessManager build() {
            return new DictationProcessManager(this);
        }
    }
}
