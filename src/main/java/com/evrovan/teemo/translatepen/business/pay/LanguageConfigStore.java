/*
 * Keeps payment-related language settings as strings in one private SharedPreferences file: a
 * short comma-joined history of the languages selected most recently, and a raw config JSON. Every
 * write is committed synchronously.
 */
package com.evrovan.teemo.translatepen.business.pay;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.evrovan.teemo.translatepen.App;

import java.util.LinkedList;
import java.util.List;

/**
 * 保留多语之前必要的一些配置
 */
public class LanguageConfigStore {

    /**
     * Keeps at most two entries, the previous last one and the new one. Stored "a,b" saving "c"
     * becomes "b,c". Saving "c" again changes nothing, and with nothing stored the result is "c".
     * An empty path is ignored.
     */
    public static void saveLastSelectedLanguage(String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }

        //获取旧的
        String[] languages = getLastSelectedLanguages();
        List<String> tempList = new LinkedList<>();
        if (languages.length > 0 && !TextUtils.isEmpty(languages[languages.length - 1])) {
            if (languages[languages.length - 1].equals(path)) {
                return;
            }
            tempList.add(languages[languages.length - 1]);
        }
        tempList.add(path);

        StringBuilder builder = new StringBuilder();
        boolean notSplit = true;
        for (String temp : tempList) {
            if (notSplit) {
                notSplit = false;
            } else {
                builder.append(",");
            }
            builder.append(temp);
        }
        putPrefString("key_last_selected_language", builder.toString());
    }

    /**
     * Returns an empty array when nothing is stored; otherwise it splits the stored text on
     * commas.
     */
    public static String[] getLastSelectedLanguages() {
        String languages = getPrefString("key_last_selected_language", "");
        if (TextUtils.isEmpty(languages)) {
            return new String[0];
        }
        return languages.split(",");
    }

    public static void saveLanguageConfig(String configJson) {
        putPrefString("key_language_config", configJson);
    }

    public static String getLanguageConfig() {
        return getPrefString("key_language_config", "");
    }

    private static void putPrefString(String key, String value) {
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putString(key, value);
        // commit() writes synchronously, so a value is on disk before the method returns.
        editor.commit();
    }


    private static String getPrefString(String key, String defaultValue) {
        return getPreferences().getString(key, defaultValue);
    }

    /**
     * The application context is used, so these settings do not depend on any Activity's lifetime.
     */
    private static SharedPreferences getPreferences() {
        return App.Companion.getAppContext().getSharedPreferences("payment_preferences", Context.MODE_PRIVATE);
    }
}
