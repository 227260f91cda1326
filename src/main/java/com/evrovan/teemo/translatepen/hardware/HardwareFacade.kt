/*
 * Gives the app one entry point to the hardware layer by mapping each abstract type (OtgManager,
 * VirtualBlueManager, WifiControlManager and so on) to the concrete singleton from the bluetooth,
 * OTG or Wi-Fi module. Getters hand out shared instances, so all callers see the same connection
 * state. Translation events from TranslateCore are adapted to the app's TranslateCallback. The
 * capability checks rebuild the pen config from the currently connected BLE address on every call,
 * so their answers follow whichever device is active.
 */
package com.evrovan.teemo.translatepen.hardware

import com.evrovan.teemo.bluetooth.BlueManager
import com.evrovan.teemo.bluetooth.penconfig.PenConfigFactory
import com.evrovan.teemo.bluetooth.penconfig.PenConfigKeys
import com.evrovan.teemo.translatepen.business.otg.OtgDownloadManager
import com.evrovan.teemo.translatepen.hardware.bluetooth.VirtualBlueManager
import com.evrovan.teemo.translatepen.hardware.bluetooth.VirtualStickManager
import com.evrovan.teemo.translatepen.hardware.callback.TranslateCallback
import com.evrovan.teemo.translatepen.hardware.device.CompatConfig
import com.evrovan.teemo.translatepen.hardware.otg.OtgManager
import com.evrovan.teemo.translatepen.hardware.otg.VirtualOtgDownloadManager
import com.evrovan.teemo.translatepen.hardware.view.HardwareViewRouter
import com.evrovan.teemo.translatepen.hardware.wifi.ServerSocketManager
import com.evrovan.teemo.translatepen.hardware.wifi.WifiControlManager
import com.evrovan.teemo.translatepen.hardware.wifi.WifiStickManager
import com.evrovan.teemo.translatepen.manager.StickManager
import com.evrovan.teemo.translatepen.manager.TeemoService
import com.evrovan.teemo.translatepen.manager.TranslateCore
import com.evrovan.teemo.translatepen.manager.TranslateListener

object HardwareFacade {
    fun getConnectedDeviceId(): String {
        // Reads whatever deviceId StickManager currently holds; nothing here checks that a device
        // is connected.
        return StickManager.getInstance().deviceInfo.deviceId
    }

    fun getActiveDeviceAddress(): String {
        // Gives "" when no BLE device is connected, and the isSupport checks below pass that value
        // on.
        return BlueManager.getInstance().connectBleDevice?.address ?: ""
    }

    fun getPenProductName(): String {
        // Builds the config with no address, unlike the isSupport checks.
        return PenConfigFactory.createConfig().displayName
    }

    fun getOtgProxy(): OtgManager  {
        // The fully qualified name is needed because the imported OtgManager is the interface type
        // that this method returns.
        return com.evrovan.teemo.translatepen.business.otg.OtgManager.INSTANCE
    }

    fun getOtgDevice(): VirtualOtgDownloadManager  {
        return OtgDownloadManager.INSTANCE
    }

    fun getBluetoothProxy() : VirtualBlueManager {
        return BlueManager.getInstance()
    }

    fun getCompatConfig(): CompatConfig {
        return PenConfigCompat
    }

    fun getWifiProxy() : WifiControlManager {
        // Written fully qualified for the same reason: the simple name is taken by the imported
        // interface.
        return com.evrovan.teemo.wifi.WifiControlManager.instance
    }

    fun getWifiClient() : ServerSocketManager {
        return com.evrovan.teemo.wifi.ServerSocketManager.instance
    }

    fun getBluetoothManager(): VirtualStickManager {
        return StickManager.getInstance()
    }

    fun getWifiManager(): WifiStickManager {
        return com.evrovan.teemo.wifi.WifiStickManager.INSTANCE
    }

    fun getNavigator(): HardwareViewRouter {
        return ActivityNavigator
    }

    fun registerTranslateListener(translateListener: TranslateCallback) {
        // Each call adds a new adapter and nothing here removes it, so registering twice delivers
        // each event twice.
        TranslateCore.getInstance().addTranslateListener(object : TranslateListener {
            // A translation starting maps to added and its end maps to updated.
            override fun onNewStart(translate: com.evrovan.teemo.translatepen.room.Translate) = translateListener.onTranslateAdded(translate)
            override fun onTranslateEnd(translate: com.evrovan.teemo.translatepen.room.Translate) = translateListener.onTranslateUpdated(translate)
            override fun onError(msg: String?) = translateListener.onError(msg)
        })
    }

    fun isSupportAutoDelete(): Boolean {
        // A new config is created per call, and the result depends only on whether its
        // supportedKeys contains the key.
        return PenConfigFactory.createConfig(getActiveDeviceAddress())
                .supportedKeys.contains(PenConfigKeys.autodelKey)
    }

    fun isSupportRecType(): Boolean {
        return PenConfigFactory.createConfig(getActiveDeviceAddress())
                .supportedKeys.contains(PenConfigKeys.recTypeKey)
    }

    fun isSupportRecMode(): Boolean {
        return PenConfigFactory.createConfig(getActiveDeviceAddress())
                .supportedKeys.contains(PenConfigKeys.recModeKey)
    }

    fun isSupportLight(): Boolean {
        return PenConfigFactory.createConfig(getActiveDeviceAddress())
                .supportedKeys.contains(PenConfigKeys.lightKey)
    }
}
