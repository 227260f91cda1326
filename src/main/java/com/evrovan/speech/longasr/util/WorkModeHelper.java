package com.evrovan.speech.longasr.util;

/**
 * Called when the simultaneous-interpretation work mode (1) is chosen. That mode streams audio
 * straight to the interpretation service, so this build has nothing to set up ahead of it.
 */
public class WorkModeHelper {
    public static void prepare() {
        LogUtil.log("work mode 1: simultaneous interpretation");
    }
}
