package com.evrovan.teemo.translatepen.room

/**
 * _id is rebuilt as deviceId-remoteId-userId rather than copied. For example, deviceId "A",
 * remoteId 7 and userId "u1" give "A-7-u1". The first fourteen arguments are positional and must
 * follow the constructor's order.
 */
fun Session.cloneSession(): Session  {
    return Session(this.deviceId,this.remoteId,this.sn,this.type,this.title,this.summary,this.timestamp,this.syncStatus,this.frontStatus,this.recognizeStatus,this.recognizing,this.wave,this.duration,this.length,isNew = this.isNew,isFrom = this.isFrom,userId = this.userId,markPoints = this.markPoints,failMarkPoints = this.failMarkPoints, updatedAt = this.updatedAt,translateSessionId = this.translateSessionId,wordcount = this.wordcount,_id = this.deviceId+"-"+this.remoteId+"-"+this.userId,offline = this.offline,smoothFlag = this.smoothFlag,isSmoothed = this.isSmoothed,recordType = this.recordType,address = this.address ,language = this.language,storageStatus = this.storageStatus,transferStatus = this.transferStatus,cloudSyncStatus = this.cloudSyncStatus,expired_time = this.expiredTime,localStatus = this.localStatus , labels = this.labels,denoise_switch =  this.denoiseSwitch,thumbnail =  this.thumbnail , isDamage =  this.isDamage, speed =  this.speed )
}

/**
 * Unlike cloneSession, _id is copied from id, so the clone keeps the source's identity.
 */
fun Translate.cloneTranslate(): Translate  {
    return Translate(deviceId = this.deviceId,remoteId = this.remoteId,sessionRemoteId = this.sessionRemoteId ,createOn = this.createOn, from = this.from,to = this.to,fromLanguage = this.fromLanguage,toLanguage = this.toLanguage,isSource = this.isSource,tts = this.tts,translateSessionId = this.translateSessionId,userId = this.userId,_id = this.id)
}
