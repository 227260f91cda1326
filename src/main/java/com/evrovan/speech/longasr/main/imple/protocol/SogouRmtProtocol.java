/*
 * Runs one streaming gRPC interpretation session that sends audio up and gets speech recognition
 * and translation results back. The constructor maps the encoding and microphone distance codes,
 * then builds the stub. startConnection opens the bidirectional stream, installs a response
 * observer and sends the stream config as the first message. getResult then pushes each audio part
 * and closes the request side on the part whose flag is negative. Results, errors and the end of
 * the stream reach the RecognitionListener asynchronously from the response observer, which is the
 * only writer of finished; currentFrame, the last part sent, goes with every error report.
 */
package com.evrovan.speech.longasr.main.imple.protocol;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.protobuf.ByteString;
import com.evrovan.speech.asr.v1.RecognitionConfig;
import com.evrovan.speech.asr.v1.RecognitionMetadata;
import com.evrovan.speech.asr.v1.StreamingRecognitionConfig;
import com.evrovan.speech.asr.v1.WordInfo;
import com.evrovan.speech.longasr.api.AudioPart;
import com.evrovan.speech.longasr.api.RecognitionListener;
import com.evrovan.speech.longasr.api.SessionContext;
import com.evrovan.speech.longasr.main.rmt.AppConstant;
import com.evrovan.speech.longasr.main.rmt.ChannelManager;
import com.evrovan.speech.longasr.util.CommonSharedPreference;
import com.evrovan.speech.longasr.util.CommonUtils;
import com.evrovan.speech.longasr.util.DeviceUtils;
import com.evrovan.speech.longasr.util.LogUtil;
import com.evrovan.speech.mt.v1.TranslateConfig;
import com.evrovan.speech.rmt.v1alpha1.RecognitionResult;
import com.evrovan.speech.rmt.v1alpha1.StreamingInterpretationConfig;
import com.evrovan.speech.rmt.v1alpha1.StreamingInterpretationRequest;
import com.evrovan.speech.rmt.v1alpha1.StreamingInterpretationResponse;
import com.evrovan.speech.rmt.v1alpha1.TranslationResult;
import com.evrovan.speech.rmt.v1alpha1.rmtGrpc;
import com.evrovan.speech.tts.v1.AudioConfig;
import com.evrovan.speech.tts.v1.SynthesizeConfig;
import com.evrovan.speech.tts.v1.VoiceConfig;

import vendor.sdk.core.device.ClientParams;

import io.grpc.stub.StreamObserver;

import java.util.List;

public class SogouRmtProtocol implements SessionContext {
    private final Context context;

    private String userIdentifier = "";
    private String deviceIdentifier = "";
    /**
     * Description, distance and extra are passed to ChannelManager.getChannel in initStub;
     * distance also selects microphoneDistance in the constructor.
     */
    private volatile String audioDescription = "";
    private volatile float distance = 1;
    private volatile String extraInfo = "";
    private String sourceLanguage = "zh-cmn-Hans-CN";
    private String targetLanguage = "en-US";
    private RecognitionConfig.AudioEncoding audioEncoding = RecognitionConfig.AudioEncoding.SOGOU_SPEEX; //0:wav(pcm),1:speex,2:opus
    private StreamObserver<StreamingInterpretationResponse> responseObserver;
    private StreamObserver<StreamingInterpretationRequest> requestObserver;
    private volatile String token = "";
    private RecognitionListener listener;
    /**
     * Bytes per audio part; getVoicePartSize returns it and getMaxPartCount divides by it, so it
     * must be non-zero.
     */
    private final int frameSize;
    /**
     * Last part passed to getResult, reset to null by startConnection; it is handed to the
     * listener with errors so the caller knows which part was in flight.
     */
    private AudioPart currentFrame = null;

    /**
     * Written from gRPC callback threads on stream error or completion, hence volatile.
     */
    private volatile boolean finished = false;
    private rmtGrpc.rmtStub stub;
    private RecognitionMetadata.MicrophoneDistance microphoneDistance = RecognitionMetadata.MicrophoneDistance.NEARFIELD;

    private ClientParams deviceParams;

    public SogouRmtProtocol(long timoutTime, Context context, int frameSizePerPartBytes, String id, String uid, String did, String sl, String tl, RecognitionListener listener, String token, int audioEncoding, String description, float distance, String extra) {
        this.context = context;

        this.userIdentifier = uid;
        this.deviceIdentifier = did;
        if (!TextUtils.isEmpty(sl)) {
            sourceLanguage = sl;
        }

        if (!TextUtils.isEmpty(tl)) {
            targetLanguage = tl;
        }

        // Codes outside 0 to 2 leave the field's default encoding in place.
        if (audioEncoding == 0) {
            this.audioEncoding = RecognitionConfig.AudioEncoding.LINEAR16;
        } else if (audioEncoding == 1) {
            this.audioEncoding = RecognitionConfig.AudioEncoding.SOGOU_SPEEX;
        } else if (audioEncoding == 2) {
            this.audioEncoding = RecognitionConfig.AudioEncoding.OGG_OPUS;
        }

        this.audioDescription = description;
        this.distance = distance;
        this.extraInfo = extra;
        // Up to 1 is near field, above 1 up to 3 is mid field, above 3 is far field; for example
        // 2.5 gives MIDFIELD. A NaN distance fails every test and keeps the NEARFIELD default.
        if (this.distance <= 1) {
            this.microphoneDistance = RecognitionMetadata.MicrophoneDistance.NEARFIELD;
        } else if (this.distance <= 3 && this.distance > 1) {
            this.microphoneDistance = RecognitionMetadata.MicrophoneDistance.MIDFIELD;
        } else if (this.distance > 3) {
            this.microphoneDistance = RecognitionMetadata.MicrophoneDistance.FARFIELD;
        }
        // listener is assigned before initStub runs, because initStub reports an empty token
        // through it.
        this.listener = listener;
        this.frameSize = frameSizePerPartBytes;

        deviceParams = new ClientParams(DeviceUtils.getDeviceModel(context),
                DeviceUtils.getOsVersion(context),
                DeviceUtils.getCpuModel(context),
                DeviceUtils.getScreenResolution(context));
        deviceParams.buildSignature(context);

        this.token = token;

        System.currentTimeMillis();
        initStub();
    }

    /**
     * With an empty token, reports code -2 and leaves stub null, so startConnection only logs and
     * returns and getResult returns null. Otherwise the stub is bound to a channel built from the
     * app ID in manifest metadata, the token saved in shared preferences under RMT_TOKEN, the
     * identifiers, the metadata fields and a device model plus platform string.
     */
    private void initStub() {

        if (TextUtils.isEmpty(token)) {
            listener.onError(-2, "token is empty", currentFrame);
            return;
        }

        stub = rmtGrpc.newStub(ChannelManager.getInstance().getChannel(false, CommonUtils.getApplicationMetaData(context, "com.evrovan.speech.trsdk-appID"), CommonSharedPreference.getInstance(context).getString("RMT_TOKEN", ""),
                AppConstant.getUuid(), userIdentifier, deviceIdentifier, audioDescription,
                distance, extraInfo, DeviceUtils.getDeviceModel(context) + DeviceUtils.getPlatformInfo(), false));
    }

    /**
     * Writes to requestObserver, so it only runs from startConnection after the stream is open. An
     * empty sl or tl falls back to the fields, which setStatus may have changed.
     */
    private void sendStreamingConfig(String sl, String tl, String sessionName) {
        // Send the streaming recognize config to open a stream
        if (TextUtils.isEmpty(sl)) {
            sl = sourceLanguage;
        }

        if (TextUtils.isEmpty(tl)) {
            tl = targetLanguage;
        }

        StreamingInterpretationConfig.Builder recognizeConfigBuilder = StreamingInterpretationConfig.newBuilder();

        // The session id is set only when given; otherwise the config goes out without one and an
        // error is logged.
        if (!TextUtils.isEmpty(sessionName)) {
            recognizeConfigBuilder.setSessionid(sessionName);
            LogUtil.log("xq", "sessionName is "+sessionName);
        } else {
            LogUtil.loge("sessionName is empty!");
        }
        // Interim results and word time offsets are on: handleResponse takes start and end times
        // from word timings, and interim results arrive with isFinal false. Audio is declared as
        // 16 kHz, one alternative, in the encoding chosen in the constructor.
        StreamingRecognitionConfig config = StreamingRecognitionConfig.newBuilder()
                .setMergeUtterance(false)
                .setSingleUtterance(false)
                .setInterimResults(true)
                .setEnableInterimResultsPunctuation(true)
                .setConfig(RecognitionConfig.newBuilder().setEncoding(audioEncoding).setLanguageCode(sl)
                        .setMaxAlternatives(1).setSampleRateHertz(16000)
                        .setEnableWordTimeOffsets(true).setProfanityFilter(true).setModel("iot")
                        .mergeMetadata(RecognitionMetadata.newBuilder().setMicrophoneDistance(microphoneDistance).build())
                        .build())
                .build();


        // Translation uses the same resolved source and target codes as recognition.
        TranslateConfig mtConfig = TranslateConfig.newBuilder().setSourceLanguageCode(
               sl).setTargetLanguageCode(tl).build();

        // Synthesis config is built but not attached to the request
        SynthesizeConfig.newBuilder()
                .setAudioConfig(AudioConfig.newBuilder().setAudioEncoding(AudioConfig.AudioEncoding.MP3).setVolume(1.0).setPitch(1.0).setSpeakingRate(1.0).build())
                .setVoiceConfig(VoiceConfig.newBuilder().setLanguageCode(tl).setSpeaker("female").build())
                .build();

        recognizeConfigBuilder.setAsrConfig(config);
        recognizeConfigBuilder.setMtConfig(mtConfig);

        recognizeConfigBuilder.build();

        // 连接建立后发送的第一个消息是包含流送语音识别请求配置的消息
        requestObserver.onNext(StreamingInterpretationRequest.newBuilder().clearStreamingConfig().setStreamingConfig(recognizeConfigBuilder).build());
    }


    @Override
    public int getVoicePartSize() {
        return frameSize;
    }

    /**
     * Budgets 3000 bytes per whole second of timeout and divides by frameSize, rounding up: 60000
     * ms with 3200-byte parts gives (180000 - 1) / 3200 + 1 = 57. A sub-second timeout truncates
     * to 0 seconds, and -1 / frameSize is 0 in Java, so the count is 1.
     */
    @Override
    public int getMaxPartCount(long microphoneListenerTimeoutMs) {
        return ((int) (microphoneListenerTimeoutMs / 1000) * 3000 - 1) / frameSize + 1;
    }


    /**
     * Synchronized so that parts from different threads are written to the shared request observer
     * one at a time. Returns null in every case, because results arrive through the listener.
     * Before startConnection has opened a stream it sends nothing.
     */
    @Override
    public synchronized SessionContext.SentenceResult getResult(AudioPart audioPacket) {
        if (requestObserver == null) {
            LogUtil.loge("SogouRMTProtocol", "requestStreamObserver == null");
            return null;
        }
        currentFrame = audioPacket;
        // Build the message with the audio bytes and send it
        ByteString audioBytes = ByteString.copyFrom(audioPacket.getData());
        LogUtil.log("SogouRMTProtocol", "length of audio sent to server is " + audioBytes.size());
        requestObserver.onNext(StreamingInterpretationRequest.newBuilder().setAudioContent(audioBytes).build());

        // A negative flag marks the final part: its audio is still sent first, then the request
        // side is half-closed. The session ends when the server completes or fails the response
        // stream.
        if (audioPacket.getFlag() < 0) {
            // last part: close the request stream
            LogUtil.loge("SogouRMTProtocol", "requestStreamObserver.onCompleted");

            requestObserver.onCompleted();
        }
        return null;
    }


    /**
     * Direction 0 sets Chinese to English and 2 sets English to Chinese; other values keep the
     * current pair. The change affects only streams opened later, and only when startConnection
     * gets empty language arguments. The response handler labels English to Chinese results as
     * direction 1.
     */
    @Override
    public void setStatus(int direction) {
        if (direction == 0) {
            sourceLanguage = "zh-cmn-Hans-CN";
            targetLanguage = "en-US";
        } else if(direction == 2) {
            sourceLanguage = "en-US";
            targetLanguage = "zh-cmn-Hans-CN";
        }
    }

    @Override
    public void setSessionId(String id) {
    }

    @Override
    public void putHeader(String key, String value) {

    }


    /**
     * Precondition: initStub produced a stub. The response observer must exist before
     * streamingInterpretation is called, and the config is sent right after, before any getResult
     * call can add audio. Calling this again replaces both observers and resets currentFrame.
     */
    public void startConnection(String sl, String tl, String sessionName) {

        if (stub == null) {
            LogUtil.loge("SogouRMTProtocol", "startConnection rmtClient is null");
            return;
        }

        currentFrame = null;
        responseObserver = new StreamObserver() {

            @Override
            public void onNext(Object value) {
                StreamingInterpretationResponse srr = (StreamingInterpretationResponse) value;
                handleResponse(srr);
            }

            // A non-zero error code drops the whole response: only messages containing AUTH reach
            // the listener, and others are just logged. With code 0, a recognition result and a
            // translation result in the same response are both delivered, recognition first.
            private void handleResponse(StreamingInterpretationResponse srr) {
                if (srr != null && srr.getError() != null) {
                    if (listener == null) {
                        LogUtil.loge("SogouRMTProtocol", "listener is null");
                        return;
                    }
                    int errCode = srr.getError().getCode();
                    String errMsg = srr.getError().getMessage();
                    if (errCode != 0) {
                        LogUtil.loge("SogouRMTProtocol", "errCode!=0 is  "+errCode+" errmsg "+errMsg);
                        if (errMsg != null && errMsg.contains("AUTH")) {
                            listener.onError(errCode, errMsg, currentFrame);
                        }
                        return;
                    }
                    boolean resultIsFinal;
                    long endTime, startTime;
                    String text = "";
                    int index = -1;
                    RecognitionResult recognitionResults = srr.getRecognitionResults();
                    if (recognitionResults != null && recognitionResults.hasResult()) {
                        resultIsFinal = recognitionResults.getResult().getIsFinal();
                        text = recognitionResults.getResult().getAlternatives(0).getTranscript();
                        index = recognitionResults.getIndex();
                        List<WordInfo> words = recognitionResults.getResult().getAlternatives(0).getWordsList();
                        int wordSize = words.size();

                        if (wordSize > 0) {
                            // Word times become milliseconds as seconds * 1000 + nanos / 1000000,
                            // so a start of 2 s and 350000000 ns gives 2350. Start comes from the
                            // first word and end from the last; with no words both are 0.
                            startTime = words.get(0).getStartTime().getSeconds()*1000+words.get(0).getStartTime().getNanos()/1000000;
                            endTime = words.get(wordSize-1).getEndTime().getSeconds()*1000+words.get(wordSize-1).getEndTime().getNanos()/1000000;
                        } else {
                            endTime = 0;
                            startTime = 0;
                        }

                        // The session tag is the hash code of this anonymous observer, not of the
                        // protocol object, so each startConnection call yields a new tag;
                        // translation results carry the same tag.
                        listener.onRecgnitionResultRMT(resultIsFinal, text, startTime, endTime, null, ""+hashCode(), false, index);
                    }

                    TranslationResult translationResults = srr.getTranslationResults();
                    if (translationResults != null && translationResults.hasResult()) {
                        resultIsFinal = translationResults.getIsFinal();
                        index = translationResults.getIndex();
                        // index is the translation's own index, while sentenceIndex links it to
                        // the recognition index reported through onRecgnitionResultRMT.
                        int sentenceIndex = translationResults.getRecognitionIndex();
                        String sourceText = translationResults.getResult().getSourceText().toString();
                        String targetText = translationResults.getResult().getTranslatedText().toString();
                        String s_l = translationResults.getResult().getSourceLanguageCode();
                        String t_l = translationResults.getResult().getTargetLanguageCode();
                        // 0: Chinese to English, 1: English to Chinese, -1: other
                        int direction = -1;
                        if (TextUtils.equals("zh-cmn-Hans-CN", s_l) && TextUtils.equals("en-US", t_l)) {
                            direction = 0;
                        } else if (TextUtils.equals("en-US", s_l) && TextUtils.equals("zh-cmn-Hans-CN", t_l)) {
                            direction = 1;
                        }
                        listener.onTranslationResult(resultIsFinal, sourceText, targetText, index, ""+hashCode(), direction, sentenceIndex);
                    }
                }
            }

            // On failure, reports code -1 with the throwable's message and the in-flight part,
            // then calls onRMTAllFinished, so callers see the session end on failure just as on
            // completion.
            @Override
            public void onError(Throwable t) {
                finished = true;
                if (listener == null) {
                    Log.e("SogouRMTProtocol", "listener is null");
                    Log.e("SogouRMTProtocol", "onError:" + t.getMessage());
                    return;
                }
                t.printStackTrace();
                listener.onError(-1,"errMsg:" + t.getMessage(), currentFrame);
                listener.onRMTAllFinished();

            }

            @Override
            public void onCompleted() {
                finished = true;
                LogUtil.loge("SogouRMTProtocol", "onCompleted");
                if (listener == null) {
                    Log.e("SogouRMTProtocol", "listener is null");
                    Log.v("SogouRMTProtocol", "onCompleted");
                    return;
                }
               listener.onRMTAllFinished();
            }
        };

        // streamingInterpretation returns the request side of the bidirectional call; it must be
        // stored before sendStreamingConfig writes to it.
        requestObserver = stub.streamingInterpretation(responseObserver);

        sendStreamingConfig(sl, tl, sessionName);
    }
}
