/*
 * Caps the length of edited text: for each edit it measures how many characters the field can
 * still take, shows a toast and rejects the input when there is no room, and otherwise keeps only
 * what fits.
 */
package com.evrovan.teemo.translatepen.common.view

import android.content.Context
import android.text.InputFilter
import android.text.Spanned
import android.widget.Toast
import com.evrovan.teemo.translatepen.R

class LengthLimitFilter(private val maxLength : Int, private val context: Context) : InputFilter{
    override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int): CharSequence? {
        // Characters being replaced don't count, so maxLength 10, dest length 8 with 2 selected
        // gives 10 - 6 = 4.
        val remainLength = maxLength - (dest.length - (dend - dstart))

        if (remainLength <= 0) {
            Toast.makeText(context, context.getString(R.string.title_limit_num, maxLength), Toast.LENGTH_SHORT).show()
            return ""
        } else if (remainLength >= end - start) {


            // Returning null tells InputFilter to accept source unchanged.
            return null
        } else {
             var newEnd =  remainLength + start
            // do not cut a surrogate pair in half
            if (Character.isHighSurrogate(source[newEnd - 1])) {
                // Dropping the high surrogate keeps one character fewer than remainLength.
                --newEnd
                if (newEnd == start) {
                    return ""
                }
            }
            return source.subSequence(start, newEnd)
        }
    }
}
