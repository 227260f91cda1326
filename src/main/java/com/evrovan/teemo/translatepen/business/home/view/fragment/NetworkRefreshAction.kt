/*
 * No-argument action that asks the fragment's view model to refresh its sessions when invoked.
 */
package com.evrovan.teemo.translatepen.business.home.view.fragment

class NetworkRefreshAction(private val fragment: HomeFragment) : () -> Unit {
    override fun invoke() {
        refreshOnNetwork()
    }

    private fun refreshOnNetwork() {
        fragment.viewModel.refreshSessions()
    }
}
