/*
 * Checks whether one runtime permission is granted, and opens the app's own page in system
 * settings, where the user can change its permissions.
 */
package com.evrovan.teemo.translatepen.util

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings
import android.support.v4.content.ContextCompat

/** Permission state and the app's system settings page, as the privacy screens use them. */
object PermissionUtil {
    /**
     * True only for PERMISSION_GRANTED, so a denied or unknown permission gives false.
     */
    @JvmStatic
    fun checkPermission(context: Context, permission: String): Boolean =
            ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED

    /**
     * The package: URI uses the activity's own package name, so the settings screen always opens
     * for this app.
     */
    @JvmStatic
    fun openPermissionSettings(activity: Activity) = activity.startActivity(
            Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.packageName, null)))
}
