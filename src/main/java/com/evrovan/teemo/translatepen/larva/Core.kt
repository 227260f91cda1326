/*
 * Keeps one process-wide Core holding a counter and a name; add() returns the current counter
 * value and then increments it, so the first call returns 1.
 */
package com.evrovan.teemo.translatepen.larva

class Core{
    companion object {
        @Volatile private var instance : Core? = null

        @Volatile private var deviceId : String = ""


        fun getInstance() : Core{
            return instance ?: Core().apply{instance = this}
        }
    }

    public var test : Int = 1

    public var name : String = ""

    fun add():Int{
        return test ++
    }
}
