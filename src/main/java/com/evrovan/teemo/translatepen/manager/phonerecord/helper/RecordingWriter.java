/*
 * Encodes samples drained from a shared ring buffer and writes them, on an executor thread, to the
 * file at path. start creates the reader and must come before stop. stop queues writeLoop, which
 * writes the codec's header, then encoded chunks until the reader returns nothing, then the
 * flushed tail and a rewritten header. The outcome is posted to listener on the handler's thread
 * as onSuccess or onError with the path.
 */
package com.evrovan.teemo.translatepen.manager.phonerecord.helper;

import android.os.Handler;

import com.evrovan.teemo.translatepen.manager.phonerecord.buffer.ShortRingBuffer;
import com.evrovan.teemo.translatepen.manager.phonerecord.codec.AudioCodec;
import com.evrovan.teemo.translatepen.manager.phonerecord.io.ShortInputStream;
import com.evrovan.teemo.translatepen.manager.phonerecord.io.ShortSourceStream;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.concurrent.ExecutorService;

public class RecordingWriter {
    private AudioCodec sink;
    private ShortInputStream reader;
    private ShortRingBuffer buffer;
    private final WriteListener listener;
    private final String path;
    private final Handler handler;
    private final ExecutorService executor;
    /**
     * Set by the first start; later calls return without replacing reader.
     */
    private boolean finished = false;

    /**
     * 构造器
     * @param codec 音频输出后的编码方式
     * @param handler 用于发送各种事件
     * @param listener 写入结果的回调
     * @param buffer 用来做整体缓存的
     * @param path 这次会话要存储到的文件路径
     * @param executor 用来执行写入任务的线程池
     */
    public RecordingWriter(
            AudioCodec codec, Handler handler, WriteListener listener,
            ShortRingBuffer buffer, String path, ExecutorService executor
    ) {
        this.sink = codec;
        this.buffer = buffer;
        this.path = path;
        this.listener = listener;
        this.handler = handler;
        this.executor = executor;
    }

    public void start() {
        if (finished)
            return;
        finished = true;

        reader = new ShortSourceStream(buffer);
    }

    /**
     * Without an earlier start, reader is null, so writeLoop fails inside its try and reports
     * onError.
     */
    public void stop() {
        // 线程池开始执行存储的工作
        executor.execute(this::writeLoop);
    }

    private void writeLoop() {
        int size;

        RandomAccessFile writer = null;
        try {
            // 处理器开始打开
            sink.start();

            // 首先做文件的创建
            // 把这个路径转成一个文件
            File file = new File(path);

            // 判断这个存储的文件是否存在，不存在
            if (!file.exists()) {
                // 先创建父目录
                file.getParentFile().mkdirs();
                // 创建存储的文件
                file.createNewFile();

                // 创建读写Stream
                writer = new RandomAccessFile(file, "rw");
            } else {
                // 文件已存在，直接开流
                writer = new RandomAccessFile(file, "rw");
                // An existing file is truncated so that bytes from an earlier, longer recording do
                // not remain.
                writer.setLength(0);
            }

            // 先跳过文件头的位置
            writer.seek(sink.getHeaderSize());

            // 输入缓冲数组，之后用来从音频流里面读
            short[] samples = new short[sink.getInputSize()];
            // 用来存储编码完的数组
            byte[] encoded = new byte[sink.getMaxOutputSize()];

            // 写入文件头
            size = sink.writeHeader(encoded);
            // The first header write reserves the space, and it is rewritten after flush.
            // Afterwards the file pointer sits at size, so encoded data follows the header; if
            // writeHeader returns 0, the pointer stays at getHeaderSize.
            if (size > 0) {
                writer.seek(0);
                writer.write(encoded, 0, size);
            }

            // 下面是把流经过编码写入文件

            while (true) {
                // 从音频流里读，最多读samples数组大小这么多个short
                size = reader.readShorts(samples, 0, samples.length);

                // A read of 0 or less ends the loop, so the codec is flushed exactly once.
                if (size > 0) {
                    // 编码这部分数据
                    size = sink.encode(samples, size, encoded);
                    // encode may return 0, and then nothing is written for this chunk.
                    if (size > 0) {
                        // 写入编码后的数据
                        writer.write(encoded, 0, size);
                    }
                } else {
                    // 流读完了，把编码器剩余的数据取出来
                    size = sink.flush(encoded);
                    if (size > 0) {
                        //再存储
                        writer.write(encoded, 0, size);
                    }

                    // 再写一次文件头
                    size = sink.writeHeader(encoded);
                    // Seeking back to 0 overwrites the earlier header; the method returns right
                    // after, so nothing is appended past this point.
                    if (size > 0) {
                        writer.seek(0);
                        writer.write(encoded, 0, size);
                    }

                    // Success is posted only after the final header write.
                    handler.post(this::notifySuccess);
                    return;
                }

            }
        } catch (Exception ex) {
            ex.printStackTrace();

            // Any exception, including one from creating the file or starting the codec, posts
            // onError instead.
            handler.post(this::notifyError);
        } finally {
            // The file and the codec are closed on both paths, and a failure while closing is
            // ignored.
            try {
                if (writer != null)
                    writer.close();

                sink.close();
            } catch (Exception ignored) {}
        }
    }

    private void notifySuccess() {
        listener.onSuccess(path);
    }

    private void notifyError() {
        listener.onError(path);
    }

    /**
     * 监听这次写入的成功或失败
     */
    public interface WriteListener {
        void onSuccess(String path);
        void onError(String path);
    }
}
