/*
 * Maps the stored global language setting to a Locale and pushes it into the application
 * resources. setLanguage saves the setting before applying it, because applyLocale reads the
 * locale back through currentLocale.
 */
package com.evrovan.teemo.translatepen.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;
import android.util.DisplayMetrics;

import com.evrovan.teemo.translatepen.manager.UserManager;

import java.util.Locale;

public class LocaleUtil {
    public static Locale currentLocale() {
        // 0 follows the system locale, 1 gives Locale.CHINA and 2 gives Locale.US. Any other value
        // also falls back to Locale.CHINA.
        switch (UserManager.Companion.getInstance().getGlobalLanguage()) {
            case 0:
                return userLocale();

            case 1:
                return Locale.CHINA;

            case 2:
                return Locale.US;
        }
        return Locale.CHINA;
    }

    public static Locale userLocale() {
        return UserManager.Companion.getInstance().getSystemLocale();
    }

    public static void setLanguage(Context context, int language) {
        UserManager.Companion.getInstance().setGlobalLanguage(language);
        applyLocale(context);
    }

    public static void applyLocale(Context context) {
        Resources appResources = context.getApplicationContext().getResources();

        DisplayMetrics dm = appResources.getDisplayMetrics();
        Configuration cfg = appResources.getConfiguration();
        Locale locale = currentLocale();
        cfg.locale = locale;

        // On API 24 and above the locale list and the JVM default are also set. Older versions
        // only get cfg.locale.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            LocaleList localeList = new LocaleList(locale);
            LocaleList.setDefault(localeList);
            cfg.setLocales(localeList);
            context.getApplicationContext().createConfigurationContext(cfg);
            Locale.setDefault(locale);
        }

        // Runs on every API version and writes the changed configuration into the application
        // resources.
        appResources.updateConfiguration(cfg, dm);
    }
}
