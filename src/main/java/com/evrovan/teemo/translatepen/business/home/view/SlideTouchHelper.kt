/*
 * Lets a bar drag its parent panel downward and ends each gesture with either a click or a snap
 * back. attachTouchBar waits for layout to record the panel's resting y, then installs a touch
 * listener. The listener moves the panel with the finger, never above that resting y. On release
 * it either calls performClick on the bar or returns the panel. startY and clickEnabled carry
 * state between the events of one gesture.
 */
package com.evrovan.teemo.translatepen.business.home.view

import android.view.MotionEvent
import android.view.View

class SlideTouchHelper {
    /**
     * Finger y inside the bar at ACTION_DOWN, in the bar's own coordinates.
     */
    var startY = 0F //缓存初始y轴坐标
    /**
     * Resting y of the parent, read once after layout; it is both the drag limit and the snap-back
     * target.
     */
    var originY = 0F //缓存初始y轴坐标
    /**
     * 是否能够点击
     */
    var clickEnabled = true

    /**
     * 给控件设置可拖动属性
     */
    fun attachTouchBar(touchBarView: View, parentView: View) {
        // Posting defers the read until after layout, so parentView.y is the laid-out position.
        parentView.post {
            originY = parentView.y

            //拖动
            touchBarView.setOnTouchListener { view, motionEvent ->
                when (motionEvent?.action) {
                    MotionEvent.ACTION_DOWN -> {
                        startY = motionEvent.y
                        clickEnabled = true
                    }

                    MotionEvent.ACTION_MOVE -> {
                        // The bar moves with the parent, so motionEvent.y - startY is only the
                        // movement since the last move; e.g. parent at 100, startY 20 and finger
                        // at 50 give 130, after which the same finger position reads 20 again.
                        var newY = parentView.y + motionEvent.y - startY
                        if (newY < originY) {
                            newY = originY
                            parentView.y = newY
                        } else {
                            parentView.y = newY
                        }
                        // Only a downward move of more than 1 px cancels the click, so a small
                        // jitter still counts as a tap.
                        if ((motionEvent.y - startY) > 1) {
                            //不可点击
                            clickEnabled = false
                        }
                    }

                    MotionEvent.ACTION_UP -> {

                        // A tap, or a drag of more than half the panel's height (e.g. 250 px on a
                        // 400 px panel), counts as a click; anything else jumps back.
                        if (parentView.y - originY > (parentView.height / 2) || clickEnabled) {
                            touchBarView.performClick()
                        } else {
                            parentView.y = originY
                        }
                    }
                }

                // Returning true claims the gesture so every later event reaches this listener;
                // the bar's click happens only through performClick.
                return@setOnTouchListener true
            }
        }
    }
}
