/*
 * Copy helpers that build a new Session or Translate through the constructor from the source's
 * fields, not through a data-class copy. Any field not passed falls back to the constructor's
 * default.
 */
package com.evrovan.teemo.translatepen.room

/**
 * id is rebuilt, not copied, as "userId-deviceId-remoteId" (the entity default), e.g. "u1-12-1600". Fields not listed
 * take Session's defaults.
 */
fun Session.clone(): Session{
    return Session(deviceId = this.deviceId, remoteId = this.remoteId, sn = this.sn, type = this.type,
            title = this.title, summary = this.summary, timestamp = this.timestamp, syncStatus = this.syncStatus,
            frontStatus = this.frontStatus, recognizeStatus = this.recognizeStatus, recognizing = this.recognizing, wave = this.wave,
            duration = this.duration,
            isNew = this.isNew, isFrom = this.isFrom, userId = this.userId,
            markPoints = this.markPoints, translateSessionId = this.translateSessionId, updatedAt = this.updatedAt,
            wordcount = this.wordcount, id = "${this.userId}-${this.deviceId}-${this.remoteId}")
}


/**
 * No id argument is passed, so the copy gets Translate's default id rather than the source's own
 * id.
 */
fun Translate.clone(): Translate{
    return Translate(deviceId = this.deviceId, remoteId = this.remoteId, sessionRemoteId = this.sessionRemoteId, createOn = this.createOn,
            from = this.from, to = this.to, fromLanguage = this.fromLanguage, toLanguage = this.toLanguage,
            isSource = this.isSource, tts = this.tts, translateSessionId = this.translateSessionId, userId = this.userId)
}
