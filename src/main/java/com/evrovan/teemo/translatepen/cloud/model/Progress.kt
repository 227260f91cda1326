package com.evrovan.teemo.translatepen.cloud.model

/** State of one upload or download: sizes, fraction done, speed in bytes per second, status. */
class Progress(var tag: String? = null) {
    var url: String? = null
    var folder: String? = null
    var fileName: String? = null
    var filePath: String? = null
    var fraction = 0f
    var totalSize = -1L
    var currentSize = 0L
    var speed = 0L
    var status = NONE
    var priority = 0
    var exception: Throwable? = null
    private var lastTime = System.currentTimeMillis()
    private var lastSize = 0L

    /** Adds count bytes done; the speed is worked out over the time since the last measure. */
    fun add(count: Long) {
        currentSize += count
        if (totalSize > 0) fraction = currentSize.toFloat() / totalSize
        val now = System.currentTimeMillis()
        if (now - lastTime >= 300) {
            speed = (currentSize - lastSize) * 1000 / (now - lastTime)
            lastTime = now
            lastSize = currentSize
        }
    }

    override fun toString() = "Progress(tag=$tag, fraction=$fraction, $currentSize/$totalSize, status=$status)"

    companion object {
        const val NONE = 0
        const val WAITING = 1
        const val LOADING = 2
        const val PAUSE = 3
        const val ERROR = 4
        const val FINISH = 5
    }
}
