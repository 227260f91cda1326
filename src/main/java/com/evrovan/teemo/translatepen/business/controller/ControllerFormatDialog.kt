/*
 * Shows a full-width dialog anchored to the bottom of the screen that lists audio recording
 * formats. Only the formats in RemoteController.formats are visible, and the format passed in
 * through the fragment arguments starts checked. The caller stores the current format with
 * setControllerFormat before showing the dialog. onCreateView reads that value back, builds one
 * Item per row and sets up each row's click. Tapping an unchecked row moves the check mark to it,
 * reports the format to the host activity and dismisses the dialog, while tapping the checked row
 * does nothing.
 */
package com.evrovan.teemo.translatepen.business.controller

import android.os.Bundle
import android.support.annotation.Keep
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

class ControllerFormatDialog: DialogFragment() {
    companion object {
        private val TAG = ControllerFormatDialog::class.java.name

        fun getTag() = TAG

        fun newInstance(): ControllerFormatDialog = ControllerFormatDialog()

        /**
         * Replaces the fragment's whole arguments bundle with one that holds only the format's
         * integer value, under the key onCreateView reads. A null fragment is ignored.
         */
        fun setControllerFormat(fragment: Fragment?, format: Int) {
            fragment?.arguments = Bundle().apply {
                putInt("bundle_key_controller_format", format)
            }
        }
    }

    /**
     * Holds the rows built in onCreateView until onDestroyView clears them. Each row's click
     * listener searches this list for the currently checked row.
     */
    private var items: List<Item>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Dialog_FullScreen)
    }

    override fun onStart() {
        // Runs once the dialog window exists. It stretches the window to the screen width and pins
        // it to the bottom edge.
        super.onStart()
        val dialog = dialog
        val window = dialog.window
        val layoutParams = window.attributes
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
        layoutParams.gravity = Gravity.BOTTOM
        window.attributes = layoutParams
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.dialog_controller_format, null)
        // This is null when no arguments were set, and then no row starts checked.
        val state = arguments?.getInt("bundle_key_controller_format")

        items = listOf(
                Item(view.findViewById(R.id.content_mp3_192),
                        view.findViewById(R.id.dialog_mp3_192_select),
                        S1E1Protocol.Format.Format_Mp3_192),
                Item(view.findViewById(R.id.content_mp3_256),
                        view.findViewById(R.id.dialog_mp3_256_select),
                        S1E1Protocol.Format.Format_Mp3_256),
                Item(view.findViewById(R.id.content_pcm_16),
                        view.findViewById(R.id.dialog_pcm_16_select),
                        S1E1Protocol.Format.Format_48k_16bit),
                Item(view.findViewById(R.id.content_pcm_24),
                        view.findViewById(R.id.dialog_pcm_24_select),
                        S1E1Protocol.Format.Format_48k_24bit),
                Item(view.findViewById(R.id.content_pcm_96_24),
                        view.findViewById(R.id.dialog_pcm_96_24_select),
                        S1E1Protocol.Format.Format_96k_24bit)
        )

        val formatSupported = RemoteController.formats

        items?.forEach { item ->
            val value = item.format.value
            // Matches on the format's integer value. For example, a stored value equal to
            // Format_Mp3_256.value checks only the second row.
            if (state != null && value == state) {
                item.checkBox.isChecked = true
            }
            // Rows for formats missing from RemoteController.formats stay in items but are GONE,
            // so they take no space and receive no clicks.
            item.mainView.visibility = if (formatSupported.contains(item.format)) View.VISIBLE else View.GONE

            item.mainView.setOnClickListener {
                if (!item.checkBox.isChecked) {
                    // Unchecks the previously checked row first, so at most one checkbox is
                    // checked when the new one is set.
                    items?.firstOrNull { it.checkBox.isChecked }?.checkBox?.isChecked = false
                    // The cast requires the host activity to implement SettingSelectedListener.
                    // The activity is told the new format before the dialog closes.
                    item.checkBox.isChecked = true
                    (activity as SettingSelectedListener).onFormatSelected(item.format)
                    dismiss()
                }
            }
        }

        val dialogCancel = view.findViewById<TextView>(R.id.dialog_cancle)
        dialogCancel.setOnClickListener {
            dismiss()
        }
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Releases the row views, so the fragment keeps no references to views after its view is
        // destroyed.
        items = null
    }

    /**
     * Links one row's clickable container and its checkbox to the protocol format that the row
     * selects.
     */
    @Keep
    data class Item(val mainView: View, val checkBox: CheckBox, val format: S1E1Protocol.Format)

}
