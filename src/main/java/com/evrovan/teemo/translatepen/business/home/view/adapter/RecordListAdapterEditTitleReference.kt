/*
 * Wraps a RecordListAdapter as a function that takes a string, an int and a string and forwards
 * the call to the adapter's editTitle. This lets the wrapper serve as the onEdited callback of
 * showTitleEditor. Because it extends FunctionReference, reflection reports it as editTitle on
 * RecordListAdapter.
 */
package com.evrovan.teemo.translatepen.business.home.view.adapter

import kotlin.jvm.internal.FunctionReference
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

internal class RecordListAdapterEditTitleReference(adapter: RecordListAdapter) : FunctionReference(3, adapter), Function3<String, Int, String, Unit> {

    /**
     * The receiver is the adapter passed to the constructor, so this cast always succeeds.
     */
    fun editTitle2(p1: String, p2: Int, p3: String){
        (this.receiver as RecordListAdapter).editTitle(p1, p2, p3)
    }

    override fun getName(): String {
        return "editTitle"
    }

    override fun getOwner(): KDeclarationContainer {
        return Reflection.getOrCreateKotlinClass(RecordListAdapter::class.java)
    }

    override fun getSignature(): String {
        // JVM descriptor: it takes a String, an int and a String and returns void.
        return "editTitle(Ljava/lang/String;ILjava/lang/String;)V"
    }

    override fun invoke(p1: String, p2: Int, p3: String) {
        editTitle2(p1, p2, p3)
    }

}
