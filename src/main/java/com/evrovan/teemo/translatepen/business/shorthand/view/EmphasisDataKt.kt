/*
 * Builds a new EmphasisData from this one's five fields, passed unchanged.
 */
package com.evrovan.teemo.translatepen.business.shorthand.view

/**
 * 功能描述: ExtensionFun
 * 重要内容复制
 */

fun EmphasisData.copyEmphasis():EmphasisData{
    return EmphasisData(this.id,this.startTime,this.type,this.category,this.content)
}
