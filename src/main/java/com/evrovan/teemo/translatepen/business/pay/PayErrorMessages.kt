/*
 * Holds shared helpers for the pay screens. Two lookup tables turn order-service error codes and
 * numeric payment result codes into localized text. Every string is read once, when the object is
 * first touched, so PayApi.getContext() and App.getApplication() must already return a usable
 * context by then; a null application makes the !! throw during initialization. The duration
 * formatters split a count of seconds into hours, minutes and seconds. The parse helpers drop a
 * one-character unit suffix and fall back to 0 on any failure.
 */
package com.evrovan.teemo.translatepen.business.pay

import com.evrovan.teemo.translatepen.App
import com.evrovan.teemo.translatepen.R
import java.text.SimpleDateFormat

object PayErrorMessages {
    /**
     * The text is fixed at first access, so a later locale change is not reflected here or in the
     * maps below.
     */
    val payError: String = PayApi.getContext().getString(R.string.pay_error)
    
    // Messages for the error codes returned by the order service
    val errorMessages = mapOf(
            "TORDER_TOO_MANY_NOT_CONFIRM" to PayApi.getContext().getString(R.string.ERROR_TORDER_TOO_MANY_NOT_CONFIRM)
            ,"TORDER_TOO_MANY_RECORDS" to PayApi.getContext().getString(R.string.ERROR_TORDER_TOO_MANY_RECORDS)
            ,"TORDER_HAS_TRANSFERRED_RECORD" to PayApi.getContext().getString(R.string.ERROR_TORDER_HAS_TRANSFERRED_RECORD)
            ,"TORDER_HAS_RECORD_NOT_DECODE" to PayApi.getContext().getString(R.string.ERROR_TORDER_HAS_RECORD_NOT_DECODE)
            ,"TORDER_ALREADY_EXIST" to PayApi.getContext().getString(R.string.ERROR_TORDER_ALREADY_EXIST)
            ,"TORDER_BUSY" to PayApi.getContext().getString(R.string.ERROR_TORDER_BUSY)
            ,"TORDER_NOT_EXIST" to PayApi.getContext().getString(R.string.ERROR_TORDER_NOT_EXIST)
            ,"TORDER_NOT_UNCONFIRM" to PayApi.getContext().getString(R.string.ERROR_TORDER_NOT_UNCONFIRM)
            ,"TORDER_TOO_MANY_NOT_PAY_RECORDS" to PayApi.getContext().getString(R.string.ERROR_TORDER_TOO_MANY_NOT_PAY_RECORDS)
            ,"TORDER_TOO_MANY_NOT_CONFIRM" to PayApi.getContext().getString(R.string.ERROR_TORDER_TOO_MANY_NOT_PAY_ORDERS)
            ,"TORDER_RECORD_ALREADY_IN_OTHER_ORDER" to PayApi.getContext().getString(R.string.ERROR_TORDER_RECORD_ALREADY_IN_OTHER_ORDER)
            ,"TORDER_CAN_NOT_DELETE" to PayApi.getContext().getString(R.string.ERROR_TORDER_CAN_NOT_DELETE)
            ,"NOT_ENOUGH_TIME" to PayApi.getContext().getString(R.string.ERROR_NOT_ENOUGH_TIME)
            ,"RECORD_NOT_EXIST" to PayApi.getContext().getString(R.string.ERROR_RECORD_NOT_EXIST)
            ,"TORDER_CAN_NOT_CLOSE" to PayApi.getContext().getString(R.string.ERROR_TORDER_CAN_NOT_CLOSE)
            ,"TORDER_TIME_CARD_INVALID" to PayApi.getContext().getString(R.string.ERROR_TORDER_TIME_CARD_INVALID)
            ,"TORDER_C1_MORE_THAN_24_HOURS" to PayApi.getContext().getString(R.string.ERROR_TORDER_C1_MORE_THAN_24_HOURS)
    )
    
    // Messages for the numeric payment result codes
    val errorCodeMessages = mapOf(
            1000 to PayApi.getContext().getString(R.string.net_error)
            ,1001 to PayApi.getContext().getString(R.string.server_error)
            ,1002 to PayApi.getContext().getString(R.string.wechat_not_installed)
            ,3 to PayApi.getContext().getString(R.string.pay_cancelled)
    )

    /**
     * Takes a count of seconds and pads each field to two digits. For example 3725 gives hour 1,
     * minute 2, second 5, which becomes "01:02:05", and 0 gives "00:00:00". An hour value of 100
     * or more is printed with all its digits.
     */
    fun formatDuration(timestamp: Long): String {
        val hour = (timestamp / 3600).toInt()
        val minute = ((timestamp % 3600) / 60).toInt()
        val second = ((timestamp % 3600) % 60).toInt()
        return StringBuilder().run {
            // A zero field takes the "00" branch and a single digit gets a leading 0, so each part
            // is always at least two characters wide.
            if (hour > 0) {
                if (hour >= 10) {
                    append(hour)
                } else {
                    append(0)
                    append(hour)
                }
            } else {
                append("00")
            }
            append(":")

            if (minute > 0) {
                if (minute >= 10) {
                    append(minute)
                } else {
                    append(0)
                    append(minute)
                }
            } else {
                append("00")
            }
            append(":")

            if (second > 0) {
                if (second >= 10) {
                    append(second)
                } else {
                    append(0)
                    append(second)
                }
            } else {
                append("00")
            }
            toString()
        }
    }

    /**
     * Uses the same split as formatDuration but leaves out zero parts and appends a Chinese unit
     * to each. For example 3725 gives "01小时02分05秒", 60 gives "01分", and 0 gives an empty string.
     */
    fun formatDurationInChinese(timestamp: Long): String {
        val hour = (timestamp / 3600).toInt()
        val minute = ((timestamp % 3600) / 60).toInt()
        val second = ((timestamp % 3600) % 60).toInt()
        return StringBuilder().run {
            if (hour > 0) {
                if (hour >= 10) {
                    append(hour)
                } else {
                    append(0)
                    append(hour)
                }
                append("小时")
            }

            if (minute > 0) {
                if (minute >= 10) {
                    append(minute)
                } else {
                    append(0)
                    append(minute)
                }
                append("分")
            }

            if (second > 0) {
                if (second >= 10) {
                    append(second)
                } else {
                    append(0)
                    append(second)
                }
                append("秒")
            }
            toString()
        }

    }

    fun formatDate(timestamp: Long): String {
        // SimpleDateFormat.format accepts the Long as epoch milliseconds and uses the default time
        // zone and locale. A new formatter is built on each call.
        return SimpleDateFormat("yyyy-MM-dd").format(timestamp)
    }
    
    fun formatDateString(timestamp: Long): String {
        return DateFormatHelper.formatTime(timestamp)
    }

    /**
     * Appends an "s" to each value in input order, so 5 becomes "5s"; an empty list gives an empty
     * list.
     */
    fun toSecondStrings(durations: ArrayList<Int>) = ArrayList<String>().apply {
        for (duration in durations) {
            add("${duration}s")
        }
    }

    fun parseLiteralTime(literalTime: String): Long {
        return DateFormatHelper.parseTime(literalTime)
    }
    
    // Parses a value with a one-character unit suffix, e.g. "12.5s"
    fun parseSeconds(time: String): Long {
        try {
            // Drops the last character and truncates toward zero, so "12.5s" gives 12. An empty
            // string makes substring throw, and that or any non-numeric text ends in the 0L below.
            val sec = time.substring(0, time.length - 1).toDouble().toLong()
            return sec
        } catch (e: Throwable) {
        }
        return 0L
    }
    
    fun parseSecondsToMillis(time: String): Long {
        try {
            // "1.25s" gives 1.25, which becomes 1250 milliseconds. Any parse failure also yields
            // 0.
            val sec = time.substring(0, time.length - 1).toDouble()
            return (sec * 1000).toLong()
        } catch (e: Throwable) {
        }
        return 0L
    }    
    
    /**
     * Takes milliseconds and prints seconds through Double.toString, so 1500 gives "1.5s" and 2000
     * gives "2.0s". The output can be read back by parseSecondsToMillis.
     */
    fun formatSeconds(timestamp: Long): String {
        try {
            val sec = (timestamp.toDouble() / 1000).toString()
            return "${sec}s"
        } catch (e: Throwable) {
        }
        return "0s"
    }
    
    // Display names of the supported languages, keyed by language tag
    private val languageDescriptions = linkedMapOf(
            "zh-cmn-Hans-CN" to App.getApplication()!!.getString(R.string.language_desc_chinese_cn),
            "en-US" to App.getApplication()!!.getString(R.string.language_desc_english_us),
            "ja-JP" to App.getApplication()!!.getString(R.string.language_desc_japanese),
            "ko-KR" to App.getApplication()!!.getString(R.string.language_desc_korean)
    )

    /**
     * linkedMapOf keeps insertion order, so index 0 is "zh-cmn-Hans-CN" and index 3 is "ko-KR".
     * The list is captured once at initialization.
     */
    private val languageKeys = languageDescriptions.keys.toList()
}
