/*
 * Bundles an MP3 file with its integer file id and duration.
 */
package com.evrovan.teemo.translatepen.business.shorthand.view

import java.io.File

class AudioInfo(val mp3:File,val fileId:Int,val duration:Int)
