/*
 * Fills one table when the class loads that gives RECORDING, PAUSED, STOP and TIMEOUT the case
 * numbers 1 to 4, indexed by ordinal. Any other StickState constant reads 0 and so matches no case
 * number.
 */
package com.evrovan.teemo.translatepen.business.shorthand.viewmodel;

import com.evrovan.teemo.translatepen.hardware.bluetooth.StickState;

// Ordinal lookup table used by switches over StickState.
public final class StickStateEnumMappings {
    public static final int[] $SwitchMap$com$sogou$teemo$translatepen$hardware$bluetooth$StickState = new int[StickState.values().length];

    static {
        $SwitchMap$com$sogou$teemo$translatepen$hardware$bluetooth$StickState[StickState.RECORDING.ordinal()] = 1;
        $SwitchMap$com$sogou$teemo$translatepen$hardware$bluetooth$StickState[StickState.PAUSED.ordinal()] = 2;
        $SwitchMap$com$sogou$teemo$translatepen$hardware$bluetooth$StickState[StickState.STOP.ordinal()] = 3;
        $SwitchMap$com$sogou$teemo$translatepen$hardware$bluetooth$StickState[StickState.TIMEOUT.ordinal()] = 4;
    }
}
