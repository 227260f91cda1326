package com.evrovan.teemo.bluetooth.penconfig

/**
 * Whether session sync starts from the first session or the current one.
 */
enum class SyscSessionStrategy{
    FROM_BEGINNING,//Type -> TR2

    FROM_CURRENT //Type -> C1/C1pro/C1Max/ z77z

}
