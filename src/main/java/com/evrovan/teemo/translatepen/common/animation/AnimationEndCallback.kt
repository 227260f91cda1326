/*
 * Adapts Animation.AnimationListener so subclasses implement only onEnd, which runs when an
 * animation ends, while start and repeat events are ignored.
 */
package com.evrovan.teemo.translatepen.common.animation

import android.view.animation.Animation

abstract class AnimationEndCallback : Animation.AnimationListener {

    override fun onAnimationEnd(animation: Animation?) {
        onEnd()
    }

    override fun onAnimationRepeat(animation: Animation?) {}

    override fun onAnimationStart(animation: Animation?) {}

    abstract fun onEnd()
}
