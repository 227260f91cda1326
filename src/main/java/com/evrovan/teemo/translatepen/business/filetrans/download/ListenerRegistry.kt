/*
 * Holds listeners through weak references, so registering a listener does not keep it from being
 * garbage collected. Subclasses push events to every live listener through a Publisher. Entries
 * whose referent has been collected are pruned both during removal and during notification, and
 * all three operations synchronize on the registry instance.
 */
package com.evrovan.teemo.translatepen.business.filetrans.download

import java.lang.ref.WeakReference

open class ListenerRegistry<ListenerType> {

    private val listeners = mutableListOf<WeakReference<ListenerType>>()

    /**
     * Adding the same listener twice stores two entries, so that listener is delivered to twice
     * per notification.
     */
    @Synchronized
    open fun addListener(listener: ListenerType) {
        listeners.add(WeakReference<ListenerType>(listener))
    }

    @Synchronized
    fun removeListener(listener: ListenerType) {
        val it = listeners.iterator()
        while (it.hasNext()) {
            val next = it.next()
            if (next.get() == null) {
                it.remove()
            } else {
                // Equality decides the match, and every matching entry is removed, duplicates
                // included.
                if (next.get() == listener){
                    it.remove()
                }
            }
        }
    }
    /**
     * Delivery runs under the registry lock over a snapshot of the list, so a deliver call may
     * add or remove a listener.
     */
    @Synchronized
    protected fun notifyListeners(publisher: Publisher<ListenerType>){
        val it = listeners.toList().iterator()
        while(it.hasNext()){
            val next = it.next()
            val listener = next.get()
            if(listener != null)
                publisher.deliver(listener)
            else
                listeners.remove(next)
        }

    }

    interface Publisher<ListenerType>{
        fun deliver(listener: ListenerType)
    }
}
