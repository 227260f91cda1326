/*
 * Shows a centred dialog asking the user to start a trial or buy a membership for one paid right,
 * in one of three looks picked by a check state. The companion's show() stores the right type, a
 * description and the state name in the fragment arguments. onCreate reads the type, onCreateView
 * inflates the layout, finds the views, parses the state and fills text and click handlers, and
 * onStart sizes the window and takes over the back key. Every button and the back key report to
 * the hosting activity, which is cast to OnRightCheckButtonClickedListener, and each also sends a
 * pingback event chosen by right type and state.
 */
package com.evrovan.teemo.translatepen.business.pay

import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import com.evrovan.teemo.log.util.enlargeTouchArea
import com.evrovan.teemo.translatepen.App
import com.evrovan.teemo.translatepen.Page
import com.evrovan.teemo.translatepen.R
import com.evrovan.teemo.translatepen.Tag
import com.evrovan.teemo.translatepen.pingback.PingbackManager

/**
 * Dialog whose content is fixed by three arguments; every handler reads rightType and checkState
 * rather than the bundle again.
 */
class RightCheckDialogFragment : DialogFragment() {
    /**
     * View references are filled in onCreateView and cleared in onDestroyView, so they are null
     * whenever no view exists and are always used with safe calls.
     */
    private var topIcon: ImageView? = null
    private var positiveButton: TextView? = null
    private var negativeButton: TextView? = null
    private var titleView: TextView? = null
    private var contentView: TextView? = null
    private var rootView: View? = null
    private var smallPositiveButton: TextView? = null
    /**
     * Read from the arguments in onCreate and passed back in every listener callback; it also
     * selects the pingback page and tag.
     */
    private lateinit var rightType: String
    private lateinit var pingbackManager: PingbackManager
    /**
     * Assigned in onCreateView; onStart runs after that, so both the close button and the back-key
     * handler can read it.
     */
    private lateinit var checkState: RightCheckHelper.CheckSate

    /**
     * Host activity contract; each callback receives the right type so one activity can serve
     * several rights.
     */
    interface OnRightCheckButtonClickedListener {
        fun onCloseClicked(rightType: String)

        fun onNotNowClicked(rightType: String)

        fun onFreeTrialClicked(rightType: String)

        fun onGetMembershipClicked(rightType: String)
    }

    /**
     * Picks one of three layouts for the state; any other state runs the empty branch and leaves
     * the inflated layout untouched.
     */
    private fun applyState(state: RightCheckHelper.CheckSate) {
        when (state) {
            RightCheckHelper.CheckSate.TrialEnd -> {
                showTrialEnd()
            }
            RightCheckHelper.CheckSate.VipEnd -> {
                showVipEnd()
            }
            RightCheckHelper.CheckSate.HasTrialOpportunity -> {
                showHasTrialOpportunity()
            }
            else -> {
            }
        }
    }

    /**
     * Trial offer: the large button opens membership, the small button starts the free trial, and
     * the "not now" button is hidden.
     */
    private fun showHasTrialOpportunity() {
        // Only the two known right types send a pingback; any other type still fills the dialog
        // but logs nothing.
        if (rightType == "GT_SESS_RIGTHTS") {
            pingbackManager.pingPage(Page.tr_translate_dialog_page, Tag.trans_free_show)
        } else if (rightType == "GT_SIMU_RIGTHTS") {
            pingbackManager.pingPage(Page.tr_simulinterpret, Tag.simu_free_show)
        }
        topIcon?.setImageResource(R.drawable.ic_crown_free)
        titleView?.text = getString(R.string.seven_days_free)
        // The description argument is put into the localized format string, and arguments must be
        // present, which show() ensures through bindArguments.
        contentView?.text = String.format(getString(R.string.seven_days_free_content_format), arguments!!.getString("bundle_key_right_desc"))
        positiveButton?.text = getString(R.string.get_membership)
        positiveButton?.setOnClickListener {
            (activity as OnRightCheckButtonClickedListener).onGetMembershipClicked(rightType)
            if (rightType == "GT_SESS_RIGTHTS") {
                pingbackManager.pingPage(Page.tr_translate_dialog_page, Tag.trans_free_openvip_click)
            } else if (rightType == "GT_SIMU_RIGTHTS") {
                pingbackManager.pingPage(Page.tr_simulinterpret, Tag.simu_free_openvip_click)
            }
        }
        // INVISIBLE, not GONE, so the hidden button still takes up its space in the layout.
        negativeButton?.visibility = View.INVISIBLE
        smallPositiveButton?.visibility = View.VISIBLE
        smallPositiveButton?.text = getString(R.string.free_trial)
        // Free-trial click informs the activity first, then logs the trial click tag for the right
        // type.
        smallPositiveButton?.setOnClickListener {
            (activity as OnRightCheckButtonClickedListener).onFreeTrialClicked(rightType)
            if (rightType == "GT_SESS_RIGTHTS") {
                pingbackManager.pingPage(Page.tr_translate_dialog_page, Tag.trans_free_click)
            } else if (rightType == "GT_SIMU_RIGTHTS") {
                pingbackManager.pingPage(Page.tr_simulinterpret, Tag.simu_free_click)
            }
        }
    }

    /**
     * Membership expired: the large button offers membership again and "not now" replaces the
     * small trial button.
     */
    private fun showVipEnd() {
        if (rightType == "GT_SESS_RIGTHTS") {
            pingbackManager.pingPage(Page.tr_translate_dialog_page, Tag.trans_vip_expired_show)
        } else if (rightType == "GT_SIMU_RIGTHTS") {
            pingbackManager.pingPage(Page.tr_simulinterpret, Tag.simu_vip_expired_show)
        }
        topIcon?.setImageResource(R.drawable.ic_crown_timesup)
        titleView?.text = getString(R.string.membership_end)
        contentView?.text = String.format(getString(R.string.open_vip_content_format), arguments!!.getString("bundle_key_right_desc"))
        positiveButton?.text = getString(R.string.get_membership)
        positiveButton?.setOnClickListener {
            (activity as OnRightCheckButtonClickedListener).onGetMembershipClicked(rightType)
            if (rightType == "GT_SESS_RIGTHTS") {
                pingbackManager.pingPage(Page.tr_translate_dialog_page, Tag.trans_vip_expired_openvip_click)
            } else if (rightType == "GT_SIMU_RIGTHTS") {
                pingbackManager.pingPage(Page.tr_simulinterpret, Tag.simu_vip_expired_openvip_click)
            }
        }
        smallPositiveButton?.visibility = View.INVISIBLE
        negativeButton?.visibility = View.VISIBLE
        negativeButton?.text = getString(R.string.not_now)
        // "Not now" logs the same cancel tag that the close button and back key log in the VipEnd
        // state.
        negativeButton?.setOnClickListener {
            (activity as OnRightCheckButtonClickedListener).onNotNowClicked(rightType)
            if (rightType == "GT_SESS_RIGTHTS") {
                pingbackManager.pingPage(Page.tr_translate_dialog_page, Tag.trans_vip_expired_cancel_click)
            } else if (rightType == "GT_SIMU_RIGTHTS") {
                pingbackManager.pingPage(Page.tr_simulinterpret, Tag.simu_vip_expired_cancel_click)
            }
        }
    }

    /**
     * Trial ended: the same two-button arrangement as VipEnd, but with trial-end title, text and
     * tags.
     */
    private fun showTrialEnd() {
        if (rightType == "GT_SESS_RIGTHTS") {
            pingbackManager.pingPage(Page.tr_translate_dialog_page, Tag.trans_free_end_show)
        } else if (rightType == "GT_SIMU_RIGTHTS") {
            pingbackManager.pingPage(Page.tr_simulinterpret, Tag.simu_free_end_show)
        }
        topIcon?.setImageResource(R.drawable.ic_crown_timesup)
        titleView?.text = getString(R.string.free_trial_end)
        contentView?.text = String.format(getString(R.string.seven_days_free_end_content_format), arguments!!.getString("bundle_key_right_desc"))
        positiveButton?.text = getString(R.string.get_membership)
        positiveButton?.setOnClickListener {
            (activity as OnRightCheckButtonClickedListener).onGetMembershipClicked(rightType)
            if (rightType == "GT_SESS_RIGTHTS") {
                pingbackManager.pingPage(Page.tr_translate_dialog_page, Tag.trans_free_end_openvip_click)
            } else if (rightType == "GT_SIMU_RIGTHTS") {
                pingbackManager.pingPage(Page.tr_simulinterpret, Tag.simu_free_end_openvip_click)
            }
        }
        smallPositiveButton?.visibility = View.INVISIBLE
        negativeButton?.visibility = View.VISIBLE
        negativeButton?.text = getString(R.string.not_now)
        // The cancel tag here matches the one used for TrialEnd in the close and back-key
        // handlers.
        negativeButton?.setOnClickListener {
            (activity as OnRightCheckButtonClickedListener).onNotNowClicked(rightType)
            if (rightType == "GT_SESS_RIGTHTS") {
                pingbackManager.pingPage(Page.tr_translate_dialog_page, Tag.trans_free_end_cancel_click)
            } else if (rightType == "GT_SIMU_RIGTHTS") {
                pingbackManager.pingPage(Page.tr_simulinterpret, Tag.simu_free_end_cancel_click)
            }
        }
    }

    /**
     * Reads the right type early, before any view or listener needs it; missing arguments throw
     * here through the !! operator.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setStyle has to run before the dialog is created, so it is called in onCreate.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.CenterDialog)
        pingbackManager = PingbackManager.getInstance(App.getApplication())
        rightType = arguments!!.getString("bundle_key_right_type")
    }

    /**
     * The dialog exists by onStart, so window and key setup is done here rather than in
     * onCreateView.
     */
    override fun onStart() {
        super.onStart()
        dialog?.let {
            // Stays cancelable, but touching outside does nothing; back is handled by the key
            // listener below.
            it.setCancelable(true)
            it.setCanceledOnTouchOutside(false)
            // Releasing the back key is handled like the close button
            it.setOnKeyListener { dialog, keyCode, event -> if (keyCode == KeyEvent.KEYCODE_BACK) {
                // The back key arrives as a press and then a release; only the release calls
                // onCloseClicked and returns true, consuming it, while the press and all other
                // keys return false and take their normal path.
                if (event!!.action == KeyEvent.ACTION_UP) {
                    (activity as OnRightCheckButtonClickedListener).onCloseClicked(rightType)
                    // Same state-to-tag mapping as the close button in onCreateView; a new state
                    // or tag has to be added in both places.
                    when (checkState) {
                        RightCheckHelper.CheckSate.HasTrialOpportunity -> {
                            if (rightType == "GT_SESS_RIGTHTS") {
                                pingbackManager.pingPage(Page.tr_translate_dialog_page, Tag.trans_free_cancel_click)
                            } else if (rightType == "GT_SIMU_RIGTHTS") {
                                pingbackManager.pingPage(Page.tr_simulinterpret, Tag.simu_free_cancel_click)
                            }
                        }
                        RightCheckHelper.CheckSate.VipEnd -> {
                            if (rightType == "GT_SESS_RIGTHTS") {
                                pingbackManager.pingPage(Page.tr_translate_dialog_page, Tag.trans_vip_expired_cancel_click)
                            } else if (rightType == "GT_SIMU_RIGTHTS") {
                                pingbackManager.pingPage(Page.tr_simulinterpret, Tag.simu_vip_expired_cancel_click)
                            }
                        }
                        RightCheckHelper.CheckSate.TrialEnd -> {
                            if (rightType == "GT_SESS_RIGTHTS") {
                                pingbackManager.pingPage(Page.tr_translate_dialog_page, Tag.trans_free_end_cancel_click)
                            } else if (rightType == "GT_SIMU_RIGTHTS") {
                                pingbackManager.pingPage(Page.tr_simulinterpret, Tag.simu_free_end_cancel_click)
                            }
                        }
                        else -> {}
                    }
                    return@setOnKeyListener true
                }
            }
                false }
            // Sizes the window to its content and centres it on screen.
            it.window?.run {
                setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT)
                // The attributes are copied, changed and assigned back, because the window applies
                // a new gravity only when attributes is set again.
                val param = attributes
                param.gravity = Gravity.CENTER
                attributes = param
            }
        }
    }


    /**
     * Inflated without a parent, so the window size comes from onStart and not from layout params.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.fragment_chat_simul_interest_dialog, null) as View
        // The close button works like the back key: it notifies the activity, then logs the cancel
        // tag for the current state.
        rootView?.findViewById<View>(R.id.close_btn)?.setOnClickListener {
            (activity as OnRightCheckButtonClickedListener).onCloseClicked(rightType)
            when (checkState) {
                RightCheckHelper.CheckSate.HasTrialOpportunity -> {
                    if (rightType == "GT_SESS_RIGTHTS") {
                        pingbackManager.pingPage(Page.tr_translate_dialog_page, Tag.trans_free_cancel_click)
                    } else if (rightType == "GT_SIMU_RIGTHTS") {
                        pingbackManager.pingPage(Page.tr_simulinterpret, Tag.simu_free_cancel_click)
                    }
                }
                RightCheckHelper.CheckSate.VipEnd -> {
                    if (rightType == "GT_SESS_RIGTHTS") {
                        pingbackManager.pingPage(Page.tr_translate_dialog_page, Tag.trans_vip_expired_cancel_click)
                    } else if (rightType == "GT_SIMU_RIGTHTS") {
                        pingbackManager.pingPage(Page.tr_simulinterpret, Tag.simu_vip_expired_cancel_click)
                    }
                }
                RightCheckHelper.CheckSate.TrialEnd -> {
                    if (rightType == "GT_SESS_RIGTHTS") {
                        pingbackManager.pingPage(Page.tr_translate_dialog_page, Tag.trans_free_end_cancel_click)
                    } else if (rightType == "GT_SIMU_RIGTHTS") {
                        pingbackManager.pingPage(Page.tr_simulinterpret, Tag.simu_free_end_cancel_click)
                    }
                }
                else -> {}
            }
        }
        topIcon = rootView?.findViewById(R.id.iv_top_icon)
        positiveButton = rootView?.findViewById(R.id.main_positive_btn)
        negativeButton = rootView?.findViewById(R.id.negative_btn)
        titleView = rootView?.findViewById(R.id.title)
        contentView = rootView?.findViewById(R.id.content)
        smallPositiveButton = rootView?.findViewById(R.id.small_positive_btn)
        smallPositiveButton?.enlargeTouchArea(10f)
        // bindArguments stores state.name, so valueOf turns it back into the same constant; a name
        // that matches no constant makes valueOf throw IllegalArgumentException.
        val stateName = arguments!!.getString("bundle_key_right_state")
        checkState = RightCheckHelper.CheckSate.valueOf(stateName)
        // Has to run after the findViewById calls, or the safe calls would silently skip every
        // update.
        applyState(checkState)
        return rootView
    }

    /**
     * Drops the view references so a fragment that outlives its view does not hold the destroyed
     * hierarchy; onCreateView binds them again.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        topIcon = null
        rootView = null
        positiveButton = null
        negativeButton = null
        titleView = null
        contentView = null
        smallPositiveButton = null
    }

    companion object {

        /**
         * Reuses a fragment already registered under the tag and only swaps its arguments; for
         * example, calling show twice with different states shows the same instance with the newer
         * bundle.
         */
        fun show(fragmentManager: FragmentManager, rightType: String,rightDesc : String,visibleState: RightCheckHelper.CheckSate) {
            var fragment = fragmentManager.findFragmentByTag("fragment_tag_right_check_dialog_fragment") as RightCheckDialogFragment?
            if (fragment == null) {
                fragment = createFragment(rightType,rightDesc,visibleState)
            } else {
                bindArguments(fragment,rightType,rightDesc,visibleState)
            }
            fragment.show(fragmentManager, "fragment_tag_right_check_dialog_fragment")
        }

        /**
         * Only dismisses a fragment that is added; dismissAllowingStateLoss still works after the
         * activity has saved its state.
         */
        fun dismiss(fragmentManager: FragmentManager) {
            val fragment = fragmentManager.findFragmentByTag("fragment_tag_right_check_dialog_fragment")
            if (fragment != null && fragment.isAdded) {
                (fragment as RightCheckDialogFragment).dismissAllowingStateLoss()
            }
        }

        private fun createFragment(rightType: String,rightDesc : String,state: RightCheckHelper.CheckSate): RightCheckDialogFragment {
            return RightCheckDialogFragment().also { bindArguments(it,rightType,rightDesc,state)}
        }

        /**
         * Replaces the whole arguments bundle, so all three values always come from the same call;
         * the state is stored by name because the bundle keeps it as a string.
         */
        private fun bindArguments(fragment: Fragment, rightType : String,rightDesc : String,state :RightCheckHelper.CheckSate) {
            val bundle = Bundle()
            bundle.putString("bundle_key_right_type", rightType)
            bundle.putString("bundle_key_right_desc", rightDesc)
            bundle.putString("bundle_key_right_state", state.name)
            fragment.arguments=bundle
        }


    }

}
