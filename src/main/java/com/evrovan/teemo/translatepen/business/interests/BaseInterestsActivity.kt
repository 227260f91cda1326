/*
 * An abstract BaseActivity subclass holding private name and description strings, both empty at
 * first.
 */
package com.evrovan.teemo.translatepen.business.interests

import com.evrovan.teemo.translatepen.business.BaseActivity

abstract class BaseInterestsActivity : BaseActivity() {
    private var name: String = ""
    private var description: String = ""
}
