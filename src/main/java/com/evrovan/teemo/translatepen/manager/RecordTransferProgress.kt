package com.evrovan.teemo.translatepen.manager

/** Transfer progress of one record (rate 0..1, -1 when removed), keyed by the session's remoteId; speed-up saving and time saved when known. */
class RecordTransferProgress(rate: Float, val remoteId: Int, val speedUpTimes: Float = 0f, timeSave: String = "0s") : SaveTimeInfo(rate, remoteId, speedUpTimes, timeSave)
