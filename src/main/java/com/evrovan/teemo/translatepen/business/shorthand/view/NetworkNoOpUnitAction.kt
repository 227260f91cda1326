package com.evrovan.teemo.translatepen.business.shorthand.view

// 无操作的 () -> Unit 单例
internal object NetworkNoOpUnitAction : () -> Unit {
    /**
     * One shared instance; calling it has no effect and captures nothing.
     */
    override fun invoke() {
        // 无操作
    }
}
