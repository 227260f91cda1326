/*
 * Builds one table when the class loads, indexed by CheckSate ordinal. In it only HasFullRight (1)
 * and HasTrialRight (2) get case numbers; every other constant, such as TrialEnd or VipEnd, reads
 * 0 and matches no case.
 */
package com.evrovan.teemo.translatepen.business.simultaneous;

import com.evrovan.teemo.translatepen.business.pay.RightCheckHelper;

// Ordinal lookup table used by switches over RightCheckHelper.CheckSate.
public final class SimultaneousRightEnumMappings {
    public static final int[] $SwitchMap$com$sogou$teemo$translatepen$business$pay$RightCheckHelper$CheckSate = new int[RightCheckHelper.CheckSate.values().length];

    static {
        $SwitchMap$com$sogou$teemo$translatepen$business$pay$RightCheckHelper$CheckSate[RightCheckHelper.CheckSate.HasFullRight.ordinal()] = 1;
        $SwitchMap$com$sogou$teemo$translatepen$business$pay$RightCheckHelper$CheckSate[RightCheckHelper.CheckSate.HasTrialRight.ordinal()] = 2;
    }
}
