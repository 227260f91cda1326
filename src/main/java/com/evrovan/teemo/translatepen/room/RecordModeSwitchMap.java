/*
 * Filled once at class initialization: NORMAL maps to case 1, HIGH to 2, and any other RecordMode
 * ordinal stays at the default 0.
 */
package com.evrovan.teemo.translatepen.room;

// Ordinal lookup table used by switches over RecordMode.
public final class RecordModeSwitchMap {
  public static final int[] $SwitchMap$com$sogou$teemo$translatepen$room$RecordMode = new int[RecordMode.values().length];

  static {
    $SwitchMap$com$sogou$teemo$translatepen$room$RecordMode[RecordMode.NORMAL.ordinal()] = 1;
    $SwitchMap$com$sogou$teemo$translatepen$room$RecordMode[RecordMode.HIGH.ordinal()] = 2;
  }
}
