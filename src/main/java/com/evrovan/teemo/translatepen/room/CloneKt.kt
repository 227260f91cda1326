package com.evrovan.teemo.translatepen.room

/**
 * id is rebuilt as userId-deviceId-remoteId, the entity's own key form. For example, deviceId "A",
 * remoteId 7 and userId "u1" give "u1-A-7". The first fourteen arguments are positional and must
 * follow the constructor's order.
 */
fun Session.cloneSession(): Session  {
    return Session(this.deviceId,this.remoteId,this.sn,this.type,this.title,this.summary,this.timestamp,this.syncStatus,this.frontStatus,this.recognizeStatus,this.recognizing,this.wave,this.duration,this.length,isNew = this.isNew,isFrom = this.isFrom,userId = this.userId,markPoints = this.markPoints,failMarkPoints = this.failMarkPoints, updatedAt = this.updatedAt,translateSessionId = this.translateSessionId,wordcount = this.wordcount,id = this.userId+"-"+this.deviceId+"-"+this.remoteId,offline = this.offline,smoothFlag = this.smoothFlag,isSmoothed = this.isSmoothed,recordType = this.recordType,address = this.address ,language = this.language,storageStatus = this.storageStatus,transferStatus = this.transferStatus,cloudSyncStatus = this.cloudSyncStatus,expiredTime = this.expiredTime,localStatus = this.localStatus , labels = this.labels,denoiseSwitch =  this.denoiseSwitch,thumbnail =  this.thumbnail , isDamage =  this.isDamage, speed =  this.speed )
}

/**
 * Unlike cloneSession, id is copied, so the clone keeps the source's identity.
 */
fun Translate.cloneTranslate(): Translate  {
    return Translate(deviceId = this.deviceId,remoteId = this.remoteId,sessionRemoteId = this.sessionRemoteId ,createOn = this.createOn, from = this.from,to = this.to,fromLanguage = this.fromLanguage,toLanguage = this.toLanguage,isSource = this.isSource,tts = this.tts,translateSessionId = this.translateSessionId,userId = this.userId,id = this.id)
}
