/*
 * Wraps several decoders behind one decode call that turns a compressed frame into little-endian
 * 16-bit PCM bytes. Instances come only from the companion's getWrapper, which keeps one cached
 * instance per decoder kind and creates it on first request; the airohadecoder and celtapi_160
 * kinds are served by the celtapi and celtapi2 instances. The constructor creates only the decoder
 * object that matches its kind, and for the two CELT kinds it also obtains a decoder handle
 * through initDecoder. decode is synchronized on the instance, so threads that share a cached
 * wrapper take turns with its decoder state.
 */
package com.evrovan.teemo.translatepen.manager.engine

import com.lorvevel.celt2chapi.LorvevelCeltApi
import com.evrovan.dictation.decoder.OpusDecoder
import com.evrovan.teemo.log.util.logError
import com.evrovan.teemo.translatepen.util.ShortByteConverter
import com.tinnotech.penblesdk.utils.a_2
import java.nio.ByteBuffer
import java.nio.ByteOrder

class AvcJniWapper private constructor(type: JNIWapperType) {
    /**
     * Fixed at construction; it chooses both the decoder object that is built and the branch
     * decode takes.
     */
    private var type = type
    /**
     * Stays -1 unless celtDecodeInit returns a handle; the CELT branches return null while it is
     * -1 or lower.
     */
    private var decoderHandle = -1
    private var celtApi: LorvevelCeltApi? = null
    private var celtApi2: LorvevelCeltApi? = null
    private var avoDecoder: a_2? = null
    private var avmDecoder: a_2? = null
    private var opusDecoder: OpusDecoder? = null

    init {
        when(type){
            JNIWapperType.celtapi -> celtApi = LorvevelCeltApi()
            JNIWapperType.celtapi2 -> celtApi2 = LorvevelCeltApi()
            JNIWapperType.avo -> avoDecoder = a_2.a()
            JNIWapperType.avm -> avmDecoder = a_2.a(16000, 1)
            JNIWapperType.opus -> opusDecoder = OpusDecoder(4)
            else -> {}
        }
        // Runs after the when block because it reads the celtApi or celtApi2 object created there.
        initDecoder()
        logError("init type=$type , id=$decoderHandle")
    }

    /** The name the pen-audio paths call decode by. */
    fun avcDecodeToPcm(buff: ByteArray, readLen: Int = buff.size): ByteArray? = decode(buff, readLen)

    /**
     * Decodes one frame of at most readLen bytes into PCM bytes, or returns null when the decoder
     * is absent or gives empty output.
     */
    fun decode(buff: ByteArray, readLen:Int = buff.size): ByteArray? {
        synchronized(this) {
            return when (type) {
                JNIWapperType.celtapi -> {
                    if (decoderHandle <= -1) return null
                    // The last argument is the same value that initDecoder passed to
                    // celtDecodeInit: 1 here, and 2 for celtapi2.
                    var out = celtApi?.celtDecodeProc(buff, readLen, decoderHandle, 1)
                    if (out != null && out.isNotEmpty()) {
                        // Each decoded short becomes two little-endian bytes, so 160 samples give
                        // 320 bytes and 0x1234 is stored as 0x34 then 0x12.
                        val retBuff = ByteArray(out.size * 2)
                        val byteBuffer = ByteBuffer.wrap(retBuff).order(ByteOrder.LITTLE_ENDIAN)
                        byteBuffer.asShortBuffer().put(out, 0, out.size)
                        retBuff
                    } else {
                        return null
                    }
                }
                JNIWapperType.celtapi2 -> {
                    if (decoderHandle <= -1) return null
                    var out = celtApi2?.celtDecodeProc(buff, readLen, decoderHandle, 2)
                    if (out != null && out.isNotEmpty()) {
                        val retBuff = ByteArray(out.size * 2)
                        val byteBuffer = ByteBuffer.wrap(retBuff).order(ByteOrder.LITTLE_ENDIAN)
                        byteBuffer.asShortBuffer().put(out, 0, out.size)
                        retBuff
                    } else {
                        return null
                    }
                }
                JNIWapperType.avo -> {
                    // These decoders take no length, so a short read is copied down to readLen
                    // bytes, while a full buffer is passed as is.
                    var out = avoDecoder?.a(if (readLen < buff.size) buff.copyOf(readLen) else buff)
                    if (out != null && out.isNotEmpty()) {
                        val retBuff = ByteArray(out.size * 2)
                        val byteBuffer = ByteBuffer.wrap(retBuff).order(ByteOrder.LITTLE_ENDIAN)
                        byteBuffer.asShortBuffer().put(out, 0, out.size)
                        retBuff
                    } else {
                        return null
                    }
                }
                JNIWapperType.avm -> {
                    var out = avmDecoder?.a(if (readLen < buff.size) buff.copyOf(readLen) else buff)
                    if (out != null && out.isNotEmpty()) {
                        val retBuff = ByteArray(out.size * 2)
                        val byteBuffer = ByteBuffer.wrap(retBuff).order(ByteOrder.LITTLE_ENDIAN)
                        byteBuffer.asShortBuffer().put(out, 0, out.size)
                        retBuff
                    } else {
                        return null
                    }
                }
                JNIWapperType.opus -> {
                    // Only the first array of the decoder's output is converted; a conversion
                    // failure is printed and yields null.
                    var out = opusDecoder?.decode(if (readLen < buff.size) buff.copyOf(readLen) else buff)
                    return if (out != null && out.isNotEmpty()){
                        try {
                            ShortByteConverter.bytesFromShorts(out[0]) }catch (e:Exception) {
                            e.printStackTrace()
                            null
                        }
                    } else{
                        null
                    }
                }
                else -> null
            }
        }
    }

    /**
     * Only the CELT kinds need a handle; the other decoders are ready once constructed.
     */
    private fun initDecoder() {
        when(type){
            JNIWapperType.celtapi -> { celtApi?.let {
                decoderHandle = it.celtDecodeInit(1) } }
            JNIWapperType.celtapi2 -> { celtApi2?.let {
                decoderHandle = it.celtDecodeInit(2) } }
            else -> {}
        }
    }

    /** airohadecoder is the TR2 stream (as celtapi), celtapi_160 the 160-byte C1 frames (as celtapi2). */
    enum class JNIWapperType { celtapi, celtapi2, avo, avm, opus, airohadecoder, celtapi_160 }

    companion object {
        /**
         * Holds one cached instance per built kind; every cache is read and written only inside
         * the synchronized getWrapper.
         */
        @Volatile private var celtApiCache: AvcJniWapper? = null
        private var celtApi2Cache: AvcJniWapper? = null
        private var avoCache: AvcJniWapper? = null
        private var avmCache: AvcJniWapper? = null
        private var opusCache: AvcJniWapper? = null

        /**
         * Creates a kind's wrapper on first request and returns that same one afterwards. The
         * alias kinds call back into this method, which the reentrant companion lock allows, so
         * airohadecoder and celtapi share one instance and its decoder state.
         */
        @Synchronized
        fun getWrapper(type: JNIWapperType = JNIWapperType.celtapi): AvcJniWapper {
            return when (type){

                JNIWapperType.celtapi-> {
                    var cache = celtApiCache
                    if (cache == null){
                        cache = AvcJniWapper(type)
                        celtApiCache = cache
                    }
                    cache
                }
                JNIWapperType.celtapi2-> {
                    var cache = celtApi2Cache
                    if (cache == null){
                        cache = AvcJniWapper(type)
                        celtApi2Cache = cache
                    }
                    cache
                }
                JNIWapperType.avo -> {
                    var cache = avoCache
                    if (cache == null){
                        cache = AvcJniWapper(type)
                        avoCache = cache
                    }
                    cache
                }
                JNIWapperType.avm -> {
                    var cache = avmCache
                    if (cache == null){
                        cache = AvcJniWapper(type)
                        avmCache = cache
                    }
                    cache
                }
                JNIWapperType.opus -> {
                    var cache = opusCache
                    if (cache == null){
                        cache = AvcJniWapper(type)
                        opusCache = cache
                    }
                    cache
                }
                JNIWapperType.airohadecoder -> getWrapper(JNIWapperType.celtapi)
                JNIWapperType.celtapi_160 -> getWrapper(JNIWapperType.celtapi2)
            }
        }
    }
}
