/*
 * Maps recording categories between this enum and the other forms the app uses: localized labels,
 * tags, integer codes 1 to 8, weights, RecordModel values and English names. Each constant's label
 * is read from string resources once, when the enum is first loaded, while getDisplayName and
 * fromDisplayName read the strings again on each call. Unknown or null input to every
 * from-converter falls back to Common.
 */
package com.evrovan.teemo.translatepen.room

import com.evrovan.teemo.translatepen.R
import com.evrovan.teemo.translatepen.bean.RecordModel
import com.evrovan.teemo.translatepen.util.TimeUtils

enum class RecordType(private val type: String) {
    Common(TimeUtils.getString(R.string.normal)),
    News(TimeUtils.getString(R.string.interview)),
    Speech(TimeUtils.getString(R.string.speech)),
    Memo(TimeUtils.getString(R.string.memo)),
    Music(TimeUtils.getString(R.string.music)),
    Meeting(TimeUtils.getString(R.string.meeting)),
    Phone(TimeUtils.getString(R.string.phone)),
    Training(TimeUtils.getString(R.string.lecture));

    companion object RecordTypeConverter {
        /**
         * Only Common, News and Speech get their own tag; every other type shares RECORD with
         * Common.
         */
        fun getTag(type: RecordType): String {
            return when(type){
                RecordType.Common -> "RECORD"
                RecordType.News -> "NEWS"
                RecordType.Speech -> "SPEECH"
                else -> "RECORD"
            }
        }
        fun getType(type: RecordType) = type.type


        /**
         * There is no else branch, so adding a constant fails compilation here until it gets a
         * code; fromCode must mirror these numbers for codes to round trip.
         */
        fun getCode(type: RecordType):Int = when(type){
            RecordType.Common -> 1
            RecordType.News -> 2
            RecordType.Speech -> 3
            RecordType.Memo -> 4
            RecordType.Music -> 5
            RecordType.Meeting -> 6
            RecordType.Phone -> 7
            RecordType.Training -> 8
        }

        /**
         * Example: News gives 1.0, Speech gives 0.3, and any other type, Common included, gives
         * 2.0.
         */
        fun getWeight(type:RecordType)= when (type) {
            RecordType.News -> 1.0f
            RecordType.Speech -> 0.3f
            else -> 2.0f
        }

        /**
         * Common uses the record string rather than the normal label given in the constructor, and
         * Phone falls to else, so it also shows the record string.
         */
        fun getDisplayName(type: RecordType):String = when(type){
            RecordType.Common -> TimeUtils.getString(R.string.record)
            RecordType.News -> TimeUtils.getString(R.string.interview)
            RecordType.Speech -> TimeUtils.getString(R.string.speech)
            RecordType.Music -> TimeUtils.getString(R.string.music)
            RecordType.Meeting -> TimeUtils.getString(R.string.meeting)
            RecordType.Memo -> TimeUtils.getString(R.string.memo)
            RecordType.Training -> TimeUtils.getString(R.string.lecture)
            else -> TimeUtils.getString(R.string.record)
        }

        /**
         * Branches are tried in order against the current resource strings, so if two labels were
         * equal the earlier type wins; a null name matches nothing and gives Common.
         */
        fun fromDisplayName(name:String?):RecordType = when(name){
            TimeUtils.getString(R.string.normal) -> Common
            TimeUtils.getString(R.string.interview) -> News
            TimeUtils.getString(R.string.speech) -> Speech
            TimeUtils.getString(R.string.memo) -> Memo
            TimeUtils.getString(R.string.music) -> Music
            TimeUtils.getString(R.string.meeting) -> Meeting
            TimeUtils.getString(R.string.phone) -> Phone
            TimeUtils.getString(R.string.lecture) -> Training
            else -> Common
        }

        fun fromModel(type:RecordModel?):RecordType = when(type){
            RecordModel.RM_STANDARD -> Common
            RecordModel.RM_INTERVIEW -> News
            RecordModel.RM_SPEECH -> Speech
            RecordModel.RM_MEMO -> Memo
            RecordModel.RM_MUSIC -> Music
            RecordModel.RM_MEETING -> Meeting
            RecordModel.RM_PHONE -> Phone
            RecordModel.RM_TRAINNING -> Training
            else -> Common
        }

        fun getEnglishName(type:RecordType) = when (type) {
            RecordType.Common -> "general"
            RecordType.News -> "interview"
            RecordType.Speech -> "speech"
            else -> "general"
        }

        /**
         * Example: 3 gives Speech, while 0 or 9 give Common.
         */
        fun fromCode(code:Int):RecordType = when(code){
            1 -> RecordType.Common
            2 -> RecordType.News
            3 -> RecordType.Speech
            4 -> RecordType.Memo
            5 -> RecordType.Music
            6 -> RecordType.Meeting
            7 -> RecordType.Phone
            8 -> RecordType.Training
            else -> RecordType.Common
        }
    }
}
