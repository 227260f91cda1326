/*
 * Builds one combined picture of the logged-in user for observers by merging the locally stored
 * user row with profile and asset data from the pay service, and separately reports whether OTG is
 * supported whenever the Bluetooth connection state changes. start() runs refreshUser(), which
 * reads the login user on a background thread and at once posts either a result rebuilt from
 * cached responses or a bare local one. It then fetches user info and, only after that succeeds,
 * assets. updateCompoundedUser keeps the last two responses so a later refresh can show full data
 * before the network answers.
 */
package com.evrovan.teemo.translatepen.business.home.view.fragment

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel
import android.bluetooth.BluetoothDevice
import android.os.Handler
import android.os.Looper
import android.support.annotation.Keep
import com.evrovan.teemo.translatepen.App
import com.evrovan.teemo.translatepen.business.pay.GetAssetRequest
import com.evrovan.teemo.translatepen.business.pay.GetAssetResponse
import com.evrovan.teemo.translatepen.business.pay.GetUserInfoRequest
import com.evrovan.teemo.translatepen.business.pay.GetUserInfoResponse
import com.evrovan.teemo.translatepen.business.pay.PayApi
import com.evrovan.teemo.translatepen.business.pay.PayErrorMessages
import com.evrovan.teemo.translatepen.business.pay.VipInfo
import com.evrovan.teemo.translatepen.hardware.HardwareFacade
import com.evrovan.teemo.translatepen.hardware.bluetooth.ConnectStateListener
import com.evrovan.teemo.translatepen.hardware.bluetooth.State
import com.evrovan.teemo.translatepen.room.MyDatabase
import com.evrovan.teemo.translatepen.room.User
import com.evrovan.teemo.translatepen.room.UserDao
import com.evrovan.teemo.translatepen.util.ThreadUtil

class UserViewModel : ViewModel() {

    /**
     * Last successful responses, written by updateCompoundedUser and read from the background
     * thread in refreshUser; the cached path is taken only when both are non-null.
     */
    private var assetResponse: GetAssetResponse? = null
    private var userInfoResponse: GetUserInfoResponse? = null

    /**
     * Opened on first use, which happens on a background thread; App.getApplication() must be
     * non-null or the !! throws.
     */
    private val userDao: UserDao by lazy {
        val instance = App.getApplication()
        MyDatabase.getDatabase(instance!!).userDao()
    }

    /**
     * The usage fields stay null and isHardwareUser stays false in the local-only value built by
     * postCompoundedUser.
     */
    @Keep data class CompoundedUser(
            val userName:String,
            val portraitUrl:String,
            val loginType:String?,

            val vipInfos:List<VipInfo>?,
            val storageUsage: StorageUsage?,
            val durationCardUsage: DurationCardUsage?,
            val transferRightsUsage: DurationRightsUsage?,
            val isHardwareUser: Boolean
    )
    @Keep data class StorageUsage(val totalInSec:Long, val usedInSec:Long)
    @Keep data class DurationCardUsage(val totalInSec:Long, val usedInSec:Long)
    /**
     * Earliest start and latest end over all current rights, plus the server's current time when
     * it was computed, all parsed by PayErrorMessages.parseLiteralTime.
     */
    @Keep data class DurationRightsUsage(val minRightStart:Long, val maxRightEnd:Long, val serverTime:Long)

    /**
     * Starts as null, so observers see no user until a refresh posts one.
     */
    private val compoundedUser by lazy { MutableLiveData<CompoundedUser?>().apply { value = null } }
    private val showOTG by lazy  { MutableLiveData<Boolean>().apply { value = false } }

    fun observeShowOTG():LiveData<Boolean> = showOTG

    fun start () {
        refreshUser()
        HardwareFacade.getBluetoothProxy().addConnectStateListener(bluetoothListener)
    }

    fun observeCompoundedUser():LiveData<CompoundedUser?> = compoundedUser


    /**
     * Handler posts run in order, so the immediate value is always posted before loadUserInfo
     * starts the network requests.
     */
    fun  refreshUser () {
        ThreadUtil.runInBackground {
            val userEntity = userDao.getLoginUser()
            if (userEntity == null) {
                // With no logged-in user, null is emitted and no network requests are made.
                compoundedUser.postValue(null)
                return@runInBackground
            }

            val ass = assetResponse
            val uir = userInfoResponse
            if (ass != null && uir != null) {
                mainHandler.post { updateCompoundedUser(userEntity.loginType, ass, uir) }
            } else {
                mainHandler.post{ postCompoundedUser(userEntity) }
            }
            mainHandler.post{ loadUserInfo(userEntity)
            }
        }
    }

    private fun loadUserInfo (userEntity:User) {

        // Both failure callbacks do nothing, so observers keep whatever value was last posted.
        PayApi.getPayService().getUserInfo(GetUserInfoRequest(), { getUserInfoResponse ->

            ThreadUtil.runInBackground {
                // The local row is only written when the server's avatar or nickname differs from
                // it.
                if(userEntity.head != getUserInfoResponse.userInfo.avatarUrl) {
                    userDao.updateHeader(userEntity.userId, getUserInfoResponse.userInfo.avatarUrl)
                }
                if(userEntity.nickName != getUserInfoResponse.userInfo.nickname) {
                    userDao.updateNickname(userEntity.userId, getUserInfoResponse.userInfo.nickname)
                }
            }

            PayApi.getPayService().getAsset(GetAssetRequest(
                    listOf("GT_TRANSFERCARD_2019C1", "GT_TRANSFERCARD", "GT_TRANSFER_RIGHTS"),
                    false), {
                updateCompoundedUser(userEntity.loginType, it, getUserInfoResponse)
            }, { /* 查询资产出错，暂不处理 */ })

        }, { /* 查询失败，暂不处理 */ })
    }

    private fun postCompoundedUser (userEntity: User) {
        compoundedUser.postValue(CompoundedUser(userEntity.nickName, userEntity.head,
                userEntity.loginType, null, null, null, null, false))
    }

    private fun updateCompoundedUser(loginType: String?, assetResponse: GetAssetResponse, userInfoResponse: GetUserInfoResponse) {

        this.assetResponse = assetResponse
        this.userInfoResponse = userInfoResponse

        // "now" is the server's time from the asset response, not the device clock.
        val now = PayErrorMessages.parseLiteralTime(assetResponse.status.currentTime)
        // Rights and 2019C1 cards only need to be unexpired, while the GT_TRANSFERCARD filter
        // below also requires the start time to have passed.
        val allireghts = assetResponse.assets.filter { (it.goodsType == "GT_TRANSFER_RIGHTS" || it.goodsType == "GT_TRANSFERCARD_2019C1") &&
                now <= PayErrorMessages.parseLiteralTime(it.expireTo)
        }
        val alicards = assetResponse.assets.filter { it.goodsType == "GT_TRANSFERCARD" &&
                PayErrorMessages.parseLiteralTime(it.expireFrom) <= now &&
                PayErrorMessages.parseLiteralTime(it.expireTo) >= now
        }

        val storageUsage = StorageUsage(PayErrorMessages.parseSeconds(userInfoResponse.userInfo.totalStorageTime),
                PayErrorMessages.parseSeconds(userInfoResponse.userInfo.storageUsage))
        val maxEnd = allireghts.map { PayErrorMessages.parseLiteralTime(it.expireTo) }.maxOrNull()
        val minStart = allireghts.map { PayErrorMessages.parseLiteralTime(it.expireFrom) }.minOrNull()
        // Example: rights spanning 100..200 and 150..300 give minStart 100 and maxEnd 300, and
        // with now 250 the result is (100, 300, 250). If now is 50, or there are no rights, it is
        // null. Gaps between rights are not considered.
        val rightUsage =  if(maxEnd != null && minStart != null && maxEnd > minStart && now in minStart..maxEnd)
                            DurationRightsUsage(minStart, maxEnd, now) else null

        // Total is the sum of each card's maxValueDuration, and used is max minus remaining
        // valueDuration. Example: one card with max 3600 and value 1000 gives total 3600 and used
        // 2600. The doubles are truncated by toLong.
        val total = alicards.sumByDouble { PayErrorMessages.parseSeconds(it.maxValueDuration).toDouble()}.toLong()
        val used = alicards.sumByDouble { PayErrorMessages.parseSeconds(it.maxValueDuration).toDouble() - PayErrorMessages.parseSeconds(it.valueDuration).toDouble() }.toLong()
        compoundedUser.postValue(CompoundedUser(userInfoResponse.userInfo.nickname, userInfoResponse.userInfo.avatarUrl,
                loginType,
                userInfoResponse.userInfo.vipInfos, storageUsage, DurationCardUsage(total, used), rightUsage, PayApi.hasTransferRight(allireghts)))
    }

    private val mainHandler = Handler(Looper.getMainLooper())


    private val bluetoothListener = object : ConnectStateListener {
        override fun onStateChange(device: BluetoothDevice?, state: State) {
            // Device and state are ignored. The config is re-read on every change, and postValue
            // is used so the callback can arrive on any thread.
            showOTG.postValue(HardwareFacade.getCompatConfig().isSupportOtg())
        }
    }

    override fun onCleared() {
        super.onCleared()
        // Pairs with the registration in start, so no state callbacks reach this model after it is
        // cleared.
        HardwareFacade.getBluetoothProxy().removeConnectStateListener(bluetoothListener)
    }

}
