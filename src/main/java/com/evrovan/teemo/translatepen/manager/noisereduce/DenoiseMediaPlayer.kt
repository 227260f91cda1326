/*
 * Plays an audio file by reading compressed samples with MediaExtractor, decoding them with
 * MediaCodec and streaming 16-bit PCM into an AudioTrack on one worker thread. start and
 * prepareSource each submit a PlaybackTask holding a start position in milliseconds; pause cancels
 * it and stores its position so the next start resumes there. Inside the task each decoded chunk
 * may pass through SonicProcessor for speed, AudioResample toward 16000 Hz and the NnseFilter
 * wrapped in FrameBufferFilter before being written. speed and muted are plain fields the task
 * reads on every chunk, and setInitListener must run before playback starts.
 */
package com.evrovan.teemo.translatepen.manager.noisereduce

import android.content.Context
import android.media.AudioFormat
import android.media.AudioManager
import android.media.AudioTrack
import android.media.AudioTrack.OnPlaybackPositionUpdateListener
import android.media.MediaCodec
import android.media.MediaExtractor
import android.media.MediaFormat
import com.evrovan.dictation.decoder.AudioResample
import com.evrovan.teemo.log.util.logDebug
import com.evrovan.teemo.log.util.logError
import com.evrovan.teemo.translatepen.manager.noisereduce.ext.NoiseHelperBase
import com.evrovan.teemo.translatepen.manager.noisereduce.ext.SonicProcessor
import com.evrovan.teemo.translatepen.manager.phonerecord.filter.FrameBufferFilter
import com.evrovan.teemo.translatepen.manager.phonerecord.filter.NnseFilter
import java.io.IOException
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.concurrent.Executors

/**
 * MediaCodec 播放器,支持变速,去噪
 */
class DenoiseMediaPlayer : AudioPlayer() {

    /**
     * Capacity in shorts of the scratch buffer passed to AudioTrack.write and of the
     * FrameBufferFilter; every processed chunk must fit in these 65536 samples, or
     * System.arraycopy throws and the catch in run ends playback.
     */
    private val bufferSize = 1024 * 64
    /**
     * One worker thread, so a newly submitted task only begins after the previous task's run has
     * returned; stop shuts it down permanently for this instance.
     */
    private val executor = Executors.newSingleThreadExecutor()


    /**
     * Replaced at the start of every run with one built for that run's output rate and channel
     * count.
     */
    private lateinit var sonic: SonicProcessor
    /**
     * Must be set through setInitListener before start or prepareSource, which call onStart; the
     * task calls onComplete from the worker thread when decoding stops or fails.
     */
    private lateinit var listener: PlayerListener

    private var context: Context?= null
    private var noiseController: NoiseHelperBase? = null
    /**
     * Target output rate in Hz; sources at another rate are resampled to it when a resampler can
     * be created.
     */
    private var sampleRate = 16000
    private var audioFormat = AudioFormat.ENCODING_PCM_16BIT
    /**
     * Read by createExtractor on the worker thread while setDataSource writes it on the caller's
     * thread.
     */
    @Volatile
    private var path: String = ""
    /**
     * Playback rate factor set through setVolume; 1 skips SonicProcessor, and any other value is
     * applied to each decoded chunk.
     */
    private var speed: Float = 1f
    /**
     * Set through setLooping; when true, samples pass through the noise filter before reaching the
     * track.
     */
    private var muted = false

    enum class State {
        IDLE, PLAYING, PAUSE,STOP
    }
    @Volatile
    private var state: State = State.IDLE
    private var playbackTask: PlaybackTask? = null
    /**
     * Position in milliseconds saved by pause and used as the start position of the task that the
     * next start creates.
     */
    private var lastPosition = 0L


    /**
     * 降噪
     */
    fun init(mContext: Context, noiseController: NoiseHelperBase?){
        this.context = mContext
        this.noiseController = noiseController
        logDebug(this,"init")
    }

    override fun setLooping(looping: Boolean) {
        this.muted = looping
    }

    /**
     * Returns while a task exists, so start never submits a second task; otherwise it resumes from
     * lastPosition.
     */
    override fun start() {
        if (this.playbackTask != null) {
            return
        }
        this.playbackTask = PlaybackTask(path, lastPosition)
        // After stop() the executor is shut down. Once it has been shut down, start() clears the task
        // and returns without playing.
        if(executor.isShutdown){
            this.playbackTask = null
            return
        }
        executor.execute(playbackTask)
        listener.onStart()
    }

    /**
     * Pauses the running task's track and records its position, e.g. a task started at 2000 ms
     * with 1500 ms played leaves lastPosition at 3500, so the following start resumes there.
     */
    override fun pause() {
        playbackTask?.apply {
            this.cancel()
            lastPosition = this.getPosition()
        }
        this.playbackTask = null
    }

    /**
     * Cancels any current task and starts a new one at position milliseconds on the path stored by
     * setDataSource; the path argument is not read. The new task is queued behind the cancelled
     * one on the single worker.
     */
    override fun prepareSource(position: Long, path:String) {
        playbackTask?.apply {
            this.cancel()
        }
        val task = PlaybackTask(this.path, position)
        executor.execute(task)
        this.playbackTask = task
        listener.onStart()
    }

    /**
     * Cancels the task and shuts the executor down with an interrupt; afterwards start returns
     * without playing.
     */
    override fun stop() {
        playbackTask?.cancel()
        playbackTask = null
        executor.shutdownNow()
    }

    /**
     * Only stores the path, since decoding starts later in a task; a ready noise controller is
     * reset for the new source.
     */
    override fun setDataSource(path: String) {
        this.path = path
        if(noiseController?.ready == true){
            noiseController?.reset()
        }

    }

    override fun setInitListener(listener: PlayerListener) {
        this.listener = listener
    }

    /**
     * Milliseconds from the current task, or 0 when no task exists, including after pause.
     */
    override fun getCurrentPosition(): Long {
        return playbackTask?.getPosition() ?: 0
    }

    override fun isPlaying(): Boolean {
        return playbackTask?.isPlaying() ?: false
    }

    override fun getDataSource(): String {
        return javaClass.simpleName
    }

    /**
     * The value is used as playback speed, not loudness; the running task picks it up at its next
     * decoded chunk.
     */
    override fun setVolume(volume: Float) {
        speed = volume
    }


    /**
     * Decodes and plays one file from startPosition in milliseconds until cancelled, out of input
     * buffers, or failed. It owns its extractor, codec, track and resampler handle and releases
     * them all in finally; position is counted from AudioTrack periodic notifications rather than
     * from decoder timestamps.
     */
    inner class PlaybackTask(private val path: String,private val startPosition: Long): Runnable {
        private var track: AudioTrack? = null
        @Volatile
        private var cancelled = false
        private var resampleHandle = 0L
        private var inputSampleRate = 0

        /**
         * Each periodic notification adds 500 * speed milliseconds; with a period of 8000 frames
         * at 16000 Hz that is 500 ms of output, which at speed 2 covers 1000 ms of source.
         */
        private val positionListener = object : OnPlaybackPositionUpdateListener{
            override fun onMarkerReached(audioTrack: AudioTrack?) {

            }

            override fun onPeriodicNotification(audioTrack: AudioTrack?) {
                audioTrack?.apply {
                    playedPosition += (500 * speed).toInt()
                }
            }

        }
        /**
         * Milliseconds of source played by this task, added to startPosition by getPosition.
         */
        private var  playedPosition = 0L


        /**
         * Pauses the track if it is playing and sets the volatile flag that the run loop checks at
         * the top of each iteration, so the loop breaks and its finally releases the resources.
         */
        fun cancel() {
            logDebug(this,"cancle")
            if (isPlaying()) {
                track?.apply {
                    logDebug(this@PlaybackTask,"pause")
                    pause()
                }
            }
            cancelled = true
        }


        fun getPosition() = (playedPosition + startPosition)

        /**
         * True only while this task's track reports PLAYSTATE_PLAYING; false before run has
         * published the track.
         */
        fun isPlaying(): Boolean {
            logDebug(this,"isPlaying $track")
            track?.apply {
                logDebug(this@PlaybackTask,"isPlaying $playState")
                return playState == AudioTrack.PLAYSTATE_PLAYING
            }
            return false
        }

        override fun run() {
            var extractor: MediaExtractor? = null
            var mediaCodec: MediaCodec? = null
            var track: AudioTrack? = null
            try {
                extractor = createExtractor() ?: return
                // Only track 0 is read, and it must carry channel count and sample rate keys; a
                // missing key throws into the catch.
                val trackFormat = extractor.getTrackFormat(0)
                val mime = trackFormat.getString(MediaFormat.KEY_MIME)
                val channlCount = trackFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT)
                inputSampleRate =  trackFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE)
                logDebug(this, "channlCount = $channlCount , inputSampleRate = $inputSampleRate")
                // The frame filter is built per task with the source channel count and is only
                // invoked when muted is true.
                val filter = FrameBufferFilter(channlCount, bufferSize, NnseFilter())
                filter.init()
                var newSampleRate = sampleRate
                //重采样
                logDebug(this,"inputSampleRate = $inputSampleRate ,sampleRate = $sampleRate")

                // Example: a 44100 Hz source gets a 44100-to-16000 resampler; if createResample
                // returns 0, the track runs at 44100 Hz and chunks are copied unresampled.
                if (inputSampleRate != sampleRate) {
                    resampleHandle = AudioResample.createResample(inputSampleRate, sampleRate, channlCount)
                    newSampleRate = if(resampleHandle == 0L){
                        //重采样创建失败时使用原始采样率
                        inputSampleRate
                    }else{
                        sampleRate
                    }
                    logDebug(this,"handle = $resampleHandle")
                }
                //变声器
                sonic = SonicProcessor(newSampleRate, channlCount)
                mediaCodec = createDecoder(mime)
                // The track rate is newSampleRate, so it matches the rate the written samples end
                // up at.
                track = createAudioTrack(channlCount, newSampleRate)
                //当前读取哪个轨道的数据
                extractor.selectTrack(0)

                // If either the decoder or the track could not be created, the loop is skipped and
                // finally releases what exists without calling onComplete.
                if (track != null && mediaCodec != null) {
                    track?.apply {
                        setPositionNotificationPeriod(500 * 16 )
                        setPlaybackPositionUpdateListener(positionListener)
                    }

                    // Publishes the local track to the field so cancel and isPlaying on other
                    // threads can reach it.
                    this.track = track

                    mediaCodec.configure(trackFormat, null, null, 0)
                    mediaCodec.start()
                    val bufferInfo = MediaCodec.BufferInfo()
                    // seekTo takes microseconds, hence the factor 1000 on the millisecond start;
                    // SEEK_TO_CLOSEST_SYNC lands on a sync frame, which may differ from the
                    // requested time.
                    extractor.seekTo(startPosition * 1000, MediaExtractor.SEEK_TO_CLOSEST_SYNC )
                    var chunkPCM: ByteArray
                    var classicsPCM: ShortArray? = null
                    var mInputBuffer: ShortArray? = null
                    var mResampleOutBuffer : ShortArray? = null

                    while (true) {

                        if (cancelled) break
                        // Waits at most 10000 µs (10 ms) for a free input buffer.
                        val decodeInputIndex = mediaCodec.dequeueInputBuffer(10000)
                        //输入缓冲区索引不大于0时，刷新变声器
                        if (decodeInputIndex <= 0) {
                            sonic.flush()
                        }

                        // A negative index, such as a 10 ms timeout with no free input buffer, is
                        // treated as the end of the file: the listener is told and the player's
                        // playbackTask is cleared so start can create a new one.
                        if (decodeInputIndex < 0) {
                            listener.onComplete()
                            cancelled = true
                            playbackTask = null
                            break
                        }

                        val byteBuffer = mediaCodec.getInputBuffer(decodeInputIndex)

                        val sampleSize =  extractor.readSampleData(byteBuffer, 0)

                        logDebug(this,"sampleSize = $sampleSize")


                        //读取完毕。 将状态标注改为BUFFER_FLAG_END_OF_STREAM
                        if (sampleSize < 0) {
                            mediaCodec.queueInputBuffer(decodeInputIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM)
                        } else {
                            mediaCodec.queueInputBuffer(decodeInputIndex, 0, sampleSize, extractor.sampleTime, 0)
                            extractor.advance()
                        }
                        //解码相关逻辑。就能拿到PCM裸数据了
                        val decodeOutputIndex = mediaCodec.dequeueOutputBuffer(bufferInfo, 10000)

                        // Negative values mean a timeout or a format or buffer change; nothing is
                        // written for this input and the loop feeds the next sample.
                        if (decodeOutputIndex < 0) {
                            continue
                        }
                        //解码结果的具体数据(PCM)
                        val outputBuffer = mediaCodec.getOutputBuffer(decodeOutputIndex)
                        logDebug(this,"outputBuffer.size = ${outputBuffer.remaining()}")

                        // Copies the decoded bytes out so the codec buffer can be released at the
                        // end of the iteration.
                        chunkPCM = ByteArray(outputBuffer.remaining())
                        outputBuffer?.get(chunkPCM)

                        logDebug(this,"chunkPCM.size = ${chunkPCM.size}")


                        outputBuffer?.clear()

                        // Empty output buffers are released back to the codec and skipped so
                        // nothing reaches the track.
                        if(chunkPCM.isEmpty()){
                            mediaCodec?.releaseOutputBuffer(decodeOutputIndex, false)
                            continue
                        }



                        // All bytes of the chunk go into Sonic, and its output is drained by
                        // reading until readBytes returns 0, growing total by copying each round;
                        // the result can be shorter or longer than the input since Sonic may hold
                        // samples back for later chunks.
                        if(speed != 1f){
                            sonic.setSpeed(speed)
                            sonic.writeBytes(chunkPCM,chunkPCM.size)
                            var byteArray =  ByteArray(chunkPCM.size, { i -> 0 })
                            var total = ByteArray(0)
                            do{
                                val read = sonic.readBytes(byteArray,chunkPCM.size)
                                var tmp = ByteArray(total.size + read)
                                //将原数据复制到新的数组中
                                System.arraycopy(total, 0, tmp, 0, total.size)
                                System.arraycopy(byteArray, 0, tmp, total.size, read)
                                total = tmp
                            }while (read > 0)
                            chunkPCM  = total
                        }
                        // The short array is reused while consecutive chunks keep the same length;
                        // needInit also forces the resample output buffer to be rebuilt when the
                        // length changes.
                        var needInit = true
                        if(classicsPCM != null && classicsPCM.size == chunkPCM.size / 2){
                            needInit = false
                        }else{
                            classicsPCM = ShortArray(chunkPCM.size / 2)
                        }

                        // Decoder output is read as little-endian 16-bit samples; with an odd byte
                        // count the last byte is dropped.
                        ByteBuffer.wrap(chunkPCM, 0, chunkPCM.size).order(
                                ByteOrder.LITTLE_ENDIAN
                        ).asShortBuffer().get(classicsPCM, 0, classicsPCM.size)
                        if(mInputBuffer == null){
                            mInputBuffer = ShortArray(bufferSize)
                        }

                        val len: Int
                        if(inputSampleRate != sampleRate){
                            if(mResampleOutBuffer == null || needInit){
                                // Capacity is the input length times the integer rate ratio
                                // rounded up: an 8000 Hz source with 1024 samples gets 1024 * 2 =
                                // 2048, while a 44100 Hz source gets 1024 * (0 + 1) = 1024.
                                mResampleOutBuffer = ShortArray(classicsPCM.size * ( sampleRate / inputSampleRate + if(sampleRate % inputSampleRate == 0) 0 else 1))
                                logDebug(this,"mInputBuffer = ${classicsPCM.size} , mResampleOutBuffer = ${mResampleOutBuffer.size}")
                            }
                            //重采样
                            if(resampleHandle != 0L){
                                val size = AudioResample.process(resampleHandle, classicsPCM, mResampleOutBuffer)
                                logDebug(this,"AudioResample lenth = $size")
                                // Noise filtering is applied to resampled audio only when a
                                // resampler exists; the filter returns how many samples it put in
                                // mInputBuffer, and a result of 0 means nothing is written this
                                // round.
                                if(muted){
                                    len = filter.process(mResampleOutBuffer, size, mInputBuffer)
                                }else{
                                    System.arraycopy(mResampleOutBuffer, 0, mInputBuffer, 0, size);
                                    len = size
                                }
                            }else{
                                //重采样失败
                                logDebug(this,"AudioResample fail")
                                // Without a resampler the noise filter is skipped even when muted
                                // is true, and samples are copied at the source rate the track was
                                // created with.
                                System.arraycopy(classicsPCM, 0, mInputBuffer, 0, classicsPCM.size);
                                len = classicsPCM.size
                            }
                        }else{
                            if (muted) {
                                len = filter.process(classicsPCM, classicsPCM.size, mInputBuffer)
                            }else{
                                System.arraycopy(classicsPCM, 0, mInputBuffer, 0, classicsPCM.size);
                                len = classicsPCM.size
                            }
                        }

                        // play follows each write so playback begins with the first data; on a
                        // track already playing it changes nothing.
                        if (len > 0) {
                            track.write(mInputBuffer, 0 , len)
                            track.play()
                        }
                        mediaCodec?.releaseOutputBuffer(decodeOutputIndex, false)
                    }
                }

            } catch (e: Exception) {
                e.printStackTrace()
                listener.onComplete()
                playbackTask = null
            } finally {
                releaseAll(mediaCodec, extractor, track)
                // The handle is closed only when one was created, which happens only for a
                // differing input rate.
                if(inputSampleRate != sampleRate && resampleHandle != 0L){
                    AudioResample.closeResample(resampleHandle)
                }
            }
        }
    }

    /**
     * Returns an extractor with no source when path is empty; setDataSource here throws
     * IOException on an unreadable file, which reaches the catch in run.
     */
    private fun createExtractor(): MediaExtractor? {
        val extractor = MediaExtractor()
        logDebug(this,"curPlayPath = $path")
        if (path.isNotEmpty()) extractor.setDataSource(path)
        return extractor
    }

    /**
     * Returns null when decoder creation fails with IOException, which makes run skip decoding.
     */
    private fun createDecoder(mime: String): MediaCodec? {
        return try {
            MediaCodec.createDecoderByType(mime)
        } catch (e: IOException) {
            null
        }
    }

    /**
     * Ten times the platform minimum, e.g. a minimum of 1280 bytes gives a 12800-byte track
     * buffer; only a count of 2 maps to stereo, and any other count is treated as mono.
     */
    private fun computeBufferSize(channelCount: Int, sampleRate: Int): Int {
        val channel = if(channelCount == 2 ) AudioFormat.CHANNEL_OUT_STEREO else AudioFormat.CHANNEL_OUT_MONO
        val min = AudioTrack.getMinBufferSize(
                sampleRate,
                channel,
                audioFormat
        )
        return min * 10
    }

    private fun createAudioTrack(channelCount: Int, sampleRate: Int): AudioTrack? {
        try {
            val channel = if(channelCount == 2 ) AudioFormat.CHANNEL_OUT_STEREO else AudioFormat.CHANNEL_OUT_MONO
            // Streaming mode, so data is supplied by the write calls in run.
            val track = AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, channel, audioFormat, computeBufferSize(channelCount, sampleRate), AudioTrack.MODE_STREAM)
            try {
                // 8000 frames per notification drives positionListener; the period is set again in
                // run after the listener is attached.
                track.setPositionNotificationPeriod(500 * 16)
            } catch (e: UnsupportedOperationException) {
                logError(this, e.message.toString())
            }
            return track
        } catch (t: UnsupportedOperationException) {
            logError(this, t.message.toString())
        }
        return null
    }

    /**
     * Releases the codec, extractor and track in that order; an exception from one skips the later
     * releases in the same call.
     */
    private fun releaseAll(codec: MediaCodec?, extractor: MediaExtractor?, track: AudioTrack?) {
        try {
            codec?.release()
            extractor?.release()
            track?.release()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
