/*
 * Defines the trans-order calls, each taking a request plus a success callback and a failure
 * callback that gets a message. It also defines one synchronous config call that returns a
 * Response. LanguageManager calls requestConfig with its version string on a worker thread, and
 * treats a null or unsuccessful Response as no update.
 */
package com.evrovan.teemo.translatepen.business.pay

import okhttp3.Response

interface TransOrderApi {

    fun deleteTransOrder(request: DeleteTransOrderRequest, onSuccess: (DeleteTransOrderResponse) -> Unit,
                         onFailure: (String) -> Unit)

    fun getTransOrderById(request: GetTransOrderByIdRequest, onSuccess: (GetTransOrderByIdResponse) -> Unit,
                          onFailure: (String) -> Unit)

    fun createTransOrder(request: CreateTransOrderRequest, onSuccess: (CreateTransOrderResponse) -> Unit,
                         onFailure: (String) -> Unit)

    fun confirmTransOrder(request: ConfirmTransOrderRequest, onSuccess: (ConfirmTransOrderResponse) -> Unit,
                          onFailure: (String) -> Unit)

    fun closeTransOrder(request: CloseTransferOrderRequest, onSuccess: (CloseTransferOrderResponse) -> Unit,
                        onFailure: (String) -> Unit)

    fun requestConfig(version: String): Response?
}
