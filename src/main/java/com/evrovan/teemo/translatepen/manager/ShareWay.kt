/*
 * Enumerates share targets, each tagged with a fixed integer tv code.
 */
package com.evrovan.teemo.translatepen.manager

enum class ShareWay(val tv:Int){
    WECHAT(0),
    QUAN(2),
    WEIBO(1),
    QQ(3),
    EMAIL(4)
}
