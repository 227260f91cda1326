/*
 * Predicate that is true when a task's name contains DownloadRunner, matched case-sensitively.
 */
package com.evrovan.teemo.translatepen.manager

object DownloadRunnerFilter : (TeemoService.IdentifiedTask) -> Boolean {
    override fun invoke(g1: TeemoService.IdentifiedTask): Boolean {
        return g1.name.contains("DownloadRunner")
    }
}
