/*
 * Builds, once when the class loads, a table that gives each handshake dialog state a fixed
 * integer code from 1 to 5.
 */
package com.evrovan.teemo.translatepen.business.home.view;

import com.evrovan.teemo.translatepen.hardware.bluetooth.S1E1HandshakeDialogState;

// Maps handshake dialog states to switch case indices.
public final class HandshakeStateSwitchMap {
    /**
     * Indexed by each state's ordinal and sized to the full count of values, so any state that the
     * static block does not assign reads as 0.
     */
    public static final int[] $SwitchMap$com$sogou$teemo$translatepen$hardware$bluetooth$S1E1HandshakeDialogState = new int[S1E1HandshakeDialogState.values().length];

    static {
        // Each slot is located through ordinal() at load time, so the codes stay WaitConfirm 1
        // through ErrorOther 5 even if the enum constants are reordered.
        $SwitchMap$com$sogou$teemo$translatepen$hardware$bluetooth$S1E1HandshakeDialogState[S1E1HandshakeDialogState.WaitConfirm.ordinal()] = 1;
        $SwitchMap$com$sogou$teemo$translatepen$hardware$bluetooth$S1E1HandshakeDialogState[S1E1HandshakeDialogState.Success.ordinal()] = 2;
        $SwitchMap$com$sogou$teemo$translatepen$hardware$bluetooth$S1E1HandshakeDialogState[S1E1HandshakeDialogState.ErrorRefused.ordinal()] = 3;
        $SwitchMap$com$sogou$teemo$translatepen$hardware$bluetooth$S1E1HandshakeDialogState[S1E1HandshakeDialogState.ErrorBindOther.ordinal()] = 4;
        $SwitchMap$com$sogou$teemo$translatepen$hardware$bluetooth$S1E1HandshakeDialogState[S1E1HandshakeDialogState.ErrorOther.ordinal()] = 5;
    }
}
