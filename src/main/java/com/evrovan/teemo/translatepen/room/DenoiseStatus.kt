package com.evrovan.teemo.translatepen.room

import android.support.annotation.Keep

@Keep
enum class DenoiseStatus {
    Create,//创建
    Denoising,//降噪中
    DenoisingSilent,//降噪中静默
    Denoised //已降噪
}
