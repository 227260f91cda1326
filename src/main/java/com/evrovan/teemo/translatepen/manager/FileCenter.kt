/*
 * Builds File paths for each session's data: per-segment and complete avc, mp3 and pcm files, plus
 * the text and ext json files. With a userId the files sit under FileUtil.getCloudPath(userId),
 * with null under FileUtil.getAppPath(). Segment files are named "<sessionId>_<fileId>.<ext>" and
 * complete files "<sessionId>.<ext>"; CloudService merges the former into the latter and uploads
 * or downloads complete files. The getters create nothing on disk; createFolders and cutMp3 are
 * the only members that write.
 */
package com.evrovan.teemo.translatepen.manager

import android.util.Log
import com.evrovan.teemo.log.Logu
import com.evrovan.teemo.translatepen.business.share.Mp3CutLogic
import com.evrovan.teemo.translatepen.util.FileUtil
import java.io.File

object FileCenter {

    // 某个Session的Avc的路径，这里sessionID和fileId一起是唯一ID (整段录音)
    fun getAvc(userId:String?,sessionId: Int, fileId: Int): File {
        if (userId == null) {
            // 兼容本地读取
            return File(FileUtil.getAppPath(), "${sessionId}_${fileId}.avc")
        }
        return File(FileUtil.getCloudPath(userId), "${sessionId}_${fileId}.avc")
    }

    fun getCompleteAvc(userId:String?=null,sessionId: Int): File {
        if (userId == null) {
            // 兼容本地读取
            return File(FileUtil.getAppPath(), "${sessionId}.avc")
        }
        return File(FileUtil.getCloudPath(userId), "${sessionId}.avc")
    }


    /**
     * The current time in milliseconds is appended, so each call yields a new name such as
     * "42_3_<millis>.avc".
     */
    fun getAvc2(userId:String?=null,sessionId: Int, fileId: Int): File {
        if (userId == null) {
            // 兼容本地读取
            return File(FileUtil.getAppPath(), "${sessionId}_${fileId}_${System.currentTimeMillis()}.avc")
        }
        return File(FileUtil.getCloudPath(userId), "${sessionId}_${fileId}_${System.currentTimeMillis()}.avc")
    }

    // 某个Session的原始Mp3的路径，这里sessionID和fileId一起是唯一ID(一段音频) 未压缩
    fun getOriginMp3(userId:String?=null,sessionId: Int, fileId: Int): File {
        if (userId == null) {
            // 兼容本地读取
            return File(FileUtil.getAppPath(), "${sessionId}_${fileId}_origin.pcm")
        }
        return File(FileUtil.getCloudPath(userId), "${sessionId}_${fileId}_origin.pcm")//因为本质存储是pcm 所以不能修改bug命名
    }

    fun getFrontASRPCM(userId:String?=null,sessionId: Int, fileId: Int): File {
        if (userId == null) {
            // 兼容本地读取
            return File(FileUtil.getAppPath(), "${sessionId}_${fileId}_asr.pcm")
        }
        return File(FileUtil.getCloudPath(userId), "${sessionId}_${fileId}_asr.pcm")
    }

    fun getFrontAfePCM(userId:String?=null,sessionId: Int, fileId: Int): File {
        if (userId == null) {
            // 兼容本地读取
            return File(FileUtil.getAppPath(), "${sessionId}_${fileId}_afe.pcm")
        }
        return File(FileUtil.getCloudPath(userId), "${sessionId}_${fileId}_afe.pcm")
    }

    // 某个Session的Front的路径，这里sessionID和fileId一起是唯一ID(一段音频)
    fun getFrontPCM(userId:String?=null,sessionId: Int, fileId: Int): File {
        if (userId==null) {
            // 兼容本地读取
            return File(FileUtil.getAppPath(), "${sessionId}_${fileId}_front.pcm")
        }
        return File(FileUtil.getCloudPath(userId), "${sessionId}_${fileId}_front.pcm")
    }

    // 某个Session的Mp3的路径，这里sessionID和fileId一起是唯一ID(一段音频)
    fun getMp3(userId:String?=null,sessionId: Int, fileId: Int): File {
        if (userId==null) {
            // 兼容本地读取
            return File(FileUtil.getAppPath(), "${sessionId}_${fileId}.mp3")
        }
        return File(FileUtil.getCloudPath(userId), "${sessionId}_${fileId}.mp3")
    }

    // 某个Session的完整PCM的路径
    fun getCompletePCM(userId:String?=null,sessionId: Int): File {
        if (userId==null){
            return File(FileUtil.getAppPath(), "$sessionId.pcm")
        }
        return File(FileUtil.getCloudPath(userId), "$sessionId.pcm")
    }

    // 某个Session的完整Mp3的路径
    fun getCompleteMp3(userId:String?=null,sessionId: Int): File {
        if (userId == null) {
            // 兼容本地读取
            return  File(FileUtil.getAppPath(), "${sessionId}.mp3")
        }
        return File(FileUtil.getCloudPath(userId), "${sessionId}.mp3")
    }

    // 录音文本的存放
    fun getSessionText(userId:String?=null,sessionId: Int): File {
        if (userId==null){
            return File(FileUtil.getAppPath(), "$sessionId.json")
        }
        return File(FileUtil.getCloudPath(userId), "$sessionId.json")
    }

    /**
     * Local name is "<sessionId>_ext.json", while upload ids use the type string "ext.json".
     */
    fun getSessionExtText(userId:String?=null,sessionId: Int): File {
        if (userId==null){
            return File(FileUtil.getAppPath(), "${sessionId}_ext.json")
        }
        return File(FileUtil.getCloudPath(userId), "${sessionId}_ext.json")
    }

    /**
     * The tts and ttscache folders always live under the app path, whatever the user.
     */
    fun getTtsFolder(): File {
        return File(FileUtil.getAppPath(),"tts")
    }

    fun getTtsCacheFolder(): File {
        return File(FileUtil.getAppPath(),"ttscache")
    }

    fun getTTS(name:String): File {
        return File(getTtsFolder(),name)
    }

    fun getTTSCache(name:String): File {
        return File(getTtsCacheFolder(),name)
    }
    // 创建目录，如果已经创建过，则不需要创建
    fun createFolders() {
        // mkdir, not mkdirs, so the app path's parent must already exist; the results are only
        // logged, and if the app folder could not be made the tts mkdir fails as well.
        val AppPath = FileUtil.getAppPath();
        if (!AppPath.exists()) {
            val result = AppPath.mkdir()
            Log.d("DDAI", "mkdir ${AppPath.absolutePath} = ${result}")
        } else {
            Log.d("DDAI", "found ${AppPath.absolutePath}")
        }

        val TTSFolder = File(AppPath,"tts")
        if (!TTSFolder.exists()) {
            val result = TTSFolder.mkdir()
            Log.d("DDAI", "mkdir ${TTSFolder.absolutePath} = ${result}")
        } else {
            Log.d("DDAI", "found ${TTSFolder.absolutePath}")
        }
    }

    /**
     * Path "<id>.mp3" directly under the app path.
     */
    fun getRecordFilePath(id:String):File{
        val name = "$id.mp3"
        return File(FileUtil.getAppPath(), name)
    }

    /**
     * begin and end are multiplied by 1000 before cutting, so 5 and 12 pass 5000 and 12000. The
     * target is the source name with every ".mp3" replaced by "_5_12.mp3", placed under the app
     * path. Exceptions are only printed; existence is the sole success check, so a file left by an
     * earlier cut with the same bounds also counts.
     */
    fun cutMp3(sourceFile:File, begin:Int, end:Int):File?{//截取mp3的某一片段
        var targetFile = File(FileUtil.getAppPath(), sourceFile.name.replace(".mp3","_${begin}_${end}.mp3"))
        Logu.i("cutMp3 targetFile = ${targetFile.absolutePath}")

        try {
            Mp3CutLogic(sourceFile).generateNewMp3ByTime(targetFile.absolutePath, begin * 1000, end * 1000)
        } catch (e: Exception) {
            e.printStackTrace()
        }


        return if(targetFile.exists())
            targetFile
        else
            null
    }
}
