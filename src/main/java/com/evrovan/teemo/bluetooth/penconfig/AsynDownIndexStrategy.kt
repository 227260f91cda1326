package com.evrovan.teemo.bluetooth.penconfig

/**
 * Chooses whether an index is needed to end talk back.
 */
enum class AsynDownIndexStrategy{
    /**
     * TR2 不需要 index 来结束 talk back
     */
    ADIS_WITHOUT_END,
    /**
     * C1/c1pro/unioncard 需要 index 来结束 talk back
     */
    ADIS_WITH_END
}
