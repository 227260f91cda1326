/*
 * Payment user data; only sgId and deviceId are public, but all five values take part in equality
 * and toString.
 */
package com.evrovan.teemo.translatepen.business.pay

data class PaymentUser(private val userId: String,
                       val sgId: String,
                       val deviceId: String,
                       private val nickname: String,
                       private val portraitUrl: String)
