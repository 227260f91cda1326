/*
 * Holds one paragraph's data: a startAt/endAt span, native and foreign text, its sentences, focus
 * and playback state, display settings, and optional emphasis, sound and image collections, in a
 * Serializable bean.
 */
package com.evrovan.teemo.translatepen.bean

import android.support.annotation.Keep
import com.evrovan.teemo.translatepen.room.Emphasis
import com.evrovan.teemo.translatepen.room.Image
import com.evrovan.teemo.translatepen.room.Sentence
import com.evrovan.teemo.translatepen.room.SoundInfo
import java.io.Serializable

@Keep
data class Paragraph (
    var startAt:Int,
    var endAt:Int,
    var content:String = "",
    var contentForeign:String = "",
    var sentences:ArrayList<Sentence> = arrayListOf(),
    var  focusStart:Int = -1,
    var  focusEnd:Int = -1,
    var sentenceId:Int = -1,
    var isPlaying:Boolean = false,
    var size:Int = 0, var shift:Int = 0, var fontSize:Int = 0, var isMark:Boolean = false,var tag:Int=0,var speakerName:String = "", var emphasisArray: HashMap<Int,Emphasis>? = null,
    var soundInfoArray: HashMap<Int,SoundInfo>? = null, var imageIndex:Int = 0, var imageList: ArrayList<Image>? = null):Serializable
