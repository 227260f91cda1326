/*
 * Holds one shared SogouFrontSimple. init copies the front-end config from assets to a fixed
 * external-storage path, replacing any earlier copy, then initializes the native side with it.
 * process and exit only call into native code after an init has returned a non-negative result.
 */
package com.evrovan.voice;

import android.content.Context;

import com.evrovan.speech.longasr.util.FileUtils;
import com.evrovan.speech.longasr.util.LogUtil;

import java.io.File;

public class SogouFrontWrapper {

    private static String cfgPath = "/sdcard/model/front/config_rec.ini";
    private static SogouFrontSimple sogouFrontSimple = new SogouFrontSimple();
    private static boolean hasInited = false;

    public static int init(Context context) {
        int result;
        try {
            // Copy failures are ignored, so native init then uses whatever is left at cfgPath,
            // possibly no file.
            copyFiles(context);
        } catch (Exception e) {
            e.printStackTrace();
        }

        result = sogouFrontSimple.init(cfgPath);

        if (result >= 0) {
            hasInited = true;
        }

        return result;
    }

    public static short[] process(short[] input) {
        if (!hasInited) {
            LogUtil.loge("SogouFrontWrapper has not been inited");
            return null;
        }

        // Returns null before a successful init. The whole array is passed and 1 is given as the
        // sample rate.
        return sogouFrontSimple.process(input, input.length, 1);
    }

    public static int exit() {
        if (!hasInited) {
            // Returns -1 if init never succeeded. hasInited stays true after exit.
            return -1;
        }
        return sogouFrontSimple.exit();
    }


    private static void copyFiles(Context context) {
        // replace the front-end config with the one from assets

        File f = new File(cfgPath);
        if (f.exists()) {
            // The old file is deleted first so that the asset copy replaces it.
            f.delete();
        }

        FileUtils.AssetToSD(context, "front/config_rec.ini", cfgPath);
    }

}
