/*
 * A footer view for a pull-up "load more" list. It forces its own height to 50dp and shows a
 * loading label whose trailing dots cycle once per second. The dot animator starts in the
 * constructor. It is cancelled when the view is detached and restarted when the view is attached
 * again.
 */
package com.evrovan.teemo.translatepen.common.view

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.evrovan.teemo.translatepen.R

class SuperEasyRefreshFootView(context: Context) : LinearLayout(context) {
    //底部加载更多视图控件
    lateinit var textView: TextView
    //底部上拉布局高度
    var footViewHeight: Int = 0
    //加载动画
    private var dotsAnimator: android.animation.ValueAnimator? = null

    init {
        //底部容器布局
        val footView: View = View.inflate(getContext(), R.layout.view_super_easy_refresh_foot, null)

        //加载文字视图
        textView = footView.findViewById(R.id.super_easy_load_text_view) as TextView

        //将底部视图添加到SuperEasyRefreshFootView容器中
        addView(footView)

        //计算底部布局的高度
        footViewHeight = (50 * resources.displayMetrics.density).toInt()

        // 启动动画
        startDotsAnimation()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The parent's height spec is ignored, so the view is always measured exactly
        // footViewHeight tall.
        super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(footViewHeight, View.MeasureSpec.EXACTLY))
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Cancel in onDetachedFromWindow leaves isStarted false, so a reattached view restarts the
        // dots. On the first attach the animator from init is already running and is left alone.
        if (dotsAnimator?.isStarted == false) dotsAnimator?.start()
    }

    override fun onDetachedFromWindow() {
        dotsAnimator?.cancel()
        super.onDetachedFromWindow()
    }

    private fun startDotsAnimation() {
        // Each frame is padded to three characters, so the label keeps the same length as the dots
        // change.
        val dots = arrayOf("   ", ".  ", ".. ", "...")
        
        // ofInt(0, 4) can reach 4 at the end of a cycle. The modulo below maps 4 back to frame 0
        // ("   ").
        val animator = android.animation.ValueAnimator.ofInt(0, dots.size).apply {
            duration = 1000
            repeatCount = android.animation.ValueAnimator.INFINITE
            addUpdateListener { animation ->
                val value = animation.animatedValue as Int
                // For example, an animated value of 2 gives "加载中.. ".
                textView.text = "加载中${dots[value % dots.size]}"
            }
        }
        animator.start()
        dotsAnimator = animator
    }
}
