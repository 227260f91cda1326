/*
 * Declares a FileProvider subclass that adds nothing and inherits all its behavior.
 */
package com.evrovan.teemo.translatepen.business.share

import android.support.v4.content.FileProvider

class CustomFilePorvide : FileProvider() {
}
