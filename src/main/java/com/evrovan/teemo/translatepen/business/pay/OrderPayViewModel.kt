/*
 * Drives an order payment screen: setOrderInfo stores the order, starts an expiry countdown and
 * fetches the user's assets, which applyAssets turns into duration cards with a preselected set
 * meant to cover the order's unpaid seconds. Observers watch three LiveData streams for card
 * loading state, remaining time and the confirm result, and the getters summarise the current
 * selection. confirmTransOrder then submits the selected card ids, plus any free-language asset,
 * for the order. setOrderInfo must run before anything that reads orderInfo, because that field is
 * lateinit and reading it unset throws.
 */
package com.evrovan.teemo.translatepen.business.pay

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import com.evrovan.teemo.translatepen.business.state.LoadState
import com.evrovan.teemo.translatepen.business.state.LoadStateWithData

class OrderPayViewModel : ViewModel() {

    private val durationCards = ArrayList<DurationCard>()
    private lateinit var orderInfo: SimpleOrderInfo
    /**
     * Seconds of the order's records whose language supports free transfer, summed in applyAssets.
     */
    private var usedDuration: Long = 0L
    /**
     * Seconds still to cover with cards: timeNeedToPay at first, then reduced by usedDuration in
     * applyAssets when a free-language asset exists.
     */
    var pendingDuration: Long = 0L
        private set

    private var hasVip: Boolean = false

    /**
     * Whether the preselected cards cover pendingDuration; only applyAssets sets it, so
     * setDurationCards leaves it unchanged.
     */
    private var durationSufficient: Boolean = false

    private var freeLanguageAsset: AssetInfo? = null

    private val mainHandler = Handler(Looper.getMainLooper())

    // Posts the remaining time every second until the order expires or is closed
    private val countdownRunnable = object : Runnable {
        override fun run() {
            // Milliseconds left on the elapsed-realtime clock; e.g. expiry 65000 and now 5000
            // posts 60000.
            val diff = orderInfo.expiredElapsedTime - SystemClock.elapsedRealtime()
            if (diff > 0 && orderInfo.orderState != "TOS_CLOSED") {
                countDownLiveData.postValue(diff)
                mainHandler.postDelayed(this, 1000)
            } else {
                // Out of time or already closed: the order is marked closed, -1 is posted as the
                // end signal and no further tick is scheduled, which ends the loop.
                orderInfo.orderState = "TOS_CLOSED"
                countDownLiveData.postValue(-1)
            }
        }
    }

    private val durationCardRefreshStateLiveData: MutableLiveData<LoadState> by lazy {
        MutableLiveData<LoadState>().apply { value = LoadState.idle() }
    }
    val refreshStateSource: LiveData<LoadState>
        get() = durationCardRefreshStateLiveData

    private val countDownLiveData: MutableLiveData<Long> by lazy {
        // Holds null until the first countdown tick posts a value.
        MutableLiveData<Long>().apply { value = null }
    }
    val countDownSource: LiveData<Long>
        get() = countDownLiveData

    private val confirmStateLiveData: MutableLiveData<LoadStateWithData<ConfirmTransOrderResponse>> by lazy {
        MutableLiveData<LoadStateWithData<ConfirmTransOrderResponse>>().apply { value = LoadStateWithData(LoadState.idle(), null) }
    }
    val confirmResult: LiveData<LoadStateWithData<ConfirmTransOrderResponse>>
        get() = confirmStateLiveData

    fun copyDurationCards(): ArrayList<DurationCard> {
        return ArrayList(durationCards)
    }

    fun getSelectedDuration(): Long {
        // Sums the selected cards only, e.g. selected cards of 600 and 1200 seconds give 1800.
        return durationCards.filter { it.selected }
                .map { it.durationInSec }
                .sum()
    }

    fun getSelectedCount(): Int {
        return durationCards.count { it.selected }
    }

    fun getFirstSelectedTitle(): String {
        return durationCards.firstOrNull { it.selected }?.desc ?: ""
    }

    fun hasVipAsset() = hasVip

    fun isDurationSufficient() = durationSufficient

    fun hasFreeLanguageAsset() = freeLanguageAsset != null

    fun getFreeLanguageAssetName() = freeLanguageAsset?.name ?: ""

    fun getUsedDuration() = usedDuration

    fun hasAnyUsableCard(): Boolean {
        // True only if some card is both selected and boostable.
        return durationCards.any { it.selected && it.canBoost }
    }

    fun getFirstSelectedType(): String? {
        return durationCards.firstOrNull { it.selected }?.speed
    }

    fun getOrderDuration(): Long {
        return orderInfo.durationInSec
    }

    fun getOrder(): SimpleOrderInfo = orderInfo

    fun setOrderInfo(orderInfo: SimpleOrderInfo) {
        this.orderInfo = orderInfo
        // 计算
        pendingDuration = orderInfo.timeNeedToPay
        // The pendingDuration set above is provisional; applyAssets overwrites it once the asset
        // request succeeds.
        loadAssets()
        // Removing the queued tick first keeps a repeated setOrderInfo from running two countdown
        // loops; run() does the first tick at once on the calling thread, and later ticks run on
        // the main looper.
        mainHandler.removeCallbacks(countdownRunnable)
        countdownRunnable.run()
    }

    override fun onCleared() {
        // Stops the countdown so the handler no longer reposts the runnable after the ViewModel is
        // gone.
        mainHandler.removeCallbacks(countdownRunnable)
        super.onCleared()
    }

    fun confirmTransOrder(cancelTransFlag: Boolean) {
        confirmStateLiveData.postValue(LoadStateWithData(LoadState.loading(), null))
        // Sends the ids of the selected cards, with the free-language asset id appended when one
        // exists, and passes cancelTransFlag as the boost field.
        PayApi.getTransOrderApi().confirmTransOrder(
            ConfirmTransOrderRequest(
                orderId = orderInfo.orderId,
                cardIds = durationCards.filter { it.selected }.map { it.id }.toCollection(ArrayList()).apply { freeLanguageAsset?.let { add(it.assetId) } },
                boost = cancelTransFlag
            ),
            {
                // Only a SUCCESS code moves the order to transferring and drops its record tags;
                // loaded is posted for any response, so observers must read the status code
                // themselves.
                if (it.status.code == "SUCCESS") {
                    orderInfo.orderState = "TOS_TRANSFERRING"
                    PayApi.notifyTagsRemoved(orderInfo.orderId, orderInfo.recordSnaps.map { recordSnap -> recordSnap.recordId })
                }
                confirmStateLiveData.postValue(LoadStateWithData(LoadState.loaded(), it))
            },
            {
                confirmStateLiveData.postValue(LoadStateWithData(LoadState.error(it), null))
            }
        )
    }

    fun setDurationCards(cards: ArrayList<DurationCard>) {
        // Replaces the list wholesale; pendingDuration and durationSufficient are not recomputed.
        this.durationCards.clear()
        durationCards.addAll(cards)
        durationCardRefreshStateLiveData.postValue(LoadState.loaded())
    }

    fun loadAssets() {
        durationCardRefreshStateLiveData.postValue(LoadStateWithData(LoadState.loading(), null))
        // Asks for five goods types at once: the three card or rights types, VIP and the
        // free-language rights.
        PayApi.getPayService().getAsset(
            GetAssetRequest(
                goodsTypes = listOf("GT_TRANSFERCARD_2019C1", "GT_TRANSFERCARD", "GT_TRANSFER_RIGHTS", "GT_VIP", "GT_FREE_LANGUAGE_RIGHTS"),
                valid = false
            ),
            {
                if ("SUCCESS" == it.status.code) {
                    applyAssets(it.assets)
                } else {
                    // A reply whose code is not SUCCESS is reported as an error with the server's
                    // message, and the cards stay as they were.
                    durationCardRefreshStateLiveData.postValue(LoadStateWithData(LoadState.error(it.status.message), null))
                }
            },
            {
                durationCardRefreshStateLiveData.postValue(LoadStateWithData(LoadState.error(it), null))
            }
        )
    }

    /**
     * mustAssets必须要用的
     * quickAssets快速券
     * slowAssets慢速
     * freeLanguageAsset 免费语种充值包
     */
    private fun applyAssets(assetInfos: List<AssetInfo>) {
        val mustAssets = ArrayList<DurationCard>()
        val quickAssets = ArrayList<DurationCard>()
        val slowAssets = ArrayList<DurationCard>()
        val restAssets = ArrayList<DurationCard>()
        // cardResult1 gathers a fallback pick used when nothing covers the time, and cardResult2 a
        // pick that does; lookups rely on DurationCard's equals and hashCode.
        val cardResult1 = HashSet<DurationCard>()
        val cardResult2 = HashSet<DurationCard>()

        hasVip = assetInfos.any { it.goodsType == "GT_VIP" }
        freeLanguageAsset = assetInfos.firstOrNull { it.goodsType == "GT_FREE_LANGUAGE_RIGHTS" }

        // 初始化时长相关
        usedDuration = orderInfo.recordSnaps.filter { LanguageManager.supportsFreeTransfer(it.language) }.map {
            // Only records in languages that support free transfer count toward usedDuration.
            PayErrorMessages.parseSeconds(it.duration)
        }.sum()

        pendingDuration = if (freeLanguageAsset != null) {
            // E.g. timeNeedToPay 3600 with 1200 free-language seconds leaves 2400 to cover.
            orderInfo.timeNeedToPay - usedDuration
        } else {
            orderInfo.timeNeedToPay
        }

        assetInfos.filter {
            it.goodsType == "GT_TRANSFERCARD_2019C1" || it.goodsType == "GT_TRANSFER_RIGHTS"
        }.forEach {
            // Must cards start selected, but the final pass below resets the flag of every card,
            // so a must card that is not picked ends up unselected.
            mustAssets.add(
                DurationCard(
                    it.assetId,
                    PayErrorMessages.parseLiteralTime(it.expireTo),
                    it.name,
                    durationInSec = PayErrorMessages.parseSeconds(it.valueDuration),
                    selected = true,
                    isFreeCard = false,
                    speed = it.transferSpeed,
                    canBoost = it.canBoost
                )
            )
        }

        assetInfos.filter {
            it.goodsType == "GT_TRANSFERCARD" && PayErrorMessages.parseSeconds(it.valueDuration) > 0
        }.forEach {
            val durationCard = DurationCard(
                it.assetId,
                PayErrorMessages.parseLiteralTime(it.expireTo),
                it.name,
                durationInSec = PayErrorMessages.parseSeconds(it.valueDuration),
                selected = false,
                isFreeCard = false,
                speed = it.transferSpeed,
                canBoost = it.canBoost
            )
            // Quick cards come first, then boostable ones, then the rest; a card is never put in
            // two groups.
            if (it.transferSpeed == "TS_QUICK") {
                quickAssets.add(durationCard)
            } else if (it.canBoost) {
                slowAssets.add(durationCard)
            } else {
                restAssets.add(durationCard)
            }
        }
        // 排序
        val comparator = DurationCardComparator
        val comNew = PriorityComparator(comparator)
        // Orders quick before slow, then boostable first, then earliest expiry and shortest
        // duration, so the first must card that is large enough wins.
        mustAssets.sortWith(comNew)
        quickAssets.sortWith(comparator)
        slowAssets.sortWith(comparator)
        restAssets.sortWith(comparator)

        // Nothing needs picking when the free-language asset already clears the whole pending
        // time.
        var isSatisfiedAll = pendingDuration == 0L && freeLanguageAsset != null
        // A single must card has to cover pendingDuration alone; must cards are never added
        // together.
        for (u in mustAssets) {
            // 选择方案,必须的和最便宜的同时选择
            if (isSatisfiedAll) {
                break
            }
            // 普通、一定能选最便宜的
            if (u.durationInSec >= pendingDuration) {
                // The chosen card fills both sets, so it stays selected whichever set is used at
                // the end.
                cardResult1.add(u)
                cardResult2.add(u)
                isSatisfiedAll = true
            }
        }
        // A non-empty cardResult1 means a fallback is fixed and later groups must not add to it.
        var isFindCheap = cardResult1.isNotEmpty()

        val dec = comparator
        // Re-sorted by expiry and duration alone, which sets the display order of must cards.
        mustAssets.sortWith(dec)
        val cardList = ArrayList<ArrayList<DurationCard>>()
        cardList.add(quickAssets)
        cardList.add(slowAssets)
        cardList.add(restAssets)

        // Each group is tried on its own, and cards from different groups are never combined; e.g.
        // pending 3000 with quick cards of 1800 and 1800 reaches 3600 on the second card and
        // selects both.
        for (cards in cardList) {
            if (isSatisfiedAll)
                break
            // A partial pick from a group that fell short is discarded before the next group is
            // tried.
            cardResult2.clear()
            var pick = 0L
            for (u in cards) {
                pick += u.durationInSec
                // The fallback takes cards only from the first non-empty group, and only up to the
                // point where that group stops adding cards.
                if (!isFindCheap) {
                    cardResult1.add(u)
                }
                cardResult2.add(u)
                if (pick >= pendingDuration) {
                    isSatisfiedAll = true
                    break
                }
            }
            isFindCheap = cardResult1.isNotEmpty()
        }

        if (!isSatisfiedAll) {
            // With no group able to cover the time, the selection falls back to cardResult1.
            cardResult2.clear()
        }

        this.durationCards.clear()

        // Display order: must cards, then quick, slow and remaining cards.
        this.durationCards.addAll(mustAssets)
        this.durationCards.addAll(quickAssets)
        this.durationCards.addAll(slowAssets)
        this.durationCards.addAll(restAssets)

        // 取出缓存，设置是否被选中
        val selectedCards = if (isSatisfiedAll) cardResult2 else cardResult1
        // Every card's flag is rewritten here, so any selected value set when the card was built
        // is discarded.
        durationCards.forEach { it.selected = selectedCards.contains(it) }

        // True also when the free-language asset alone covered the time and no card is selected.
        durationSufficient = isSatisfiedAll

        durationCardRefreshStateLiveData.postValue(LoadState.loaded())
    }

    /**
     * Ranks must cards by speed, then boostability, and falls back to the expiry and duration
     * order only on a tie.
     */
    private class PriorityComparator(private val comparator: Comparator<DurationCard>) :
            Comparator<DurationCard> {
        override fun compare(lhs: DurationCard, rhs: DurationCard): Int {
            val lhsIsQuick = lhs.speed == "TS_QUICK"
            val rhsIsQuick = rhs.speed == "TS_QUICK"

            // Speed decides only between a TS_QUICK card and a TS_SLOW card; any other speed pair
            // goes on to the boost check.
            if (lhsIsQuick && rhs.speed == "TS_SLOW") {
                return -1
            } else if (lhs.speed == "TS_SLOW" && rhsIsQuick) {
                return 1
            }

            if (lhs.canBoost && !rhs.canBoost) {
                return -1
            }
            if (!lhs.canBoost && rhs.canBoost) {
                return 1
            }

            return comparator.compare(lhs, rhs)
        }
    }

    /**
     * Earliest expiry first; on equal expiry the shorter card comes first, so the cards that
     * expire soonest are used up first.
     */
    private object DurationCardComparator : Comparator<DurationCard> {
        override fun compare(lhs: DurationCard, rhs: DurationCard): Int {
            val d = compareValues(lhs.expiredDate, rhs.expiredDate)
            return if (d == 0) {
                compareValues(lhs.durationInSec, rhs.durationInSec)
            } else {
                d
            }
        }
    }

}
