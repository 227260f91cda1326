package com.evrovan.teemo.translatepen.manager

private class CreateAuFactory : () -> StickManager {
    /**
     * Each call returns the shared StickManager (its constructor is private). The shared INSTANCE itself holds no state.
     */
    override fun invoke(): StickManager {
        return StickManager.instance
    }

    companion object {
        val INSTANCE = CreateAuFactory()
    }
}
