/*
 * Orders audio entries by dateAdded, largest first; AudioLoadTask uses it for the phone-record
 * list.
 */
package com.evrovan.teemo.translatepen.business.filetrans.importoutermedia.pick

import java.util.Comparator

object NewestFirstListComparator : Comparator<MediaStoreAudioEntity> {
    override fun compare(c1: MediaStoreAudioEntity, c2: MediaStoreAudioEntity): Int {
        return compareDateAdded(c1, c2)
    }
    private fun compareDateAdded(c1: MediaStoreAudioEntity, c2: MediaStoreAudioEntity): Int {
        // Swapped operands give descending order, the same result as NewestFirstComparator.
        return c2.dateAdded.compareTo(c1.dateAdded)
    }
}
