/*
 * Pairs a Translate record with an optional file, with no behaviour of its own.
 */
package com.evrovan.teemo.translatepen.manager

import com.evrovan.teemo.translatepen.room.Translate
import java.io.File

class FileWork(val translate: Translate, val file: File?) {

}
