/*
 * Base dialog fragment that inflates a subclass layout, runs initViews on it, and can dismiss
 * itself when its root view is tapped. onStart and onStop are forwarded to an optional presenter
 * as shown and hidden. releaseResources runs after the view is destroyed.
 */
package com.evrovan.teemo.translatepen.business.filetrans.base

import android.os.Bundle
import android.support.annotation.LayoutRes
import android.support.v4.app.DialogFragment
import android.support.v4.app.FragmentManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.evrovan.teemo.translatepen.business.filetrans.lifecycle.DialogVisibilityListener

abstract class BaseMVPDialogFragment : DialogFragment() {

    @LayoutRes
    protected abstract fun getLayoutId(): Int
    protected abstract fun initViews(root: View)
    protected abstract fun getPresenter(): DialogVisibilityListener?
    protected abstract fun releaseResources() //onDestroyView

    protected open fun isDismissOnOutsideClick(): Boolean = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // A layout id of 0 falls back to the default view, which skips initViews and the tap
        // listener.
        if (getLayoutId() == 0) {
            return super.onCreateView(inflater, container, savedInstanceState)
        }
        // The listener is on the root only; taps handled by child views do not reach it.
        val view = inflater.inflate(getLayoutId(), null).apply {
            setOnClickListener {
                if (isDismissOnOutsideClick()) {
                    dismiss()
                }
            }
        }
        initViews(view)
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Runs after super, once the view hierarchy is torn down.
        releaseResources()
    }

    override fun show(manager: FragmentManager, tag: String) {
        isAdded
        // Showing an already added dialog is ignored instead of adding it again.
        if(!isAdded) {
            super.show(manager, tag)
        }
    }

    override fun onStart() {
        super.onStart()
        getPresenter()?.run {
            onDialogShown()
        }
    }

    override fun onStop() {
        super.onStop()
        getPresenter()?.run {
            onDialogHidden()
        }
    }
}
