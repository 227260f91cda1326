package com.evrovan.teemo.bluetooth.penconfig

/**
 * Recorded file extension per model. Some models use different extensions for realtime recordings
 * than for sync and async recordings.
 */
enum class RecordFileType{
    /**
     *1. 语音笔
     *默认 .amr
     */
    RFT_DEFAULT,
    /**
     *1. c1pro
     *实时录音 .amr
     *同步和异步录音 .avc
     */
    RFT_SOGOU_AVC_1,
    /**
     *1. C1/c1pro
     *实时录音 .avc
     *同步和异步录音 .avc
     */
    RFT_SOGOU_AVC_2,
    /**
     *1. Unioncard
     *.avo
     */
    RFT_SOGOU_AVO,
    /**
     * for 笔
     */
    RFT_SOGOU_AVM,
    /**
     * for c1max
     */
    RFT_SOGOU_OPUS
}
