/*
 * Captures audio and recognition text to storage when enabled. Callers buffer raw audio per tag
 * through storeData. A buffer is flushed to a .pcm file once it passes about five minutes of 16
 * kHz 16-bit audio, and release flushes every buffer under a type folder and, for "asr", appends
 * the result text. File writes run one at a time on a background thread, while buffering state is
 * changed inside class-locked static methods. A counter saved in shared preferences numbers the
 * files across runs, and storeData drops input until init has run.
 */
package com.evrovan.speech.longasr.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.SimpleDateFormat;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class AudioSaver {

    /**
     * Base path ending in a separator; every path below is built by plain concatenation onto it.
     * The three-argument init can replace it for all later calls.
     */
    static String audioDir = Environment.getExternalStorageDirectory().getPath() + "/example/audio/";// 默认存放在这里
    private static Context appContext;
    /**
     * Sequence number used in file names. restoreFileCounter loads it from preferences, and each
     * flush bumps it and saves it.
     */
    private static AtomicInteger fileCounter = new AtomicInteger();
    final static String fileSeparator = File.separator;
    /**
     * Set by init and cleared by release; storeData ignores input while it is false.
     */
    private static volatile boolean initialized = false;
    private static boolean saveAudio = false;
    /**
     * One growing byte buffer per tag. init swaps in an empty map, dropping anything not yet
     * flushed.
     */
    private static Map<String, OutputStream> streamMap = new ArrayMap<>();
    /**
     * A single thread keeps file writes in the order they were queued and off the caller's thread.
     */
    private static ExecutorService writeExecutor = Executors.newSingleThreadExecutor();
    /**
     * SimpleDateFormat is not thread-safe; here it is used only inside the class-locked static
     * methods.
     */
    final static SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");

    public static synchronized void init(Context context, boolean saveAudio) {

        LogUtil.log(
                "AudioSaver # init, saveAudio:" + saveAudio
        );

        AudioSaver.saveAudio = saveAudio;
        initialized = true;
        // restoreFileCounter throws on a null context after saveAudio and initialized are already
        // set, leaving appContext and the map unchanged.
        restoreFileCounter(context);
        appContext = context;

        streamMap = new ArrayMap<>();

        FileUtils.createDirInSDCard(audioDir);
    }

    /**
     * Runs on the write thread. data is a copy taken from the buffer, so later buffering cannot
     * change it.
     */
    private static void saveAudioToFile(final Context context, String type, final byte[] data, String tag, int counter, String timeStamp) {

        LogUtil.log(
                "saveAudioToFile, type:" + type + ",tag:" + tag + ",counter:" + counter
        );

        if (data == null || data.length == 0) {
            return;
        }

        // saveAudio is read again here because a later init may have switched it off before this
        // queued task ran.
        if (!saveAudio) {
            LogUtil.logw("Audio saver, release, saveAudio false");
            return;
        }

        if (TextUtils.isEmpty(type)) {
            return;
        }

        String saveDir = audioDir + type + fileSeparator + tag + fileSeparator;
        FileUtils.createDirInSDCard(saveDir);

        // For type kws, tag mic and counter 7, this gives audioDir/kws/mic/mic_7-<timestamp>.pcm,
        // so each tag gets its own folder inside the type folder.
        String pcmPath = saveDir + tag + "_" + counter + "-" + timeStamp + ".pcm";

        LogUtil.log(
                "wavPath:" + pcmPath
        );

        FileOutputStream outputStream = null;

        LogUtil.log("AudioSaver, counter:" + counter + ",file store path:" + pcmPath);

        try {
            outputStream = new FileOutputStream(
                    new File(pcmPath)
            );

            // Passes native byte order, 16000 and 1 with the bytes; the order matches the one
            // storeData used to pack the samples.
            WavUtil.constructPcm(
                    outputStream,
                    ByteOrder.nativeOrder(),
                    data,
                    16000,
                    1
            );

        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.loge(
                    "AudioSaver.release, exception:" + e.getMessage()
            );
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException ioException) {
                    ioException.printStackTrace();
                }
            }
        }

    }

    /**
     * Ends a capture session: storeData ignores input from here until the next init. The buffered
     * audio is queued for writing under the given type.
     */
    public static synchronized void release(final Context context, final String type, Object result) {

        try {
            initialized = false;
            LogUtil.log("AudioSaver, release start");

            if (context == null) {
                LogUtil.loge("context == null");
                return;
            }

            if (!saveAudio) {
                LogUtil.logw("Audio saver release , saveAudio false");
                return;
            }

            // This value, read before the increment, names this session's files, and the saved
            // value is one higher. For example, with a counter of 4, the files and the asr line
            // use 4 and 5 is saved.
            final int counter = fileCounter.get();

            SharedPreferences settings = context.getSharedPreferences("sogou_speech_audio_saver", 0);
            settings.edit().putInt(
                    "sogou_speech_current_number", fileCounter.incrementAndGet()
            ).apply();

            final String timeStamp = timeFormat.format(System.currentTimeMillis());

            //if has asr text, asr data,save it
            if (TextUtils.equals("asr", type)) {
                // The text is appended synchronously on the calling thread, before any audio is
                // queued.
                saveAsrResult(counter, timeStamp, result);
            }

            Map<String, OutputStream> map = streamMap;

            if (map == null) {
                LogUtil.logw("Audio saver, release,  map == null");
                return;
            }

            // Each tag goes to its own file, and all of them share one counter and timestamp.
            for (final String key : map.keySet()) {
                try {
                    ByteArrayOutputStream stream = (ByteArrayOutputStream) map.get(key);
                    if (stream != null) {

                        // toByteArray returns a copy, so resetting right after lets the buffer be
                        // reused while the copy waits in the queue.
                        final byte[] data = stream.toByteArray();
                        stream.reset();

                        LogUtil.log(
                                "AudioSaver # save audio, sCurNo:" + counter + ",data.size:" + data.length
                        );

                        if (context != null) {

                            writeExecutor.execute(new Runnable() {
                                @Override
                                public void run() {

                                    saveAudioToFile(
                                            context, type, data, key, counter, timeStamp
                                    );
                                }
                            });
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtil.logw("AudioSaver # release, Exception catched:" + e.getMessage());
                }
            }

            LogUtil.logw("Audio Saver, release completes");
        } catch (Exception e) {
            LogUtil.logw("AudioSaver # release , exception catched:" + e.getMessage());
        }
    }

    /**
     * Buffers samples for one tag as bytes. An empty tag throws, but the outer catch turns that
     * into a warning log, so callers never see it.
     */
    public static synchronized void storeData(final String tag, short[] data) {

        try {

            if (!initialized) {
                return;
            }

            if (!saveAudio) {
                return;
            }

            if (!saveAudio) {
                return;
            }

            if (TextUtils.isEmpty(tag)) {
                throw new IllegalArgumentException(
                        "AudioSaver # empty tag"
                );
            }

            if (data == null || data.length == 0) {
                return;
            }

            int dataCount = data.length;

            Map<String, OutputStream> map = streamMap;

            if (map == null) {
                return;
            }

            ByteArrayOutputStream stream;

            // The first write for a tag creates its buffer; later writes append to it.
            if (!map.containsKey(tag)) {
                stream = new ByteArrayOutputStream();
                map.put(tag, stream);
            } else {
                stream = (ByteArrayOutputStream) map.get(tag);
            }

            final Context context = appContext;

            final int counter = fileCounter.get();
            final String timeStamp = timeFormat.format(System.currentTimeMillis());

            if (stream != null) {

                // Each sample takes two bytes in native order; for example, 160 samples become 320
                // bytes.
                byte[] encData = new byte[2 * dataCount];
                ByteBuffer frameData = ByteBuffer.wrap(encData).order(ByteOrder.nativeOrder());
                frameData.asShortBuffer().put(data);

                try {
                    // The flush threshold is 9,600,000 bytes, which at 32,000 bytes per second of
                    // 16 kHz 16-bit mono is 300 s. The flush happens on the first write that
                    // pushes the size past it.
                    stream.write(encData);

                    //缓存超过约5分钟的16k 16bit音频就保存一次
                    if (stream.size() > 320000 * 30) {

                        if (context != null) {
                            // The counter is bumped and saved before the chunk is queued, but the
                            // file uses the value read above. This chunk keeps the current number
                            // and the next chunk gets the new one.
                            SharedPreferences settings = context.getSharedPreferences("sogou_speech_audio_saver", 0);
                            settings.edit().putInt(
                                    "sogou_speech_current_number", fileCounter.incrementAndGet()
                            ).apply();
                        }

                        final byte[] dataBuffer = stream.toByteArray();
                        stream.reset();

                        if (context != null) {
                            writeExecutor.execute(
                                    new Runnable() {
                                        @Override
                                        public void run() {

                                            // Flushes made during a session always go under the
                                            // kws folder, whatever type release is later given.
                                            saveAudioToFile(context, "kws", dataBuffer, tag, counter, timeStamp);
                                        }
                                    }
                            );
                        }
                    }

                    map.put(tag, stream);
                } catch (IOException e) {
                    e.printStackTrace();
                    LogUtil.loge(
                            "AudioSaver, storeData, IOException catched :" + e.getMessage()
                    );
                }
            }
        } catch (Exception e) {
            LogUtil.logw("AudioSaver # storeData , exception catched:" + e.getMessage());
        }
    }

    /**
     * Works like the short[] overload, but stores the bytes exactly as given, so the caller
     * decides their byte order.
     */
    public static synchronized void storeData(final String tag, byte[] data) {

        try {
            if (!initialized) {
                return;
            }

            if (!saveAudio) {
                return;
            }

            if (TextUtils.isEmpty(tag)) {
                throw new IllegalArgumentException(
                        "AudioSaver # empty tag"
                );
            }

            if (data == null || data.length == 0) {
                return;
            }

            Map<String, OutputStream> map = streamMap;

            if (map == null) {
                return;
            }

            ByteArrayOutputStream stream;

            if (!map.containsKey(tag)) {
                stream = new ByteArrayOutputStream();
                map.put(tag, stream);
            } else {
                stream = (ByteArrayOutputStream) map.get(tag);
            }

            final Context context = appContext;

            final int counter = fileCounter.get();
            final String timeStamp = timeFormat.format(System.currentTimeMillis());

            if (stream != null) {

                try {
                    stream.write(data);

                    //缓存超过约5分钟的16k 16bit音频就保存一次
                    if (stream.size() > 320000 * 30) {

                        if (context != null) {
                            SharedPreferences settings = context.getSharedPreferences("sogou_speech_audio_saver", 0);
                            settings.edit().putInt(
                                    "sogou_speech_current_number", fileCounter.incrementAndGet()
                            ).apply();
                        }

                        final byte[] dataBuffer = stream.toByteArray();
                        stream.reset();

                        if (context != null) {
                            writeExecutor.execute(
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            saveAudioToFile(context, "kws", dataBuffer, tag, counter, timeStamp);
                                        }
                                    }
                            );
                        }
                    }

                    map.put(tag, stream);
                } catch (IOException e) {
                    e.printStackTrace();
                    LogUtil.log(
                            "AudioSaver # storeData , IOException :" + e.getMessage()
                    );
                }
            }
        } catch (Exception e) {
            LogUtil.logw("AudioSaver # storeData , exception catched:" + e.getMessage());
        }
    }

    /**
     * Appends one UTF-8 line per session to asr.txt directly in audioDir. For example, counter 4
     * and result "hello" give 4_<timestamp>:hello; a null result leaves nothing after the colon.
     */
    private static void saveAsrResult(int counter, String timeStamp, Object result) {

        String resultText = "";

        resultText = (result == null) ? "" : result.toString();

        String saveText = counter + "_" + timeStamp + ":" + resultText + "\n";

        String saveDir = audioDir;

        FileUtils.createDirInSDCard(saveDir);

        String filePath = saveDir + "asr.txt";
        File saveFile = new File(filePath);

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(saveFile, true);
            fos.write(saveText.getBytes("utf-8"));
            fos.flush();

            LogUtil.log("saveAsrResult:" + saveText);

        } catch (Throwable t) {

            LogUtil.logw("exception caught in save asr result:" + t.getMessage());

        } finally {

            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Loads the saved counter only while the in-memory value is 0, so a re-init in the same
     * process keeps counting from memory.
     */
    private static void restoreFileCounter(Context context) {

        if (context == null) {
            throw new NullPointerException("empty context");
        }

        if (fileCounter == null || fileCounter.get() == 0) {
            SharedPreferences settings = context.getSharedPreferences("sogou_speech_audio_saver", 0);
            int cached = settings.getInt("sogou_speech_current_number", 0);
            fileCounter = new AtomicInteger(cached);
        }

        LogUtil.log("AudioSaver # getCachedFileNumber:" + fileCounter.get());
    }

    /**
     * 可指定保存目录的初始化，saveDir为空时使用默认目录
     */
    public static synchronized void init(Context context, boolean saveAudio, String saveDir) {

        // Paths are built by plain concatenation, so saveDir needs a trailing separator. The new
        // directory stays in effect after this call.
        if (!TextUtils.isEmpty(saveDir)) {

            audioDir = saveDir;
        }

        init(context, saveAudio);
    }

}
