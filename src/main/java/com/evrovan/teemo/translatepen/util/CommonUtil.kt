/*
 * Static helpers for session timestamps, string resources, hiding the keyboard and turning epoch
 * milliseconds into display labels. Both formatters compare the given moment with the current
 * clock, so the same input gives different text as time passes. formatDate counts whole calendar
 * days through the private differentDays. getString reads resources through the App.app singleton,
 * which must be set before it is called.
 */
package com.evrovan.teemo.translatepen.util

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager

import com.evrovan.teemo.translatepen.App

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

class CommonUtil {

    companion object {
        /**
         * Values below 1514736000 are not treated as epoch seconds, and the current clock is used
         * instead; larger values are seconds and are multiplied by 1000 into milliseconds.
         */
        fun constructSeesionCreateTime(sessionId: Int): Long {
            return if (sessionId < 1514736000) {
                System.currentTimeMillis()
            } else {
                sessionId.toLong() * 1000L
            }
        }

        fun getString(resId: Int): String {
            return App.app!!.resources.getString(resId)
        }

        /**
         * Does nothing when the view or context is null, or when the view has no window token
         * because it is not attached to a window.
         */
        fun hideSoftInput(view: View?, context: Context?) {
            view?.apply {
                if (context != null) {
                    val token = windowToken
                    if (token != null) {
                        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                        imm.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS)
                    }
                }
            }
        }

        /**
         * Omits the year when the timestamp falls in the current calendar year and includes it
         * otherwise; the same Calendar first reads the current year and is then reused for the
         * timestamp.
         */
        fun formaTitle(timestamp: Long): String {
            val nowCalendar = Calendar.getInstance()
            val nowYear = nowCalendar.get(Calendar.YEAR)
            nowCalendar.time = Date(timestamp)
            val year = nowCalendar.get(Calendar.YEAR)
            val format = if(nowYear == year) {
                SimpleDateFormat("MM月dd日")
            } else {
                SimpleDateFormat("yyyy年MM月dd日")
            }

            return format.format(Date(timestamp))
        }

        /**
         * Takes epoch seconds and converts them to milliseconds before formatting.
         */
        fun formaTitle(remoteId: Int): String {
            return formaTitle(remoteId.toLong() * 1000L)
        }

        fun formatDate(timestamp: Long): String {
            val nowTime = System.currentTimeMillis()
            val nowCalendar = Calendar.getInstance()
            nowCalendar.timeInMillis = nowTime
            val nowYear = nowCalendar.get(Calendar.YEAR)
            val nowMonth = nowCalendar.get(Calendar.MONTH)
            val nowDay = nowCalendar.get(Calendar.DAY_OF_MONTH)
            nowCalendar.timeInMillis = timestamp
            val year = nowCalendar.get(Calendar.YEAR)
            val month = nowCalendar.get(Calendar.MONTH)
            val day = nowCalendar.get(Calendar.DAY_OF_MONTH)
            // Checks run in this order: seven or more calendar days ago gives a date (with the
            // year only outside the current year), the same day of month gives the time only, one
            // day back gives the yesterday label, and anything else gives the weekday of the
            // timestamp. For example, a timestamp three days back lands on the weekday branch.
            val format = if(differentDays(nowTime, timestamp) >= 7) {
                if(nowYear == year) {
                    SimpleDateFormat("MM-dd HH:mm")
                } else {
                    SimpleDateFormat("yyyy-MM-dd HH:mm")
                }
            } else if(nowDay == day) {
                SimpleDateFormat("HH:mm")
            } else if(differentDays(nowTime, timestamp) == 1) {
                SimpleDateFormat("昨天 HH:mm")
            } else {
                when (nowCalendar.get(Calendar.DAY_OF_WEEK)) {
                    Calendar.SUNDAY -> SimpleDateFormat("星期日 HH:mm")
                    Calendar.MONDAY -> SimpleDateFormat("星期一 HH:mm")
                    Calendar.TUESDAY -> SimpleDateFormat("星期二 HH:mm")
                    Calendar.WEDNESDAY -> SimpleDateFormat("星期三 HH:mm")
                    Calendar.THURSDAY -> SimpleDateFormat("星期四 HH:mm")
                    Calendar.FRIDAY -> SimpleDateFormat("星期五 HH:mm")
                    Calendar.SATURDAY -> SimpleDateFormat("星期六 HH:mm")
                    else -> SimpleDateFormat("yyyy-MM-dd HH:mm")
                }
            }
            return format.format(Date(timestamp))
        }

        /**
         * Truncates both instants to local midnight and divides the gap by one day in
         * milliseconds, so 23:59 yesterday against 00:01 today counts as 1. The result is positive
         * when from is later than to.
         */
        private fun differentDays(from: Long, to: Long): Int {
            val c = Calendar.getInstance()
            c.timeInMillis = from
            c.set(Calendar.HOUR_OF_DAY,0)
            c.set(Calendar.MINUTE,0)
            c.set(Calendar.SECOND,0)
            c.set(Calendar.MILLISECOND,0)
            val fromTime = c.timeInMillis
            c.timeInMillis = to
            c.set(Calendar.HOUR_OF_DAY,0)
            c.set(Calendar.MINUTE,0)
            c.set(Calendar.SECOND,0)
            c.set(Calendar.MILLISECOND,0)
            val toTime = c.timeInMillis
            return ((fromTime - toTime) / (1000*60*60*24)).toInt()
        }
    }

}
