/*
 * Empty String callback; SendForbiddenCityConfigAction passes it to setUserConfig.
 */
package com.evrovan.teemo.translatepen.business.home.viewmodel

internal object IgnoreStringAction2:Function1<String,Unit>{
    override fun invoke(p1: String) {

    }
}
