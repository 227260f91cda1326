/*
 * Reports every editor action as handled by returning true, so no default IME action follows.
 */
package com.evrovan.appcontainer.business.view

import android.view.KeyEvent
import android.widget.TextView

internal object EditorActionConsumer : TextView.OnEditorActionListener {

    override fun onEditorAction(textView: TextView?, i: Int, keyEvent: KeyEvent?): Boolean {
        return true
    }
}
