/*
 * States of a recognition job: created, paused, in progress or finished.
 */
package com.evrovan.teemo.translatepen.room

enum class RecognizeStatus {
    Created,
    Pause,
    Recognizing,
    Recognized
}
