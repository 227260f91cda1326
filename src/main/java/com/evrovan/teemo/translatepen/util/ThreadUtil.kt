/*
 * Runs blocks on one shared pool of five threads, reachable as a top-level function or from Java
 * as the static ThreadUtil.runInBackground.
 */
package com.evrovan.teemo.translatepen.util

import java.util.concurrent.Executors

private val executor = Executors.newFixedThreadPool(5)

fun runInBackground(block: () -> Unit) {
    executor.execute {
        block()
    }
}

/** runInBackground as callers reach it, ThreadUtil.runInBackground { }. */
object ThreadUtil {
    @JvmStatic fun runInBackground(block: () -> Unit) = com.evrovan.teemo.translatepen.util.runInBackground(block)
}
