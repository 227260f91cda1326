/*
 * Sorts labels so that labels of type LT_AUTO_EXTRACT come after all other labels.
 */
package com.evrovan.teemo.translatepen.business.home.view.adapter

import com.evrovan.teemo.translatepen.bean.Label
import com.evrovan.teemo.translatepen.bean.LabelType

class LabelComparator<T> : Comparator<T> {
    override fun compare(o1: T, o2: T): Int {
        // compareValues puts false before true, so auto-extracted labels go last. Any element that
        // is not a Label throws a ClassCastException.
        return compareValues((o1 as Label).type == LabelType.LT_AUTO_EXTRACT, (o2 as Label).type == LabelType.LT_AUTO_EXTRACT)
    }
}
