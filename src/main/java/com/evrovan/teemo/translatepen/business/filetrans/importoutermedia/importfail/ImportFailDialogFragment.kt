/*
 * Shows a full-screen dialog listing the names of files whose import failed. The companion's show
 * stores the finish-activity flag, finds or creates the dialog by TAG, puts the list into its
 * arguments and hands it to DialogShowHelper. onCreateView reads that list, fills the adapter,
 * sizes the list to at most three rows and writes the count into the title. From onCreateView
 * until onDestroyView it also observes FileReceiverManager status, and a matching event closes it.
 * The confirm button dismisses it and, when the flag is set, finishes the host activity too.
 */
package com.evrovan.teemo.translatepen.business.filetrans.importoutermedia.importfail

import android.arch.lifecycle.Observer
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.evrovan.teemo.translatepen.App
import com.evrovan.teemo.translatepen.R
import com.evrovan.teemo.translatepen.business.filetrans.dialogstate.DialogEvent
import com.evrovan.teemo.translatepen.business.filetrans.dialogstate.ShowDialogEvent
import com.evrovan.teemo.translatepen.business.filetrans.fragments.DialogShowHelper
import com.evrovan.teemo.translatepen.business.filetrans.fragments.FragmentFinder
import com.evrovan.teemo.translatepen.business.filetrans.importoutermedia.FileReceiverManager

class ImportFailDialogFragment : DialogFragment() {
    private lateinit var recyclerView: RecyclerView
    private lateinit var titleView: TextView
    private lateinit var confirmButton: TextView

    private lateinit var adapter: ImportFailAdapter
    /**
     * Read from the arguments in onCreateView, and it must be non-null there.
     */
    private var failList: List<String>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The full-screen style has to be set in onCreate, before the dialog is built.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.Dialog_FullScreen)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(
            R.layout.dialog_import_fail,
            container,
            false
        )

        titleView = view.findViewById<TextView>(R.id.text_title)

        recyclerView = view.findViewById(R.id.list_import_fail)

        confirmButton = view.findViewById<TextView>(R.id.simple_confirm_btn)
        confirmButton.setOnClickListener {
            dismiss()
            // The flag lives in the companion, so it holds whatever the latest show call passed,
            // whichever instance gets confirmed.
            if (finishActivityOnDismiss) {
                activity?.finish()
                // Zero resource ids turn off the exit animation.
                activity?.overridePendingTransition(0, 0)
            }
        }

        arguments?.let {
            failList = it.getStringArrayList(KEY_FAIL_LIST)
        }

        adapter = ImportFailAdapter()
        recyclerView.layoutManager = LinearLayoutManager(App.getApplication())
        recyclerView.adapter = adapter
        recyclerView.setWillNotDraw(false)
        // Throws if the fragment was shown without a fail list, as when it is not opened through
        // show.
        val list = failList!!
        adapter.updateItems(list)
        val size = list.size
        val itemHeight = (resources.getDimension(R.dimen.import_fail_item_height)).toInt()
        val layoutParams = recyclerView.layoutParams
        // Show at most three rows, one pixel of divider per row
        if (2 >= size) {
            // Example: with an item height of 48 px, two items give 48*2+2 = 98. Five items take
            // the else branch, 48*3+3 = 147, and the rest scroll. No items give 0.
            layoutParams.height = itemHeight * size + size
        } else {
            layoutParams.height = itemHeight * 3 + 3
        }
        recyclerView.layoutParams = layoutParams

        titleView.text = "${size}个音频导入失败"

        // Don't dismiss the dialog outside
        dialog.setCanceledOnTouchOutside(false)

        // Observed with the fragment as owner and removed in onDestroyView, because each new view
        // registers it again.
        FileReceiverManager.getInstance().status.observe(this, importObserver)

        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()

        FileReceiverManager.getInstance().status.removeObserver(importObserver)
    }

    // Dismisses this dialog on a matching ShowDialogEvent from the file receiver
    private fun handleImportState(event: DialogEvent) {
        if (event.eventId == 1) {
            if (event is ShowDialogEvent) {
                if (event.value == 2) {
                    dismiss()
                }
            }
        }
    }

    /**
     * Null events are ignored.
     */
    private val importObserver = Observer<DialogEvent> {
        it?.let {
            handleImportState(it)
        }
    }

    companion object {
        private const val KEY_FAIL_LIST = "bundle_key_fail_list"

        val TAG = "com.evrovan.teemo.translatepen.business.filetrans.importoutermedia.importfail.ImportFailDialogFragment"

        private var finishActivityOnDismiss: Boolean = false

        fun show(
            fragmentManager: FragmentManager,
            failList: ArrayList<String>,
            finishActivity: Boolean
        ) {
            finishActivityOnDismiss = finishActivity

            val fragmentCreator = ImportFailFragmentFactory()
            // The cast is nullable, so a missing fragment skips showing altogether.
            val fragment =
                FragmentFinder.findOrCreateFragment(fragmentManager, TAG, fragmentCreator) as ImportFailDialogFragment?

            if (fragment != null) {
                val bundle = Bundle()
                bundle.putStringArrayList(KEY_FAIL_LIST, failList)
                // The arguments are replaced on every call, so a reused fragment shows the newest
                // list.
                fragment.arguments = bundle

                DialogShowHelper.showDialog(fragmentManager, fragment, TAG)
            }
        }

        fun newInstance(): ImportFailDialogFragment {
            return ImportFailDialogFragment()
        }
    }

    /**
     * Passed to FragmentFinder so it can build the dialog only when none is found under TAG.
     */
    class ImportFailFragmentFactory : FragmentFinder.FragmentCreator<Fragment> {
        override fun create(): Fragment {
            return createFragment()
        }

        private fun createFragment(): ImportFailDialogFragment {
            return newInstance()
        }
    }
}
