/*
 * Screen-size helpers used to place popups. getContentHeight returns the real display height minus
 * the navigation bar height, and subtracts that height only when hasNavigationBar and
 * isNavBarShown both return true. The bar's height comes from a platform dimen chosen by
 * orientation. Several lookups go through reflection or platform resource names, and each falls
 * back to 0 or false when it fails. The status bar height is read only for the log line.
 */
package com.evrovan.teemo.translatepen.common.view

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.graphics.Point
import android.graphics.Rect
import android.os.Build
import android.util.DisplayMetrics
import android.view.Display
import android.view.View
import com.evrovan.teemo.log.util.logDebug

object ScreenHelper {
    /**
     * On API 17 and higher, the real metrics include system bars. Below that, the height comes
     * from calling getRawHeight reflectively, and a failure returns 0. The variable named
     * statusBarRect holds this height.
     */
    fun getScreenHeight(activity: Activity): Int {
        val display = activity.windowManager.defaultDisplay
        var statusBarRect = 0
        if (Build.VERSION.SDK_INT >= 17) {
            val realMetrics = DisplayMetrics()
            display.getRealMetrics(realMetrics)
            statusBarRect = realMetrics.heightPixels
        } else {
            try {
                val mGetRawH = Display::class.java.getMethod("getRawHeight")
                statusBarRect = mGetRawH.invoke(display) as Int
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return statusBarRect
    }

    /**
     * Reads the resource id from the internal dimen class by reflection. Any Throwable yields 0.
     */
    private fun getStatusBarHeight(context: Context): Int {
        var statusBarHeight = 0
        try {
            val clazz = Class.forName("com.android.internal.R\$dimen")
            val `object` = clazz.newInstance()
            val height = Integer.parseInt(clazz.getField("status_bar_height").get(`object`).toString())
            statusBarHeight = context.resources.getDimensionPixelSize(height)
        } catch (e: Throwable) {
        }
        return statusBarHeight
    }

    private fun getNavigationBarHeight(activity: Activity): Int {
        val resources = activity.resources
        val orientation = resources.configuration.orientation
        // Portrait uses navigation_bar_height and other orientations use
        // navigation_bar_height_landscape. A missing resource gives id 0 and a height of 0.
        val resourceId = resources.getIdentifier(if (orientation == Configuration.ORIENTATION_PORTRAIT) "navigation_bar_height" else "navigation_bar_height_landscape", "dimen", "android")
        var navigationBarHeight = 0
        if (resourceId > 0) {
            if (hasNavigationBar(activity)) {
                if (isNavBarShown(activity)) {
                    navigationBarHeight = resources.getDimensionPixelSize(resourceId)
                }
            }
        }
        return navigationBarHeight
    }

    /**
     * For example, a real height of 2340 with a shown 126-pixel navigation bar returns 2214. The
     * status bar height is not subtracted.
     */
    fun getContentHeight(activity: Activity): Int {
        val windowHeight = getScreenHeight(activity)
        val bottomHeight = getNavigationBarHeight(activity)
        logDebug(this,"getContentHeight = $windowHeight - $bottomHeight - ${getStatusBarHeight(activity)}")
        return windowHeight - bottomHeight
    }

    private fun hasNavigationBar(activity: Activity): Boolean {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            val wm = activity.windowManager
            val display = wm.defaultDisplay
            val realDisplayMetrics = DisplayMetrics()
            display.getRealMetrics(realDisplayMetrics)
            val realHeight = realDisplayMetrics.heightPixels
            val realWidth = realDisplayMetrics.widthPixels

            val displayMetrics = DisplayMetrics()
            display.getMetrics(displayMetrics)
            val displayHeight = displayMetrics.heightPixels
            val displayWidth = displayMetrics.widthPixels

            // Any difference between the real and app-visible size, in either dimension, counts as
            // a navigation bar.
            return realWidth - displayWidth > 0 || realHeight - displayHeight > 0
        } else {
            val resources = activity.getResources()
            val id = resources.getIdentifier("config_showNavigationBar", "bool", "android")
            var hasNav = false
            if (id > 0) {
                hasNav = resources.getBoolean(id)
            }
            // On older versions the system property overrides the config resource: "1" forces
            // false, "0" forces true, and any other value or a reflection failure keeps the
            // resource result.
            try {
                val systemPropertiesClass = Class.forName("android.os.SystemProperties")
                val m = systemPropertiesClass.getMethod("get", String::class.java)
                val navBarOverride = m.invoke(systemPropertiesClass, "qemu.hw.mainkeys") as String
                if ("1" == navBarOverride) {
                    hasNav = false
                } else if ("0" == navBarOverride) {
                    hasNav = true
                }
            } catch (e: Exception) {
            }

            return hasNav
        }
    }

    /**
     * 判断导航栏是否显示
     * return true 表示导航栏占用了屏幕空间
     */
    private fun isNavBarShown(activity: Activity): Boolean {
        var bottom = false
        var point: Point? = null
        if (Build.VERSION.SDK_INT >= 17) {
            val window = activity.window
            val windowManager = window.windowManager
            val display = windowManager.defaultDisplay//为获取屏幕宽、高
            point = Point()
            display.getRealSize(point)
        } else {
            // Below API 17 this always returns false, so no navigation bar height is subtracted on
            // those versions.
            return bottom
        }

        val rect = Rect()
        val decorView = activity.window.getDecorView()
        val res = activity.resources
        // Landscape
        if (Configuration.ORIENTATION_LANDSCAPE == res.configuration.orientation) {
            val contentView = decorView.findViewById<View>(android.R.id.content)
            // In landscape the bar is treated as shown when the content view is narrower than the
            // real screen width.
            bottom = point!!.x != contentView.width
        } else {//Portrait
            //获取View可见区域的bottom
            decorView.getWindowVisibleDisplayFrame(rect)
            // For example, a real height of 2340 with a visible frame bottom of 2214 counts as
            // shown.
            bottom = (rect.bottom != point!!.y)
        }
        return bottom
    }
}
