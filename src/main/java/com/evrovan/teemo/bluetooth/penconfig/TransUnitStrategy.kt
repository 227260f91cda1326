package com.evrovan.teemo.bluetooth.penconfig

/**
 * Whether transfer position is counted by file index or by offset.
 */
enum class TransUnitStrategy{
    TUS_INDEX,//Type -> TR2/C1/C1pro

    TUS_OFFSET //Type -> C1Max/TR1/TR0

}
