package com.evrovan.teemo.bluetooth.penconfig

/**
 * Format that dialogue audio is joined into: AMR or mp3.
 */
enum class DialogueFileType{
    /**
     * TR2 拼接 AMR 文件
     */
    DFT_AMR,

    /**
     * C1/c1pro/UnionCard 拼接 mp3 文件
     */
    DFT_MP3
}
