/*
 * No-argument callback interface that a caller implements to be told an action happened.
 */
package com.evrovan.teemo.translatepen.business.wifitrans

interface ActionCallback{
    fun onAction()
}
