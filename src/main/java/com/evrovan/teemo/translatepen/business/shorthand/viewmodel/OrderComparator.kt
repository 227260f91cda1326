/*
 * Despite its name, sorts ShorthandDetailViewModel AudioInfo entries by ascending fileId. A null
 * argument throws at the non-null assertion.
 */
package com.evrovan.teemo.translatepen.business.shorthand.viewmodel

import kotlin.comparisons.compareValues

class OrderComparator : Comparator<ShorthandDetailViewModel.AudioInfo>
{
    override fun compare(o1: ShorthandDetailViewModel.AudioInfo?, o2: ShorthandDetailViewModel.AudioInfo?) = compareValues(o1!!.fileId, o2!!.fileId)
}
