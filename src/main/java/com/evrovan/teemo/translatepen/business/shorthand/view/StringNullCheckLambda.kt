package com.evrovan.teemo.translatepen.business.shorthand.view

// 不捕获任何变量的 (String) -> Unit 单例，调用时不做任何事
internal object StringNullCheckLambda : (String) -> Unit {
    /**
     * Ignores its argument, so whoever supplies this callback gets nothing back.
     */
    override fun invoke(it: String) {
    }
}
