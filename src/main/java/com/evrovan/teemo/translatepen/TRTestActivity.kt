/*
 * Measures transfer speed through TestViewModel with one button that toggles a test on and off.
 * Starting a test reads the packet size from the input field, then attaches an InterruptListener:
 * through startListening when the view model reports a connection, otherwise through
 * registerListener. Each callback turns the received packet count and the elapsed time into a
 * rate. The result text is shown on screen and saved to a preference, which onCreate shows again
 * on the next launch. isTesting holds which action the next tap takes, and the timing fields are
 * reset at every start.
 */
package com.evrovan.teemo.translatepen

import android.arch.lifecycle.ViewModelProviders
import android.graphics.Color
import android.os.Bundle
import android.view.View
import com.evrovan.teemo.log.util.logDebug
import com.evrovan.teemo.log.util.setStatusBar
import com.evrovan.teemo.translatepen.business.BaseActivity
import com.evrovan.teemo.translatepen.hardware.bluetooth.InterruptListener
import com.evrovan.teemo.translatepen.preference.PreferenceDelegate
import com.evrovan.teemo.translatepen.util.FileUtils2
import kotlinx.android.synthetic.main.layout_trtest.*

class TRTestActivity : BaseActivity(){

    // Backed by the preference key "lastSpeed" with an empty default, so the first launch shows no
    // result.
    private val lastSpeedDelegate = PreferenceDelegate("lastSpeed","")
    private var lastSpeed: String by lastSpeedDelegate

    lateinit var viewModel: TestViewModel
    // 0 means no packet has been seen yet in the current test; the first callback sets it.
    private var startTime:Long = 0
    private var sentTimestamp: Long = 0
    private var isTesting = false
    // Time of the last displayed update, used to throttle the display.
    private var lastPacketTime: Long = 0
    // Size of one packet, used as the multiplier in the rate; defaults to 80 unless the input
    // field holds a number.
    var packageSize:Long = 80
    private val startLabel = "开始测速"
    private val stopLabel = "结束测试"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_trtest)
        setStatusBar(this,Color.WHITE,"light")
        header_tv_title.text = "翻译笔测试"
        iv_header_left.setOnClickListener{
            onBackPressed()
        }
        viewModel = ViewModelProviders.of(this).get(TestViewModel::class.java)
        btn_test_speed.setOnClickListener (SpeedTestClickListener())
        test_show.text = lastSpeed
    }

    inner class SpeedTestClickListener : View.OnClickListener{
        override fun onClick(p0: View?) {
            if(isTesting){
                isTesting = false
                btn_test_speed.text = startLabel
                // Stopping mirrors how the test was started: connected tests stop listening,
                // others unregister with an empty listener.
                if (viewModel.isConnected()){
                    viewModel.stopListening()
                }else{
                    viewModel.unregisterListener(packageSize.toInt(), object : InterruptListener{
                        override fun onInterrupt(receivePackageCount: Int) {
                        }
                    })
                }
                return
            }
            isTesting = true
            startTime = 0
            sentTimestamp = 0
            btn_test_speed.text = stopLabel
            et_packageSize.text?.let {
                if (!it.isNullOrEmpty()){
                    // Text that is not a number throws NumberFormatException, which is caught, so
                    // packageSize keeps its previous value.
                    try {
                        packageSize = it.toString().toLong()
                    }catch (e: Exception){
                        e.printStackTrace()
                    }
                }
            }
            logDebug(this@TRTestActivity,"packageSize=${packageSize}")
            if (viewModel.isConnected()){
                viewModel.startListening(packageSize.toInt(),object : InterruptListener {
                    override fun onInterrupt(receivePackageCount: Int) {
                        // The first callback only sets the clock, so rates are computed from the
                        // second callback on.
                        if (startTime == 0L){
                            startTime = System.currentTimeMillis()
                            lastPacketTime = System.currentTimeMillis()
                        }else{
                            // Callbacks within 200 ms of the last update are skipped, which also
                            // makes delay at least 200 ms when the rate is computed.
                            if (System.currentTimeMillis() - lastPacketTime < 200)
                                return
                            lastPacketTime = System.currentTimeMillis()
                            val endTime = System.currentTimeMillis()
                            var delay = endTime - startTime
                            // Rate is packageSize units per second, e.g. 80 × 500 packets × 1000 /
                            // 2000 ms = 20000, then formatted by formatKbOrMb.
                            var rate = packageSize*receivePackageCount*1000/delay
                            var loss = 0
                            var index = receivePackageCount
                            var aveInterval = delay/receivePackageCount
                            var formatRate = FileUtils2.formatKbOrMb(rate)
                            // The view and the saved preference are updated on the UI thread
                            // because the listener callback may come from another thread.
                            runOnUiThread {
                                var text =  "速度测试：\n" +
                                        "packageSize: $packageSize\n" +
                                        "index: $index \n" +
                                        "receivePackageCount: $receivePackageCount\n" +
                                        "aveInterval: $aveInterval\n" +
                                        "loss: $loss\n" +
                                        "rate: $formatRate"
                                logDebug(this,text)
                                // Saving the text lets onCreate show the last result on the next
                                // launch.
                                lastSpeed = text
                                test_show.text =  "速度测试：\n" +
                                        "packageSize: $packageSize\n" +
                                        "index: $index \n" +
                                        "receivePackageCount: $receivePackageCount\n" +
                                        "aveInterval: $aveInterval\n" +
                                        "loss: $loss\n" +
                                        "rate: $formatRate"
                            }
                        }
                    }
                })
            }else{
                // Same timing and rate calculation as the connected branch, but with the listener
                // registered through registerListener.
                viewModel.registerListener(packageSize.toInt(),object : InterruptListener{
                    override fun onInterrupt(receivePackageCount: Int) {
                        if (startTime == 0L){
                            startTime = System.currentTimeMillis()
                            lastPacketTime = System.currentTimeMillis()
                        }else{
                            if (System.currentTimeMillis() - lastPacketTime < 200)
                                return
                            lastPacketTime = System.currentTimeMillis()
                            val endTime = System.currentTimeMillis()
                            var delay = endTime - startTime
                            var rate = packageSize*receivePackageCount*1000/delay
                            var index = receivePackageCount
                            var loss = 0
                            var aveInterval = delay/receivePackageCount
                            var formatRate = FileUtils2.formatKbOrMb(rate)
                            runOnUiThread {
                                var text =  "速度测试：\n" +
                                        "packageSize: $packageSize\n" +
                                        "index: $index \n" +
                                        "receivePackageCount: $receivePackageCount\n" +
                                        "aveInterval: $aveInterval\n" +
                                        "loss: $loss\n" +
                                        "rate: $formatRate"
                                logDebug(this,text)
                                lastSpeed = text
                                test_show.text =  "速度测试：\n" +
                                        "packageSize: $packageSize\n" +
                                        "index: $index \n" +
                                        "receivePackageCount: $receivePackageCount\n" +
                                        "aveInterval: $aveInterval\n" +
                                        "loss: $loss\n" +
                                        "rate: $formatRate"
                            }
                        }
                    }
                })
            }


        }
    }
}
