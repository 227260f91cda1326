/*
 * Gathers up to three string segments of a reply on the main thread, delivers one result to the
 * callback, then ends its task on stickManager.
 */
package com.evrovan.teemo.translatepen.manager

import android.os.Handler
import android.os.Looper
import com.evrovan.teemo.bluetooth.StickEvent
import com.evrovan.teemo.log.util.logDebug

class MainThreadCallback(
		private val stickManager: StickManager,
		private val callback: (String) -> Unit
) : StickEvent {
	private val mainHandler = Handler(Looper.getMainLooper())

	val results = arrayOfNulls<String>(3)

	/**
	 * Guards against a second delivery from packets that are posted after the result was sent.
	 */
	private var delivered = false

	override fun onDataReceived(eventType: Int, data: ByteArray) {
		mainHandler.post {
			if (delivered) return@post
			results[eventType - 1] = String(data)
			if (results[0].isNullOrEmpty().not()) {
				// A 46-character first segment counts as complete on its own; otherwise all three
				// slots must fill, and they are joined in order.
				if (results[0]!!.length == 46) {
					delivered = true
					callback(results[0]!!)
					stickManager.endTask(this@MainThreadCallback)
					return@post
				}
			}
			// 都不为空，3段拼接
			if (results[0].isNullOrEmpty().not() && results[1].isNullOrEmpty().not() && results[2].isNullOrEmpty().not()) {
				val ssn = StringBuffer()
				results.forEach { ssn.append(it) }
				logDebug(this, "ssn = $ssn")
				delivered = true
				callback(ssn.toString())
				stickManager.endTask(this@MainThreadCallback)
			}

		}
	}
}
