/*
 * Wraps online gRPC speech recognition, text-to-speech and translation, plus two native offline
 * engines (one for English, one for everything else), behind a single Android looper thread.
 * Public methods check the engine status and post a message to ProcessThread's Handler, so stub
 * creation, audio feeding, synthesis, translation, idle polling and release all run serially on
 * that thread. Recognition audio flows from feedAudioData through MSG_AUDIO_DATA, optionally
 * through queueAudio's Speex or Ogg Opus chunking, into sendAudioChunk on the open request stream;
 * replies return through asrResponseObserver to the TRCallback. Synthesized audio arrives on gRPC
 * threads and is appended to a file named after the session timestamp. The Builder's constructor
 * starts the thread and creates the engines; callers then post the init calls before startAsr,
 * startTTSOnline or startTranslationOnline.
 */
package com.evrovan.speech.main;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.google.protobuf.ByteString;
import com.evrovan.speech.asr.v1.RecognitionConfig;
import com.evrovan.speech.asr.v1.RecognitionMetadata;
import com.evrovan.speech.asr.v1.StreamingRecognitionConfig;
import com.evrovan.speech.asr.v1.StreamingRecognitionResult;
import com.evrovan.speech.asr.v1.StreamingRecognizeRequest;
import com.evrovan.speech.asr.v1.StreamingRecognizeResponse;
import com.evrovan.speech.asr.v1.asrGrpc;
import com.evrovan.speech.longasr.main.rmt.AppConstant;
import com.evrovan.speech.longasr.main.rmt.ChannelManager;
import com.evrovan.speech.longasr.speex.SpeexEncoder;
import com.evrovan.speech.longasr.util.CommonSharedPreference;
import com.evrovan.speech.longasr.util.CommonUtils;
import com.evrovan.speech.longasr.util.DeviceUtils;
import com.evrovan.speech.longasr.util.FileUtils;
import com.evrovan.speech.longasr.util.LogUtil;
import com.evrovan.speech.longasr.util.PcmUtils;
import com.evrovan.speech.longasr.util.RingBuffer;
import com.evrovan.speech.longasr.util.RingBufferFlip;
import com.evrovan.speech.mt.v1.TranslateConfig;
import com.evrovan.speech.mt.v1.TranslateTextRequest;
import com.evrovan.speech.mt.v1.TranslateTextResponse;
import com.evrovan.speech.mt.v1.mtGrpc;
import com.evrovan.speech.oggopus.IOggOpusEncoder;
import com.evrovan.speech.oggopus.OggOpusEncoder;
import com.evrovan.speech.ssasr.Engine;
import com.evrovan.speech.tts.v1.AudioConfig;
import com.evrovan.speech.tts.v1.SynthesisInput;
import com.evrovan.speech.tts.v1.SynthesizeConfig;
import com.evrovan.speech.tts.v1.SynthesizeRequest;
import com.evrovan.speech.tts.v1.SynthesizeResponse;
import com.evrovan.speech.tts.v1.VoiceConfig;
import com.evrovan.speech.tts.v1.ttsGrpc;

import io.grpc.ManagedChannel;
import io.grpc.stub.StreamObserver;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * 集成ASR、TTS、翻译的语音引擎
 * 
 */
public class SogouAsrTTSEngine {

	/**
	 * JSON keys read by onAsrResultOut, and written by startTtsStream into the status JSON that
	 * onTTSResultOut parses back.
	 */
	private static final String JSON_STATUS = "status";
	private static final String JSON_MESSAGE = "message";
	private static final String JSON_RESULT = "result";
	private static final String JSON_IS_BREAK = "isbreak";
	private static final String JSON_TEXT = "text";
	/**
	 * Public methods return 0 when a message was posted, -999 when the status check or mode
	 * refuses the call, and -998 when there is no process thread or handler.
	 */
	public static final int COMMON_RETURN = -999;
	public static final int THREAD_IS_NULL_RETURN = -998;

	/**
	 * Public entry points refuse work in TO_INIT and STOP; the idle timer also skips ticks in
	 * INIT_ING. Only quit kind 0 on the process thread sets STOP.
	 */
	private enum ENGINE_STATUS {
		TO_INIT, INIT_ING, INITED, WORKING, STOP
	}

	// NON-static variables

	private String mOutputDir = "";
	/**
	 * Chosen by startTTSOnline from its format code and carried inside each MSG_TTS message.
	 */
	private AudioConfig.AudioEncoding mEncoding = AudioConfig.AudioEncoding.MP3;

	/**
	 * Fixed at build time; it switches recognition between the native engines and the gRPC stream,
	 * and TTS init between local models and a stub.
	 */
	private boolean mIsOffline = false;
	/** 源语言 */
	private String mFromLanguage = "zh";
	/** 目标语言 */
	private String mToLanguage = "zh";
	/**
	 * Synthesis parameters copied into every SynthesizeRequest; only setOnlineTTSParam clamps the
	 * volume, the Builder values are taken as they are.
	 */
	private float mVolume = 1.0f;
	private float mPitch = 1.0f;
	private float mSpeed = 1.0f;

	/**
	 * Base directory that initTtsStub prefixes to the offline TTS model paths.
	 */
	private String mModelBasePath = "";
	private ProcessThread mProcessThread;
	/**
	 * True once the offline TTS models are loaded; quit kind 2 clears it so the next MSG_INIT_TTS
	 * loads them again.
	 */
	private boolean mTTSInitialized = false;
	/**
	 * Gates the native stopAsr in quit kind 1; every quit except kind 2 clears it.
	 */
	private boolean mTTSPending = false;

	/**
	 * currentEngine picks one of these by source language, but each idle tick runs both.
	 */
	private Engine mZhEngine = null;
	private Engine mEnEngine = null;
	/**
	 * Collects Ogg pages from the encoder until at least 800 bytes can be sent together.
	 */
	private RingBuffer mOggDataBuffer = null;
	/**
	 * The idle timer posts every mIdlePeriod ms; mIdleCount counts consecutive ticks whose result
	 * was not 1, and above 1000 the timer stops.
	 */
	private TimerTask mIdleTask = null;
	private int mIdlePeriod = 100;
	private int mIdleCount = 0;

	private ENGINE_STATUS mEngineStatus = ENGINE_STATUS.TO_INIT;

	// timer & task 相关变量

	private Timer mIdleTimer;
	/**
	 * Engine-wide callback for ASR and init events; TTS and translation results go to the callback
	 * passed with each request.
	 */
	private TRCallback mCallback;
	private Context mContext;

	/**
	 * Request side of the current recognition stream, or null when none is open; sendAudioChunk
	 * drops audio while it is null.
	 */
	private StreamObserver<StreamingRecognizeRequest> mRequestStream;
	private asrGrpc.asrStub mAsrStub;
	private ttsGrpc.ttsStub mTtsStub;
	private mtGrpc.mtStub mMtStub;
	/**
	 * Filled from manifest meta-data by loadAppMetadata and passed into Engine.init.
	 */
	private String mAppId = "";
	private String mAppKey = "";
	private String mPackageName = "";
	private String mHardwareSN = "";
	private String mAppVersion = "";
	private String mUserId = "defaultuserid";
	/**
	 * The constructor maps 1, 2 and 3 onto mMicrophoneDistance; any other value keeps NEARFIELD.
	 */
	private float mRecordField = 1f; // 1:近场 2:中场 3:远场
	private RecognitionMetadata.MicrophoneDistance mMicrophoneDistance = RecognitionMetadata.MicrophoneDistance.NEARFIELD;
	private String mRecordMode = "";
	/**
	 * Names the TTS output file; written under the engine lock because gRPC callback threads write
	 * it too.
	 */
	private String mSessionTimestamp = "" + System.currentTimeMillis();

	/**
	 * 0 sends raw PCM, 1 Speex, 2 Ogg Opus; the Builder accepts only these three.
	 */
	private int mAudioFormat = 0;
	/**
	 * 3200 samples per encoded slice, which at 16 kHz mono is 200 ms; the ring holds 8 slices,
	 * 25600 samples.
	 */
	private static int audioChunkSize = 3200;
	private final RingBufferFlip audioRingBuffer = new RingBufferFlip(audioChunkSize * 8);

	private SpeexEncoder mSpeexEncoder;
	private OggOpusEncoder mOggOpusEncoder;

	/**
	 * Package id of the last chunk given to sendAudioChunk, kept for logging.
	 */
	private long mLastPackageId = 0;
	/**
	 * The newest observer for each service; each request creates its own, so a reply is handled by
	 * the observer built for that request.
	 */
	private StreamObserver<TranslateTextResponse> mTranslateObserver = null;
	private StreamObserver<SynthesizeResponse> mSynthesizeObserver = null;

	/**
	 * Run by MSG_CHECK_SERVER when a token fetch is due or forced; its body is empty.
	 */
	private void emptyHook() {

	}

	/**
	 * 在线流式识别结果回调
	 */
	private final StreamObserver<StreamingRecognizeResponse> asrResponseObserver = new StreamObserver<StreamingRecognizeResponse>() {
		// Only the first result and its first alternative are read; isFinal becomes isBreak. An
		// error code other than 0 or 200 is reported as onAsrError, and any text in the same
		// response is still delivered afterwards.
		@Override
		public void onNext(StreamingRecognizeResponse response) {

			int resultCount = response.getResultsCount();
			String text = null;
			boolean isBreak = false;

			if (resultCount > 0) {
				StreamingRecognitionResult result = response.getResults(0);
				isBreak = result.getIsFinal();
				if (result.getAlternativesCount() > 0) {
					text = result.getAlternatives(0).getTranscript();
					LogUtil.loge("SogouAsrTTSEngine", "callback text " + text);
				}
			}
			// Protobuf message getters return a default instance instead of null, so this branch
			// runs for every response; codes 0 and 200 are only logged.
			if (response.getError() != null) {
				LogUtil.log("SogouAsrTTSEngine", "response status is " + response.getError().getCode() + "  DetailsCount is " + response.getError().getDetailsCount());
				if (response.getError().getDetailsCount() > 0) {
					LogUtil.log("SogouAsrTTSEngine", "response value is " + response.getError().getDetailsList().get(0).getValue().toString());
				}
				LogUtil.log("SogouAsrTTSEngine", "response errmsg is " + response.getError().getMessage());
				if (0 != response.getError().getCode() && 200 != response.getError().getCode()) {
					if (mCallback != null) {
						mCallback.onAsrError("status is not 0;msg:" + response.getError().getMessage().toString());
					}
				}
			}
			if (text != null && mCallback != null) {
				mCallback.onAsrResultCb(text, isBreak);
			}
		}

		// Stream failures reach the engine callback as ASR errors; mRequestStream is not cleared
		// here.
		@Override
		public void onError(Throwable t) {
			LogUtil.loge("SogouAsrTTSEngine", "Error calling the API." + t.getMessage());

			if (mCallback != null) {
				mCallback.onAsrError("" + t.getMessage());
			}
		}

		// The server closed the stream; -1 is reported as the handled package id, the same signal
		// the offline path sends from MSG_ON_QUIT.
		@Override
		public void onCompleted() {
			LogUtil.log("SogouAsrTTSEngine", "try to callback onDealedDataPkgId in onCompleted");
			if (mCallback != null) {
				mCallback.onDealedDataPkgId(-1);
			} else {
				LogUtil.log("SogouAsrTTSEngine", "err callback is null");
			}
			LogUtil.log("SogouAsrTTSEngine", "API completed.");
		}
	};

	/**
	 * Receives each page the Ogg Opus encoder produces; an empty array is the flush signal sent by
	 * queueAudio after draining.
	 */
	private IOggOpusEncoder oggPageListener = new IOggOpusEncoder() {
		@Override
		public int onOggPageOut(byte[] oggOpusData) {
			if (oggOpusData != null && oggOpusData.length > 0) {

				// 缓存，内部折包分片
				mOggDataBuffer.write(oggOpusData, 0, oggOpusData.length);
				int availableSize = mOggDataBuffer.getLength();
				// Pages are merged before sending: three 300-byte pages give 300, 600 and then 900
				// bytes, and only the third call reads all 900 out as one request with id 1, which
				// keeps the stream open.
				if (availableSize >= 800) {
					byte[] slice = new byte[availableSize];
					mOggDataBuffer.read(slice, 0, slice.length);

					LogUtil.log("SogouAsrTTSEngine", "onOggPageOut rmt protocol recognize ,oggopus data length(bytearray):" + slice.length);
					sendAudioChunk(slice, slice.length, 1);
				}
			} else if (oggOpusData != null && oggOpusData.length == 0) {
				// 清空当前缓存中所有数据，组包，发送一条包
				byte[] slice = new byte[mOggDataBuffer.getLength()];
				mOggDataBuffer.read(slice, 0, slice.length);
				LogUtil.log("SogouAsrTTSEngine", "onOggPageOut rmt protocol recognize ,oggopus data length(bytearray):" + slice.length + "  last pacakge");
				sendAudioChunk(slice, slice.length, -10086);

				mOggDataBuffer.clear();
			}

			return oggOpusData.length;
		}
	};

	/**
	 * 设置在线TTS参数
	 *
	 * @param volume 音量
	 * @param speed  语速
	 * @param pitch  音调
	 */
	public void setOnlineTTSParam(float volume, float speed, float pitch, int onlineSpeaker) {

		// 控制音量在[0.7-1.3]范围内
		if (volume < 0.7f) {
			// Volume is clamped to 0.7–1.3, so 1.5 becomes 1.3 and 0.5 becomes 0.7; pitch and
			// speed pass through unchanged.
			this.mVolume = 0.7f;
		} else if (volume > 1.3f) {
			this.mVolume = 1.3f;
		} else {
			this.mVolume = volume;
		}

		// 不作控制
		this.mPitch = pitch;

		// 不作控制
		this.mSpeed = speed;
	}

	/**
	 * 是否使用离线引擎
	 *
	 * @return true 是， false 否
	 */
	public boolean getIsOffline() {
		return mIsOffline;
	}

	/**
	 * 获取初始语言方向
	 *
	 * @return 语言方向
	 */
	public String getLanguageDirectionFrom() {

		return mFromLanguage;
	}

	/**
	 * 获取目的语言方向
	 *
	 * @return 语言方向
	 */
	public String getLanguageDirectionTo() {

		return mToLanguage;
	}

	/**
	 * 获取TR SDK版本号
	 *
	 * @return 形如 1.0.0
	 */
	public static String getVersion() {

		return "3.0.5";
	}

	/**
	 * 获取TR SDK build号
	 */
	public static String getCodeVersion() {
		return "201904181200";
	}

	/**
	 * 初始化在线ASR引擎
	 *
	 * @return 成功发送返回0，离线或引擎不可用返回-999，线程为空返回-998
	 */
	public int initAsrEngine() {

		// Offline mode returns -999 without posting anything; online mode only posts
		// MSG_INIT_ONLINE_ASR, so the stub, the INITED status and initEngineSucc follow later on
		// the process thread.
		if (mEngineStatus == ENGINE_STATUS.TO_INIT || mEngineStatus == ENGINE_STATUS.STOP) {
			// 引擎未初始化或已释放
			LogUtil.log("xq", "engine is not working");
			return COMMON_RETURN;
		}
		int ret = COMMON_RETURN;
		if (mIsOffline) {
			LogUtil.log("xq", "initAsrEngine no offline");
		} else {
			if (mProcessThread != null && mProcessThread.getLocalHandler() != null) {
				mProcessThread.getLocalHandler().obtainMessage(ProcessThread.MSG_INIT_ONLINE_ASR).sendToTarget();
				ret = 0;
			} else {
				ret = THREAD_IS_NULL_RETURN;
			}
		}
		return ret;
	}

	/**
	 * run() assigns the volatile handler after Looper.prepare, and this spin waits for that write
	 * before returning to the constructor.
	 */
	public void initAudioProcess() {

		mProcessThread = null;
		mProcessThread = new ProcessThread();
		mProcessThread.start();
		while (mProcessThread.getLocalHandler() == null) Thread.yield();   // run() sets it; the init calls post to it at once
	}

	/**
	 * 初始化在线ASR引擎
	 */
	public void initOnlineAsr() {

		// Runs on the process thread. The three required values are checked in this order and the
		// first empty one is reported through onAsrError, with no stub created.
		if (TextUtils.isEmpty(AppConstant.getUuid())) {
			// uuid为空则不初始化，提醒调用方uuid不能为空，否则无法调用在线接口
			if (mCallback != null) {
				mCallback.onAsrError("uuid IS EMPTY! CANNOT INIT ASR ENGINE!");
			}
			return;
		}

		if (TextUtils.isEmpty(mHardwareSN)) {
			// hardwareSN为空则不初始化
			if (mCallback != null) {
				mCallback.onAsrError("hardwareSN IS EMPTY! CANNOT INIT ASR ENGINE!");
			}
			return;
		}

		if (TextUtils.isEmpty(mAppVersion)) {
			// Appversion为空则不初始化
			if (mCallback != null) {
				mCallback.onAsrError("Appversion IS EMPTY! CANNOT INIT ASR ENGINE!");
			}
			return;
		}

		// The channel carries the stored token, device id, serial, app version, user id, record
		// field and mode, plus app and device info.
		mAsrStub = asrGrpc.newStub(ChannelManager.getInstance().getChannel(
				false,
				CommonUtils.getApplicationMetaData(mContext, "com.evrovan.speech.trsdk-appID"),
				CommonSharedPreference.getInstance(mContext).getString("RMT_TOKEN", ""), AppConstant.getUuid(), mHardwareSN, mAppVersion, mUserId, mRecordField, mRecordMode,
				DeviceUtils.getAppInfo(mContext) + DeviceUtils.getDeviceInfo(), false));

		mEngineStatus = ENGINE_STATUS.INITED;

		if (mCallback != null) {
			// 初始化引擎后，回调
			mCallback.initEngineSucc();
		}
	}

	/**
	 * 初始化TTS引擎
	 *
	 * @return 成功发送返回0，线程为空返回-998，引擎不可用返回-999
	 */
	public int initTTSEngine() {

		// Unlike initAsrEngine this posts in both modes and tests only the thread, not its
		// handler; 0 means the message was posted, not that TTS is ready.
		if (mEngineStatus == ENGINE_STATUS.TO_INIT || mEngineStatus == ENGINE_STATUS.STOP) {
			// 引擎未初始化或已释放
			LogUtil.log("xq", "engine is not working");
			return COMMON_RETURN;
		}
		int ret = 0;
		if (mProcessThread != null) {
			mProcessThread.getLocalHandler().obtainMessage(ProcessThread.MSG_INIT_TTS).sendToTarget();

		} else {
			ret = THREAD_IS_NULL_RETURN;
		}

		return ret;
	}

	/**
	 * 初始化在线翻译
	 *
	 * @return 成功发送返回0，线程为空返回-998，引擎不可用返回-999
	 */
	public int initTranslation() {

		// Posts MSG_INIT_TRANSLATION; the stub is built later on the process thread, and a missing
		// required value arrives as onAsrError.
		if (mEngineStatus == ENGINE_STATUS.TO_INIT || mEngineStatus == ENGINE_STATUS.STOP) {
			// 引擎未初始化或已释放
			return COMMON_RETURN;
		}
		int ret = 0;
		if (mProcessThread != null) {
			mProcessThread.getLocalHandler().obtainMessage(ProcessThread.MSG_INIT_TRANSLATION).sendToTarget();
		} else {
			ret = THREAD_IS_NULL_RETURN;
		}

		return ret;
	}

	/**
	 * 设置语言方向
	 *
	 * @param from 源语言
	 * @param to   目标语言
	 */
	public void setLanguageDirection(String from, String to) {

		// Read at request time by currentEngine, the next recognition stream, translation and TTS,
		// so it only affects work started after this call.
		mFromLanguage = from;
		mToLanguage = to;
	}

	/**
	 * 语音合成接口
	 */
	public int startTTSOnline(String text, String ttsFolder, String timestamp, TRCallback callback, String ttsLangCode) {

		// The last argument is a format code: "amr", "mp3" or "pcm" pick the encoding, and
		// anything else returns -999 after the idle timer has already been restarted.
		if (mEngineStatus == ENGINE_STATUS.TO_INIT || mEngineStatus == ENGINE_STATUS.STOP) {
			// 引擎未初始化或已释放
			return COMMON_RETURN;
		}
		// 启动引擎空闲轮询定时器
		startIdleTimer();
		mOutputDir = ttsFolder;
		if (TextUtils.equals(ttsLangCode, "amr")) {
			mEncoding = AudioConfig.AudioEncoding.AMR;
		} else if (TextUtils.equals(ttsLangCode, "mp3")) {
			mEncoding = AudioConfig.AudioEncoding.MP3;
		} else if (TextUtils.equals(ttsLangCode, "pcm")) {
			mEncoding = AudioConfig.AudioEncoding.LINEAR16;
		} else {
			LogUtil.loge("SogouAsrTTSEngine", "unsupported tts language!");
			return COMMON_RETURN;
		}
		int ret = 0;

		if (mProcessThread != null && mProcessThread.getLocalHandler() != null) {
			// Locked because synthesis callbacks write mSessionTimestamp from gRPC threads.
			synchronized (this) {
				mSessionTimestamp = timestamp;
			}
			// Order matters: the MSG_TTS handler reads text, callback, encoding and timestamp by
			// index.
			List<Object> arglist = new ArrayList<Object>();
			arglist.clear();
			arglist.add(text);
			arglist.add(callback);
			arglist.add(mEncoding);
			arglist.add(timestamp);
			mProcessThread.getLocalHandler().obtainMessage(ProcessThread.MSG_TTS, 0, 0, arglist).sendToTarget();
		} else {
			ret = THREAD_IS_NULL_RETURN;
		}
		return ret;
	}

	/**
	 * 在线翻译接口
	 */
	public int startTranslationOnline(String text, TRCallback callback) {

		// The translation result comes only through the callback; the hashCode that translateText
		// returns is not passed back to the caller.
		if (mEngineStatus == ENGINE_STATUS.TO_INIT || mEngineStatus == ENGINE_STATUS.STOP) {
			// 引擎未初始化或已释放
			LogUtil.log("xq", "engine is not working");
			return COMMON_RETURN;
		}
		int ret = 0;
		if (mProcessThread != null) {
			List<Object> arglist = new ArrayList<Object>();
			arglist.add(text);
			arglist.add(callback);
			mProcessThread.getLocalHandler().obtainMessage(ProcessThread.MSG_TRANSLATION, arglist).sendToTarget();
		} else {
			ret = THREAD_IS_NULL_RETURN;
		}
		return ret;
	}

	/**
	 * 停止ASR引擎
	 *
	 * @return 成功发送返回0，离线或引擎不可用返回-999，线程为空返回-998
	 */
	public int releaseAsrEngine() {

		// Online mode posts quit kind 1 with arg2 1, which does not trigger the -1 handled-id
		// callback; offline mode calls finishRecognizing directly and returns -999.
		if (mEngineStatus == ENGINE_STATUS.TO_INIT || mEngineStatus == ENGINE_STATUS.STOP) {
			// 引擎未初始化或已释放
			return COMMON_RETURN;
		}
		int ret = COMMON_RETURN;
		if (!mIsOffline) {
			if (mProcessThread != null && mProcessThread.getLocalHandler() != null) {

				mProcessThread.getLocalHandler().obtainMessage(ProcessThread.MSG_ON_QUIT, 1, 1).sendToTarget();
				ret = 0;
			} else {
				ret = THREAD_IS_NULL_RETURN;
			}
		} else {
			finishRecognizing();
		}

		return ret;
	}

	/**
	 * 离线引擎资源回收（包括ASR+TTS，不含TR）
	 */
	public void releaseOfflineEngine() {

		// Drops queued audio, TTS and idle messages, then posts quit kind 0, which releases both
		// engines, quits the looper and sets STOP. STOP is set only when that message runs, so
		// calls made before then still pass the status checks. Any exception is printed and
		// swallowed.
		if (mEngineStatus == ENGINE_STATUS.TO_INIT || mEngineStatus == ENGINE_STATUS.STOP) {
			// 引擎未初始化或已释放
			return;
		}
		try {
			stopDoIdle();
			if (mProcessThread != null) {
				mProcessThread.getLocalHandler().removeMessages(ProcessThread.MSG_AUDIO_DATA);
				mProcessThread.getLocalHandler().removeMessages(ProcessThread.MSG_TTS);
				mProcessThread.getLocalHandler().removeMessages(ProcessThread.MSG_CALL_ENGINE_IDLE);
			}

			if (mProcessThread != null) {
				mProcessThread.getLocalHandler().obtainMessage(ProcessThread.MSG_ON_QUIT, 0, 0).sendToTarget();
			} else {
				// Without a process thread there are no engine releases to wait for.
				Engine.cleanup();
			}

		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * 离线引擎： 释放TTS引擎
	 *
	 * @return 成功发送返回0，线程为空返回-998，引擎不可用返回-999
	 */
	public int releaseTTSOfflineEngine() {

		// Quit kind 2 closes TTS on both native engines and clears mTTSInitialized, leaving ASR
		// and the thread running.
		if (mEngineStatus == ENGINE_STATUS.TO_INIT || mEngineStatus == ENGINE_STATUS.STOP) {
			// 引擎未初始化或已释放
			return COMMON_RETURN;
		}
		int ret = 0;
		if (mProcessThread != null && mProcessThread.getLocalHandler() != null) {
			mProcessThread.getLocalHandler().obtainMessage(ProcessThread.MSG_ON_QUIT, 2, 1).sendToTarget();
		} else {
			ret = THREAD_IS_NULL_RETURN;
		}

		return ret;
	}

	/**
	 * 启动在线识别
	 */
	public int startAsr() {

		// MSG_ASR opens a new recognition stream in online mode; in offline mode startRecognition
		// does nothing.
		if (mEngineStatus == ENGINE_STATUS.TO_INIT || mEngineStatus == ENGINE_STATUS.STOP) {
			return COMMON_RETURN;
		}
		int ret = 0;
		if (mProcessThread != null) {
			mProcessThread.getLocalHandler().obtainMessage(ProcessThread.MSG_ASR).sendToTarget();

		} else {
			ret = THREAD_IS_NULL_RETURN;
		}

		return ret;
	}

	/** Ends the current recognition on the process thread (quit kind 1, end-of-stream marker -1). */
	public int stopAsr() {
		if (mEngineStatus == ENGINE_STATUS.TO_INIT || mEngineStatus == ENGINE_STATUS.STOP) {
			return COMMON_RETURN;
		}
		if (mProcessThread == null || mProcessThread.getLocalHandler() == null) {
			return THREAD_IS_NULL_RETURN;
		}
		mProcessThread.getLocalHandler().obtainMessage(ProcessThread.MSG_ON_QUIT, 1, -1).sendToTarget();
		return 0;
	}

	/** A network change: the process thread runs its server check (MSG_CHECK_SERVER; force skips the token test). */
	public void notifyNetworkStatus(boolean force) {
		// Posts nothing if the thread or its handler is missing; the handler itself does nothing
		// without network.
		if (mProcessThread != null && mProcessThread.getLocalHandler() != null) {
			mProcessThread.getLocalHandler().obtainMessage(ProcessThread.MSG_CHECK_SERVER, force ? 1 : 0, 0).sendToTarget();
		}
	}

	/**
	 * 更新asr结果
	 *
	 * @param json
	 */
	public void onAsrResultOut(String json) {

		// Expects {"result":[{"isbreak":…,"text":…}]}; only the first element is used, an element
		// without isbreak is ignored, and any parse error is reported as an ASR error.
		try {
			JSONObject root = new JSONObject(json);
			if (root.has(JSON_RESULT)) {
				JSONObject resultItem = (JSONObject) root.getJSONArray(JSON_RESULT).get(0);
				if (resultItem == null) {
					return;
				}

				if (resultItem.has(JSON_IS_BREAK)) {
					boolean isBreak = resultItem.getBoolean(JSON_IS_BREAK);
					String text = resultItem.getString(JSON_TEXT);
					if (mCallback != null) {
						mCallback.onAsrResultCb(text, isBreak);
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			if (mCallback != null) {
				mCallback.onAsrError("" + e.getMessage());
			}
		}
	}

	/**
	 * 更新tts结果
	 *
	 * @param bytearray
	 * @param package_id
	 * @param cb_id
	 * @param islast
	 * @param json
	 * @param mCallback
	 */
	public void onTTSResultOut(byte[] bytearray, int package_id, int cb_id, boolean islast, String json, TRCallback mCallback) {

		// Called with the status JSON that startTtsStream builds. Each chunk is appended to
		// <dir><timestamp>.<format>, where dir is mOutputDir when set, else the default TTS
		// directory; mOutputDir is joined without a separator, so it must end with one. With
		// mOutputDir "out/", timestamp "123" and format mp3 the file is "out/123.mp3".
		LogUtil.log("xq", "onttsresult package_id " + package_id + "  cb_id " + cb_id + "  islast " + islast + " data length is " + bytearray.length);
		LogUtil.log("xq", "json is " + json);
		if (1 == cb_id) {
			LogUtil.log("timestamp", "合成第一次回调， 时间戳是 " + System.currentTimeMillis());
		}
		// In offline mode nothing is written or reported here; only the last-chunk TTS stop below
		// runs.
		if (!mIsOffline) {
			try {
				// A JSON string of 10 characters or fewer counts as a network or parse failure
				// (-703).
				if (json.length() > 10) {
					JSONObject jsonObject = new JSONObject(json);
					int status = jsonObject.getInt(JSON_STATUS);
					String msg = jsonObject.getString(JSON_MESSAGE);
					if (status != 0) {
						notifyTtsFailure("" + status, msg, mCallback);
					} else {
						// 默认mp3，除非返回了其他值
						String tts_type = "mp3";
						if (!TextUtils.isEmpty(jsonObject.getJSONObject("result").getString("output_format"))) {
							tts_type = jsonObject.getJSONObject("result").getString("output_format");
						}

						String fpath = AppConstant.StoragePaths.ttsResultDir + mSessionTimestamp + "." + tts_type;
						LogUtil.log("xq", "bytedata length is " + bytearray.length);

						File saveret = null;
						// 写入音频数据到本地文件
						if (!TextUtils.isEmpty(mOutputDir)) {
							fpath = mOutputDir + mSessionTimestamp + "." + tts_type;
							saveret = FileUtils.writeByteArray2SDCard(mOutputDir, mSessionTimestamp + "." + tts_type, bytearray, true);
						} else {
							saveret = FileUtils.writeByteArray2SDCard(AppConstant.StoragePaths.ttsResultDir, mSessionTimestamp + "." + tts_type, bytearray, true);
						}

						// A null result from the write is reported as -701.
						if (saveret != null) {
							notifyTtsSuccess(fpath, islast, mCallback);
						} else {
							notifyTtsFailure("-701", "ERROR_SOURCE_FILE_NOT_EXIST", mCallback);
						}
					}
				} else {
					notifyTtsFailure("-703", "ERROR_NET_OR_JSON_PARSE", mCallback);
				}
			} catch (Exception e) {
				notifyTtsFailure("-703", "ERROR_NET_OR_JSON_PARSE", mCallback);
				e.printStackTrace();
			}
		}
		// On the last chunk the native engine's TTS is stopped, in online mode as well.
		if (islast) {
			if (currentEngine() != null) {
				currentEngine().stopTts();
			}
		}
	}




	/**
	 * Posts the samples with packageId as both arguments; a negative id marks the last package.
	 * The array is posted without copying, so the caller must not refill it.
	 */
	public int feedAudioData(int packageId, short[] data) {


		if (mEngineStatus == ENGINE_STATUS.TO_INIT || mEngineStatus == ENGINE_STATUS.STOP) {
			// 引擎未初始化或已释放
			return COMMON_RETURN;
		}

		int ret = 0;
		if (mProcessThread != null && mProcessThread.getLocalHandler() != null) {
			LogUtil.loge("SogouAsrTTSEngine", "onAudioDataReceived obtainMessage :packageId is " + packageId + " size is " + data.length);
			mProcessThread.getLocalHandler().obtainMessage(ProcessThread.MSG_AUDIO_DATA, packageId, packageId, data).sendToTarget();

			// 最后一包时通知处理线程结束识别
			int newArg1 = -1;
			// Queued after the audio message on the same handler, so the final audio is handled
			// before quit kind 1 runs with arg2 -1.
			if (packageId < 0) {
				mProcessThread.getLocalHandler().obtainMessage(ProcessThread.MSG_ON_QUIT, 1, newArg1).sendToTarget();
			}
		} else {
			ret = THREAD_IS_NULL_RETURN;
		}

		return ret;

	}

	/**
	 * Clears the stream first, so a second call returns at the first check; the stream is not
	 * completed, and the channel behind the ASR stub is shut down.
	 */
	public void finishRecognizing() {
		if (mRequestStream == null) {
			return;
		}

		mRequestStream = null;
		if (mAsrStub == null) {
			return;
		}
		final ManagedChannel channel = (ManagedChannel) mAsrStub.getChannel();
		if (channel != null && !channel.isShutdown()) {
			try {
				channel.shutdown();
			} catch (Exception e) {
				LogUtil.loge("SogouAsrTTSEngine", "Error shutting down the gRPC channel. " + e.getMessage());
			}
		}
	}

	/**
	 * 查找当前引擎
	 *
	 * @return 源语言为英文时返回英文引擎，否则返回中文引擎
	 */
	private Engine currentEngine() {
		// "en" selects the English engine; every other language, including "zh", selects the
		// Chinese one. Either may be null before initEngines succeeds or after release.
		Engine engine;
		if (TextUtils.equals(mFromLanguage, "en")) {
			engine = mEnEngine;
		} else {
			engine = mZhEngine;
		}
		return engine;
	}

	/**
	 * 16 kHz mono, matching the sample rate sent in the recognition config; pages go to
	 * oggPageListener. queueAudio destroys the encoder after a last package, so
	 * startRecognizeStream creates it again when needed.
	 */
	private void initOggEncoder() {
		// 初始化编码器
		mOggOpusEncoder = new OggOpusEncoder();
		mOggOpusEncoder.setListener(oggPageListener);
		mOggOpusEncoder.create(16000, 1);
	}

	/**
	 * tts初始化（离线加载模型，在线创建stub）
	 */
	private void initTtsStub() {
		// Returns early unless both native engines exist, in online mode as well. Offline, one
		// JSON object is reused: English model and lang first, then the model path and lang are
		// overwritten for Chinese, with the dict path shared. Online, a tts stub is built with an
		// empty user id, field 1 and an empty mode.
		if (mZhEngine == null || mEnEngine == null) {
			return;
		}
		if (mTTSInitialized) {
			// TTS已初始化
			return;
		}
		JSONObject initNeedObject = new JSONObject();
		try {
			if (mIsOffline) {
				if(mZhEngine == null || mEnEngine == null) {
					return;
				}
					initNeedObject.put("service", "local");
					initNeedObject.put("local_dict_file_path",mModelBasePath+ "/model/tts/dict.dat");
					initNeedObject.put("local_model_file_path",mModelBasePath+ "/model/tts/english.dat");
					initNeedObject.put("lang", "en-US");
					LogUtil.log("SogouAsrTTSEngine", "ttsInit jsonConfig.toString() " + initNeedObject.toString());
					mEnEngine.initTts(initNeedObject.toString());
					initNeedObject.put("local_model_file_path",mModelBasePath+ "/model/tts/chinese.dat");
					initNeedObject.put("lang", "zh-CN");
					LogUtil.log("xq", "ttsInit jsonConfig.toString() zh " + initNeedObject.toString());
					mZhEngine.initTts(initNeedObject.toString());
					mTTSInitialized = true;

			}
			else {
				mTtsStub = ttsGrpc.newStub(ChannelManager.getInstance().getChannel(
						false,
						CommonUtils.getApplicationMetaData(mContext, "com.evrovan.speech.trsdk-appID"),
						CommonSharedPreference.getInstance(mContext).getString("RMT_TOKEN", ""), AppConstant.getUuid(), mHardwareSN, mAppVersion, "", 1f, "",
						DeviceUtils.getAppInfo(mContext) + DeviceUtils.getDeviceInfo(), false));
			}
		} catch (Exception e) {
			LogUtil.log("tts", "-1");
			e.printStackTrace();
		}

	}

	/**
	 * 初始化在线翻译
	 */
	private void initTranslationStub() {
		// Same three checks as initOnlineAsr, reported through onAsrError with the ASR wording;
		// success sends no callback.
		if (TextUtils.isEmpty(AppConstant.getUuid())) {
			// uuid为空则不初始化，提醒调用方uuid不能为空，否则无法调用在线接口
			if (mCallback != null) {
				mCallback.onAsrError("uuid IS EMPTY! CANNOT INIT ASR ENGINE!");
			}
			return;
		}

		if (TextUtils.isEmpty(mHardwareSN)) {
			// hardwareSN为空则不初始化
			if (mCallback != null) {
				mCallback.onAsrError("hardwareSN IS EMPTY! CANNOT INIT ASR ENGINE!");
			}
			return;
		}

		if (TextUtils.isEmpty(mAppVersion)) {
			// Appversion为空则不初始化
			if (mCallback != null) {
				mCallback.onAsrError("Appversion IS EMPTY! CANNOT INIT ASR ENGINE!");
			}
			return;
		}

		mMtStub = mtGrpc.newStub(ChannelManager.getInstance().getChannel(
				false,
				CommonUtils.getApplicationMetaData(mContext, "com.evrovan.speech.trsdk-appID"),
				CommonSharedPreference.getInstance(mContext).getString("RMT_TOKEN", ""), AppConstant.getUuid(), mHardwareSN, mAppVersion, "", 1f, "", DeviceUtils.getAppInfo(mContext) + DeviceUtils.getDeviceInfo(), false));
	}


	/**
	 * Only online mode opens a stream here, always at 16000 Hz; exceptions are printed and
	 * swallowed.
	 */
	private void startRecognition() {

		try {
			long starttime = System.currentTimeMillis();

			if (!mIsOffline) {

				startRecognizeStream(16000);
			}

			long currentt = System.currentTimeMillis();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Cancels any previous timer, task and queued idle messages first, so only one timer posts.
	 * The first tick comes after 100 ms, then every mIdlePeriod ms. The timer thread only posts
	 * MSG_CALL_ENGINE_IDLE, so engine calls stay on the process thread. mIdleCount is not reset
	 * here.
	 */
	private void startIdleTimer() {
		if (mProcessThread != null && mProcessThread.getLocalHandler() != null) {
			mProcessThread.getLocalHandler().removeMessages(ProcessThread.MSG_CALL_ENGINE_IDLE);
		}

		if (mIdleTimer != null) {
			mIdleTimer.cancel();
		}

		if (mIdleTask != null) {
			mIdleTask.cancel();
		}
		mIdleTimer = null;
		mIdleTimer = new Timer();
		mIdleTask = null;
		mIdleTask = new TimerTask() {
			@Override
			public void run() {
				if (mEngineStatus == ENGINE_STATUS.TO_INIT || mEngineStatus == ENGINE_STATUS.INIT_ING || mEngineStatus == ENGINE_STATUS.STOP) {
					// 引擎未初始化或已释放
					LogUtil.log("xq", "engine is not working");
					return;
				}
				if (mProcessThread != null && mProcessThread.getLocalHandler() != null) {
					mProcessThread.getLocalHandler().obtainMessage(ProcessThread.MSG_CALL_ENGINE_IDLE).sendToTarget();
				}

			}
		};
		mIdleTimer.schedule(mIdleTask, 100, mIdlePeriod);
	}

	/**
	 * Called from the process thread when the idle count passes 1000 and from releaseOfflineEngine
	 * on the caller's thread; it acts only when both timer and task are set.
	 */
	public void stopDoIdle() {
		if (mIdleTimer != null && mIdleTask != null) {
			// 停止timer
			mIdleTimer.cancel();
			mIdleTask.cancel();
			if (mProcessThread != null && mProcessThread.getLocalHandler() != null) {
				mProcessThread.getLocalHandler().removeMessages(ProcessThread.MSG_CALL_ENGINE_IDLE);
			}
			mIdleTimer = null;
			mIdleTask = null;

		}
	}

	/**
	 * Both notify helpers do nothing when the callback is null.
	 */
	private void notifyTtsSuccess(String fpath, boolean islast, TRCallback callback) {
		if (callback != null) {
			callback.onTTSSucc(fpath, islast);
		}
	}

	private void notifyTtsFailure(String code, String msg, TRCallback callback) {
		if (callback != null) {
			callback.onTTSFailed(code, msg);
		}
	}

	// 读取应用配置的appid、appkey与包名
	private void loadAppMetadata(Context context) {

		// With a null context the ids keep their defaults; otherwise appID and appkey are read
		// from manifest meta-data.
		if (context == null) {
			LogUtil.log("SogouAsrTTSEngine # context is null, cannot getApplicationMetaData");
			return;
		}
		this.mAppId = CommonUtils.getApplicationMetaData(context, "com.evrovan.speech.trsdk-appID");
		this.mAppKey = CommonUtils.getApplicationMetaData(context, "com.evrovan.speech.trsdk-appkey");
		this.mPackageName = context.getPackageName();
		LogUtil.log(String.format("SogouAsrTTSEngine # appid=%s, mPackageName:%s", mAppId,
				mPackageName));
	}

	/**
	 * 启动语音识别
	 */
	private void startRecognizeStream(int sampleRate) {

		// Language mapping: "zh" becomes "zh-cmn-Hans-CN", "en" becomes "en-US", and any other
		// code is passed through. Encoding follows mAudioFormat, with Ogg Opus recreating its
		// encoder if needed.
		if (mAsrStub == null) {
			return;
		}

		String languagecode = "zh-cmn-Hans-CN";

		if (TextUtils.equals(mFromLanguage, "zh")) {
			languagecode = "zh-cmn-Hans-CN";
		} else if (TextUtils.equals(mFromLanguage, "en")) {
			languagecode = "en-US";
		} else {
			languagecode = mFromLanguage;
		}

		RecognitionConfig.AudioEncoding encode = RecognitionConfig.AudioEncoding.LINEAR16;

		if (mAudioFormat == 1) {
			encode = RecognitionConfig.AudioEncoding.SOGOU_SPEEX;
		} else if (mAudioFormat == 2) {
			encode = RecognitionConfig.AudioEncoding.OGG_OPUS;
			if (mOggOpusEncoder == null) {
				initOggEncoder();
			}
		}

		// Replaces mRequestStream without completing a previous one. The first message on the
		// stream must be the config, sent before any audio; interim results are requested.
		mRequestStream = mAsrStub.streamingRecognize(asrResponseObserver);
		// streamingRecognize方法返回当前客户端所发送的语音流，用于向服务器发送客户端的语音信息。
		mRequestStream.onNext(StreamingRecognizeRequest.newBuilder()
				.setStreamingConfig(
						StreamingRecognitionConfig.newBuilder()
								.setConfig(
										RecognitionConfig.newBuilder().setLanguageCode(languagecode)
												.setEncoding(encode).setSampleRateHertz(sampleRate)
												.setProfanityFilter(true)
												.mergeMetadata(RecognitionMetadata.newBuilder()
														.setMicrophoneDistance(mMicrophoneDistance).build())
												.build())
								.setInterimResults(true).setSingleUtterance(false).setMergeUtterance(false).build())
				.build());
	}

	/**
	 * An empty payload skips the audio request but still records the id, and a negative id still
	 * completes the client side of the stream. Exceptions are logged and swallowed.
	 */
	private void sendAudioChunk(byte[] data, int length, long packageId) {
		if (mRequestStream == null) {
			return;
		}

		ByteString tempData = ByteString.copyFrom(data);
		LogUtil.log("SogouAsrTTSEngine", "tempData length is " + tempData.size());

		try {
			if (tempData != null && tempData.size() > 0) {
				mRequestStream.onNext(StreamingRecognizeRequest.newBuilder()
						.setAudioContent(tempData).build());
			}

			mLastPackageId = packageId;

			LogUtil.log("xq", "packageReceivedID " + mLastPackageId + " is dealed");
			if (packageId < 0) {
				LogUtil.log("xq", "recognize.onCompleted");
				mRequestStream.onCompleted();

			}

		} catch (Exception ex) {
			ex.printStackTrace();

			LogUtil.log("SogouAsrTTSEngine", "exception! " + ex.getMessage());
		}
	}

	/**
	 * 缓存音频并按分片进行speex或opus编码后发送
	 *
	 * @param data
	 * @param length
	 * @param packageId
	 */
	private void queueAudio(short[] data, int length, int packageId) {
		// Buffers samples and emits slices of 3200. With 1000-sample packages, three calls only
		// buffer (3000 < 3200); the fourth holds 4000, sends one slice and keeps 800. A last
		// package always empties the ring.
		LogUtil.log("resizeShortAudioData", "data to resizeShortAudioData size is " + data.length);
		if (data != null) {
			audioRingBuffer.put(data, length);
		}

		boolean isLastPackage = packageId < 0;
		while (true) {
			// 累积至少audioChunkSize个采样后再编码发送，最后一包时全部发送
			final int availableSize = audioRingBuffer.available();
			if (availableSize < audioChunkSize && !isLastPackage) {
				LogUtil.log("resizeShortAudioData", "break loop" + data.length);
				break;
			}

			// On a last package the final slice may be shorter than a chunk.
			final short[] slice = new short[Math.min(availableSize, audioChunkSize)];
			audioRingBuffer.take(slice, slice.length);

			// 判断最后一片数据，后处理
			if (audioRingBuffer.available() == 0 && isLastPackage) {
				packageId = -Math.abs(packageId);
			} else {
				packageId = Math.abs(packageId);
			}

			// 分片发送数据
			try {
				// Speex slices are encoded one at a time and sent with the package id. Ogg slices
				// are written as PCM bytes, and their pages leave through the listener with its
				// own ids 1 and -10086; on the last slice the encoder is drained, destroyed and
				// flushed, then nulled.
				if (mAudioFormat == 1) {

					byte[] encodedBytes = mSpeexEncoder.encode(slice);
					sendAudioChunk(encodedBytes, encodedBytes.length, packageId);
				} else if (mAudioFormat == 2) {

					if (mOggOpusEncoder != null) {
						byte[] oggopusbytes = PcmUtils.toBytes(slice);
						int ret = mOggOpusEncoder.write(oggopusbytes);

						LogUtil.log("ogg", "mOggOpusEncoder.oggOpusEncoderWrite ret is " + ret);

						if (packageId < 0) {
							LogUtil.log("ogg", "mOggOpusEncoder.oggOpusEncoderDrain");
							mOggOpusEncoder.drain();
							mOggOpusEncoder.destroy();
							oggPageListener.onOggPageOut(new byte[0]);
							mOggOpusEncoder = null;
						}
					} else {
						LogUtil.log("SogouAsrTTSEngine", "mOggOpusEncode is null");
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			// Continues while samples remain; after the final slice the ring is reset for the next
			// recognition.
			if (audioRingBuffer.available() > 0) {
				continue;
			} else {
				if (packageId < 0) {
					audioRingBuffer.reset();
				}
				break;
			}
		}
	}

	/**
	 * Converts the shorts to bytes in native byte order and appends them to <timestamp>.pcm in the
	 * same directory chosen as for online TTS. isLast is true when the AudioSaveThread message has
	 * arg1 0.
	 */
	private void saveTtsPcm(short[] data, boolean isLast) {

		String fpath = AppConstant.StoragePaths.ttsResultDir + mSessionTimestamp + ".pcm";

		byte[] dataBytes = new byte[data.length * 2];
		ByteBuffer.wrap(dataBytes).order(ByteOrder.nativeOrder()).asShortBuffer().put(data);

		File saveret = null;
		try {
			if (!TextUtils.isEmpty(mOutputDir)) {
				fpath = mOutputDir + mSessionTimestamp + ".pcm";
				saveret = FileUtils.writeByteArray2SDCard(mOutputDir, mSessionTimestamp + ".pcm", dataBytes, true);
			} else {
				saveret = FileUtils.writeByteArray2SDCard(AppConstant.StoragePaths.ttsResultDir, mSessionTimestamp + ".pcm", dataBytes, true);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (saveret != null) {
			notifyTtsSuccess(fpath, isLast, null);
		} else {
			notifyTtsFailure("-701", "ERROR_SOURCE_FILE_NOT_EXIST", null);
		}
	}

	/**
	 * 在线翻译
	 *
	 * @return 翻译回调对象的hashCode，翻译未初始化时返回-999
	 */
	private int translateText(String textContent, TRCallback mCallback) {
		// Without a stub, the error goes to the given callback and -999 is returned. Otherwise the
		// languages are mapped as in recognition, and the new observer's hashCode is returned as
		// an identifier; results arrive later on a gRPC thread.
		if (mMtStub == null) {
			// 引擎未初始化
			if (mCallback != null) {
				mCallback.onTranslationErrorCb("translation is not initialized");
			}
			return COMMON_RETURN;
		}

		// 字符串进行替换
		String fromLanguageCode = "zh-cmn-Hans-CN";
		if (TextUtils.equals(mFromLanguage, "zh")) {
			fromLanguageCode = "zh-cmn-Hans-CN";
		} else if (TextUtils.equals(mFromLanguage, "en")) {
			fromLanguageCode = "en-US";
		} else {
			fromLanguageCode = mFromLanguage;
		}

		String toLanguageCode = "zh-cmn-Hans-CN";
		if (TextUtils.equals(mToLanguage, "zh")) {
			toLanguageCode = "zh-cmn-Hans-CN";
		} else if (TextUtils.equals(mToLanguage, "en")) {
			toLanguageCode = "en-US";
		} else {
			toLanguageCode = mToLanguage;
		}

		// Each request has its own observer that captures its callback; a reply is delivered as
		// success with source text, translated text and 0.
		mTranslateObserver = new StreamObserver<TranslateTextResponse>() {
			@Override
			public void onNext(TranslateTextResponse response) {

				LogUtil.loge("SogouAsrTTSEngine", "TranslateTextResponse " + response.toString());

				LogUtil.loge("SogouAsrTTSEngine", "getSourceText " + response.getSourceText());
				LogUtil.loge("SogouAsrTTSEngine", "getTranslatedText " + response.getTranslatedText());
				if (response == null) {
					mCallback.onTranslationErrorCb("translation response is null");
				} else {
					mCallback.onTranslationResultCb(true, response.getSourceText(), response.getTranslatedText(), 0);
				}
			}

			@Override
			public void onError(Throwable t) {
				t.printStackTrace();
				mCallback.onTranslationErrorCb("onError:" + t.getMessage());
				LogUtil.loge("xq", "onError " + t.getMessage());
			}

			@Override
			public void onCompleted() {
				// Will be called once the request has been processed by the
				// server.
				LogUtil.loge("xq", "translate onCompleted：" + hashCode());
			}
		};

		int ret = mTranslateObserver.hashCode();

		TranslateTextRequest request = TranslateTextRequest.newBuilder()
				.setConfig(TranslateConfig.newBuilder()
						.setSourceLanguageCode(fromLanguageCode)
						.setTargetLanguageCode(toLanguageCode)
						.build())
				.setText(textContent)
				.build();
		mMtStub.translateText(request, mTranslateObserver);
		return ret;
	}

	/**
	 * tts在线合成，流式异步返回
	 *
	 * @param textContent
	 * @return
	 */

	private int startTtsStream(String textContent, TRCallback callback, AudioConfig.AudioEncoding encoding) {
		// Returns -1 on both paths; without a stub, failure -704 goes to the callback. The
		// encoding also gives the file extension, so LINEAR16 is saved as ".pcm".
		if (mTtsStub == null) {
			notifyTtsFailure("-704", "ERROR_ENGINE_DOESNOT_EXITS", callback);
			return -1;
		}

		// 字符串进行替换
		String encodeLang = mToLanguage;
		if (TextUtils.equals(mToLanguage, "zh")) {
			encodeLang = "zh-cmn-Hans-CN";
		} else if (TextUtils.equals(mToLanguage, "en")) {
			encodeLang = "en-US";
		} else {
			encodeLang = mToLanguage;
		}

		String encodeName = "mp3";
		if (encoding == AudioConfig.AudioEncoding.AMR) {
			encodeName = "amr";
		} else if (encoding == AudioConfig.AudioEncoding.LINEAR16) {
			encodeName = "pcm";
		} else if (encoding == AudioConfig.AudioEncoding.MP3) {
			encodeName = "mp3";
		}

		// The timestamp is captured at request time so this request's chunks go to its own file
		// even after a later request changes mSessionTimestamp.
		final String finalEncodeName = encodeName;
		final String sessionTimestamp = mSessionTimestamp;
		mSynthesizeObserver = new StreamObserver<SynthesizeResponse>() {
			@Override
			public void onNext(SynthesizeResponse response) {
				LogUtil.loge("xq", "tts result is " + response.getAudioContent().size());
				JSONObject resultObj = new JSONObject();
				if (response == null) {
					notifyTtsFailure("-2", "server return is null", callback);
				} else {
					try {
						resultObj.put(JSON_STATUS, 0);
						resultObj.put(JSON_MESSAGE, "tts succ");

						JSONObject formatResult = new JSONObject();
						formatResult.put("output_format", "" + finalEncodeName);

						resultObj.put(JSON_RESULT, formatResult);
						// Restoring the captured timestamp and writing the chunk under one lock
						// keeps other requests from switching the file between the two steps.
						synchronized (SogouAsrTTSEngine.this) {
							mSessionTimestamp = sessionTimestamp;
							onTTSResultOut(response.getAudioContent().toByteArray(), 1, 1, false, resultObj.toString(), callback);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			}

			@Override
			public void onError(Throwable t) {
				LogUtil.loge("xq", "tts onError is " + t.getMessage());

				notifyTtsFailure("-3", t != null ? t.getMessage() : "null", callback);
			}

			@Override
			public void onCompleted() {
				LogUtil.loge("xq", "onCompleted");
				try {
					JSONObject resultObj = new JSONObject();
					resultObj.put(JSON_STATUS, 0);
					resultObj.put(JSON_MESSAGE, "tts succ");

					JSONObject formatResult = new JSONObject();
					formatResult.put("output_format", "" + finalEncodeName);

					resultObj.put(JSON_RESULT, formatResult);

					synchronized (SogouAsrTTSEngine.this) {
						mSessionTimestamp = sessionTimestamp;
						// Completion appends an empty chunk with islast true, which gives the
						// final onTTSSucc and stops native TTS.
						onTTSResultOut(new byte[0], 1, 1, true, resultObj.toString(), callback);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		};

		// The speaker is always "female"; volume, pitch and speed are the values current at
		// request time.
		SynthesizeRequest request = SynthesizeRequest.newBuilder()
				.setConfig(
						SynthesizeConfig.newBuilder().setAudioConfig(
								AudioConfig.newBuilder()
										.setAudioEncoding(encoding)
										.setVolume(mVolume)
										.setPitch(mPitch)
										.setSpeakingRate(mSpeed)
										.build()
						)
								.setVoiceConfig(VoiceConfig.newBuilder()
										.setLanguageCode(encodeLang)
										.setSpeaker("female")
										.build()
								)
								.build()
				)
				.setInput(SynthesisInput.newBuilder()
						.setText(textContent)
						.build())
				.build();
		mTtsStub.streamingSynthesize(request, mSynthesizeObserver);

		return -1;
	}


	/**
	 * 保存PCM音频的工作线程
	 */
	class AudioSaveThread extends Thread {

		private Handler mLocalHandler;

		public Handler getLocalHandler() {
			return mLocalHandler;
		}

		@Override
		public void run() {
			Looper.prepare();
			mLocalHandler = new Handler(Looper.myLooper()) {
				@Override
				public void handleMessage(Message msg) {

					super.handleMessage(msg);
					handleLocalMessage(msg);
				}
			};

			Looper.loop();
		}

		/**
		 * Message what 0 carries a short[] for saveTtsPcm, and arg1 0 marks the last block; a null
		 * obj or any other what is ignored.
		 */
		private void handleLocalMessage(Message msg) {
			if (msg.what == 0) {
				Object obj = msg.obj;
				if (obj == null) {
					return;
				}
				short[] data = (short[]) obj;
				saveTtsPcm(data, msg.arg1 == 0);
			}
		}
	}


	/**
	 * 处理引擎消息的工作线程
	 */
	class ProcessThread extends Thread {

		/**
		 * For MSG_ON_QUIT, arg1 selects the kind: 0 releases everything and quits the looper, 1
		 * ends recognition (arg2 -1 asks for the -1 callback offline), 2 closes TTS only.
		 */
		public static final int MSG_ON_QUIT = 0;
		public static final int MSG_AUDIO_DATA = 1;
		public static final int MSG_TTS = 2;
		public static final int MSG_ASR = 3;
		public static final int MSG_INIT_ONLINE_ASR = 4;
		public static final int MSG_INIT_TTS = 5;
		public static final int MSG_CHECK_SERVER = 6;
		public static final int MSG_INIT_TRANSLATION = 9;
		public static final int MSG_TRANSLATION = 10;
		public static final int MSG_CALL_ENGINE_IDLE = 8;

		private volatile Handler mLocalHandler;

		/**
		 * Set by run(); initAudioProcess waits for it.
		 */
		public Handler getLocalHandler() {
			return mLocalHandler;
		}

		@Override
		public void run() {
			Looper.prepare();
			mLocalHandler = new Handler(Looper.myLooper()) {
				@Override
				public void handleMessage(Message msg) {

					super.handleMessage(msg);
					handleLocalMessage(msg);
				}
			};

			Looper.loop();
		}

		/**
		 * Every engine and stub call posted by the public methods runs here, one message at a
		 * time.
		 */
		private void handleLocalMessage(Message msg) {

			switch (msg.what) {

				case MSG_ON_QUIT:
					if (msg.arg1 == 1) {
						// 停止ASR
						if (currentEngine() != null && mTTSPending) {
							currentEngine().stopAsr();
						}

						// Offline only; online completion is reported by
						// asrResponseObserver.onCompleted.
						if (mIsOffline && msg.arg2 == -1) {
							LogUtil.log("SogouAsrTTSEngine", "try to callback onDealedDataPkgId " + msg.arg1);
							if (mCallback != null) {
								mCallback.onDealedDataPkgId(-1);
							} else {
								LogUtil.log("SogouAsrTTSEngine", "err callback is null");
							}
						}
					}
					else if (msg.arg1 == 2) {

						LogUtil.log("xq", "MSG_ON_QUIT2 " + android.os.Process.myTid());
						// The check is on the current engine, but TTS is closed on both engines.
						if (null != currentEngine()) {
							// 只停止TTS
							currentEngine().stopTts();
							mZhEngine.closeTts();
							mEnEngine.closeTts();
							mTTSInitialized = false;// 设置为false，下次初始化将会重新加载
						}
					} else if (msg.arg1 == 0) {
						// 释放全部引擎并退出线程
						if (mZhEngine != null) {
							LogUtil.log("SogouAsrTTSEngine", "engine release");
							mZhEngine.closeAsr();
							mZhEngine.release();
							mZhEngine = null;
						}
						if (mEnEngine != null) {
							LogUtil.log("SogouAsrTTSEngine", "en2zhEngine release");
							mEnEngine.closeAsr();
							mEnEngine.release();
							mEnEngine = null;
						}
						try {
							Engine.cleanup();
						} catch (Throwable e) {
							e.printStackTrace();
						}
						// The loop ends after this message, so messages posted afterwards are
						// never handled; STOP is set after the quit request.
						Looper.myLooper().quit();
						mEngineStatus = ENGINE_STATUS.STOP;
					}

					if (mTTSPending && msg.arg1 != 2) {
						mTTSPending = false;
					}

					break;
				case MSG_AUDIO_DATA:

					short[] data = (short[]) msg.obj;

					// Empty data is dropped, including a final negative-id package with no
					// samples, which then never reaches sendAudioChunk.
					if (data == null || data.length < 1) {
						LogUtil.log("SogouAsrTTSEngine", "MSG_ON_NEW_DATA data is empty,pkg id is  " + msg.arg1);
						break;
					}

					// Offline feeds the absolute id and runs one idle pass. Online raw PCM is sent
					// as it is with the package id, so a negative id closes the stream at once;
					// Speex and Ogg go through queueAudio.
					if (mIsOffline) {
						if (currentEngine() != null) {
							LogUtil.log("SogouAsrTTSEngine", "start dealing with audio data :package id is " + msg.arg1);
							int ret = currentEngine().feedSoundData(data, Math.abs(msg.arg1));
							LogUtil.log("SogouAsrTTSEngine", "processSoundData finish , ret is:" + ret + "  package id is " + msg.arg1);
							currentEngine().runIdle();
						}
					} else {
						LogUtil.log("SogouAsrTTSEngine", "start dealing with audio data online :package id is " + msg.arg1);
						if (mAudioFormat == 0) {
							byte[] tempByte = PcmUtils.toBytes(data);
							sendAudioChunk(tempByte, tempByte.length, msg.arg1);
						} else if (mAudioFormat == 1) {
							queueAudio(data, data.length, msg.arg1);
						} else if (mAudioFormat == 2) {
							queueAudio(data, data.length, msg.arg1);
						}
					}
					break;
				case MSG_TTS:
					// The list order is text, callback, encoding, timestamp, as built in startTTSOnline.
					List<Object> arglist = (List<Object>) msg.obj;
					String strText = (String) arglist.get(0);
					// Empty text or a missing callback or encoding is dropped without any failure
					// callback.
					if (TextUtils.isEmpty(strText) || arglist.get(1) == null || arglist.get(2) == null) {
						LogUtil.log("SogouAsrTTSEngine", "text to TTS is empty");
						break;
					}

					synchronized (SogouAsrTTSEngine.this) {
						mSessionTimestamp = (String) arglist.get(3);
						startTtsStream(strText, (TRCallback) arglist.get(1), (AudioConfig.AudioEncoding) arglist.get(2));
					}
					break;
				case MSG_ASR:
					startRecognition();
					break;
				case MSG_CHECK_SERVER:
					if (!CommonUtils.isNetworkAvaliable(mContext)) {
						break;
					}

					// The token check runs first; arg1 1 (force) reaches the hook even when no
					// fetch is due.
					if (CommonUtils.ifFetchToken(mContext, true) || msg.arg1 == 1) {
						emptyHook();
					}

					break;
				case MSG_INIT_ONLINE_ASR:
					// 初始化在线识别
					initOnlineAsr();
					break;
				case MSG_INIT_TTS:
					// 初始化tts
					initTtsStub();
					break;

				case MSG_INIT_TRANSLATION:
					initTranslationStub();
					break;
				// Both engines idle on every tick, the current one first, but only its result
				// counts. At 100 ms per tick, 1001 ticks in a row without result 1, about 100
				// seconds, stop the timer until the next startTTSOnline.
				case MSG_CALL_ENGINE_IDLE:
					try {
						if (currentEngine() != null) {

							int cbId = 0;

							if (currentEngine() == mZhEngine) {
								cbId = mZhEngine.runIdle();
								mEnEngine.runIdle();
							} else {
								cbId = mEnEngine.runIdle();
								mZhEngine.runIdle();
							}
							if (cbId == 1) {
								mIdleCount = 0;
							} else {
								mIdleCount += 1;
							}

							if (mIdleCount > 1000) {
								stopDoIdle();
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case MSG_TRANSLATION:

					List<Object> argslist = (List<Object>) msg.obj;
					String strBeTrText = (String) argslist.get(0);
					// This error goes to the engine-wide callback, not to the callback given with
					// the request.
					if (TextUtils.isEmpty(strBeTrText) || argslist.get(1) == null) {
						if (mCallback != null) {
							mCallback.onTranslationErrorCb("text to trans is empty");
						}
						LogUtil.log("SogouAsrTTSEngine", "text to trans is empty");
						break;
					}
					translateText(strBeTrText, (TRCallback) argslist.get(1));
					break;
				default:
					break;
			}
		}
	}

	/**
	 * 内部类.
	 */
	public static class Builder {
		/**
		 * Values copied into the engine by the private constructor; the callback and context are
		 * required by the only Builder constructor.
		 */
		private final TRCallback callback;
		private final Context context;
		private boolean isOffline = false;
		private boolean isEnable = false;


		private String fromLanguage = "zh";
		private String toLanguage = "zh";
		private String srcFilePrefix = "";

		private int audioFormat = 0;
		private int onlineSpeaker = 1;

		//相关参数
		private float volume = 1;
		private float pitch = 1;
		private float speed = 1;


		private String hardwareSN = "";
		private String Appversion = "";
		private String userid = "";
		private float recordField = 1f; // 1:近场 2:中场 3:远场
		private String recordMode = "";

		public Builder(TRCallback callbackPara, Context context) {
			this.callback = callbackPara;
			this.context = context;
		}

		public SogouAsrTTSEngine build() {
			return new SogouAsrTTSEngine(this);
		}


		/**
		 * The device id the engine reports (the "uuid" header, the offline engine's "imei").
		 */
		public Builder setIMEI(String imei) {
			// Writes the shared AppConstant value at once, so it affects every engine instance; it
			// must be set before build, because initEngines refuses an empty value.
			AppConstant.setUuid(imei);
			return this;
		}

		public Builder setExternalVadEnabled(boolean enable) {
			this.isEnable = enable;
			return this;
		}

		public Builder setIsOffline(boolean flag) {
			this.isOffline = flag;
			return this;
		}


		public Builder setLanguageDirection(String from, String to) {
			this.fromLanguage = from;
			this.toLanguage = to;
			return this;
		}


		public Builder setSrcFilefolder(String src) {
			this.srcFilePrefix = src;
			return this;
		}


		public Builder setHardwareSN(String hardwareSNPara) {
			this.hardwareSN = hardwareSNPara;
			return this;
		}

		public Builder setAppVersion(String AppversionPara) {
			this.Appversion = AppversionPara;
			return this;
		}

		/**
		 * recordField 1, 2 or 3 selects near, mid or far field for the recognition metadata.
		 */
		public Builder setPersonalInfo(String userid, float recordField, String recordmode) {
			this.userid = userid;
			this.recordField = recordField;
			this.recordMode = recordmode;
			return this;
		}


		/**
		 * @param format 0 pcm 1 speex 2 ogg
		 * @return
		 */
		public Builder setAudioFormat(int format) {
			// Other values are ignored and the previous format is kept.
			if (format == 0 || format == 1
					|| format == 2) {
				audioFormat = format;
			}
			return this;
		}

	}

	/**
	 * Order: copy parameters, map the record field, create the Ogg buffer and encoder, start the
	 * thread, create the engines, then set INITED. INITED is set even if initEngines returned
	 * early, in which case both native engines stay null.
	 */
	private SogouAsrTTSEngine(Builder builder) {

		// 初始化初期各类参数
		mCallback = builder.callback;
		mContext = builder.context;
		mIsOffline = builder.isOffline;
		mFromLanguage = builder.fromLanguage;
		mToLanguage = builder.toLanguage;
		mPitch = builder.pitch;
		mVolume = builder.volume;
		int mOfflineTTSSpeaker = builder.onlineSpeaker;
		mSpeed = builder.speed;
		String srcFilePrefix = builder.srcFilePrefix;
		boolean mOfflineTTSBackgroundmusic = builder.isEnable;

		mHardwareSN = builder.hardwareSN;
		mAppVersion = builder.Appversion;
		mAudioFormat = builder.audioFormat;

		mUserId = builder.userid;

		mRecordField = builder.recordField;
		mRecordMode = builder.recordMode;
		if (mRecordField == 1) {
			this.mMicrophoneDistance = RecognitionMetadata.MicrophoneDistance.NEARFIELD;
		} else if (mRecordField == 2) {
			this.mMicrophoneDistance = RecognitionMetadata.MicrophoneDistance.MIDFIELD;
		} else if (mRecordField == 3) {
			this.mMicrophoneDistance = RecognitionMetadata.MicrophoneDistance.FARFIELD;
		}

		// 1600-byte ring for Ogg pages; oggPageListener reads it out once 800 bytes are buffered.
		mOggDataBuffer = new RingBuffer(1600, (byte) 0);

		// ------ 仅初始化编码器
		if (mAudioFormat == 1) {

			mSpeexEncoder = new SpeexEncoder();
		} else if (mAudioFormat == 2) {

			initOggEncoder();
		}

		// 初始化线程
		initAudioProcess();

		initEngines(mContext);
		mEngineStatus = ENGINE_STATUS.INITED;
	}

	/**
	 * Loads the app ids, refreshes config assets, requires the device id, then calls Engine.init
	 * with appid, skey, process name and device id before creating both engines. Exceptions are
	 * logged, not rethrown.
	 */
	private void initEngines(Context context) {
		loadAppMetadata(context);

		try {
			copyFrontConfigs();
		} catch (Exception e) {
			LogUtil.log("SogouAsrTTSEngine", "exception threw! " + e.getMessage());
			e.printStackTrace();
		}
		if (TextUtils.isEmpty(AppConstant.getUuid())) {
			if (mCallback != null) {
				mCallback.initEngineError("uuid CANNOT BE EMPTY STRING!");
			}
			return;
		}

		try {
			JSONObject initObject = new JSONObject();
			initObject.put("appid", "" + mAppId);
			initObject.put("skey", "" + mAppKey);
			initObject.put("appname", "" + CommonUtils.getAppProcessName(context));
			initObject.put("imei", "" + AppConstant.getUuid());

			LogUtil.log("SogouAsrTTSEngine", "Init asr manager result is:" + Engine.init(initObject.toString()));

			mZhEngine = null;
			mZhEngine = new Engine();
			mEnEngine = null;
			mEnEngine = new Engine();
		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.log("SogouAsrTTSEngine", "Asr Engine exception is:" + e.getMessage());
		}

	}

	/**
	 * Deletes any existing copies of the two front-end config files under external storage's
	 * model/front, then copies them again from the app assets, so each build refreshes them; copy
	 * failures are printed and swallowed.
	 */
	private void copyFrontConfigs() {
		File frontFile = new File(Environment.getExternalStorageDirectory()+"/model/front/config_fanyibi.ini");
		File agcConfigFile = new File(Environment.getExternalStorageDirectory()+"/model/front/agc_hearing.conf");
		if(frontFile.exists()) {
			frontFile.delete();
		}
		if(agcConfigFile.exists()) {
			agcConfigFile.delete();
		}
		LogUtil.loge("xq",Environment.getExternalStorageDirectory()+"/model/front/config_fanyibi.ini");
			try {
				FileUtils.AssetToSD(mContext,"front/config_fanyibi.ini", Environment.getExternalStorageDirectory()+"/model/front/config_fanyibi.ini");
				FileUtils.AssetToSD(mContext,"front/agc_hearing.conf", Environment.getExternalStorageDirectory()+"/model/front/agc_hearing.conf");
			} catch (Exception e) {
				e.printStackTrace();
			}

	}
}
