/*
 * Streams audio to a remote speech recognizer over a bidirectional gRPC call and reports results
 * through a RecognitionListener. The constructor fixes the session's settings (languages, audio
 * encoding, microphone distance, detection flags). startConnection then builds a stub from a
 * channel tied to a stored token, opens the stream and sends one config message before any audio.
 * getResult pushes each AudioPart as audio content and half-closes the stream when the part's flag
 * is negative. The anonymous response observer parses interim and final transcripts, word timings,
 * speaker-change markers and non-speech sound spans, and the shared isComplete and isRecognizing
 * flags decide when onRMTAllFinished fires.
 */
package com.evrovan.speech.longasr.main.imple.protocol;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.protobuf.Any;
import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;
import com.evrovan.speech.asr.v1.NonSpeechSoundInfo;
import com.evrovan.speech.asr.v1.RecognitionConfig;
import com.evrovan.speech.asr.v1.RecognitionMetadata;
import com.evrovan.speech.asr.v1.StreamingNonSpeechSoundDetectionConfig;
import com.evrovan.speech.asr.v1.StreamingRecognitionConfig;
import com.evrovan.speech.asr.v1.StreamingRecognitionResult;
import com.evrovan.speech.asr.v1.StreamingRecognizeRequest;
import com.evrovan.speech.asr.v1.StreamingRecognizeResponse;
import com.evrovan.speech.asr.v1.WordInfo;
import com.evrovan.speech.asr.v1.asrGrpc;
import com.evrovan.speech.longasr.api.AudioPart;
import com.evrovan.speech.longasr.api.RecognitionListener;
import com.evrovan.speech.longasr.api.SessionContext;
import com.evrovan.speech.longasr.bean.NonSpeechSoundMsg;
import com.evrovan.speech.longasr.main.rmt.AppConstant;
import com.evrovan.speech.longasr.main.rmt.ChannelManager;
import com.evrovan.speech.longasr.util.CommonSharedPreference;
import com.evrovan.speech.longasr.util.CommonUtils;
import com.evrovan.speech.longasr.util.DeviceUtils;
import com.evrovan.speech.longasr.util.LogUtil;

import device.identity.core.mark.ClientParams;
import io.grpc.stub.StreamObserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Serves one stream at a time: requestObserver, responseObserver and the stub are replaced on each
 * startConnection.
 */
public class RmtAsrProtocol implements SessionContext {

    private static final String TAG = "";

    private RecognitionListener listener;
    /**
     * Byte size of each audio part, taken from the constructor's byteLengthPerSec argument;
     * getMaxPartCount divides by it, so it must be nonzero.
     */
    private int bytesPerPacket;

    private Context context;
    private long sessionStartTime;
    private String hardwareSN = "";
    private String appVersion = "";
    private String uuid = "";
    private ClientParams imeiMark;
    private String speechImei;


    private long actionTime = 0;
    private int actionCount = 0;

    private String fromLanguage = "";
    private String toLanguage = "";
    /**
     * Default encoding, kept when the constructor gets a format code other than 0, 1 or 2.
     */
    private RecognitionConfig.AudioEncoding audioEncoding = RecognitionConfig.AudioEncoding.SOGOU_SPEEX;

    private volatile String token = "";
    private volatile String userid = "";
    private volatile float recordField = 1f; //录音场景：1.0m内； 1.0~3.0;  3.0以外
    private volatile String recordMode = "";

    /**
     * Last AudioPart passed to getResult, handed back with errors so the listener knows which part
     * was in flight; cleared on each startConnection.
     */
    private AudioPart voiceSentence = null;

    /**
     * Set when a part with a negative sequence number arrives; cleared on startConnection and in
     * onCompleted. Volatile because gRPC callbacks may read it on another thread.
     */
    private volatile boolean isComplete = false;
    /**
     * True from startConnection until the stream ends through onError or onCompleted; while it is
     * true, getResult leaves the all-finished callback to the observer.
     */
    private volatile boolean isRecognizing = false;
    private volatile boolean isSentenceEnd = false;

    //SD说话人角色数量
    private volatile int speakerDiarizationCount = 1;

    private boolean enableNonSpeechSoundDetection;
    //录音场景field idx
    private RecognitionMetadata.MicrophoneDistance microphoneDistance = RecognitionMetadata.MicrophoneDistance.NEARFIELD;

    /**
     * Speaker-change flags keyed by the response observer's hashCode, the same value
     * startConnection returns, so entries from separate connections stay apart.
     */
    private HashMap<Integer, Boolean> scdRecord = new HashMap<>();

    @Override
    public String toString() {
        return "SogouRMTAsrProtocol{" +
                "asrClient=" + asrClient +
                ", mListener=" + listener +
                ", mBytesPerPacket=" + bytesPerPacket +
                ", mContext=" + context + "" +
                sessionStartTime + ", hardwareSN='" + hardwareSN + '\'' +
                ", appversion='" + appVersion + '\'' +
                ", uuid='" + uuid + '\'' +
                ", mImeiMark=" + imeiMark +
                ", mSpeechImei='" + speechImei + '\'' +
                ", action_time=" + actionTime + "" + "" +
                actionCount + ", fromLanguage='" + fromLanguage + '\'' +
                ", toLanguage='" + toLanguage + '\'' +
                ", recognizeAudioFormat=" + audioEncoding + ", token='" + token + '\'' +
                ", userid='" + userid + '\'' +
                ", recordField=" + recordField +
                ", recordMode='" + recordMode + '\'' +
                ", mVoiceSentence=" + voiceSentence +
                ", isComplete=" + isComplete +
                ", isRecognizing=" + isRecognizing +
                ", isSentenceEnd=" + isSentenceEnd +
                ", speakerDiarizationCount=" + speakerDiarizationCount +
                ", microphoneDistance=" + microphoneDistance +
                ", scdRecord=" + scdRecord +
                ", enableNonSpeechSoundDetection=" + enableNonSpeechSoundDetection +
                '}';
    }

    /**
     * Async gRPC stub, rebuilt by createStub on each startConnection.
     */
    private asrGrpc.asrStub asrClient;
    /**
     * Outbound half of the stream; null until startConnection succeeds, and getResult sends
     * nothing while it is null.
     */
    private StreamObserver<StreamingRecognizeRequest> requestObserver;
    private StreamObserver<StreamingRecognizeResponse> responseObserver;


    public RmtAsrProtocol() {

    }

    /**
     * Only stores settings and gathers device ids; no network work happens until startConnection.
     */
    public RmtAsrProtocol(long sessionStartTime, Context context, int byteLengthPerSec, String sessionId, String hardwareSN,
                          String appversion, String fromLanguage, String toLanguage,
                          RecognitionListener recognitionListener, String token, int recognizeAudioFormat, String userid, float recordField,
                          String recordMode, int speakerDiarizationCount, boolean enableNonSpeechSoundDetection) {

        this.enableNonSpeechSoundDetection = enableNonSpeechSoundDetection;
        this.sessionStartTime = sessionStartTime;
        this.uuid = sessionId;
        this.context = context;
        this.speakerDiarizationCount = speakerDiarizationCount;


        this.hardwareSN = hardwareSN;
        this.appVersion = appversion;


        if (!TextUtils.isEmpty(fromLanguage)) {
            this.fromLanguage = fromLanguage;
        }
        if (!TextUtils.isEmpty(toLanguage)) {
            this.toLanguage = toLanguage;
        }

        // Maps the format code: 0 is LINEAR16, 1 the Speex variant, 2 OGG_OPUS; any other value
        // keeps the field default.
        if (recognizeAudioFormat == 0) {
            this.audioEncoding = RecognitionConfig.AudioEncoding.LINEAR16;
        } else if (recognizeAudioFormat == 1) {
            this.audioEncoding = RecognitionConfig.AudioEncoding.SOGOU_SPEEX;
        } else if (recognizeAudioFormat == 2) {
            this.audioEncoding = RecognitionConfig.AudioEncoding.OGG_OPUS;
        }


        this.userid = userid;
        this.recordField = recordField;
        this.recordMode = recordMode;

        // Buckets the distance: 0.8 gives NEARFIELD, 2.5 gives MIDFIELD, 4.0 gives FARFIELD; a NaN
        // matches no branch and keeps NEARFIELD.
        if (this.recordField <= 1f) {
            this.microphoneDistance = RecognitionMetadata.MicrophoneDistance.NEARFIELD;
        } else if (this.recordField <= 3.0f && this.recordField > 1f) {
            this.microphoneDistance = RecognitionMetadata.MicrophoneDistance.MIDFIELD;
        } else if (this.recordField > 3.0f) {
            this.microphoneDistance = RecognitionMetadata.MicrophoneDistance.FARFIELD;
        }
        //从自定义 listener
        this.listener = recognitionListener;
        this.bytesPerPacket = byteLengthPerSec;

        // Device identifiers are gathered once here to build the client params from which
        // speechImei is read.
        this.imeiMark = new ClientParams(DeviceUtils.getDeviceId(context),
                DeviceUtils.getSubscriberId(context),
                DeviceUtils.getMacAddress(context),
                DeviceUtils.getAndroidId(context));

        this.speechImei = this.imeiMark.getImei(context);

        this.token = token;
        // Records construction time in milliseconds.
        this.actionTime = System.currentTimeMillis();
    }

    @Override
    public int getVoicePartSize() {
        return this.bytesPerPacket;
    }

    @Override
    public int getMaxPartCount(long maxDuration) {
        // Integer division drops partial seconds, then the byte budget is ceiling-divided by the
        // packet size: 60000 ms gives 60 s and 180000 bytes, and with 3200-byte packets (179999 /
        // 3200) + 1 = 57 parts. Under 1000 ms the budget is 0 and the formula still yields 1.
        int seconds = (int) (maxDuration / 1000);
        int maxVoicePartSize = seconds * 3000;
        return (maxVoicePartSize - 1) / bytesPerPacket + 1;
    }

    @Override
    public void setSessionId(String sessionId) {

    }

    @Override
    public void setStatus(int status) {
        if (status == 0) {
            putHeader("", "");
        } else if (status == 2) {
            putHeader("", "");
        }
    }

    @Override
    public void putHeader(String sfrom, String sto) {
        // Empty arguments leave the current language unchanged, so callers can override one side
        // without clearing the other.
        if (!TextUtils.isEmpty(sfrom)) {
            fromLanguage = sfrom;
        }
        if (!TextUtils.isEmpty(sto)) {
            toLanguage = sto;
        }
    }


    private void createStub(boolean isEncrypted) {
        // The stored token gates connection setup; without it the listener gets error -2 and
        // asrClient keeps whatever stub it held before.
        String rmtToken = CommonSharedPreference.getInstance(context).getString("RMT_TOKEN", "");
        if (TextUtils.isEmpty(rmtToken)) {
            listener.onError(-2, "token is empty", voiceSentence);
            return;
        }
        asrClient = null;

        String domain = CommonUtils.getApplicationMetaData(context, "");
        // The channel comes from the shared ChannelManager, which receives the token, session
        // uuid, device and recording details; the token is read from preferences a second time
        // here.
        asrClient = asrGrpc.newStub(ChannelManager.getInstance()
                .getChannel(isEncrypted, domain,
                        CommonSharedPreference.getInstance(context).getString("RMT_TOKEN", ""),
                        AppConstant.getUuid(),
                        hardwareSN,
                        appVersion,
                        userid,
                        recordField,
                        recordMode,
                        DeviceUtils.getDeviceId(context) + DeviceUtils.getDeviceModel(), false));
    }


    /**
     * 发送音频数据
     *
     * @param mVoicePart 作为AudioContent发送给网络
     */
    @Override
    public SentenceResult getResult(AudioPart mVoicePart) {
        // startConnection must run first; before that, audio is dropped and null returned.
        if (requestObserver == null) {
            LogUtil.loge(TAG, "requestStreamObserver == null");
            return null;
        }

        this.voiceSentence = mVoicePart;
        byte[] data = mVoicePart.getData();

        // Only nonempty payloads are sent, so a final marker part with no data can still end the
        // session below.
        if (data != null && data.length > 0) {
            ByteString byteString = ByteString.copyFrom(data);
            StreamingRecognizeRequest request = StreamingRecognizeRequest.newBuilder().setAudioContent(byteString).build();
            requestObserver.onNext(request);
        }

        int flag = mVoicePart.getPartSeq();

        // A negative sequence number marks the session's last part. If no stream is recognizing,
        // all-finished fires here at once; otherwise onCompleted or onError fires it when the
        // stream ends.
        if (flag < 0) {
            isComplete = true;
            if (!isRecognizing && listener != null) {
                listener.onRMTAllFinished();
            }
        }

        flag = mVoicePart.getFlag();
        // A negative flag half-closes the request stream, after which the server can deliver its
        // last results and close, reaching onCompleted.
        if (flag < 0) {
            LogUtil.log(TAG, "sentenceFinal try onCompleted()");
            requestObserver.onCompleted();
        }

        // Results arrive asynchronously through the listener, so nothing is returned here.
        return null;
    }

    private synchronized void sendConfig(String sfrom, String requestIdStr, String sto, String sessionIDForSD) {
        // Empty arguments fall back to the constructor's languages.
        String from = TextUtils.isEmpty(sfrom) ? fromLanguage : sfrom;
        String to = TextUtils.isEmpty(requestIdStr) ? toLanguage : requestIdStr;

        LogUtil.log("", "speakerDiarizationCount " + speakerDiarizationCount + " sessionIDForSD:" + sessionIDForSD);

        String model = "";

        // Non-speech sound detection travels as an Any-packed extra config; handleResponse unpacks
        // the matching NonSpeechSoundInfo entries from the response's extra info.
        StreamingNonSpeechSoundDetectionConfig.Builder builder = StreamingNonSpeechSoundDetectionConfig.newBuilder();
        builder.setEnableNonSpeechSoundDetection(enableNonSpeechSoundDetection);

        Any anyConfig = Any.pack(builder.build());

        // Interim results are on, so the listener sees partial transcripts with is_final false;
        // word time offsets are on because handleResponse takes start and end times from the word
        // list.
        StreamingRecognizeRequest request = StreamingRecognizeRequest.newBuilder()
                .setStreamingConfig(StreamingRecognitionConfig.newBuilder()
                        .setMergeUtterance(false)
                        .setSingleUtterance(false)
                        .setInterimResults(true)
                        .setEnableInterimResultsPunctuation(true)
                        .setConfig(RecognitionConfig.newBuilder()
                                .setEncoding(audioEncoding)
                                .addExtraConfigs(anyConfig)//字幕上的声音图标检测
                                .setLanguageCode(from)
                                .setMaxAlternatives(1)
                                .setSampleRateHertz(16000)
                                .setEnableWordTimeOffsets(true)
                                .setModel(model)
                                .setProfanityFilter(true)
                                .mergeMetadata(RecognitionMetadata.
                                        newBuilder()
                                        .setMicrophoneDistance(microphoneDistance)
                                        .build()
                                )
                                .build()
                        )
                        .build()
                )
                .build();
        LogUtil.log(TAG, "nzy request: " + request.toString());
        // Sent as the first message on the stream, before any audio from getResult, because
        // startConnection calls this right after opening it.
        requestObserver.onNext(request);

    }


    public synchronized int startConnection(String sfrom, String requestIdStr, String sto, String langType, boolean isEncrypted) {
        isRecognizing = true;
        createStub(isEncrypted);
        // Null only when no stub was ever created, since createStub returns early without clearing
        // an earlier one; 0 signals failure to the caller.
        if (asrClient == null) {
            LogUtil.loge(TAG, "startConnection rmtClient is null");
            return 0;
        }
        voiceSentence = null;
        responseObserver = null;
        //响应结果观察者
        responseObserver = new StreamObserver<StreamingRecognizeResponse>() {
            @Override
            public void onNext(StreamingRecognizeResponse response) {
                handleResponse(response);
            }

            @Override
            public void onError(Throwable t) {
                if (listener == null) {
                    LogUtil.loge(TAG, "listener is null");
                    LogUtil.loge(TAG, "onError:" + t.getMessage());
                } else {
                    t.printStackTrace();
                    // Reports code -1 with the in-flight part, fires all-finished if the last part
                    // was already sent, and clears isRecognizing; isComplete is left for the next
                    // startConnection to reset.
                    listener.onError(-1, "errMsg:" + t.getMessage(), voiceSentence);

                    if (isComplete) {
                        listener.onRMTAllFinished();
                    }
                    isRecognizing = false;
                }
            }

            private void handleResponse(StreamingRecognizeResponse response) {
                // Protobuf getters return a default instance rather than null, so a response
                // without an error field reads as code 0 and is handled as success.
                if (response != null && response.getError() != null) {
                    if (listener == null) {
                        LogUtil.loge(TAG, "listener is null");
                    } else { // listener != null
                        int errCode = response.getError().getCode();
                        String errmsg = response.getError().getMessage();

                        if (0 == errCode) { //语音识别成功
                            //is_final=false  ===> 中间结果
                            //is_final=true   ===> 最终结果
                            boolean is_final;
                            long start_time = 0;
                            long end_time = 0;
                            String transcript = "";  //语音文本

                            //解析asr引擎提早返回的原文声音图标检测
                            //客户端收到response后检查extra_infos字段的TypeUrl，需要和函数调用中指定的typeUrl进行匹配，匹配后进行具体结构的解析；parse成功后拿到每个段落的sound_type、start_time和end_time信息。
                            int response_extraInfoCount = response.getExtraInfoCount();
                            LogUtil.i(TAG, "response_extraInfoCount: " + response_extraInfoCount);

                            List<NonSpeechSoundMsg> speechSoundMsgs = new ArrayList<>();
                            List<NonSpeechSoundInfo> nonSpeechSoundInfos = new ArrayList<>();

                            Any any = null;

                            response.getSpeechEventType();
                            LogUtil.i("", "speechEventType: " + response.getSpeechEventTypeValue());

                            // onAnything is called whenever any extra info exists, even if none of
                            // it unpacks to NonSpeechSoundInfo, in which case it receives an empty
                            // list.
                            if (response_extraInfoCount > 0) {

                                for (int i = 0; i < response_extraInfoCount; i++) {
                                    any = response.getExtraInfo(i);

                                    String typeUrl = any.getTypeUrl();
                                    LogUtil.i("", "response extraInfo typeUrl: " + typeUrl);

                                    //解析 NonSpeechSoundInfo
                                    if (!TextUtils.isEmpty(typeUrl) && typeUrl.contains(NonSpeechSoundInfo.class.getSimpleName())) {
                                        try {
                                            NonSpeechSoundMsg speechSoundMsg = new NonSpeechSoundMsg();

                                            // unpack checks the type URL and throws on a mismatch
                                            // or bad bytes; such entries are logged and skipped.
                                            NonSpeechSoundInfo nonSpeechSoundInfo = any.unpack(NonSpeechSoundInfo.class);

                                            // Duration fields convert to milliseconds: 2 s and
                                            // 350000000 ns give 2000 + 350 = 2350.
                                            long StartTime = nonSpeechSoundInfo.getStartTime().getSeconds() * 1000L + nonSpeechSoundInfo.getStartTime().getNanos() / 1000000;
                                            long EndTime = nonSpeechSoundInfo.getEndTime().getSeconds() * 1000L + nonSpeechSoundInfo.getEndTime().getNanos() / 1000000;
                                            String SoundType = nonSpeechSoundInfo.getSoundType();

                                            speechSoundMsg.nonSpeechSoundInfo_Begin = StartTime;
                                            speechSoundMsg.nonSpeechSoundInfo_End = EndTime;
                                            speechSoundMsg.SoundType = SoundType;

                                            speechSoundMsgs.add(speechSoundMsg);

                                            LogUtil.i("", "nonSpeechSoundInfo_StartTime: " + StartTime);
                                            LogUtil.i("", "nonSpeechSoundInfo_EndTime: " + EndTime);
                                            LogUtil.i("", "SoundType: " + SoundType);

                                        } catch (InvalidProtocolBufferException e) {
                                            e.printStackTrace();
                                            LogUtil.i("", "NonSpeechSoundInfo any.unpack: " + e.getMessage());
                                        }
                                    }

                                }

                                if (listener != null) {
                                    LogUtil.log("", "speechSoundMsgs：" + speechSoundMsgs);
                                    // this is the observer here, so the tag matches the value
                                    // startConnection returned.
                                    listener.onAnything(speechSoundMsgs, this.hashCode() + "");
                                }
                            }
                            int resultCount = response.getResultsCount();

                            // An empty results list is only logged; no transcript goes to the
                            // listener.
                            if (resultCount == 0 || response.getResultsList() == null) {
                                LogUtil.loge(TAG, "resultCount == 0, errCode is " + errCode + " errmsg " + errmsg);
                                if (errmsg != null && (errmsg.contains("AUTH"))) {
                                }


                            } else { //有正常的结果返回
                                // Only the first result and its first alternative are read,
                                // matching maxAlternatives of 1 in the config.
                                StreamingRecognitionResult result = response.getResultsList().get(0);
                                if (result != null) {

                                    boolean change = false;    //当前段是否发生了变化
                                    // The server marks a speaker change with the string "true"; a
                                    // change is stored only when this observer has no entry yet.
                                    if (result.containsExtra("speaker_change_detected")) {
                                        String strChange = result.getExtraOrDefault("speaker_change_detected", "");
                                        change = TextUtils.equals("true", strChange);
                                    }
                                    if (change && !scdRecord.containsKey(this.hashCode())) {
                                        scdRecord.put(this.hashCode(), true);
                                    }

                                    is_final = result.getIsFinal();
                                    transcript = result.getAlternatives(0).getTranscript();

                                    //列出组成转写的每个音频块的词级别结果。仅当识别配置RecognitionConfig.enable_word_time_offsets=true时才会返回。
                                    List<WordInfo> wordInfoList = result.getAlternatives(0).getWordsList();

                                    //is_final 为true，获取change的结果：
                                    boolean hasChange = false;
                                    // The change flag is reported only with final results; interim
                                    // ones always carry false.
                                    if (is_final && scdRecord.containsKey(this.hashCode())) {
                                        hasChange = scdRecord.get(this.hashCode());
                                    }

                                    if (wordInfoList.size() > 0) {
                                        // The span runs from the first word's start to the last
                                        // word's end: 1 s 200000000 ns and 3 s 450000000 ns give
                                        // 1200 and 3450 ms. With no words both stay 0.
                                        start_time = wordInfoList.get(0).getStartTime().getSeconds() * 1000 + wordInfoList.get(0).getStartTime().getNanos() / 1000000;
                                        end_time = wordInfoList.get(wordInfoList.size() - 1).getEndTime().getSeconds() * 1000 + wordInfoList.get(wordInfoList.size() - 1).getEndTime().getNanos() / 1000000;
                                    }
                                    // Clamps inverted spans so the listener never gets an end
                                    // before the start.
                                    if (end_time < start_time) { //异常情况
                                        end_time = start_time;
                                    }
                                    listener.onRecgnitionResult(is_final, transcript, start_time,
                                            end_time, null, this.hashCode() + "", hasChange);

                                    //返回后,重置当前段的change记录
                                    if (is_final && scdRecord.containsKey(this.hashCode())) {
                                        // After a final result the entry is set to false rather
                                        // than removed.
                                        scdRecord.put(this.hashCode(), false);
                                    }
                                }

                            }
                        } else {
                            LogUtil.loge(TAG,
                                    "errCode!=0 is  "
                                            + errCode + " errmsg " + errmsg);
                        }
                    } // -------listener != null end-------
                }
            }

            @Override
            public void onCompleted() {
                LogUtil.loge(TAG, "onCompleted");
                if (listener == null) {
                    LogUtil.loge(TAG, "listener is null");
                    Log.v(TAG, "onCompleted");
                } else {
                    // Fires all-finished only if getResult has already seen the last part; both
                    // flags then reset so the next stream starts clean.
                    if (isComplete) {
                        listener.onRMTAllFinished();
                    }
                    isRecognizing = false;
                    isComplete = false;
                }
            }
        };

        // Cleared before the stream opens so a new session does not inherit the previous end
        // marker.
        isComplete = false;
        requestObserver = null;
        // Opens the bidirectional call; gRPC delivers server messages to responseObserver, and the
        // returned observer carries audio out.
        requestObserver = asrClient.streamingRecognize(responseObserver);

        sendConfig(sfrom, requestIdStr, sto, langType);
        LogUtil.log(TAG, "try to connect to server");
        LogUtil.loge(TAG, "restartConnection rmtClient");
        // The observer's hashCode serves as the connection id; every result and sound list carries
        // the same value.
        return this.responseObserver.hashCode();
    }
}
