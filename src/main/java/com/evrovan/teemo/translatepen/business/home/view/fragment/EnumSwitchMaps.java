/*
 * Lookup tables that turn the ordinal of a Bluetooth State, HomeClassifyType, HomeSortType,
 * BatchOperateType or StickStatus constant into a small 1-based case number, so int switches can
 * branch on enum values. Each array is sized to its enum's values().length and filled once when
 * the class loads. Any constant that is not assigned keeps the default 0, which matches none of
 * the numbered cases. Several tables cover the same enum with different subsets or numbering, so
 * they are not interchangeable.
 */
package com.evrovan.teemo.translatepen.business.home.view.fragment;

import com.evrovan.teemo.translatepen.business.home.viewmodel.StickStatus;
import com.evrovan.teemo.translatepen.hardware.bluetooth.State;
import com.evrovan.teemo.translatepen.room.BatchOperateType;
import com.evrovan.teemo.translatepen.room.HomeClassifyType;
import com.evrovan.teemo.translatepen.room.HomeSortType;

public final class EnumSwitchMaps {
    /**
     * This table is the only one initialised at its declaration. Static initialisers run in
     * textual order, so it exists before the static block writes into it.
     */
    public static final int[] $SwitchMap$com$sogou$teemo$translatepen$hardware$bluetooth$State = new int[State.values().length];
    /**
     * Each blank final field below must be assigned exactly once in the static block; otherwise
     * the class does not compile.
     */
    public static final int[] $SwitchMap$com$sogou$teemo$translatepen$hardware$bluetooth$State$;
    public static final int[] $SwitchMap$com$sogou$teemo$translatepen$room$HomeClassifyType;
    public static final int[] $SwitchMap$com$sogou$teemo$translatepen$room$HomeClassifyType$;
    public static final int[] $SwitchMap$com$sogou$teemo$translatepen$room$HomeClassifyType$$;
    public static final int[] $SwitchMap$com$sogou$teemo$translatepen$room$HomeSortType;
    public static final int[] $SwitchMap$com$sogou$teemo$translatepen$room$HomeClassifyType$$$;
    public static final int[] $SwitchMap$com$sogou$teemo$translatepen$room$HomeClassifyType$$$$;
    public static final int[] $SwitchMap$com$sogou$teemo$translatepen$room$BatchOperateType;
    public static final int[] $SwitchMap$com$sogou$teemo$translatepen$business$home$viewmodel$StickStatus;
    public static final int[] $SwitchMap$com$sogou$teemo$translatepen$room$BatchOperateType$;

    static {
        // For example, STATE_CONNECTED reads 1 and STATE_DISCONNECTED reads 2. Every other State
        // constant reads 0 and so reaches no numbered case.
        $SwitchMap$com$sogou$teemo$translatepen$hardware$bluetooth$State[State.STATE_CONNECTED.ordinal()] = 1;
        $SwitchMap$com$sogou$teemo$translatepen$hardware$bluetooth$State[State.STATE_DISCONNECTED.ordinal()] = 2;
        // This table uses the same numbering as the first State table, but it is a separate array.
        $SwitchMap$com$sogou$teemo$translatepen$hardware$bluetooth$State$ = new int[State.values().length];
        $SwitchMap$com$sogou$teemo$translatepen$hardware$bluetooth$State$[State.STATE_CONNECTED.ordinal()] = 1;
        $SwitchMap$com$sogou$teemo$translatepen$hardware$bluetooth$State$[State.STATE_DISCONNECTED.ordinal()] = 2;
        // This table numbers only two classify types: TRANSWRITED is 1 and UNTRANSWRITE is 2.
        // HOMECLASSIFY_ALL stays 0 here, unlike in the three tables that number it 1.
        $SwitchMap$com$sogou$teemo$translatepen$room$HomeClassifyType = new int[HomeClassifyType.values().length];
        $SwitchMap$com$sogou$teemo$translatepen$room$HomeClassifyType[HomeClassifyType.HOMECLASSIFY_TRANSWRITED.ordinal()] = 1;
        $SwitchMap$com$sogou$teemo$translatepen$room$HomeClassifyType[HomeClassifyType.HOMECLASSIFY_UNTRANSWRITE.ordinal()] = 2;
        // ALL is 1, TRANSWRITED is 2 and UNTRANSWRITE is 3. The tables built at the next two
        // HomeClassifyType allocations repeat this numbering.
        $SwitchMap$com$sogou$teemo$translatepen$room$HomeClassifyType$ = new int[HomeClassifyType.values().length];
        $SwitchMap$com$sogou$teemo$translatepen$room$HomeClassifyType$[HomeClassifyType.HOMECLASSIFY_ALL.ordinal()] = 1;
        $SwitchMap$com$sogou$teemo$translatepen$room$HomeClassifyType$[HomeClassifyType.HOMECLASSIFY_TRANSWRITED.ordinal()] = 2;
        $SwitchMap$com$sogou$teemo$translatepen$room$HomeClassifyType$[HomeClassifyType.HOMECLASSIFY_UNTRANSWRITE.ordinal()] = 3;
        $SwitchMap$com$sogou$teemo$translatepen$room$HomeClassifyType$$ = new int[HomeClassifyType.values().length];
        $SwitchMap$com$sogou$teemo$translatepen$room$HomeClassifyType$$[HomeClassifyType.HOMECLASSIFY_ALL.ordinal()] = 1;
        $SwitchMap$com$sogou$teemo$translatepen$room$HomeClassifyType$$[HomeClassifyType.HOMECLASSIFY_TRANSWRITED.ordinal()] = 2;
        $SwitchMap$com$sogou$teemo$translatepen$room$HomeClassifyType$$[HomeClassifyType.HOMECLASSIFY_UNTRANSWRITE.ordinal()] = 3;
        // Only the create and modify sort types are numbered. Any other HomeSortType constant
        // reads 0.
        $SwitchMap$com$sogou$teemo$translatepen$room$HomeSortType = new int[HomeSortType.values().length];
        $SwitchMap$com$sogou$teemo$translatepen$room$HomeSortType[HomeSortType.HOMESORT_CREATE.ordinal()] = 1;
        $SwitchMap$com$sogou$teemo$translatepen$room$HomeSortType[HomeSortType.HOMESORT_MODIFY.ordinal()] = 2;
        $SwitchMap$com$sogou$teemo$translatepen$room$HomeClassifyType$$$ = new int[HomeClassifyType.values().length];
        $SwitchMap$com$sogou$teemo$translatepen$room$HomeClassifyType$$$[HomeClassifyType.HOMECLASSIFY_ALL.ordinal()] = 1;
        $SwitchMap$com$sogou$teemo$translatepen$room$HomeClassifyType$$$[HomeClassifyType.HOMECLASSIFY_TRANSWRITED.ordinal()] = 2;
        $SwitchMap$com$sogou$teemo$translatepen$room$HomeClassifyType$$$[HomeClassifyType.HOMECLASSIFY_UNTRANSWRITE.ordinal()] = 3;
        // This table repeats the two-entry numbering of the first HomeClassifyType table, leaving
        // ALL at 0.
        $SwitchMap$com$sogou$teemo$translatepen$room$HomeClassifyType$$$$ = new int[HomeClassifyType.values().length];
        $SwitchMap$com$sogou$teemo$translatepen$room$HomeClassifyType$$$$[HomeClassifyType.HOMECLASSIFY_TRANSWRITED.ordinal()] = 1;
        $SwitchMap$com$sogou$teemo$translatepen$room$HomeClassifyType$$$$[HomeClassifyType.HOMECLASSIFY_UNTRANSWRITE.ordinal()] = 2;
        // This table numbers four batch operations from 1 to 4. BATCH_IN_UNTRANSWRITE and
        // BATCH_IN_TRANSWRITED stay 0 here.
        $SwitchMap$com$sogou$teemo$translatepen$room$BatchOperateType = new int[BatchOperateType.values().length];
        $SwitchMap$com$sogou$teemo$translatepen$room$BatchOperateType[BatchOperateType.BATCH_TRANSWRITE.ordinal()] = 1;
        $SwitchMap$com$sogou$teemo$translatepen$room$BatchOperateType[BatchOperateType.BATCH_SAVECLOUD.ordinal()] = 2;
        $SwitchMap$com$sogou$teemo$translatepen$room$BatchOperateType[BatchOperateType.BATCH_DOWNLOAD.ordinal()] = 3;
        $SwitchMap$com$sogou$teemo$translatepen$room$BatchOperateType[BatchOperateType.BATCH_DELETE.ordinal()] = 4;
        // DISCONNECTED is 1, READY is 2 and RECORDING is 3. A StickStatus constant added later
        // would read 0, because the array length is taken when the class loads.
        $SwitchMap$com$sogou$teemo$translatepen$business$home$viewmodel$StickStatus = new int[StickStatus.values().length];
        $SwitchMap$com$sogou$teemo$translatepen$business$home$viewmodel$StickStatus[StickStatus.DISCONNECTED.ordinal()] = 1;
        $SwitchMap$com$sogou$teemo$translatepen$business$home$viewmodel$StickStatus[StickStatus.READY.ordinal()] = 2;
        $SwitchMap$com$sogou$teemo$translatepen$business$home$viewmodel$StickStatus[StickStatus.RECORDING.ordinal()] = 3;
        // This table keeps the numbering of the earlier BatchOperateType table for its first four
        // entries and adds the two BATCH_IN_ operations as 5 and 6.
        $SwitchMap$com$sogou$teemo$translatepen$room$BatchOperateType$ = new int[BatchOperateType.values().length];
        $SwitchMap$com$sogou$teemo$translatepen$room$BatchOperateType$[BatchOperateType.BATCH_TRANSWRITE.ordinal()] = 1;
        $SwitchMap$com$sogou$teemo$translatepen$room$BatchOperateType$[BatchOperateType.BATCH_SAVECLOUD.ordinal()] = 2;
        $SwitchMap$com$sogou$teemo$translatepen$room$BatchOperateType$[BatchOperateType.BATCH_DOWNLOAD.ordinal()] = 3;
        $SwitchMap$com$sogou$teemo$translatepen$room$BatchOperateType$[BatchOperateType.BATCH_DELETE.ordinal()] = 4;
        $SwitchMap$com$sogou$teemo$translatepen$room$BatchOperateType$[BatchOperateType.BATCH_IN_UNTRANSWRITE.ordinal()] = 5;
        $SwitchMap$com$sogou$teemo$translatepen$room$BatchOperateType$[BatchOperateType.BATCH_IN_TRANSWRITED.ordinal()] = 6;
    }
}
