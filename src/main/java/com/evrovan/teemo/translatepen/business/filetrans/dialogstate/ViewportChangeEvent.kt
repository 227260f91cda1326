/*
 * Carries scale and size; the activity treats it like any non-failure event.
 */
package com.evrovan.teemo.translatepen.business.filetrans.dialogstate

class ViewportChangeEvent(val scale: Float, val width: Int, val height: Int) : DialogEvent(EVENT_ID_VIEWPORT_CHANGE)
