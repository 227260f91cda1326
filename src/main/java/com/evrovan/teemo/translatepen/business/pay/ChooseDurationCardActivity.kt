/*
 * Lets the user pick duration cards to cover a target duration and returns the list through an
 * activity result. launch packs the cards and the target into the intent. onCreate unpacks them,
 * builds ChosenCardListAdapter with the target and fills it. Each selection change reruns
 * updateChosenSummary to show the covered time and whether it is enough. Confirm finishes with
 * RESULT_OK, while back and the header's left icon finish with RESULT_CANCELED, and all three put
 * durationCards under result_key_duration_cards.
 */
package com.evrovan.teemo.translatepen.business.pay

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.evrovan.teemo.log.util.setStatusBar
import com.evrovan.teemo.log.util.viewById
import com.evrovan.teemo.translatepen.R
import com.evrovan.teemo.translatepen.business.BaseActivity

class ChooseDurationCardActivity: BaseActivity() {

    private val cardListView = viewById<RecyclerView>(R.id.card_list)
    private val confirmButton = viewById<TextView>(R.id.confirm_btn)
    private val consumeDurationText = viewById<TextView>(R.id.consume_duration_text)
    private val chooseResultText = viewById<TextView>(R.id.choose_result_text)

    private lateinit var chosenCardListAdapter: ChosenCardListAdapter
    /**
     * The cards received from the intent. This same list is the one returned in every result
     * intent.
     */
    private val durationCards = arrayListOf<DurationCard>()
    /**
     * Compared directly against the summed durationInSec of the selected cards, and 0 when the
     * intent lacks the extra.
     */
    private var targetDuration = 0L

    companion object {
        fun launch(activity: Activity, durationCards: ArrayList<DurationCard>, targetDuration: Long, requestCode: Int) {
            val intent = Intent(activity, ChooseDurationCardActivity::class.java)
            // These extra keys must match the ones onCreate reads.
            intent.putExtra("intent_key_duration_cards", durationCards)
            intent.putExtra("intent_key_target_duration", targetDuration)
            activity.startActivityForResult(intent, requestCode)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_choose_duration_card)

        setStatusBar(this, Color.WHITE, "light")

        intent.getParcelableArrayListExtra<DurationCard>("intent_key_duration_cards").also { durationCards.addAll(it) }

        targetDuration = intent.getLongExtra("intent_key_target_duration", 0L)

        chosenCardListAdapter = ChosenCardListAdapter(targetDuration)

        setupHeader()

        setupRecyclerView()
    }

    private fun setupHeader() {
        findViewById<TextView>(R.id.header_tv_title)?.setText(R.string.title_choose_duration_card)
        findViewById<View>(R.id.iv_header_left)?.setOnClickListener {
            val intent = Intent()
            intent.putExtra("result_key_duration_cards", durationCards)
            setResult(RESULT_CANCELED, intent)
            finish()
        }
    }

    /**
     * Does not call super, so the activity finishes here with RESULT_CANCELED and the card list,
     * the same way the header's left icon does.
     */
    override fun onBackPressed() {
        val intent = Intent()
        intent.putExtra("result_key_duration_cards", durationCards)
        setResult(RESULT_CANCELED, intent)
        finish()
    }

    private fun setupRecyclerView() {
        cardListView.value?.layoutManager = LinearLayoutManager(this)
        cardListView.value?.adapter = chosenCardListAdapter
        cardListView.value?.itemAnimator = null
        cardListView.value?.setHasFixedSize(true)

        chosenCardListAdapter.replaceItems(durationCards)
        chosenCardListAdapter.setOnItemSelectedChangedListener(object : ChosenCardListAdapter.OnItemSelectedListener {
            override fun onItemSelected(location: Int) {
                updateChosenSummary()
                cardListView.value?.scrollToPosition(location)
            }
        })

        // 初始化选中卡片滚动到可见位置
        cardListView.value?.post {
            // Runs through post so the scroll happens after the list has its adapter and items and
            // has been laid out.
            cardListView.value?.also { rv ->
                var location = -1
                for (i in durationCards.indices) {
                    if (durationCards[i].selected) {
                        location = i
                        break
                    }
                }
                rv.scrollToPosition(location)
            }
        }

        updateChosenSummary()
    }

    private fun updateChosenSummary() {
        // Sums durationInSec over the selected items in the adapter's copy. For example, with a
        // target of 3600 and selected cards of 1800 and 3600, the sum is 5400, so the text shows
        // 3600 and the enough message. With only the 1800 card selected, it shows 1800 and the
        // not-enough message.
        val chosenDuration = chosenCardListAdapter.getItemsCopy().filter { it.selected }.map { it.durationInSec }.sum()
        consumeDurationText.value?.text = PayErrorMessages.formatDuration(Math.min(targetDuration, chosenDuration))
        if (chosenDuration >= targetDuration) {
            chooseResultText.value?.setTextColor(0xffff7b11.toInt())
            chooseResultText.value?.setText(R.string.choose_result_enough)

        } else {
            chooseResultText.value?.setTextColor(0xff908f9d.toInt())
            chooseResultText.value?.setText(R.string.choose_result_not_enough)
        }
        // The listener is set again on every summary update, and each new one does the same thing.
        confirmButton.value?.setOnClickListener {
            val intent = Intent()
            intent.putExtra("result_key_duration_cards", durationCards)
            setResult(RESULT_OK, intent)
            finish()
        }
    }
}
