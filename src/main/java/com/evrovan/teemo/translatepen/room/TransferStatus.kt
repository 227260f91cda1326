/*
 * Names the stages a recording's file transfer can be in, from waiting through real-time
 * transcription, file transfer, finish or failure, to queued transcription. fromName turns a
 * RecordTransferState constant name into one of these stages.
 */
package com.evrovan.teemo.translatepen.room

enum class TransferStatus {
    /**
     * 待传输
     */
    Create,

    /**
     * 实时转写中
     */
    Realtime,

    /**
     * 文件传输中
     */
    Transferring,

    /**
     * 文件传输完毕
     */
    Transferred,

    /**
     * 文件传输失败
     */
    Failed,

    /**
     * 顺序转写排队中
     */
    Order;

    companion object {
        /**
         * A null or unmatched name gives Create; for example "RTS_TRANSFER_FAILED" gives Failed,
         * and neither Realtime nor Order is ever returned here.
         */
        fun fromName(name: String?):TransferStatus{
            return when(name){
                RecordTransferState.RTS_UNSTART.name->{
                    Create
                }
                RecordTransferState.RTS_TRANSFERRING.name->{
                    Transferring
                }
                RecordTransferState.RTS_TRANSFER_FINISHED.name->{
                    Transferred
                }
                RecordTransferState.RTS_TRANSFER_FAILED.name->{
                    Failed
                }
                else->{
                    Create
                }
            }
        }
    }
}
