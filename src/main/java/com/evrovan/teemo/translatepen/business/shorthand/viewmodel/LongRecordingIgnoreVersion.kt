/*
 * Singleton ContentVersionInfo callback that accepts any info object and does nothing with it.
 */
package com.evrovan.teemo.translatepen.business.shorthand.viewmodel

import com.evrovan.teemo.translatepen.bean.ContentVersionInfo

internal object LongRecordingIgnoreVersion : Function1<ContentVersionInfo, Unit> {
    override fun invoke(info: ContentVersionInfo) {
        // nothing
    }
}
