package com.evrovan.teemo.translatepen.business.home.viewmodel

/**
 * Callback for callers that require one but need no work.
 */
internal object NoopAction : (() -> Unit) {
    override fun invoke() {}
}
