/*
 * Inflates one pick-list row and fills it with an entry's name, added date and duration. bind
 * stores the selected and selectable flags, then bindCheckState sets the check icon and dims rows
 * that are neither. A click reports the entry and its bound selected state to the adapter's
 * listener, which decides the new state and rebinds.
 */
package com.evrovan.teemo.translatepen.business.filetrans.importoutermedia.pick

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.evrovan.teemo.translatepen.R
import java.text.SimpleDateFormat
import java.util.Date

class MediaStoreAudioViewHolder(viewGroup: ViewGroup):RecyclerView.ViewHolder(
        LayoutInflater.from(viewGroup.context)
                .inflate(R.layout.list_audio_in_media_store,viewGroup,false)) {

    private val titleView: TextView = itemView.findViewById(R.id.list_item_audio_media_store_title)
    private val durationView: TextView = itemView.findViewById(R.id.list_item_audio_media_store_duration)
    private val timeView: TextView = itemView.findViewById(R.id.list_item_audio_media_store_time)

    private val checkView: ImageView = itemView.findViewById(R.id.list_item_audio_media_store_check_state)

    private var selectable:Boolean = false

    private var selected:Boolean = false

    /**
     * Reset on each bind, and the click listener reads it, so a click reports the entry of the
     * latest bind.
     */
    lateinit var entity: MediaStoreAudioEntity

    fun bind(entities: List<MediaStoreAudioEntity>, position: Int, selected: Boolean ,
             selectable: Boolean, listener: MediaStoreAudioAdapter.OnItemCheckedListener){

        entity = entities[position]

        this.selected = selected
        this.selectable = selectable

        titleView.text = entity.displayName
        // Formats with the default locale and time zone, and dateAdded must be in milliseconds.
        timeView.text = SimpleDateFormat("yyyy-MM-dd").format(Date(entity.dateAdded))
        // Entry durations are in milliseconds, so they are cut to whole seconds for the non-mp3
        // format.
        durationView.text = formatDuration(entity.duration / 1000, false)

        bindCheckState()

        // Replaces any listener from an earlier bind, so a recycled row reports only its current
        // entry.
        itemView.setOnClickListener {
            listener.onItemChecked(entity, selected)
        }

    }

    fun bindCheckState(){
        // Re-enabled first because a recycled row may still carry the dimmed, disabled look of a
        // previous entry.
        setViewEnabled(itemView, true)
        if (selected){
            checkView.setImageResource(R.drawable.btn_home_check_selected)
        } else {
            checkView.setImageResource(R.drawable.btn_home_check_normal)
            if (!selectable) {
                setViewEnabled(itemView, false)
            }
        }
    }


    /**
     * Disabled views are drawn at 0.4 alpha and enabled ones at full opacity.
     */
    fun setViewEnabled(view:View, enabled: Boolean){

        val alpha = if (enabled){
            1f
        }else{
            0.4f
        }
        view.isEnabled = enabled
        view.alpha = alpha
    }

    /**
     * With isMp3 the timestamp is milliseconds and the result is mm:ss.hh under an hour (83450
     * gives "01:23.45") or hh:mm:ss otherwise (3723450 gives "01:02:03"). Without it the timestamp
     * is seconds: 125 gives "02:05" and 3725 gives "1:02:05", with hours left unpadded.
     */
    private fun formatDuration(timestamp: Long, isMp3: Boolean): String {
        if (isMp3) {
            // two-digit hundredths, then seconds, minutes and hours
            var hundredths = timestamp % 1000
            hundredths /= 10
            val hundredthsText: String
            // Negative input would give a negative remainder, so it shows as "00".
            if (hundredths < 0) {
                hundredthsText = "00"
            } else if (hundredths < 10) {
                hundredthsText = "0$hundredths"
            } else {
                hundredthsText = hundredths.toString()
            }

            var rest = timestamp / 1000
            val s = rest % 60
            rest = rest / 60
            val m = rest % 60
            rest /= 60
            val h = rest

            val sstr: String
            val mstr: String
            val hstr: String
            if (s < 10) {
                sstr = "0$s"
            } else {
                sstr = s.toString()
            }
            if (m < 10) {
                mstr = "0$m"
            } else {
                mstr = m.toString()
            }
            if (h < 10) {
                hstr = "0$h"
            } else {
                hstr = h.toString()
            }

            if (h == 0L) {
                return mstr + ":" + sstr + "." + hundredthsText;
            } else {
                return hstr + ":" + mstr + ":" + sstr;
            }
        } else {//format: h:mm:ss or mm:ss
            var ss: String
            var mm: String
            var hh: String

            var rest = timestamp
            val seconds = rest % 60
            rest /= 60//挪动为分钟
            val minutes = rest % 60
            rest /= 60//假设还有时
            val hours = rest

            ss = if (seconds < 10) {
                "0$seconds"
            } else
                seconds.toString()

            mm = if (minutes < 10) {
                "0$minutes"
            } else
                minutes.toString()

            hh = if (hours <= 0) {
                ""
            } else if (hours < 10) {
                "$hours:"
            } else
                hours.toString() + ":"

            return hh + mm + ":" + ss

        }
    }
}
