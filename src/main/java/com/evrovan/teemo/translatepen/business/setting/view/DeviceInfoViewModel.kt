/*
 * Backs the device settings screen with LiveData for connection, battery, firmware version, free
 * space and messages from the pen and the server. reportDeviceInfo sends the pen's identifiers and
 * stores the equ_id returned by the server. Only then does it call fetchFirmwareUpdate, which
 * queries upgrade info with that id. A connection listener is registered in loadFreeSpace and
 * removed in unregisterStateListener, and a disconnect clears the report guard. Free space is
 * cached in shared preferences by syncStorageSpace and read back by loadFreeSpace. Unbinding and
 * user settings go to the server through APIManager, with results posted to LiveData or only
 * logged.
 */
package com.evrovan.teemo.translatepen.business.setting.view

import android.app.Application
import android.arch.lifecycle.AndroidViewModel
import android.arch.lifecycle.MutableLiveData
import android.bluetooth.BluetoothDevice
import android.content.Context
import com.evrovan.teemo.bluetooth.penconfig.PenConfigFactory
import com.evrovan.teemo.log.util.logDebug
import com.evrovan.teemo.log.util.logError
import com.evrovan.teemo.translatepen.App
import com.evrovan.teemo.translatepen.Op
import com.evrovan.teemo.translatepen.Page
import com.evrovan.teemo.translatepen.Tag
import com.evrovan.teemo.translatepen.analytics.APIManager
import com.evrovan.teemo.translatepen.hardware.bluetooth.ConnectStateListener
import com.evrovan.teemo.translatepen.hardware.bluetooth.State
import com.evrovan.teemo.translatepen.hardware.view.DeviceVersion
import com.evrovan.teemo.translatepen.manager.StickManager
import com.evrovan.teemo.translatepen.manager.UserManager
import com.evrovan.teemo.translatepen.pingback.PingbackManager
import com.evrovan.teemo.wifi.WifiControlManager

class DeviceInfoViewModel(application: Application) : AndroidViewModel(application) {

    // guards against reporting the device more than once per connection
    var upgradeChecking = false

    val penManager = StickManager.getInstance()

    val connectedLiveData = MutableLiveData<Boolean>()

    val batteryLiveData = penManager.batteryStatus

    val versionLiveData = MutableLiveData<DeviceVersion>()

    val infoLiveData = MutableLiveData<String>()

    val freeSpaceLiveData = MutableLiveData<Long>()

    val messageLiveData = MutableLiveData<String>()

    fun fetchFirmwareUpdate() {
        // lastTimestamp is the equ_id saved by reportDeviceInfo's success callback, so this query
        // relies on that report having finished first.
        APIManager.getInstance().getUpgradeInfo(getApplication(), App.getInstance()!!.lastTimestamp,0,{
            logDebug(this, "checkUpdate $it")
            if (it != null && it.upgradable_info != null){
                App.getInstance()?.hasUpdate = true
                val release = it.upgradable_info.release
                // Only the first entry of firmwares.add supplies the url, md5, size and from/to
                // versions passed into DeviceVersion.
                val addItem = it.upgradable_info.firmwares.add[0]
                val from = addItem.from_version
                val to = addItem.to_version
                versionLiveData.postValue(DeviceVersion(release.version, release.updates, addItem.url, addItem.md5, addItem.size,
                        from, to, release.alert))
            }else{
                // Posting null tells observers there is no upgrade, and hasUpdate is cleared to
                // match.
                versionLiveData.postValue(null)
                App.getInstance()?.hasUpdate = false
            }
        },{
            logError(this, it)
        })
    }

    fun reportDeviceInfo() {

        // vs holds the firmware version. All three values must be present; only a missing ssn is
        // logged.
        val sn = StickManager.getSn()
        val ssn = penManager.ssn
        val vs = penManager.version

        logDebug(this, "checkUpgrade equ_id = ${App.getInstance()?.lastTimestamp} sn=$sn | ssn=$ssn | version=$vs")
        if (sn.isNullOrEmpty() || ssn.isNullOrEmpty() || vs.isNullOrEmpty()) {
            if (ssn.isNullOrEmpty()) {
                logError(this, "ssn未获取到")
            }
            return
        }

        // The flag is set before the request and only cleared by a disconnect, so a failed report
        // is not retried until the pen reconnects.
        if (upgradeChecking) {
            return
        }

        upgradeChecking = true

        // The !! on ssn and version rest on the non-empty check above, which read the same
        // properties.
        APIManager.getInstance().reportResult(getApplication(),
                StickManager.getSn(),
                penManager.ssn!!,
                penManager.version!!,
                "",
                penManager.bleVersion,
                "",
                success = {
                    App.getInstance()?.lastTimestamp = it.equ_id
                    logDebug(this, "reportInfo success equ_id:${it.equ_id}")
                    fetchFirmwareUpdate()
                },
                fail = {
                    logError(this, "翻译笔上报设备状态失败")
                }
        )
    }

    /**
     * Only connected and disconnected states are handled; every other state is ignored.
     */
    private val stateListener = object : ConnectStateListener {
        override fun onStateChange(device: BluetoothDevice?, state: State) {
            if (state == State.STATE_CONNECTED) {
                connectedLiveData.postValue(true)
            } else if (state == State.STATE_DISCONNECTED) {
                connectedLiveData.postValue(false)
                // Clearing the guard lets the next connection report device info again.
                upgradeChecking = false
            }
        }
    }

    fun loadFreeSpace() {
        // This is where the connection listener is registered; unregisterStateListener is its
        // counterpart.
        penManager.blueManager.registerResultListener(stateListener)
        if (PenConfigFactory.createConfig().isFreeSpaceSupported()){
            // Gives the value last cached by syncStorageSpace, or 0 if it never ran.
            val spaceSize = App.getApplication()!!.getSharedPreferences("APP_STICK_SPACESIZE", Context.MODE_PRIVATE).getLong("FREE_SPACE",0L)
            freeSpaceLiveData.postValue(spaceSize)
        }
    }


    fun updateVolume(flag: Byte, isChecked: Boolean) {
        // when muted, 0 is sent as the tip volume in place of the volume
        val cmd: Byte = if (isChecked) 0.toByte() else flag
        StickManager.getInstance().changeVolume(cmd, flag)
    }

    /** 0 bound, 1 unbinding, 2 unbound. */
    var unbindState = 0
    /** true once the pen is unbound, false when unbinding failed. */
    val unbindLiveData = MutableLiveData<Boolean>()

    /**
     * Unbinds the pen from the account on the server, then sends the pen its depair command
     * (which drops the link). A given password must be the pen hotspot's (channel name from index 8).
     */
    fun unbind(password: String? = null) {
        // A null password skips the check; a wrong one posts false without touching unbindState or
        // the server.
        if (password != null && password != WifiControlManager.instance.getPassword().drop(8)) {
            unbindLiveData.postValue(false)
            return
        }
        // The state stays 1 while the server call is pending, then becomes 2 on success or returns
        // to 0 on failure.
        unbindState = 1
        APIManager.getInstance().unbind(getApplication(), {
            unbindState = 2
            // The pen is disconnected only after the server confirms the unbind.
            penManager.disconnectDevice()
            unbindLiveData.postValue(true)
        }, {
            logError(this, "unbind fail $it")
            unbindState = 0
            unbindLiveData.postValue(false)
        })
    }

    fun syncStorageSpace() {
        if (PenConfigFactory.createConfig().isFreeSpaceSupported()){
            // The callback gives total, free and second sizes; all three are cached, but only free
            // is posted to the screen.
            StickManager.getInstance().getSpaceSize({total,free,second->
                App.getApplication()!!.getSharedPreferences("APP_STICK_SPACESIZE", Context.MODE_PRIVATE).edit().putLong("FREE_SPACE",free).apply()
                App.getApplication()!!.getSharedPreferences("APP_STICK_SPACESIZE", Context.MODE_PRIVATE).edit().putLong("TOTAL_SPACE",total).apply()
                App.getApplication()!!.getSharedPreferences("APP_STICK_SPACESIZE", Context.MODE_PRIVATE).edit().putLong("SECOND_SPACE",second).apply()
                freeSpaceLiveData.postValue(free)
            },{
            })
        }
    }

    fun resetDeviceState() {
        // Despite its name, this fetches user settings. It posts "success" or the server's message
        // to messageLiveData, and the error code is dropped.
        APIManager.getInstance().getUserSettings(getApplication(),
                {
                    messageLiveData.postValue("success")

                },
                { msg, code ->
                    messageLiveData.postValue(msg)

                })
    }

    fun setUserSetting(key: String, action: Boolean) {
        val map = HashMap<String, String>()
        // "light" and "autodel" each send two pingbacks, one with on/off and one with 1/0, and
        // store the flag in UserManager; other keys skip this local work.
        if (key == "light") {
            map.put("switch", if (action) "on" else "off")
            PingbackManager.getInstance(getApplication()).pingWithParams(Page.tr_device_manage_page.name, Tag.auto_hidden_voice.name, map)
            UserManager.getInstance().ifLight = if (action) 1 else 0
            val pingbackMap = HashMap<String, String>()
            pingbackMap["switch"] = if (action) "1" else "0"
            APIManager.getInstance().sendPingback(Page.tr_device_manage_page.name, Tag.device_set_light_off.name, Op.click.name, pingbackMap)
        }

        if (key == "autodel") {
            map.put("switch", if (action) "on" else "off")
            PingbackManager.getInstance(getApplication()).pingWithParams(Page.tr_device_manage_page.name, Tag.auto_delete_voice.name, map)
            UserManager.getInstance().autoDel = if (action) 1 else 0
            val pingbackMap = HashMap<String, String>()
            pingbackMap["switch"] = if (action) "1" else "0"
            APIManager.getInstance().sendPingback(Page.tr_device_manage_page.name, Tag.device_set_auto_clear_voice.name, Op.click.name, pingbackMap)
        }
        // The server update is sent for every key whatever the local branches did, and its outcome
        // is only logged.
        APIManager.getInstance().postUserSetting(getApplication(),
                key,
                if (action) 1 else 0,
                {
                    logError(this, "setUserSet success")
                },
                {
                    logError(this, "setUserSet fail")
                }
        )
    }

    /**
     * Call this when the screen goes away, so the listener registered in loadFreeSpace stops
     * posting to this ViewModel.
     */
    fun unregisterStateListener() {
        penManager.blueManager.unregisterResultListener(stateListener)
    }
}
