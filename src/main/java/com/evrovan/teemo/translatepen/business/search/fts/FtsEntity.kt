/*
 * One full-text index row per session; updatedAt and local are compared as strings to detect stale
 * rows.
 */
package com.evrovan.teemo.translatepen.business.search.fts

import android.support.annotation.Keep

@Keep
data class FtsEntity (
        var id: String,
        var title: String,
        var summary: String,
        var address: String,
        var label: String,
        var updatedAt: String,
        var local: String)
