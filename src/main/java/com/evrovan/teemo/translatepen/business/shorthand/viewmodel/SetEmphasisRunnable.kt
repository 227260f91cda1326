/*
 * Polls until the record for the view model's session reaches format version 1.0.1. It loads the
 * record from the DAO and asks RecordManager to fetch its edit result. On success it reloads the
 * record, then either reposts itself after 5000 ms or, once the version is reached, removes
 * pending posts and publishes the record's remoteId. On failure it also reposts itself after 5000
 * ms.
 */
package com.evrovan.teemo.translatepen.business.shorthand.viewmodel

import com.evrovan.teemo.log.util.logDebug
import com.evrovan.teemo.translatepen.manager.RecordManager

class SetEmphasisRunnable internal constructor(private val viewModel: ShorthandDetailViewModel) : Runnable {
    override fun run() {
        // If the DAO finds no record, nothing is fetched and nothing is reposted, so polling
        // stops.
        viewModel?.run {
            (viewModel.recordDao.getRecord(
                    viewModel.session.userId, viewModel.session.remoteId)
                    ?.let {
                        this@SetEmphasisRunnable.logDebug("setEmphasisThread run")
                        RecordManager.instance.fetchEditResult(
                                it.recordId, "", false, {
                            viewModel.recordDao.getRecord(
                                    viewModel.session.userId, viewModel.session.remoteId)?.let {
                                this@SetEmphasisRunnable.logDebug("getEditResult ${it.currentFormatVersion}")
                                // Poll again until the record reaches format version 1.0.1
                                if (it.currentFormatVersion < "1.0.1") {
                                    // The version check compares Strings, so "1.0.0" sorts below
                                    // "1.0.1" and schedules another run.
                                    handler.postDelayed(this@SetEmphasisRunnable,5000)
                                } else {
                                    handler.removeCallbacks(this@SetEmphasisRunnable)
                                    viewModel.updatedSessionId.postValue(it.remoteId)
                                }
                            }
                        }, {
                            this@SetEmphasisRunnable.logDebug("getEditResult failed, retrying")
                            handler.postDelayed(this@SetEmphasisRunnable, 5000)
                        })
                    })
        }
    }
}
