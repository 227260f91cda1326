/*
 * Pairs a Translate row with its file on disk, which may be null.
 */
package com.evrovan.teemo.translatepen.manager

import com.evrovan.teemo.translatepen.room.Translate
import java.io.File

class TranslateFile(val translate: Translate, val file: File?)
