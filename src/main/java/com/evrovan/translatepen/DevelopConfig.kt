/*
 * Exposes a companion-level initStetho(Context) entry point whose body currently performs no work.
 */
package com.evrovan.translatepen

import android.content.Context

/**
 * 测试期间的配置
 */
class DevelopConfig {

    companion object {

        fun initStetho(context: Context) {
        }
    }

}
