/*
 * Holds seven case-number tables, six indexed by RecordType ordinal and one by RecordModel
 * ordinal, all filled once when the class initializes. A switch over one of these enums reads its
 * own table and jumps on the stored number instead of the raw ordinal, so its case numbering stays
 * fixed even if enum constants are reordered. Any constant not written into a table keeps Java's
 * default int value 0, which matches no numbered case.
 */
package com.evrovan.teemo.translatepen.room;

import com.evrovan.teemo.translatepen.bean.RecordModel;

// Ordinal lookup tables used by switches over RecordType and RecordModel.
public final class RecordTypeSwitchMap {
  /**
   * Sized from values().length, so every ordinal is a valid index; this first table numbers only
   * Common, News and Speech as 1 to 3, leaving the rest at 0.
   */
  public static final int[] $SwitchMap$com$sogou$teemo$translatepen$room$RecordType = new int[RecordType.values().length];
  /**
   * The remaining tables have no initializer here and are created and filled only in the static
   * block below.
   */
  public static final int[] $SwitchMap$com$sogou$teemo$translatepen$room$RecordType$;
  public static final int[] $SwitchMap$com$sogou$teemo$translatepen$room$RecordType$$;
  public static final int[] $SwitchMap$com$sogou$teemo$translatepen$room$RecordType$$$;
  public static final int[] $SwitchMap$com$sogou$teemo$translatepen$bean$RecordModel;
  public static final int[] $SwitchMap$com$sogou$teemo$translatepen$room$RecordType$$$$;
  public static final int[] $SwitchMap$com$sogou$teemo$translatepen$room$RecordType$$$$$;

  static {
    $SwitchMap$com$sogou$teemo$translatepen$room$RecordType[RecordType.Common.ordinal()] = 1;
    $SwitchMap$com$sogou$teemo$translatepen$room$RecordType[RecordType.News.ordinal()] = 2;
    $SwitchMap$com$sogou$teemo$translatepen$room$RecordType[RecordType.Speech.ordinal()] = 3;
    // Numbering differs between tables: this one has Music at 4 and Memo at 6, while the next has
    // Memo at 4 and Music at 5, so each table belongs to one switch and its numbers cannot be
    // reused with another.
    $SwitchMap$com$sogou$teemo$translatepen$room$RecordType$ = new int[RecordType.values().length];
    $SwitchMap$com$sogou$teemo$translatepen$room$RecordType$[RecordType.Common.ordinal()] = 1;
    $SwitchMap$com$sogou$teemo$translatepen$room$RecordType$[RecordType.News.ordinal()] = 2;
    $SwitchMap$com$sogou$teemo$translatepen$room$RecordType$[RecordType.Speech.ordinal()] = 3;
    $SwitchMap$com$sogou$teemo$translatepen$room$RecordType$[RecordType.Music.ordinal()] = 4;
    $SwitchMap$com$sogou$teemo$translatepen$room$RecordType$[RecordType.Meeting.ordinal()] = 5;
    $SwitchMap$com$sogou$teemo$translatepen$room$RecordType$[RecordType.Memo.ordinal()] = 6;
    $SwitchMap$com$sogou$teemo$translatepen$room$RecordType$[RecordType.Training.ordinal()] = 7;
    // Only this table lists Phone, as 7; for example RecordType.Phone reads 7 here but 0 from
    // every other RecordType table.
    $SwitchMap$com$sogou$teemo$translatepen$room$RecordType$$ = new int[RecordType.values().length];
    $SwitchMap$com$sogou$teemo$translatepen$room$RecordType$$[RecordType.Common.ordinal()] = 1;
    $SwitchMap$com$sogou$teemo$translatepen$room$RecordType$$[RecordType.News.ordinal()] = 2;
    $SwitchMap$com$sogou$teemo$translatepen$room$RecordType$$[RecordType.Speech.ordinal()] = 3;
    $SwitchMap$com$sogou$teemo$translatepen$room$RecordType$$[RecordType.Memo.ordinal()] = 4;
    $SwitchMap$com$sogou$teemo$translatepen$room$RecordType$$[RecordType.Music.ordinal()] = 5;
    $SwitchMap$com$sogou$teemo$translatepen$room$RecordType$$[RecordType.Meeting.ordinal()] = 6;
    $SwitchMap$com$sogou$teemo$translatepen$room$RecordType$$[RecordType.Phone.ordinal()] = 7;
    $SwitchMap$com$sogou$teemo$translatepen$room$RecordType$$[RecordType.Training.ordinal()] = 8;
    // Like the first table, this one and the last two number only Common, News and Speech as 1 to
    // 3, each as its own separate array.
    $SwitchMap$com$sogou$teemo$translatepen$room$RecordType$$$ = new int[RecordType.values().length];
    $SwitchMap$com$sogou$teemo$translatepen$room$RecordType$$$[RecordType.Common.ordinal()] = 1;
    $SwitchMap$com$sogou$teemo$translatepen$room$RecordType$$$[RecordType.News.ordinal()] = 2;
    $SwitchMap$com$sogou$teemo$translatepen$room$RecordType$$$[RecordType.Speech.ordinal()] = 3;
    // The single RecordModel table, sized by RecordModel.values().length, numbers eight constants
    // from RM_STANDARD as 1 to RM_TRAINNING as 8.
    $SwitchMap$com$sogou$teemo$translatepen$bean$RecordModel = new int[RecordModel.values().length];
    $SwitchMap$com$sogou$teemo$translatepen$bean$RecordModel[RecordModel.RM_STANDARD.ordinal()] = 1;
    $SwitchMap$com$sogou$teemo$translatepen$bean$RecordModel[RecordModel.RM_INTERVIEW.ordinal()] = 2;
    $SwitchMap$com$sogou$teemo$translatepen$bean$RecordModel[RecordModel.RM_SPEECH.ordinal()] = 3;
    $SwitchMap$com$sogou$teemo$translatepen$bean$RecordModel[RecordModel.RM_MEMO.ordinal()] = 4;
    $SwitchMap$com$sogou$teemo$translatepen$bean$RecordModel[RecordModel.RM_MUSIC.ordinal()] = 5;
    $SwitchMap$com$sogou$teemo$translatepen$bean$RecordModel[RecordModel.RM_MEETING.ordinal()] = 6;
    $SwitchMap$com$sogou$teemo$translatepen$bean$RecordModel[RecordModel.RM_PHONE.ordinal()] = 7;
    $SwitchMap$com$sogou$teemo$translatepen$bean$RecordModel[RecordModel.RM_TRAINNING.ordinal()] = 8;
    $SwitchMap$com$sogou$teemo$translatepen$room$RecordType$$$$ = new int[RecordType.values().length];
    $SwitchMap$com$sogou$teemo$translatepen$room$RecordType$$$$[RecordType.Common.ordinal()] = 1;
    $SwitchMap$com$sogou$teemo$translatepen$room$RecordType$$$$[RecordType.News.ordinal()] = 2;
    $SwitchMap$com$sogou$teemo$translatepen$room$RecordType$$$$[RecordType.Speech.ordinal()] = 3;
    $SwitchMap$com$sogou$teemo$translatepen$room$RecordType$$$$$ = new int[RecordType.values().length];
    $SwitchMap$com$sogou$teemo$translatepen$room$RecordType$$$$$[RecordType.Common.ordinal()] = 1;
    $SwitchMap$com$sogou$teemo$translatepen$room$RecordType$$$$$[RecordType.News.ordinal()] = 2;
    $SwitchMap$com$sogou$teemo$translatepen$room$RecordType$$$$$[RecordType.Speech.ordinal()] = 3;
  }
}
