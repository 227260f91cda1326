package com.evrovan.teemo.bluetooth.penconfig

/**
 * Decoder applied to recorded files, selected by each pen config.
 */
enum class FileDecoderType {
    /**
     * TR2 decoder type
     */
    FDT_CELTAPI,
    /**
     * C1/c1pro decoder type
     */
    FDT_CELTAPI2,
    /**
     * 笔decoder type
     */
    FDT_AVO,
    /**
     * 笔decoder type
     */
    FDT_AVM,
    /**
     * 笔decoder type
     */
    FDT_OPUS
}
