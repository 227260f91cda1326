/*
 * Maps each OtgManagerState constant, by its ordinal, to a fixed case number so that a switch can
 * branch on small integers rather than on the enum itself.
 */
package com.evrovan.teemo.translatepen.business.otg;

import com.evrovan.teemo.translatepen.hardware.otg.OtgManagerState;

/**
 * OtgManagerState 的 switch 映射表
 */
public final class OtgStateSwitchMap {
    /**
     * The array is sized by values().length so every constant has a slot; NOT_SUPPORT, NOT_CONNECT
     * and CONNECT_SUCCESS get 1, 2 and 3, and any other constant stays 0.
     */
    public static final int[] $SwitchMap$com$sogou$teemo$translatepen$hardware$otg$OtgManagerState = new int[OtgManagerState.values().length];

    static {
        $SwitchMap$com$sogou$teemo$translatepen$hardware$otg$OtgManagerState[OtgManagerState.NOT_SUPPORT.ordinal()] = 1;
        $SwitchMap$com$sogou$teemo$translatepen$hardware$otg$OtgManagerState[OtgManagerState.NOT_CONNECT.ordinal()] = 2;
        $SwitchMap$com$sogou$teemo$translatepen$hardware$otg$OtgManagerState[OtgManagerState.CONNECT_SUCCESS.ordinal()] = 3;
    }
}
