/*
 * Names the command codes that the pen sends to the app, with each constant holding its numeric
 * code; from maps a received code back to its constant.
 */
package com.evrovan.teemo.translatepen.manager

enum class ActionStick(val value: Int) {

    // Record
    STICK_RECORD_START_IND(0x01),
    STICK_RECORD_PAUSE_IND(0x02),
    STICK_RECORD_STOP_IND(0x03),
    STICK_RECORD_START_CNF(0x04),
    STICK_RECORD_A_START_IND(0x05),
    STICK_RECORD_A_STOP_IND(0x06),
    STICK_RECORD_B_START_IND(0x07),
    STICK_RECORD_B_STOP_IND(0x08),
    STICK_RECORD_GET_SESSIONS_CONFIRM(0x09),
    STICK_RECORD_GET_FILES_CONFIRM(0x0A),
    STICK_RECORD_FILE_HEADER(0x0B),
    STICK_RECORD_FILE_TAIL(0x0C),

    //APP CAPACITIES
    STICK_GET_APP_CAPACITES_REQ(0x0E),

    //FOTA
    ORDER_STICK_FOTA_GET_PACKAGES_REQ(0x0F),
    ORDER_STICK_APP_FOTA_DOWNLOADED_IND(0x10),
    ORDER_STICK_APP_FOTA_UPGRADE_RESULT_IND(0x11),

    ORDER_STICK_APP_SNN_NO(0x12),

    STICK_START_SIMULTANEOUS(0x13),
    STICK_STOP_SIMULTANEOUS(0x14),

    PING(0x15),

    STICK_AMR_DATA_REQ(0x16), // Amr data request
    STICK_AMR_STOP_IND(0x17),  // Amr stop

    STICK_GET_LED_HIDE_CNF(0x18),
    STICK_GET_FREE_SIZE_CNF(0x19),
    STICK_GET_STAT_CNF(0x1A),
    ;

    companion object {
        /**
         * This is a linear search over every constant. A code with no constant, such as 0x00, 0x0D
         * or anything above 0x1A, yields null, so callers need to handle unknown commands.
         */
        fun from(findValue: Int): ActionStick? = ActionStick.values().firstOrNull { it.value == findValue }
    }
}
