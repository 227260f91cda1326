package com.evrovan.teemo.translatepen.business.shorthand.view

// 无操作的 (String) -> Unit 单例
internal object NetworkNoOpStringAction : (String) -> Unit {
    /**
     * The string argument is ignored, and nothing is captured or changed.
     */
    override fun invoke(it: String) {
        // 无操作
    }
}
