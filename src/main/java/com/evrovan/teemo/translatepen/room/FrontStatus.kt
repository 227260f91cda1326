/*
 * Lists front-end processing states and converts a RecordDecodeState name into one of them.
 */
package com.evrovan.teemo.translatepen.room

enum class FrontStatus {

    Created,

    Processing,

    Processed,

    Fail,

    Error;

    companion object FrontStatusConverter {

        /**
         * Matches by enum constant name. Null, unknown names and RDS_UNDEFINED all give Created,
         * and no decode state yields Fail.
         */
        fun fromDecodeState(state: String?) : FrontStatus {

            if (state == RecordDecodeState.RDS_UNDEFINED.name) {

                return FrontStatus.Created

            } else if(state == RecordDecodeState.RDS_DECODING.name) {

                return FrontStatus.Processing

            } else if(state == RecordDecodeState.RDS_DECODED.name) {

                return FrontStatus.Processed

            } else if(state == RecordDecodeState.RDS_ERROR.name) {

                return FrontStatus.Error

            } else {

                return FrontStatus.Created
            }
        }
    }
}
