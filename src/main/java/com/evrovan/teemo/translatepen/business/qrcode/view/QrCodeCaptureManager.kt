/*
 * Extends the library's CaptureManager so a decoded barcode's text goes to a registered listener
 * instead of the base result handling.
 */
package com.evrovan.teemo.translatepen.business.qrcode.view

import android.app.Activity
import com.journeyapps.barcodescanner.BarcodeResult
import com.journeyapps.barcodescanner.CaptureManager
import com.journeyapps.barcodescanner.DecoratedBarcodeView

class QrCodeCaptureManager(activity : Activity, barcodeView : DecoratedBarcodeView) : CaptureManager(activity, barcodeView) {

    private var resultListener : ResultListener? = null

    fun setResultListener(listener : ResultListener?){
        resultListener = listener
    }

    /**
     * Null results are ignored, and with no listener set the text is discarded.
     */
    override fun returnResult(result: BarcodeResult?) {
        result?: return
        resultListener?.onResult(result.text)
    }

    interface ResultListener{
        fun onResult(text : String)
    }
}
