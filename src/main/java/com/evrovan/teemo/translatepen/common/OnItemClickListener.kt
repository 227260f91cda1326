package com.evrovan.teemo.translatepen.common

/** Told which item of a list was tapped; null stands for a row without an item (a header). */
interface OnItemClickListener<T> {
    fun onItemClick(t: T?)
}
