package com.evrovan.teemo.translatepen.manager

/** The outcome of a finished session sync: the id of the session it was for. */
class SyncResult(val sessionId: Int)
