/*
 * Predicate that is true when a task's id equals the token of the FileTask given at construction,
 * compared by equals.
 */
package com.evrovan.teemo.translatepen.manager

import com.evrovan.teemo.translatepen.room.FileTask

class TokenMatchFilter(private val task : FileTask) : (TeemoService.IdentifiedTask) -> Boolean {
    override fun invoke(t: TeemoService.IdentifiedTask): Boolean {
        return task.token == t.id
    }
}
