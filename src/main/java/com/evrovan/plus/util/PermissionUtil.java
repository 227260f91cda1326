/*
 * Tells whether this process, or the IPC caller it is serving, holds the named permission.
 */
package com.evrovan.plus.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class PermissionUtil {
    public static boolean hasPermission(Context context, String permission) {
        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }
}
