/*
 * Callbacks for tags added to or removed from an id, and for id selection.
 */
package com.evrovan.teemo.translatepen.business.pay

interface TagUpdateListener {
    fun onTagsAdded(id: String,tags: List<String>)
    fun onTagsRemoved(id: String,tags: List<String>)
    fun onTagSelected(id: String)
}
