/*
 * Orders ShorthandViewModel AudioInfo entries by ascending fileId. A null argument throws at the
 * non-null assertion.
 */
package com.evrovan.teemo.translatepen.business.shorthand.viewmodel

import kotlin.comparisons.compareValues

class FileIdComparator : Comparator<ShorthandViewModel.AudioInfo>
{
    override fun compare(o1: ShorthandViewModel.AudioInfo?, o2: ShorthandViewModel.AudioInfo?) = compareValues(o1!!.fileId, o2!!.fileId)
}
