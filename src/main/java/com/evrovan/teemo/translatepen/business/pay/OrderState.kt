/*
 * Three states an order can be in: processing, succeeded or failed.
 */
package com.evrovan.teemo.translatepen.business.pay

enum class OrderState {
    PROCESSING, SUCCESS, FAIL
}
