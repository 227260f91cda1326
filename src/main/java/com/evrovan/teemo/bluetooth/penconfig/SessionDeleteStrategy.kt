package com.evrovan.teemo.bluetooth.penconfig

/**
 * Which session removal a model supports: remove only, delete only, or all.
 */
enum class SessionDeleteStrategy{
    SDS_SUPPORT_REMOVE,//TYPE -> C1pro
    SDS_SUPPORT_DELETE,//TYPE -> TR2/unioncard
    SDS_SUPPORT_ALL //TYPE -> C1/C1Max


}
