/*
 * Builds Android view animations that slide and fade a view. Each call returns a fresh, unstarted
 * animation, and the caller's lambda runs from an AnimationEndCallback onEnd override. The methods
 * share no state, and the caller starts the returned object on its view.
 */
package com.evrovan.teemo.translatepen.business.shorthand.view

import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.DecelerateInterpolator
import android.view.animation.TranslateAnimation
import com.evrovan.teemo.translatepen.common.animation.AnimationEndCallback

/**
 * 功能描述: Animation manager
 */
class AnimationFactory {

    /**
     * Moves the view from one own height above its position (Y -1 of self) down to half the
     * parent's height, with X unchanged. It runs 600 ms with deceleration factor 1.5, and
     * fillAfter keeps the view at the end point.
     */
    fun createSlideDownAnimation(end: () -> Unit): TranslateAnimation {
        with(
            TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, -1f,
                Animation.RELATIVE_TO_PARENT, 0.5f
            )
        ) {
            duration = 600
            fillAfter = true
            interpolator = DecelerateInterpolator(1.5f)
            setAnimationListener(object : AnimationEndCallback() {
                override fun onEnd() {
                    end()
                }
            })
            return this
        }
    }

    /**
     * Fades alpha from 1 to 0 over 300 ms. Because of fillAfter, the view stays drawn fully
     * transparent after the run.
     */
    fun createFadeOutAnimation(end: () -> Unit): AlphaAnimation {
        with(
            AlphaAnimation(
                1f,
                0f
            )
        ) {
            duration = 300
            fillAfter = true
            setAnimationListener(object : AnimationEndCallback() {
                override fun onEnd() {
                    end.invoke()
                }
            })
            return this
        }
    }

    /**
     * Duration and interpolator are set on the set itself, and AnimationSet(true) shares the
     * interpolator with its children. So the slide up from one own height below and the 0-to-1
     * fade run together for 600 ms.
     */
    fun createSlideUpFadeInAnimation(end: () -> Unit): AnimationSet {
        val animationSet = AnimationSet(true)
        with(animationSet) {
            duration = 600
            interpolator = DecelerateInterpolator(1.5f)
        }
        val translateAnimation = TranslateAnimation(
            Animation.RELATIVE_TO_SELF, 0f,
            Animation.RELATIVE_TO_SELF, 0f,
            Animation.RELATIVE_TO_SELF, 1f,
            Animation.RELATIVE_TO_SELF, 0f
        )
        val alpha = AlphaAnimation(0f, 1f)
        animationSet.addAnimation(translateAnimation)
        animationSet.addAnimation(alpha)
        animationSet.setAnimationListener(object : AnimationEndCallback() {
            override fun onEnd() {
                end()
            }
        })
        return animationSet
    }

    /**
     * Mirrors the slide-up set: the view slides down one own height while fading from 1 to 0.
     * Without fillAfter, the view returns to full opacity and its original place when the run
     * ends.
     */
    fun createSlideDownFadeOutAnimation(end: () -> Unit): AnimationSet {
        val animationSet = AnimationSet(true)
        with(animationSet) {
            duration = 600
            interpolator = DecelerateInterpolator(1.5f)
        }
        val translateAnimation = TranslateAnimation(
            Animation.RELATIVE_TO_SELF, 0f,
            Animation.RELATIVE_TO_SELF, 0f,
            Animation.RELATIVE_TO_SELF, 0f,
            Animation.RELATIVE_TO_SELF, 1f
        )
        val alpha = AlphaAnimation(1f, 0f)
        animationSet.addAnimation(translateAnimation)
        animationSet.addAnimation(alpha)
        animationSet.setAnimationListener(object : AnimationEndCallback() {
            override fun onEnd() {
                end()
            }
        })
        return animationSet
    }
}
