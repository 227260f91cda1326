/*
 * Click listener that ignores every click, including one with a null view.
 */
package com.evrovan.teemo.translatepen.business.shorthand.view

import android.view.View

object NoOpClickListener : View.OnClickListener {
    override fun onClick(v: View?) {
        // noop
    }
}
