package com.evrovan.teemo.translatepen.business.shorthand.view

// 无操作的 () -> Unit 单例
internal object NoOpUnitAction : () -> Unit {
    /**
     * As an object, every reference shares one instance with no captured state.
     */
    override fun invoke() {
        // 无操作
    }
}
