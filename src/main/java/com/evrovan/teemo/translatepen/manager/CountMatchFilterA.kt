/*
 * Keeps SaveTimeInfo whose count equals list[0] parsed as Int; an empty list throws.
 */
package com.evrovan.teemo.translatepen.manager

class CountMatchFilterA(private val list: List<String>): (SaveTimeInfo) -> Boolean {
    override fun invoke(it: SaveTimeInfo): Boolean {
        return it.count == list[0].toInt()
    }
}
