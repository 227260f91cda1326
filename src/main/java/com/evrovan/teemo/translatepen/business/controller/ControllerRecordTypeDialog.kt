/*
 * Shows a full-width dialog anchored to the bottom of the screen, where the user picks one of four
 * recording modes: meeting, interview, training (sent as Mode.Lecture) and music. The current mode
 * arrives as an Int in the arguments bundle written by setRecordType. onCreateView compares it
 * with each S1E1Protocol.Mode value to pre-check a box, and it hides the rows for modes missing
 * from RemoteController.modes. Tapping a row checks its box. selectMode then unchecks the others,
 * reports the mode to the host activity as a SettingSelectedListener and closes the dialog shortly
 * after.
 */
package com.evrovan.teemo.translatepen.business.controller

import android.os.Bundle
import android.os.Handler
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

import java.util.ArrayList
import java.util.HashMap

class ControllerRecordTypeDialog: DialogFragment() {

    /**
     * These are bound in onCreateView, and reading any of these lateinit views before then throws.
     */
    lateinit var meetingCheckBox: CheckBox
    lateinit var interviewCheckBox: CheckBox
    lateinit var trainingCheckBox: CheckBox
    lateinit var musicCheckBox: CheckBox

    lateinit var meetingTypeView: View
    lateinit var interviewTypeView: View
    lateinit var trainingTypeView: View
    lateinit var musicTypeView: View


    companion object {
        var className = ControllerRecordTypeDialog::class.java.name

        fun newInstance() = ControllerRecordTypeDialog()

        /**
         * Replaces the fragment's whole arguments bundle with one that holds only the mode value,
         * and does nothing for a null fragment. It must run before onCreateView, which is where
         * the value is read.
         */
        fun setRecordType(f: Fragment?, recordType: Int): Unit {
            val bundle = Bundle().apply {
                putInt("bundle_key_controller_recordtype", recordType)
            }
            f?.arguments = bundle
        }
    }

    /**
     * onCreateView fills this list in the order meeting, interview, training, music, and
     * selectMode walks it to clear every box except the chosen one.
     */
    private val checkBoxes = ArrayList<CheckBox>()

    /**
     * Keeps the value 1 only while the fragment has no arguments bundle.
     */
    private var recordType = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Dialog_FullScreen)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val root = inflater.inflate(R.layout.dialog_controller_record_type, null)

        // getInt returns 0 when the key is missing, so a bundle without it sets recordType to 0
        // instead of keeping 1.
        arguments?.let {
            recordType = it.getInt("bundle_key_controller_recordtype")
        }

        meetingCheckBox = root.findViewById(R.id.dialog_meeting_select)
        checkBoxes.add(meetingCheckBox)
        // A box is checked only when recordType equals its mode's value. For example, a recordType
        // equal to Mode.Interview.value checks only the interview box.
        meetingCheckBox.isChecked = recordType == S1E1Protocol.Mode.Meeting.value

        interviewCheckBox = root.findViewById(R.id.dialog_interview_select)
        checkBoxes.add(interviewCheckBox)
        interviewCheckBox.isChecked = recordType == S1E1Protocol.Mode.Interview.value
        
        trainingCheckBox = root.findViewById(R.id.dialog_training_select)
        checkBoxes.add(trainingCheckBox)
        trainingCheckBox.isChecked = recordType == S1E1Protocol.Mode.Lecture.value

        musicCheckBox = root.findViewById(R.id.dialog_music_select)
        checkBoxes.add(musicCheckBox)
        musicCheckBox.isChecked = recordType == S1E1Protocol.Mode.Music.value

        // Rows for modes the remote controller does not list are removed from layout with GONE,
        // but their check boxes are still bound and pre-checked above.
        val modes = RemoteController.modes
        meetingTypeView = root.findViewById(R.id.dialog_meeting_type_view)
        meetingTypeView.visibility = if (modes.contains(S1E1Protocol.Mode.Meeting)) View.VISIBLE else View.GONE

        interviewTypeView = root.findViewById(R.id.dialog_interview_type_view)
        interviewTypeView.visibility = if (modes.contains(S1E1Protocol.Mode.Interview)) View.VISIBLE else View.GONE

        trainingTypeView = root.findViewById(R.id.dialog_training_type_view)
        trainingTypeView.visibility = if (modes.contains(S1E1Protocol.Mode.Lecture)) View.VISIBLE else View.GONE

        musicTypeView = root.findViewById(R.id.dialog_music_type_view)
        musicTypeView.visibility = if (modes.contains(S1E1Protocol.Mode.Music)) View.VISIBLE else View.GONE

        // The tapped box is checked here because selectMode only clears the other boxes.
        meetingTypeView.setOnClickListener {
            meetingCheckBox.isChecked = true
            selectMode(S1E1Protocol.Mode.Meeting, meetingCheckBox)
        }
        interviewTypeView.setOnClickListener {
            interviewCheckBox.isChecked = true
            selectMode(S1E1Protocol.Mode.Interview, interviewCheckBox)
        }
        trainingTypeView.setOnClickListener {
            trainingCheckBox.isChecked = true
            selectMode(S1E1Protocol.Mode.Lecture, trainingCheckBox)
        }
        musicTypeView.setOnClickListener {
            musicCheckBox.isChecked = true
            selectMode(S1E1Protocol.Mode.Music, musicCheckBox)
        }
        root.findViewById<TextView>(R.id.dialog_cancle).setOnClickListener { dismiss() }

        return root
    }

    override fun onStart() {
        // Widens the dialog window to match its parent and anchors it to the bottom edge. The
        // changed params take effect once they are written back to window.attributes.
        super.onStart()
        val dialog = dialog
        val width = ViewGroup.LayoutParams.MATCH_PARENT
        val window = dialog.window
        val params = window.attributes
        params.width = width
        params.gravity = Gravity.BOTTOM
        window.attributes = params
    }

    private fun selectMode(mode: S1E1Protocol.Mode, exc: CheckBox) {
        // The comparison is by reference, so only the exact box passed in keeps its state.
        checkBoxes.filter { it != exc }.forEach { it.isChecked = false }
        (activity as SettingSelectedListener).onModeSelected(mode)
        // The host activity has already been told of the choice. The 200 ms delay keeps the dialog
        // on screen with its new check mark for a moment before it closes.
        Handler().postDelayed({ dismiss() }, 200)
    }

    private var cachedViews: HashMap<Int, View>? = null

    // Clears the cached views, if any
    fun clearCachedViews() {
        cachedViews?.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearCachedViews()
    }
}
