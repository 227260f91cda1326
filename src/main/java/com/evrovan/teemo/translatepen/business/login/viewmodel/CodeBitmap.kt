/*
 * Pairs a Bitmap with an integer type tag; both fields are mutable.
 */
package com.evrovan.teemo.translatepen.business.login.viewmodel

import android.graphics.Bitmap

data class CodeBitmap(var type: Int, var codeBitmap: Bitmap)
