/*
 * Predicate that is true when a task's name contains getFiles, matched case-sensitively.
 */
package com.evrovan.teemo.translatepen.manager

object FilesTaskFilter: (TeemoService.IdentifiedTask) -> Boolean {
    override fun invoke(g1: TeemoService.IdentifiedTask): Boolean {
        return g1.name.contains("getFiles")
    }
}
