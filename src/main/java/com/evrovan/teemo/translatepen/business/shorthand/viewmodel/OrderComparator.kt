package com.evrovan.teemo.translatepen.business.shorthand.viewmodel

import kotlin.comparisons.compareValues

/**
 * Sorts by order, ascending. Both items must be non-null, or the !! throws.
 */
class OrderComparator : Comparator<ShorthandDetailViewModel.OrderedItem>
{
    override fun compare(o1: ShorthandDetailViewModel.OrderedItem?, o2: ShorthandDetailViewModel.OrderedItem?) = compareValues(o1!!.order, o2!!.order)
}
