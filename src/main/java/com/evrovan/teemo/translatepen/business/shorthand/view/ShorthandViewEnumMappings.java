/*
 * Holds three int tables, filled once in the static initialiser, that turn an enum constant's
 * ordinal into a fixed case number starting at 1. Two identical tables cover
 * RightCheckHelper.CheckSate and one covers SessionType. A switch reads table[value.ordinal()] and
 * branches on the number, so the branch numbering does not depend on the order in which the enum
 * declares its constants.
 */
package com.evrovan.teemo.translatepen.business.shorthand.view;

import com.evrovan.teemo.translatepen.business.pay.RightCheckHelper;
import com.evrovan.teemo.translatepen.room.SessionType;

// Ordinal lookup tables used by switches over these enums.
public final class ShorthandViewEnumMappings {
    /**
     * Listed constants get 1 to 4 (HasFullRight 1, HasTrialRight 2, TrialEnd 3, VipEnd 4). Any
     * other CheckSate constant keeps the array default 0, which matches no case number.
     */
    public static final int[] $SwitchMap$com$sogou$teemo$translatepen$business$pay$RightCheckHelper$CheckSate = new int[RightCheckHelper.CheckSate.values().length];
    /**
     * Declared without an initialiser and assigned in the static block; its entries equal those of
     * the table above, one for one.
     */
    public static final int[] $SwitchMap$com$sogou$teemo$translatepen$business$pay$RightCheckHelper$CheckSate$;
    public static final int[] $SwitchMap$com$sogou$teemo$translatepen$room$SessionType;

    static {
        $SwitchMap$com$sogou$teemo$translatepen$business$pay$RightCheckHelper$CheckSate[RightCheckHelper.CheckSate.HasFullRight.ordinal()] = 1;
        $SwitchMap$com$sogou$teemo$translatepen$business$pay$RightCheckHelper$CheckSate[RightCheckHelper.CheckSate.HasTrialRight.ordinal()] = 2;
        $SwitchMap$com$sogou$teemo$translatepen$business$pay$RightCheckHelper$CheckSate[RightCheckHelper.CheckSate.TrialEnd.ordinal()] = 3;
        $SwitchMap$com$sogou$teemo$translatepen$business$pay$RightCheckHelper$CheckSate[RightCheckHelper.CheckSate.VipEnd.ordinal()] = 4;
        $SwitchMap$com$sogou$teemo$translatepen$business$pay$RightCheckHelper$CheckSate$ = new int[RightCheckHelper.CheckSate.values().length];
        $SwitchMap$com$sogou$teemo$translatepen$business$pay$RightCheckHelper$CheckSate$[RightCheckHelper.CheckSate.HasFullRight.ordinal()] = 1;
        $SwitchMap$com$sogou$teemo$translatepen$business$pay$RightCheckHelper$CheckSate$[RightCheckHelper.CheckSate.HasTrialRight.ordinal()] = 2;
        $SwitchMap$com$sogou$teemo$translatepen$business$pay$RightCheckHelper$CheckSate$[RightCheckHelper.CheckSate.TrialEnd.ordinal()] = 3;
        $SwitchMap$com$sogou$teemo$translatepen$business$pay$RightCheckHelper$CheckSate$[RightCheckHelper.CheckSate.VipEnd.ordinal()] = 4;
        // Shorthand maps to 1, Simultaneous to 2 and Memo to 3. The array is sized by values(), so
        // every ordinal is a valid index.
        $SwitchMap$com$sogou$teemo$translatepen$room$SessionType = new int[SessionType.values().length];
        $SwitchMap$com$sogou$teemo$translatepen$room$SessionType[SessionType.Shorthand.ordinal()] = 1;
        $SwitchMap$com$sogou$teemo$translatepen$room$SessionType[SessionType.Simultaneous.ordinal()] = 2;
        $SwitchMap$com$sogou$teemo$translatepen$room$SessionType[SessionType.Memo.ordinal()] = 3;
    }
}
