/*
 * Converts a RequestCall<T> into another result type R, given optional CallUtils.
 */
package com.evrovan.teemo.translatepen.cloud.adapter

interface CallAdapter<T, R> {

    fun adapt(call: RequestCall<T>, callUtils: CallUtils?): R

}
