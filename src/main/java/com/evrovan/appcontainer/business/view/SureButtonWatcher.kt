/*
 * Enables the popup's confirm button only while its check-code field holds at least one character.
 * Both views are looked up in the given parent on each text change, so the parent must contain
 * both ids.
 */
package com.evrovan.appcontainer.business.view

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.TextView

import com.evrovan.appcontainer.R

class SureButtonWatcher(private val parent: View) : TextWatcher {
    override fun afterTextChanged(text: Editable?) {
        parent.findViewById<TextView>(R.id.tv_sure).setEnabled(parent.findViewById<EditText>(R.id.et_chekcode).getText().length > 0)
    }

    override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
    }

    override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
    }

}
