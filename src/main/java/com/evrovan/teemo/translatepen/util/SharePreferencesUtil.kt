package com.evrovan.teemo.translatepen.util

import android.content.Context
import com.evrovan.teemo.translatepen.App

/** App-wide values kept in SharedPreferences, apart from the per-user ones in UserManager. */
object SharePreferencesUtil {
    fun storeSyncProgress(progress: Int) =
        App.getApplication()!!.getSharedPreferences("translatepen", Context.MODE_PRIVATE).edit().putInt("sync_progress", progress).apply()
}
