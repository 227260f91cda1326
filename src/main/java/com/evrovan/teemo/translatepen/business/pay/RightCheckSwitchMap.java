/*
 * Holds three separate tables that turn a RightCheckHelper.CheckSate constant, by its ordinal,
 * into a case number for switch statements. Each table gives its own numbering to TrialEnd, VipEnd
 * and HasTrialOpportunity, and any other constant keeps 0.
 */
package com.evrovan.teemo.translatepen.business.pay;

/**
 * RightCheckHelper.CheckSate 的 switch 映射表
 */
public final class RightCheckSwitchMap {
    /**
     * In this table TrialEnd maps to 1, VipEnd to 2 and HasTrialOpportunity to 3.
     */
    public static final int[] $SwitchMap$com$sogou$teemo$translatepen$business$pay$RightCheckHelper$CheckSate = new int[RightCheckHelper.CheckSate.values().length];
    /**
     * The two final arrays below are assigned only in the static block; both map
     * HasTrialOpportunity to 1, VipEnd to 2 and TrialEnd to 3.
     */
    public static final int[] $SwitchMap$com$sogou$teemo$translatepen$business$pay$RightCheckHelper$CheckSate$;
    public static final int[] $SwitchMap$com$sogou$teemo$translatepen$business$pay$RightCheckHelper$CheckSate$$;

    static {
        $SwitchMap$com$sogou$teemo$translatepen$business$pay$RightCheckHelper$CheckSate[RightCheckHelper.CheckSate.TrialEnd.ordinal()] = 1;
        $SwitchMap$com$sogou$teemo$translatepen$business$pay$RightCheckHelper$CheckSate[RightCheckHelper.CheckSate.VipEnd.ordinal()] = 2;
        $SwitchMap$com$sogou$teemo$translatepen$business$pay$RightCheckHelper$CheckSate[RightCheckHelper.CheckSate.HasTrialOpportunity.ordinal()] = 3;
        // Each table is sized from values().length, so every constant has a slot even if it is
        // never assigned.
        $SwitchMap$com$sogou$teemo$translatepen$business$pay$RightCheckHelper$CheckSate$ = new int[RightCheckHelper.CheckSate.values().length];
        $SwitchMap$com$sogou$teemo$translatepen$business$pay$RightCheckHelper$CheckSate$[RightCheckHelper.CheckSate.HasTrialOpportunity.ordinal()] = 1;
        $SwitchMap$com$sogou$teemo$translatepen$business$pay$RightCheckHelper$CheckSate$[RightCheckHelper.CheckSate.VipEnd.ordinal()] = 2;
        $SwitchMap$com$sogou$teemo$translatepen$business$pay$RightCheckHelper$CheckSate$[RightCheckHelper.CheckSate.TrialEnd.ordinal()] = 3;
        // The same numbering as the previous table, but in a separate array, so each switch that
        // uses one can rely on its own table.
        $SwitchMap$com$sogou$teemo$translatepen$business$pay$RightCheckHelper$CheckSate$$ = new int[RightCheckHelper.CheckSate.values().length];
        $SwitchMap$com$sogou$teemo$translatepen$business$pay$RightCheckHelper$CheckSate$$[RightCheckHelper.CheckSate.HasTrialOpportunity.ordinal()] = 1;
        $SwitchMap$com$sogou$teemo$translatepen$business$pay$RightCheckHelper$CheckSate$$[RightCheckHelper.CheckSate.VipEnd.ordinal()] = 2;
        $SwitchMap$com$sogou$teemo$translatepen$business$pay$RightCheckHelper$CheckSate$$[RightCheckHelper.CheckSate.TrialEnd.ordinal()] = 3;
    }
}
