/*
 * Keeps the chosen grade as a FontSizeType ordinal and draws a track, a tick per grade and a
 * thumb, all placed by xOf. Each touch event moves the grade to the nearest tick. It then derives
 * the size through FontSizeConverter, redraws and notifies the listener, but only when the grade
 * actually changed. setFontSize and setSliderGrade change the state without telling the listener.
 */
package com.evrovan.teemo.translatepen.common.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import com.evrovan.teemo.translatepen.room.FontSizeType

/**
 * A slider over the font size grades of FontSizeType (14, 16, 20 sp): a track with one tick per
 * grade and a thumb on the chosen one. Tapping or dragging snaps to the nearest grade and tells the
 * listener the grade's size.
 */
class FontAdjustView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
        View(context, attrs, defStyleAttr) {

    interface OnFontChangeListener {
        fun onFontChange(size: Float)
    }

    /**
     * The list order is the order of the ticks from left to right.
     */
    private val grades = listOf(FontSizeType.FONTSIZETYPE_14, FontSizeType.FONTSIZETYPE_16, FontSizeType.FONTSIZETYPE_20).map { it.ordinal }
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { strokeWidth = 2 * resources.displayMetrics.density }
    private var grade = FontSizeType.FONTSIZETYPE_16.ordinal
    /**
     * onDraw does not read this; the thumb follows grade only.
     */
    private var fontSize = 16
    private var listener: OnFontChangeListener? = null

    fun setFontSize(size: Int) {
        fontSize = size
        invalidate()
    }

    fun setSliderGrade(ordinal: Int) {
        // An ordinal that is not one of the three grades falls back to the 16 grade.
        grade = if (ordinal in grades) ordinal else FontSizeType.FONTSIZETYPE_16.ordinal
        invalidate()
    }

    fun setOnFontChangeListener(l: OnFontChangeListener?) {
        listener = l
    }

    /**
     * Ticks are spread evenly, with a margin of half the height at each end. Example: width 300
     * and height 40 give pad 20 and ticks at x = 20, 150 and 280.
     */
    private fun xOf(index: Int): Float {
        val pad = height / 2f
        return pad + (width - 2 * pad) * index / (grades.size - 1)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val cy = height / 2f
        paint.color = Color.LTGRAY
        canvas.drawLine(xOf(0), cy, xOf(grades.size - 1), cy, paint)
        for (i in grades.indices) canvas.drawLine(xOf(i), cy - cy / 3, xOf(i), cy + cy / 3, paint)
        paint.color = Color.DKGRAY
        // coerceAtLeast(0) puts the thumb on the first tick if grade is not among the grades.
        canvas.drawCircle(xOf(grades.indexOf(grade).coerceAtLeast(0)), cy, cy / 2, paint)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Every action, including down and move, picks the nearest tick. With the ticks above, x =
        // 100 is 80, 50 and 180 away from them, so index 1 is chosen.
        val index = grades.indices.minBy { Math.abs(xOf(it) - event.x) }
        // A drag that stays within one grade's zone does not repeat the callback.
        if (grades[index] != grade) {
            grade = grades[index]
            fontSize = FontSizeType.FontSizeConverter.ordinalToSize(grade)
            invalidate()
            listener?.onFontChange(fontSize.toFloat())
        }
        // Returning true takes the whole gesture; the release also counts as a click.
        if (event.action == MotionEvent.ACTION_UP) performClick()
        return true
    }

    override fun performClick(): Boolean = super.performClick()
}
