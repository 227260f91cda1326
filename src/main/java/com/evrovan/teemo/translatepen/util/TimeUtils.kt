/*
 * Static helpers in the companion object for timestamps, durations, string resources, keyboard and
 * input setup, dp conversion and a storage check. The date formatters pick a pattern by comparing
 * the given time with the current clock and LocaleUtil.currentLocale(), reading patterns from
 * resources through getString, which needs App.getApplication() to be set. The duration formatters
 * split a count with repeated % and / into zero-padded groups. No state is kept between calls.
 */
package com.evrovan.teemo.translatepen.util

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import com.evrovan.teemo.log.util.StorageUtils
import com.evrovan.teemo.translatepen.App
import com.evrovan.teemo.translatepen.R
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

class TimeUtils {
    companion object {
        /** The companion, as callers reach it: TimeUtils.instance.getString(...). */
        val instance get() = this
        /**
         * Values below 1514736000 are replaced by the current time rather than converted; others
         * are scaled to milliseconds, e.g. 1600000000 gives 1600000000000. Multiplying by 1000L
         * widens to Long so the product cannot overflow Int.
         */
        fun secondsToMillis(v: Int): Long {
            if(v < 1514736000){
                return System.currentTimeMillis()
            }
            return v * 1000L
        }

        /**
         * Passes "" as the format argument, so any single %s placeholder in the resource is filled
         * with an empty string.
         */
        fun getString(resId: Int): String = App.getApplication()!!.getResources().getString(resId, "");

        fun getString(resId: Int, formatArgs: String): String = App.getApplication()!!.getResources().getString(resId, formatArgs);

        /** Caps a name field at 20 characters (the nickname limit), toasting the limit when it is reached. */
        fun initEditText(editText: android.widget.EditText, context: Context) { editText.filters = arrayOf<android.text.InputFilter>(com.evrovan.teemo.translatepen.common.view.LengthLimitFilter(20, context)) }

        /**
         * Does nothing for null arguments or for a view with no window token, which is the case
         * when it is not attached to a window.
         */
        fun hideKeyboard(v : View?, activity : Context?) {
            if (v == null || activity == null) return
            v.let {
                val token = it.getWindowToken()
                token?.let {
                    val inputMethodManager = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    inputMethodManager.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS)
                }
            }
        }

        fun formatDate(milliseconds: Long): String {
            val calendarCurrent = Calendar.getInstance()
            val year = calendarCurrent.get(Calendar.YEAR)
            val calendar = Calendar.getInstance()
            calendar.time = Date(milliseconds)
            val yearSource = calendar.get(Calendar.YEAR)
            // Only a time in the current calendar year under the China locale uses the pattern
            // without a year; every other case uses format_date.
            val simpleDataFormat = if (year == yearSource && LocaleUtil.currentLocale() == Locale.CHINA) {
                SimpleDateFormat(TimeUtils.getString(R.string.format_date_no_year), Locale.getDefault())
            } else {
                SimpleDateFormat(TimeUtils.getString(R.string.format_date), Locale.getDefault())
            }
            return simpleDataFormat.format(Date(milliseconds))
        }

        fun formatDateFromSeconds(s: Int): String {
            return formatDate(s * 1000L)
        }

        //获取日期
        fun formatRelativeTime(milliseconds: Long): String {
            val current_milliseconds = System.currentTimeMillis()
            val calendarCurrent = Calendar.getInstance()
            calendarCurrent.setTimeInMillis(current_milliseconds)
            val yearCurrent = calendarCurrent.get(Calendar.YEAR)
            val monthCurrent = calendarCurrent.get(Calendar.MONTH)
            val dayCurrent = calendarCurrent.get(Calendar.DAY_OF_MONTH)

            val calendar = Calendar.getInstance()
            calendar.setTimeInMillis(milliseconds)
            val year = calendar.get(Calendar.YEAR)
            val month = calendar.get(Calendar.MONTH)
            val day = calendar.get(Calendar.DAY_OF_MONTH)

            val simpleDataFormat = if (daysBetween(current_milliseconds, milliseconds) >= 7) {
                if (yearCurrent == year && LocaleUtil.currentLocale() == Locale.CHINA) {
                    SimpleDateFormat("MM-dd HH:mm", Locale.getDefault())
                } else {
                    SimpleDateFormat("MM-dd-yyyy HH:mm", Locale.getDefault())
                }
            } else if (dayCurrent == day) {
                SimpleDateFormat("HH:mm", Locale.getDefault())
            } else {
                SimpleDateFormat(TimeUtils.getString(R.string.format_date_week))
            }
            return simpleDataFormat.format(Date(milliseconds))
        }

        //计算两个时间相差的天数
        private fun daysBetween(endMillis: Long, beginMillis: Long): Int {
            // Both times are truncated to local midnight before subtracting, so the result counts
            // calendar days, not elapsed 24-hour spans: 23:00 on one day to 09:00 seven days later
            // gives 7.
            val endDay = Calendar.getInstance()
            endDay.setTimeInMillis(endMillis)
            endDay.set(Calendar.HOUR_OF_DAY, 0)
            endDay.set(Calendar.MINUTE, 0)
            endDay.set(Calendar.SECOND, 0)
            endDay.set(Calendar.MILLISECOND, 0)
            val endMidnight = endDay.getTimeInMillis()
            val beginDay = Calendar.getInstance()
            beginDay.setTimeInMillis(beginMillis)
            beginDay.set(Calendar.HOUR_OF_DAY, 0)
            beginDay.set(Calendar.MINUTE, 0)
            beginDay.set(Calendar.SECOND, 0)
            beginDay.set(Calendar.MILLISECOND, 0)
            val beginMidnight = beginDay.getTimeInMillis()
            return ((endMidnight - beginMidnight) / (60 * 60 * 24 * 1000)).toInt()
        }

        fun dpToPx(context: Context, dpValue: Float): Int {
            val scale = context.getResources().getDisplayMetrics().density
            // Adding 0.5 rounds to the nearest pixel: 10.3 dp at density 2.0 gives 20.6 + 0.5 =
            // 21.1, truncated to 21.
            return (dpValue * scale + 0.5f).toInt()
        }

        /**
         * With showTenths the input is milliseconds: 83456 gives "01:23.45", with hundredths from
         * duration % 1000 / 10, and once an hour is reached the fraction is dropped, so 3723000
         * gives "01:02:03". Without it the input is split into three base-60 groups whose leading
         * group is neither padded nor wrapped: 3725 gives "1:02:05" and 45 gives "00:00:45".
         */
        fun formatDuration(duration: Long, showTenths: Boolean = false): String {
            if (showTenths) {
                val milliseconds = duration % 1000 / 10
                val seconds = duration / 1000
                val second = seconds % 60
                val minute = seconds / 60
                val minuteRemainder = minute % 60
                val hour = minute / 60
                val milliString = if (milliseconds < 0) {
                    "00"
                } else {
                    if (milliseconds < 10) "0" + milliseconds else "" + milliseconds
                }
                val secondString = if (second < 10) "0" + second else "" + second
                val minuteString = if (minuteRemainder < 10) "0" + minuteRemainder else "" + minuteRemainder
                val hourString = if (hour < 10) "0" + hour else "" + hour
                return if (hour == 0L) {
                    minuteString + ":" + secondString + "." + milliString
                } else {
                    hourString + ":" + minuteString + ":" + secondString
                }
            } else {
                val milliseconds = duration % 60
                val seconds = duration / 60
                val second = seconds % 60
                val minute = seconds / 60
                val secondString = if (second < 10) "0" + second else "" + second
                val milliString = if (milliseconds < 10) "0" + milliseconds else "" + milliseconds
                val hour = if (minute > 0) "$minute:" else "00:"
                return hour + secondString + ":" + milliString
            }
        }

        /**
         * Uses the same three base-60 groups, but pads the leading one to two digits, e.g. 3725
         * gives "01:02:05".
         */
        fun formatHms(secends:Long):String{
            val milliseconds = secends % 60
            val seconds = secends / 60
            val second = seconds % 60
            val minute = seconds / 60
            val secondString = if (second < 10) "0" + second else "" + second
            val milliString = if (milliseconds < 10) "0" + milliseconds else "" + milliseconds
            val hour = if (minute < 10) "0" + minute else "" + minute
            return hour + ":" + secondString + ":" + milliString
        }

        /**
         * Splits the input the same way as formatHms, but follows each group with a unit string
         * resource and omits the leading group when it is zero: 125 gives "02" + minute text +
         * "05" + second text.
         */
        fun formatMinutesSeconds(secends:Long):String{
            val milliseconds = secends % 60
            val seconds = secends / 60
            val second = seconds % 60
            val minute = seconds / 60
            val secondString = if (second < 10) "0" + second else "" + second
            val milliString = if (milliseconds < 10) "0" + milliseconds else "" + milliseconds
            val hour = if (minute > 0) "$minute" + getString(R.string._hour) else ""
            return  hour + secondString + getString(R.string.minute) + milliString + getString(R.string.second)
        }

        fun hasEnoughSpace(): Boolean {
            val availableExternalSize = StorageUtils.getAvailableExternalSize()
            // True only when StorageUtils.getAvailableExternalSize() strictly exceeds 307200 *
            // 1024.
            if (availableExternalSize > 307200L * 1024)
                return true
            return false
        }
    }
}
