/*
 * Base fragment that inflates a subclass layout, passes it to initViews, and forwards onStart and
 * onStop to an optional presenter as shown and hidden.
 */
package com.evrovan.teemo.translatepen.business.filetrans.base

import android.os.Bundle
import android.support.annotation.LayoutRes
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.evrovan.teemo.translatepen.business.filetrans.lifecycle.DialogVisibilityListener

abstract class BaseMVPFragment : Fragment() {

    @LayoutRes
    protected abstract fun getLayoutId(): Int

    protected abstract fun initViews(root: View)
    protected abstract fun getPresenter(): DialogVisibilityListener?

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // A layout id of 0 uses the default view and skips initViews.
        if (getLayoutId() == 0) {
            return super.onCreateView(inflater, container, savedInstanceState)
        }
        val view = inflater.inflate(getLayoutId(), null)
        initViews(view)
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onStart() {
        super.onStart()
        // getPresenter is called twice, so it must return the same non-null value both times or
        // the !! throws.
        if(getPresenter() != null) {
            getPresenter()!!.onDialogShown()
        }
    }

    override fun onStop() {
        super.onStop()
        if(getPresenter() != null) {
            getPresenter()!!.onDialogHidden()
        }
    }

    protected abstract fun performDestroyView()
}
