/*
 * Shows the signed-in user's profile page: avatar, name, login-type icon, VIP badges, storage and
 * duration progress, and a hardware tip, and routes taps to settings, user-center and in-app
 * browser pages while sending pingbacks. onCreate gets a UserViewModel and observes two LiveData
 * streams. Each user emission goes through dispatchUser, which fills the views cached in
 * onCreateView, while the OTG flag toggles one button. Views are nullable fields set in
 * onCreateView and cleared in onDestroyView, so every update uses safe calls and does nothing
 * while no view exists. The equipment-show pingback is gated by three flags that the lifecycle
 * callbacks and dispatchUser update in turn.
 */
package com.evrovan.teemo.translatepen.business.home.view.fragment

import android.app.Activity
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.BitmapImageViewTarget
import com.evrovan.teemo.log.util.dp2px
import com.evrovan.teemo.translatepen.App
import com.evrovan.teemo.translatepen.Op
import com.evrovan.teemo.translatepen.Page
import com.evrovan.teemo.translatepen.R
import com.evrovan.teemo.translatepen.Tag
import com.evrovan.teemo.translatepen.analytics.APIManager
import com.evrovan.teemo.translatepen.business.home.view.WebVersionActivity
import com.evrovan.teemo.translatepen.business.pay.ActionHandledBrowserActivity
import com.evrovan.teemo.translatepen.business.pay.PayErrorMessages
import com.evrovan.teemo.translatepen.business.pay.VipInfo
import com.evrovan.teemo.translatepen.hardware.HardwareFacade
import com.evrovan.teemo.translatepen.manager.UserManager
import com.evrovan.teemo.translatepen.pingback.PingbackManager

class UserFragment : Fragment() {

    /**
     * Created in onCreate through ViewModelProviders scoped to this fragment; it must be set
     * before onResume and onActivityResult call refreshUser on it.
     */
    private lateinit var viewModel: UserViewModel

    /**
     * Forwards every emission, null included, to dispatchUser, which resets the name, badges and
     * usage displays when the user is null.
     */
    private val compoundedUserObserver = Observer<UserViewModel.CompoundedUser?> { user ->
        dispatchUser(user)
    }

    /**
     * Any value other than true, null included, hides the OTG button with GONE; the safe call
     * makes this a no-op before onCreateView or after onDestroyView.
     */
    private val otgVisibleObserver = Observer<Boolean?> { isShown ->
        this@UserFragment.otgButton?.visibility = if (isShown == true) {
            View.VISIBLE
        } else {
            View.GONE
        }
    }

    /**
     * userVisible mirrors the last setUserVisibleHint value, resumed is true between onResume and
     * onPause, and equipmentShowPending is re-armed by both of those callbacks and cleared only
     * once the pingback is sent.
     */
    private var userVisible = false
    private var resumed = false
    private var equipmentShowPending = false

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        userVisible = isVisibleToUser
        // Re-arming here lets one more equipment-show ping go out each time the visibility hint
        // changes, provided the other conditions also hold.
        equipmentShowPending = true
        reportEquipmentShow()
    }

    // Reports the hardware tip once while the page is visible, resumed and the tip is shown
    private fun reportEquipmentShow() {
        // If the tip icon is hidden because the user is not a hardware user, the flag stays
        // pending and dispatchUser calls this again when it makes the icon visible.
        if (userVisible && resumed && equipmentShowPending) {
            val tipIcon = hardwareInterestTipIcon
            if (tipIcon != null && tipIcon.visibility == View.VISIBLE) {
                equipmentShowPending = false
                PingbackManager.getInstance(this@UserFragment.activity).pingPage(
                        Page.tr_me_center,
                        Tag.tr_me_page_equipment_show)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The observers use the fragment, not its view, as lifecycle owner, so emissions can
        // arrive while the view fields are null and then only update what still exists.
        viewModel = ViewModelProviders.of(this).get(UserViewModel::class.java)
        viewModel.observeCompoundedUser().observe(this, compoundedUserObserver)
        viewModel.observeShowOTG().observe(this, otgVisibleObserver)
        // Called after both observers are attached.
        viewModel.start()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val inflate = inflater.inflate(R.layout.fragment_user, null)
        portraitView = inflate.findViewById(R.id.iv_portrait)
        loginTypeView = inflate.findViewById(R.id.iv_login_type)
        userNameView = inflate.findViewById(R.id.tv_user_name)
        badgeContainer = inflate.findViewById(R.id.badge_container)
        hardwareInterestTipText = inflate.findViewById(R.id.tv_hardware_interest_tip)
        hardwareInterestTipIcon = inflate.findViewById(R.id.iv_hardware_interest_tip)
        usageRegion = inflate.findViewById(R.id.usage_region)
        durationProgress = inflate.findViewById(R.id.progress_duration_used)
        durationLeftText = inflate.findViewById(R.id.tv_left_duration)
        storageProgress = inflate.findViewById(R.id.progress_storage_used)
        storageLeftText = inflate.findViewById(R.id.tv_left_storage)
        durationLabel = inflate.findViewById(R.id.tv_left_duration_label)
        otgButton = inflate.findViewById(R.id.otg_btn)
        // Bound after the fields are assigned, because several listeners are attached through
        // those nullable fields.
        bindClickListeners(inflate)
        return inflate
    }

    private fun bindClickListeners(root: View) {
        root.findViewById<View>(R.id.iv_setting).setOnClickListener {
            APIManager.getInstance().sendPingback(Page.tr_me_center.name, Tag.tr_me_page_common_setting.name, Op.click.name)
            APIManager.getInstance().sendPingback(Page.tr_other_page.name, Tag.click_app_setting.name, Op.click.name)
            // context!! throws if the fragment is detached when the click is handled.
            HardwareFacade.getNavigator().jumpToSetting(this@UserFragment.context!!)
        }

        val jumpToInfo = View.OnClickListener {
            // The request code 1209 is the one onActivityResult checks to refresh the user when
            // the user center returns RESULT_OK.
            HardwareFacade.getNavigator().jumpToUserCenter(this@UserFragment, UserManager.getInstance().userId2, UserManager.getInstance().username, false, 1209)
        }
        portraitView?.setOnClickListener(jumpToInfo)
        userNameView?.setOnClickListener(jumpToInfo)
        loginTypeView?.setOnClickListener(jumpToInfo)

        usageRegion?.setOnClickListener {
            // Each browser entry passes a title string and a path starting with /record_app/; the
            // membership path is reused by the badge container click in dispatchUser.
            ActionHandledBrowserActivity.launch(this@UserFragment.activity!!, getString(R.string.web_activity_title_interests_detail), "/record_app/rights_detail")
            PingbackManager.getInstance(this@UserFragment.activity).pingPage(
                    Page.tr_me_center,
                    Tag.tr_me_page_assets_click)
        }

        root.findViewById<View>(R.id.trans_order_btn).setOnClickListener {
            ActionHandledBrowserActivity.launch(this@UserFragment.activity!!, getString(R.string.web_activity_title_order_list), "/record_app/order_list")
            PingbackManager.getInstance(this@UserFragment.context).pingPage(
                    Page.tr_me_center,
                    Tag.tr_me_page_trans_records_click)
        }

        root.findViewById<View>(R.id.purchase_record_btn).setOnClickListener {
            ActionHandledBrowserActivity.launch(this@UserFragment.activity!!, getString(R.string.web_activity_title_purchase_history), "/record_app/recharge_list")
            PingbackManager.getInstance(this@UserFragment.context).pingPage(
                    Page.tr_me_center,
                    Tag.tr_me_page_buy_records_click)
        }

        root.findViewById<View>(R.id.purchase_membership_btn).setOnClickListener {
            ActionHandledBrowserActivity.launch(this@UserFragment.activity!!, getString(R.string.web_activity_title_membership), "/record_app/recharge_vip")
            PingbackManager.getInstance(this@UserFragment.context).pingPage(
                Page.tr_me_center,
                Tag.tr_me_page_vipcenter_click)
        }

        root.findViewById<View>(R.id.purchase_trans_cards_btn).setOnClickListener {
            ActionHandledBrowserActivity.launch(this@UserFragment.activity!!, getString(R.string.web_activity_title_purchase_cards), "/record_app/recharge_trans_card")
            PingbackManager.getInstance(this@UserFragment.context).pingPage(
                Page.tr_me_center,
                Tag.tr_me_page_timepay_click)
        }

        otgButton?.setOnClickListener {
            APIManager.getInstance().sendPingback(Page.tr_me_center.name, Tag.tr_me_page_otg.name, Op.click.name)
            HardwareFacade.getNavigator().jumpToGuide(this@UserFragment.context!!)
        }

        root.findViewById<View>(R.id.sync_btn).setOnClickListener {
            APIManager.getInstance().sendPingback(Page.tr_me_center.name, Tag.tr_me_page_computer.name, Op.click.name)
            startActivity(Intent(this@UserFragment.context!!, WebVersionActivity::class.java))
        }

        root.findViewById<View>(R.id.help_and_feedback_btn).setOnClickListener {
            APIManager.getInstance().sendPingback(Page.tr_me_center.name, Tag.tr_me_page_help_feedback.name, Op.click.name)
            HardwareFacade.getNavigator().jumpToWifiSetting(this@UserFragment.context!!)
        }
    }

    override fun onResume() {
        super.onResume()
        // Sets resumed and re-arms the pending flag before reporting, so the ping can fire on each
        // resume while visible; refreshUser then requests data that arrives through
        // compoundedUserObserver.
        resumed = true
        equipmentShowPending = true
        reportEquipmentShow()
        viewModel.refreshUser()
    }

    override fun onPause() {
        super.onPause()
        // Only resumed is cleared; a pending ping stays armed for the next resume.
        resumed = false
    }

    /**
     * View references cached in onCreateView and all set back to null in onDestroyView so the
     * fragment stops holding the old view tree.
     */
    private var portraitView : ImageView? = null
    private var loginTypeView : ImageView? = null
    private var userNameView : TextView?= null
    private var badgeContainer : LinearLayout? = null
    private var hardwareInterestTipText : View? = null
    private var hardwareInterestTipIcon : View? = null
    private var usageRegion: View? = null
    private var durationProgress: ProgressBar? = null
    private var durationLeftText: TextView? = null
    private var storageProgress: ProgressBar? = null
    private var storageLeftText: TextView? = null
    private var durationLabel: TextView? = null
    private var otgButton: View? = null

    private fun dispatchUser(user: UserViewModel.CompoundedUser?) {
        portraitView?.let {
            // With a null user no load starts and the avatar keeps whatever it last showed.
            if (user != null) {
                Glide.with(it.context)
                        .load(user.portraitUrl)
                        .asBitmap()
                        .centerCrop()
                        .placeholder(R.drawable.img_my_sogou)
                        .into(CircularAvatarTarget(it, this@UserFragment, user))
            }
        }

        userNameView?.run {
            text = user?.userName ?: ""
        }

        loginTypeView?.run {
            // Set to INVISIBLE first, so it keeps its space, and shown only when loginType matches
            // one of the five known strings; a null or unknown type leaves it invisible.
            visibility = View.INVISIBLE
            val resId = when (user?.loginType ?: "") {
                "LT_PHONE" -> R.drawable.ic_login_phone
                "LT_SOGOU" -> R.drawable.ic_login_sogou
                "LT_WEIBO" -> R.drawable.ic_login_weibo
                "LT_QQ" -> R.drawable.ic_login_qq
                "LT_WECHAT" -> R.drawable.ic_login_wechat
                else -> null
            }
            if (resId != null) {
                visibility = View.VISIBLE
                setImageResource(resId)
            }
        }

        // Sorted ascending by vipLevel, so levels 100 and 1 show the standard badge before the
        // platinum one; a null user or null list gives no badges.
        val list = user?.vipInfos
                ?.sortedWith(VipInfoComparator())
                ?: emptyList()
        // Cleared before re-adding so repeated emissions do not stack duplicate badges.
        badgeContainer?.removeAllViews()
        list.forEach {
            // Levels missing from vipIcons add no badge.
            val resId = vipIcons[it.vipLevel]
            if (resId != null) {
                val image = ImageView(context)
                val layoutParams: LinearLayout.LayoutParams = LinearLayout.LayoutParams(20f.dp2px(), 20f.dp2px())
                layoutParams.rightMargin = 4f.dp2px()
                image.setImageResource(resId)
                badgeContainer?.addView(image, layoutParams)
            }
        }

        badgeContainer?.run {
            // Hidden when no level produced a badge; the click listener is set again on every
            // dispatch.
            visibility = if (childCount > 0) View.VISIBLE else View.GONE
            this.setOnClickListener {
                ActionHandledBrowserActivity.launch(this@UserFragment.activity!!, getString(R.string.web_activity_title_membership), "/record_app/recharge_vip")
                PingbackManager.getInstance(this@UserFragment.activity).pingPage(
                        Page.tr_me_center,
                        Tag.tr_me_page_vip_icon_click)
            }
        }

        storageProgress?.max = 100
        // Plain let rather than ?.let, so a null user or null storageUsage takes the first branch
        // and resets progress to 0 and both numbers to 0.
        user?.storageUsage.let {
            if (it == null) {
                storageProgress?.progress = 0
                storageLeftText?.text = formatProgress(0, 0)
            } else {
                // Used over total, scaled to the max of 100 and truncated: 5400 of 36000 seconds
                // gives 15, and the text shows 1.5 and 10.0 hours.
                storageProgress?.progress = ((1F * it.usedInSec / it.totalInSec) * 100).toInt()
                storageLeftText?.text = formatProgress(it.usedInSec, it.totalInSec)
            }
        }

        durationProgress?.max = 100
        val durationCardUsage = user?.durationCardUsage
        val transferRightsUsage = user?.transferRightsUsage
        // Transfer rights win over a duration card when both exist, and the label switches between
        // the service and duration strings to match.
        if (durationCardUsage == null && transferRightsUsage == null) {
            durationLabel?.text = getString(R.string.trans_duration)
            durationProgress?.progress = 0
            durationLeftText?.text = formatProgress(0, 0)
        } else if (transferRightsUsage != null) {
            durationLabel?.text = getString(R.string.trans_service)
            // Progress is the elapsed share of the rights window at serverTime: start 0, end 200,
            // server time 50 gives 25; the text shows the end date formatted by
            // PayErrorMessages.formatDate.
            durationProgress?.progress = ((1F * (transferRightsUsage.serverTime - transferRightsUsage.minRightStart) / (transferRightsUsage.maxRightEnd - transferRightsUsage.minRightStart)) * 100).toInt()
            durationLeftText?.text = String.format(getString(R.string.trans_rights_progress_format), PayErrorMessages.formatDate(transferRightsUsage.maxRightEnd))
        } else if (durationCardUsage != null) {
            durationLabel?.text = getString(R.string.trans_duration)
            durationProgress?.progress = ((1F * durationCardUsage.usedInSec / durationCardUsage.totalInSec) * 100).toInt()
            durationLeftText?.text = formatProgress(durationCardUsage.usedInSec, durationCardUsage.totalInSec)
        }

        if (user?.isHardwareUser == true) {
            hardwareInterestTipText?.visibility = View.VISIBLE
            hardwareInterestTipIcon?.visibility = View.VISIBLE
            // Called after the icon is made visible so a pending equipment-show ping can fire now
            // rather than waiting for the next resume.
            reportEquipmentShow()
        } else {
            hardwareInterestTipText?.visibility = View.GONE
            hardwareInterestTipIcon?.visibility = View.GONE
        }

        // Listeners are attached even when the tip is hidden; a GONE view receives no taps.
        val onHardwareInterestClicked = View.OnClickListener {
            ActionHandledBrowserActivity.launch(this@UserFragment.activity!!, getString(R.string.web_activity_title_hardware_interest), "/record_app/activity_send_rights")
            PingbackManager.getInstance(this@UserFragment.activity).pingPage(
                    Page.tr_me_center,
                    Tag.tr_me_page_equipment_click)
        }
        hardwareInterestTipText?.setOnClickListener(onHardwareInterestClicked)
        hardwareInterestTipIcon?.setOnClickListener(onHardwareInterestClicked)
    }

    /**
     * Both values are turned into hour text and placed in progress_format in the order used, then
     * total.
     */
    private fun formatProgress(usedInSec: Long, totalInSec: Long): String {
        val used = formatHours(usedInSec)

        val total = formatHours(totalInSec)

        return String.format(getString(R.string.progress_format), used, total)
    }

    /**
     * Zero stays as "0" with no decimal. Any other value is divided by 3600 and shown with one
     * decimal, so 5400 becomes "1.5". The format uses the default locale, so the decimal separator
     * can differ by device.
     */
    private fun formatHours(usedInHour: Long): String {
        var used: String = usedInHour.toString()
        if (usedInHour != 0L) {
            used = String.format("%.1f", 1F * usedInHour / 3600)
        }
        return used
    }

    private class CircularAvatarTarget(private val view: ImageView, private val fragment: UserFragment, private val user: UserViewModel.CompoundedUser) : BitmapImageViewTarget(view) {
        /**
         * Ignores the view passed to the constructor and sets the drawable on the fragment's
         * current portraitView; if that view was destroyed during the load, nothing is set.
         */
        override fun setResource(resource: Bitmap) {
            fragment.portraitView?.let {
                // Create a Bitmap Drawable, the corner will be round
                val dr = RoundedBitmapDrawableFactory.create(it.context!!.resources, resource)
                dr.isCircular = true
                it.setImageDrawable(dr)
            }
        }
    }

    /**
     * Generic over T, but each argument is cast to VipInfo and compared by vipLevel with
     * compareValues, giving ascending level order.
     */
    private class VipInfoComparator<T> : Comparator<T> {
        override fun compare(a: T, b: T): Int = compareValues((a as VipInfo).vipLevel, (b as VipInfo).vipLevel)

    }

    override fun onDestroyView() {
        super.onDestroyView()
        loginTypeView = null
        portraitView = null
        userNameView = null
        badgeContainer = null
        hardwareInterestTipText = null
        hardwareInterestTipIcon = null
        usageRegion = null
        durationProgress = null
        durationLeftText = null
        storageProgress = null
        storageLeftText = null
        durationLabel = null
        otgButton = null
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the user-center launch with code 1209 and an OK result triggers a refresh and the
        // nickname-change ping, which is sent through the application context.
        if (requestCode == 1209 && resultCode == Activity.RESULT_OK) {
            viewModel.refreshUser()
            PingbackManager.getInstance(App.getApplication()).pingPage(Page.tr_me_center, Tag.tr_me_page_finish_change_nickname)
        }
    }

    companion object {
        /**
         * Maps vipLevel values to badge drawables; only these four levels produce a badge in
         * dispatchUser.
         */
        private val vipIcons: Map<Int, Int> = mapOf(
                1 to R.drawable.ic_vip_standard,
                2 to R.drawable.ic_vip_advanced,
                100 to R.drawable.ic_vip_platinum,
                101 to R.drawable.ic_vip_diamond)
    }
}
