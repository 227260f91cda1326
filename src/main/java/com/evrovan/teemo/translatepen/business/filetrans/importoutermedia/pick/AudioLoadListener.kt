/*
 * Callback contract that receives the finished list of loaded audio entries.
 */
package com.evrovan.teemo.translatepen.business.filetrans.importoutermedia.pick

interface AudioLoadListener {
    fun onAudioLoaded(entities: List<MediaStoreAudioEntity>)
}
