/*
 * Singleton ContentVersionInfo callback whose invoke ignores its argument and has no effect.
 */
package com.evrovan.teemo.translatepen.business.shorthand.viewmodel

import com.evrovan.teemo.translatepen.bean.ContentVersionInfo

object NoOpVersionInfoCallback: (ContentVersionInfo) -> Unit
{
    override fun invoke(it: ContentVersionInfo)
    {

    }

}
