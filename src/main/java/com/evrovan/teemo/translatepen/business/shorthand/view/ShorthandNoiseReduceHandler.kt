package com.evrovan.teemo.translatepen.business.shorthand.view

import com.evrovan.teemo.translatepen.manager.noisereduce.ext.InitCallback

/**
 * 默认的Callback实现
 */
class ShorthandNoiseReduceHandler : InitCallback() {

}
