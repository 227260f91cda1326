/*
 * Formats milliseconds as timestamp text and parses text back to milliseconds using four
 * SimpleDateFormat patterns. A ThreadLocal gives each thread its own helper, so the formats, which
 * are not thread-safe, are never shared between threads. All four formats carry the same time
 * zone.
 */
package com.evrovan.teemo.translatepen.business.pay;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

/**
 * 日期转换
 */
public class DateFormatHelper {
    private SimpleDateFormat[] formats;

    /**
     * Each thread's instance is created lazily through initialValue() on that thread's first
     * get().
     */
    private static final ThreadLocal<DateFormatHelper> threadLocalInstance = new ThreadLocal<DateFormatHelper>() {
        @Override
        protected DateFormatHelper initialValue() {
            return createInstance();
        }

        protected DateFormatHelper createInstance() {
            return new DateFormatHelper();
        }
    };

    private DateFormatHelper() {
        formats = new SimpleDateFormat[] {
                //yyyy-MM-dd'T'HH:mm:ss.SSS'Z'
                new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"),
                //yyyy-MM-dd'T'HH:mm:ss'Z'
                new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'"),
                //sss's'
                new SimpleDateFormat("sss's'"),
                //sss.SSS's'
                new SimpleDateFormat("sss.SSS's'"),
        };
        // One zone object is set on every format so formatting and parsing read fields the same
        // way.
        TimeZone tz = TimeZone.getTimeZone("UTC+8");
        for (SimpleDateFormat format : formats) {
            format.setTimeZone(tz);
        }
    }

    public static String formatTime(long millis) {
        // Index 1 is the pattern without milliseconds, so passing this result to parseTime loses
        // any sub-second part.
        return threadLocalInstance.get().formats[1].format(millis);
    }

    public static long parseTime(String time) {
        SimpleDateFormat[] allFormats = threadLocalInstance.get().formats;
        // Patterns are tried in array order and the first successful parse wins; for example
        // "12.500s" fails "sss's'" at the dot and is then parsed by "sss.SSS's'".
        for (SimpleDateFormat format : allFormats) {
            try {
                return format.parse(time).getTime();
            } catch (Throwable t) {
            }
        }
        // 0 signals that none of the patterns matched.
        return 0;
    }
}
