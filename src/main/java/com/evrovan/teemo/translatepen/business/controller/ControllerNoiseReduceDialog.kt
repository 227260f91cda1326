/*
 * Shows a full-width dialog anchored to the bottom of the screen with three noise-reduction rows:
 * Real, Augmented and PureVoice. The caller stores the current noise value with setNoiseArgs.
 * onCreateView checks the matching box, hides rows whose mode is absent from
 * RemoteController.noises and sets up each row's click. A click checks that row, unchecks the
 * others through the shared checkBoxes list and reports the mode to the host activity. The dialog
 * is then dismissed 200 ms later.
 */
package com.evrovan.teemo.translatepen.business.controller

import android.os.Bundle
import android.os.Handler
import android.support.constraint.ConstraintLayout
import android.support.v4.app.DialogFragment
import android.support.v4.app.Fragment
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import com.evrovan.teemo.bluetooth.compatible.s1e1.S1E1Protocol
import com.evrovan.teemo.translatepen.R
import com.evrovan.teemo.translatepen.manager.RemoteController

class ControllerNoiseReduceDialog: DialogFragment() {

    companion object {
        private val TAG = ControllerNoiseReduceDialog::class.java.name

        fun getTag() = TAG

        fun newInstance(): ControllerNoiseReduceDialog = ControllerNoiseReduceDialog()

        /**
         * Replaces the fragment's whole arguments bundle with one that holds only the noise value,
         * under the key onCreateView reads. A null fragment is ignored.
         */
        fun setNoiseArgs(fragment: Fragment?, noise: Int) {
            fragment?.arguments = Bundle().apply {
                putInt("bundle_key_controller_noise", noise)
            }
        }
    }

    /**
     * These are assigned in onCreateView. Reading any of them before the view exists throws
     * UninitializedPropertyAccessException.
     */
    lateinit var layoutFirst: ConstraintLayout
    lateinit var layoutSecond: ConstraintLayout
    lateinit var layoutThird: ConstraintLayout
    lateinit var checkBoxFirst: CheckBox
    lateinit var checkBoxSecond: CheckBox
    lateinit var checkBoxThird: CheckBox

    /**
     * Collects the checkboxes in creation order, so onNoiseSelected can uncheck every box except
     * the chosen one.
     */
    private val checkBoxes : ArrayList<CheckBox> = ArrayList()
    /**
     * Stays 0 when no arguments were set. Each checkbox starts checked only when its Noise value
     * equals this value.
     */
    private var noiseType = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Dialog_FullScreen)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.dialog_controller_noise_reduce, null)
        // Bundle.getInt returns 0 when the key is missing.
        arguments?.let { noiseType = it.getInt("bundle_key_controller_noise") }


        checkBoxFirst = view.findViewById(R.id.dialog_noise1_select)
        checkBoxes.add(checkBoxFirst)
        // For example, a noiseType equal to Noise.Augmented.value leaves only the second box
        // checked.
        checkBoxFirst.isChecked = (noiseType == S1E1Protocol.Noise.Real.value)

        checkBoxSecond = view.findViewById(R.id.dialog_noise2_select)
        checkBoxes.add(checkBoxSecond)
        checkBoxSecond.isChecked = (noiseType == S1E1Protocol.Noise.Augmented.value)

        checkBoxThird = view.findViewById(R.id.dialog_noise3_select)
        checkBoxes.add(checkBoxThird)
        checkBoxThird.isChecked = (noiseType == S1E1Protocol.Noise.PureVoice.value)

        val supportNoiseReduce = RemoteController.noises

        layoutFirst = view.findViewById(R.id.dialog_noise1_view)
        // Rows whose mode is absent from RemoteController.noises are GONE, so they take no space
        // and cannot be clicked.
        layoutFirst.visibility = if (supportNoiseReduce.contains(S1E1Protocol.Noise.Real)) View.VISIBLE else View.GONE
        layoutSecond = view.findViewById(R.id.dialog_noise2_view)
        layoutSecond.visibility = if (supportNoiseReduce.contains(S1E1Protocol.Noise.Augmented)) View.VISIBLE else View.GONE
        layoutThird = view.findViewById(R.id.dialog_noise3_view)
        layoutThird.visibility = if (supportNoiseReduce.contains(S1E1Protocol.Noise.PureVoice)) View.VISIBLE else View.GONE

        // Clicking a row that is already checked still reports the selection and dismisses the
        // dialog.
        layoutFirst.setOnClickListener {
            checkBoxFirst.isChecked = true
            onNoiseSelected(S1E1Protocol.Noise.Real, checkBoxFirst)
        }

        layoutSecond.setOnClickListener {
            checkBoxSecond.isChecked = true
            onNoiseSelected(S1E1Protocol.Noise.Augmented, checkBoxSecond)
        }

        layoutThird.setOnClickListener {
            checkBoxThird.isChecked = true
            onNoiseSelected(S1E1Protocol.Noise.PureVoice, checkBoxThird)
        }

        val dialogCancel = view.findViewById<TextView>(R.id.dialog_cancle)
        dialogCancel.setOnClickListener {
            dismiss()
        }
        return view
    }

    /**
     * Unchecks every stored checkbox except the given one, comparing them by reference. It then
     * notifies the host activity, which the cast requires to implement SettingSelectedListener.
     */
    private fun onNoiseSelected(s1e1Noise: S1E1Protocol.Noise, checkBox: CheckBox) {
        checkBoxes.filter { it != checkBox }.forEach { it.isChecked = false }
        (activity as SettingSelectedListener).onNoiseSelected(s1e1Noise)
        // The 200 ms delay leaves the new check mark visible briefly before the dialog closes. The
        // no-argument Handler posts to the calling thread's looper, which is the main thread for
        // click callbacks.
        Handler().postDelayed({ dismiss() }, 200L)
    }

    override fun onStart() {
        // Runs once the dialog window exists. It widens the window to the full screen width and
        // anchors it to the bottom.
        super.onStart()
        val dialog = dialog
        val window = dialog.window
        val layoutParams = window.attributes
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
        layoutParams.gravity = Gravity.BOTTOM
        window.attributes = layoutParams
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
