package com.evrovan.teemo.translatepen.manager

private class CreateAuFactory : () -> StickManager {
    /**
     * Each call builds a fresh StickManager. The shared INSTANCE itself holds no state.
     */
    override fun invoke(): StickManager {
        return StickManager()
    }

    companion object {
        val INSTANCE = CreateAuFactory()
    }
}
