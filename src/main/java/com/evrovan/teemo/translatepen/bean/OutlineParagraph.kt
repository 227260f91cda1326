/*
 * Holds one outline paragraph as a serializable record: its time span, text, contained sentences,
 * playback and display state, speaker, labels, and optional keyed maps of emphasis and sound
 * annotations.
 */
package com.evrovan.teemo.translatepen.bean

import android.support.annotation.Keep
import com.evrovan.teemo.translatepen.room.Emphasis
import com.evrovan.teemo.translatepen.room.OutlineSentence
import com.evrovan.teemo.translatepen.room.SoundInfo
import java.io.Serializable

/**
 * Keep stops code shrinking from removing or renaming this class and its members. The current and
 * sentenceId fields default to -1, and the two annotation maps default to null, so readers must
 * check for these defaults.
 */
@Keep
data class OutlineParagraph(
    var startAt: Long,
    var endAt: Long,
    var current: Int = -1,
    var summay: String = "",
    var content: String = "",
    var outSentences: ArrayList<OutlineSentence> = arrayListOf<OutlineSentence>(),
    var sentenceId: Int = -1, //id
    var isPlaying: Boolean = false,  //是否正在被播放
    var size: Int = 0,
    var fontSize: Int = 0, //字大小
    var speakerName:String = "", //说话人名字
    var outlineId: Int = 0, //大纲id
    var labels: String = "", //标签
    var emphasisArray: HashMap<Int, Emphasis>? = null, //加重内容
    var soundInfoArray: HashMap<Int, SoundInfo>? = null //停留音标注
) : Serializable
