/*
 * Checks whether the user may use one paid right, named by rightType, and publishes the answer
 * through a LiveData holding a load state plus a CheckSate. checkRights and startTrial both post a
 * loading state and call the pay service. On success they pass through requestAssets to
 * updateRightState, which picks the state; any failure posts an error with no value. Both return
 * early while the current value is loading. hasValidRight only reads the last posted value and
 * starts no request.
 */
package com.evrovan.teemo.translatepen.business.pay

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import com.evrovan.teemo.translatepen.App
import com.evrovan.teemo.translatepen.R
import com.evrovan.teemo.translatepen.business.state.LoadState
import com.evrovan.teemo.translatepen.business.state.LoadStateWithData

class RightCheckHelper(val rightType: String,
                       private val rightTrialType: String,
                       val rightDesc: String) {

    /**
     * Outcome of a rights check; only HasFullRight and HasTrialRight count as usable in
     * hasValidRight.
     */
    enum class CheckSate {
        HasFullRight,
        HasTrialRight,
        TrialEnd,
        VipEnd,
        HasTrialOpportunity
    }

    companion object

    private val checkStateLiveData by lazy {
        MutableLiveData<LoadStateWithData<CheckSate>>().apply {
            value = LoadStateWithData(LoadState.idle(), null)
        }
    }

    val checkStateResult: LiveData<LoadStateWithData<CheckSate>> get() = checkStateLiveData

    /**
     * Time left on an active trial, set by updateRightState; it stays 0 whenever the result is not
     * a running trial.
     */
    var remainingMs: Long = 0L
        private set

    fun checkRights() {
        if (checkStateLiveData.value?.loading == true) return

        checkStateLiveData.postValue(LoadStateWithData(LoadState(true, false, false,
                App.application!!.getString(R.string.loading_msg_check_rights)), null))
        requestAssets()
    }

    private fun requestAssets() {
        // One request fetches both this right's assets and the GT_VIP membership assets, because
        // the VIP ones decide between VipEnd and the trial states.
        PayApi.getPayService().getAsset(
                GetAssetRequest(listOf(rightType, "GT_VIP"), false),
                onSuccess = { getAssetResponse ->
                    if ("SUCCESS" == getAssetResponse.status.code) {
                        updateRightState(getAssetResponse.assets, getAssetResponse.status.currentTime)
                    } else {
                        checkStateLiveData.postValue(LoadStateWithData(LoadState.error(getAssetResponse.status.message), null))
                    }
                },
                onFailure = { errorMsg ->
                    checkStateLiveData.postValue(LoadStateWithData(LoadState.error(errorMsg), null))
                }
        )

    }

    private fun updateRightState(assets: List<AssetInfo>, currentTimeStr: String) {
        val currentTime = PayErrorMessages.parseLiteralTime(currentTimeStr)
        val vipFound = assets.any {it.goodsType == "GT_VIP"}

        // A paid (non-trial) asset counts only while the server time lies strictly between its
        // start and end.
        val hasFullRight = assets.any {
            it.goodsType == rightType
                    && it.sourceType != "AST_TRIAL"
                    && currentTime > PayErrorMessages.parseLiteralTime(it.expireFrom)
                    && currentTime < PayErrorMessages.parseLiteralTime(it.expireTo)
        }

        // Only the first trial asset is considered, and its bounds below are inclusive, unlike the
        // paid check above.
        val trialAsset = assets.firstOrNull {
            it.goodsType == rightType && it.sourceType == "AST_TRIAL"
        }

        // Reset first so a value from an earlier check does not survive when no trial is active;
        // e.g. trial end 10_000 and server time 4_000 leave 6_000.
        remainingMs = 0L

        val hasTrialRight = trialAsset?.let {
            val trialBegin = PayErrorMessages.parseLiteralTime(it.expireFrom)
            val trialEnd = PayErrorMessages.parseLiteralTime(it.expireTo)
            (trialBegin <= currentTime && trialEnd >= currentTime).also { result ->
                if (result) remainingMs = trialEnd - currentTime
            }
        } ?: false

        // Full right wins over trial. With neither, an existing trial asset means the trial has
        // lapsed: VipEnd if a GT_VIP asset exists, else TrialEnd. Only an account with no trial,
        // no membership and no paid asset of this type gets HasTrialOpportunity.
        val state = if (hasFullRight || hasTrialRight) {
            if (hasFullRight) {
                CheckSate.HasFullRight
            } else {
                CheckSate.HasTrialRight
            }
        } else trialAsset?.let {
            if (vipFound) {
                CheckSate.VipEnd
            } else {
                CheckSate.TrialEnd
            }
        } ?: if (vipFound || assets.any { it.goodsType == rightType && it.sourceType != "AST_TRIAL" }) {
            // A lapsed paid right (or membership) without a trial asset is not offered a trial.
            CheckSate.VipEnd
        } else CheckSate.HasTrialOpportunity

        checkStateLiveData.postValue(LoadStateWithData(LoadState.loaded(), state))
    }

    fun startTrial() {
        if (checkStateLiveData.value?.loading == true) return

        checkStateLiveData.postValue(LoadStateWithData(LoadState(true, false, false,
                App.application!!.getString(R.string.loading_msg_get_rights)), null))
        // ASSET_TRIAL_FUNC_ALREADY_USED is handled like success: either way the assets are fetched
        // again and updateRightState sets the state, so the loading value stays posted until then.
        PayApi.getPayService().trialFunc(
                TrialFuncRequest(rightTrialType),
                onSuccess = { trialFuncResponse ->
                    if (("SUCCESS" != trialFuncResponse.status.code)
                            && ("ASSET_TRIAL_FUNC_ALREADY_USED" != trialFuncResponse.status.code)) {
                        checkStateLiveData.postValue(LoadStateWithData(LoadState.error(trialFuncResponse.status.message), null))
                    } else {
                        requestAssets()
                    }
                },
                onFailure = { errorMsg ->
                    checkStateLiveData.postValue(LoadStateWithData(LoadState.error(errorMsg), null))
                }
        )
    }

    fun hasValidRight(): Boolean {
        val stateData = checkStateLiveData.value
        return if (stateData != null && stateData.loaded && !stateData.hasError && stateData.value != null) {
            stateData.value == CheckSate.HasFullRight || stateData.value == CheckSate.HasTrialRight
        } else {
            false
        }
    }

}
