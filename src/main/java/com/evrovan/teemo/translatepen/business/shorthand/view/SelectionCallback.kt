package com.evrovan.teemo.translatepen.business.shorthand.view

interface SelectionCallback {
    // ids and auto/manual
    fun onIdsUpdated(ids: ArrayList<Int>,autoMode: Boolean)
    // stay time
    fun onStayTimeSet(stayTime: Long)
}
