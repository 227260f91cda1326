/*
 * Builds a lookup table that turns each C1ActionStick constant into a fixed case number from 1 to
 * 24, so code can switch on an int instead of on the enum itself. The table is filled once in the
 * static initializer and read through the public array, indexed by each constant's ordinal.
 */
package com.evrovan.teemo.bluetooth.compatible.action;

public final class C1ActionStickSwitchMap {

    /**
     * Read as stickActionOrdinals[action.ordinal()]; the stored number, not the ordinal, is what a
     * switch compares.
     */
    public static final int[] stickActionOrdinals;

    static {
        // Sized from values() so every constant has a slot; any constant not assigned below keeps
        // 0, which matches none of the case numbers 1 to 24.
        stickActionOrdinals = new int[C1ActionParser.C1ActionStick.values().length];
        // Numbers follow the order of these lines, not enum order, e.g. STICK_RECORD_START_IND
        // maps to 1 and STICK_RECORD_PAUSE_IND to 2 whatever their ordinals are.
        stickActionOrdinals[C1ActionParser.C1ActionStick.STICK_RECORD_START_IND.ordinal()] = 1;
        stickActionOrdinals[C1ActionParser.C1ActionStick.STICK_RECORD_PAUSE_IND.ordinal()] = 2;
        stickActionOrdinals[C1ActionParser.C1ActionStick.STICK_RECORD_STOP_IND.ordinal()] = 3;
        stickActionOrdinals[C1ActionParser.C1ActionStick.STICK_RECORD_START_CNF.ordinal()] = 4;
        stickActionOrdinals[C1ActionParser.C1ActionStick.STICK_RECORD_A_START_IND.ordinal()] = 5;
        stickActionOrdinals[C1ActionParser.C1ActionStick.STICK_RECORD_A_STOP_IND.ordinal()] = 6;
        stickActionOrdinals[C1ActionParser.C1ActionStick.STICK_RECORD_B_START_IND.ordinal()] = 7;
        stickActionOrdinals[C1ActionParser.C1ActionStick.STICK_RECORD_B_STOP_IND.ordinal()] = 8;
        stickActionOrdinals[C1ActionParser.C1ActionStick.STICK_GET_APP_CAPACITES_REQ.ordinal()] = 9;
        stickActionOrdinals[C1ActionParser.C1ActionStick.STICK_RECORD_GET_SESSIONS_CONFIRM.ordinal()] = 10;
        stickActionOrdinals[C1ActionParser.C1ActionStick.STICK_RECORD_GET_FILES_CONFIRM.ordinal()] = 11;
        stickActionOrdinals[C1ActionParser.C1ActionStick.STICK_RECORD_FILE_HEADER.ordinal()] = 12;
        stickActionOrdinals[C1ActionParser.C1ActionStick.STICK_RECORD_FILE_TAIL.ordinal()] = 13;
        stickActionOrdinals[C1ActionParser.C1ActionStick.ORDER_STICK_FOTA_GET_PACKAGES_REQ.ordinal()] = 14;
        stickActionOrdinals[C1ActionParser.C1ActionStick.ORDER_STICK_APP_FOTA_DOWNLOADED_IND.ordinal()] = 15;
        stickActionOrdinals[C1ActionParser.C1ActionStick.ORDER_STICK_APP_FOTA_UPGRADE_RESULT_IND.ordinal()] = 16;
        stickActionOrdinals[C1ActionParser.C1ActionStick.ORDER_STICK_APP_SNN_NO.ordinal()] = 17;
        stickActionOrdinals[C1ActionParser.C1ActionStick.STICK_START_SIMULTANEOUS.ordinal()] = 18;
        stickActionOrdinals[C1ActionParser.C1ActionStick.STICK_STOP_SIMULTANEOUS.ordinal()] = 19;
        stickActionOrdinals[C1ActionParser.C1ActionStick.STICK_AMR_DATA_REQ.ordinal()] = 20;
        stickActionOrdinals[C1ActionParser.C1ActionStick.STICK_AMR_STOP_IND.ordinal()] = 21;
        stickActionOrdinals[C1ActionParser.C1ActionStick.STICK_GET_FREE_SIZE_CNF.ordinal()] = 22;
        stickActionOrdinals[C1ActionParser.C1ActionStick.STICK_GET_LED_HIDE_CNF.ordinal()] = 23;
        stickActionOrdinals[C1ActionParser.C1ActionStick.STICK_GET_STAT_CNF.ordinal()] = 24;
    }
}
