/*
 * Shows audio entries in a RecyclerView and tracks which ones the user has picked. The selection
 * is kept twice: ids in a set for quick lookup while binding, and the entries in a list that keeps
 * pick order for copySelectedEntities. Each row click goes through the listener built in
 * onBindViewHolder, which updates both collections, rebinds every row and posts the new count to
 * selectedCountData.
 */
package com.evrovan.teemo.translatepen.business.filetrans.importoutermedia.pick

import android.arch.lifecycle.MutableLiveData
import android.os.Handler
import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import com.evrovan.teemo.log.util.logDebug

class MediaStoreAudioAdapter: RecyclerView.Adapter<MediaStoreAudioViewHolder>()  {

    /**
     * Rows are bound by index into this list, so it should be replaced through setData, which also
     * clears the selection and refreshes the rows.
     */
    val entities: MutableList<MediaStoreAudioEntity> = ArrayList()

    val selectedIds: MutableSet<String> = HashSet()

    val selectedEntities: MutableList<MediaStoreAudioEntity> = ArrayList()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MediaStoreAudioViewHolder {

        return MediaStoreAudioViewHolder(parent)
    }

    override fun onBindViewHolder(holder: MediaStoreAudioViewHolder, position: Int) {

        val entity = entities[position]

        val selected = selectedIds.contains(entity.id)
        val selectable = !selectedIds.contains(entity.id)

        holder.apply {
            this.bind(entities=entities, position = position, selected = selected, selectable = selectable,
                    listener = object : OnItemCheckedListener{
                        override fun onItemChecked(entity: MediaStoreAudioEntity, checked: Boolean) {
                            // checked carries the row's selected state at bind time, so clicking a
                            // picked row drops it and clicking an unpicked row adds it; the
                            // contains checks keep duplicates out of both collections.
                            if (checked) {
                                if (selectedIds.contains(entity.id)) {
                                    selectedIds.remove(entity.id)
                                    selectedEntities.remove(entity)
                                }
                            } else {
                                if (!selectedIds.contains(entity.id)) {
                                    selectedIds.add(entity.id)
                                    selectedEntities.add(entity)
                                }
                            }
                            notifyDataSetChanged()
                            selectedCountData.postValue(selectedIds.size)
                        }})
        }
    }

    override fun getItemCount(): Int {
        return entities.size
    }

    val selectedCountData = MutableLiveData<Int>()

    fun getSelectedCount(): Int{
        return selectedIds.size
    }

    fun setData(newData: List<MediaStoreAudioEntity>?){
        entities.clear()
        if (newData != null){
            entities.addAll(newData)
        }
        selectedIds.clear()
        selectedEntities.clear()
        // The post goes through the main looper, so observers see the reset count of 0 only after
        // setData has returned.
        Handler(Looper.getMainLooper()).post {
            selectedCountData.postValue(selectedIds.size)
        }
        logDebug("debug_ang","setData: adapter : size : ${newData?.size}")
        notifyDataSetChanged()
    }

    /**
     * Returns a snapshot, so later clicks don't change a list already handed out.
     */
    fun copySelectedEntities(): List<MediaStoreAudioEntity> {

        val selectedList = ArrayList<MediaStoreAudioEntity>(selectedEntities.size)
        selectedList.addAll(selectedEntities)
        return selectedList
    }

    interface OnItemCheckedListener{
        fun onItemChecked(entity: MediaStoreAudioEntity, checked: Boolean)
    }
}
