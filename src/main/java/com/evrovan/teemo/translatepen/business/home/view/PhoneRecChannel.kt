/*
 * Maps each phone recording channel option to its list position, its localized label and the
 * matching PhoneRecord.ChannelType. The labels are resolved from string resources once, when the
 * enum class is first loaded.
 */
package com.evrovan.teemo.translatepen.business.home.view

import com.evrovan.teemo.translatepen.R
import com.evrovan.teemo.translatepen.manager.phonerecord.PhoneRecord
import com.evrovan.teemo.translatepen.util.TimeUtils

enum class PhoneRecChannel(val index: Int,val channel:String,val channelType:PhoneRecord.ChannelType){
    PHONE_REC_CHANNEL_MONO(0,TimeUtils.instance.getString(R.string.rec_channel_mono),PhoneRecord.ChannelType.Mono),
    PHONE_REC_CHANNEL_TWO_CHANNEL(1,TimeUtils.instance.getString(R.string.rec_channel_two_channel),PhoneRecord.ChannelType.Stereo);

    companion object PhoneRecChannelCompanion {
        /**
         * Finds an entry by exact label text and returns null when nothing matches, so the label
         * must come from these same entries.
         */
        fun findByChannel(channel: String): PhoneRecChannel? {
            values().forEach {
                if (it.channel == channel) {
                    return it
                }
            }
            return null
        }
    }
}
