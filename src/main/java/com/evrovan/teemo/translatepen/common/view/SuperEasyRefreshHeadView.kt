/*
 * A header view for pull-down refresh, with its height forced to 50dp. It holds a label, a
 * progress bar, a Lottie animation and a refresh image. The Lottie animation plays from
 * construction. Callers update the label with setRefreshText, hide the progress bar, animation and
 * image with hideIndicators, and show and spin the image with startRotateAnimation.
 */
package com.evrovan.teemo.translatepen.common.view

import android.animation.ObjectAnimator
import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.airbnb.lottie.LottieAnimationView
import com.evrovan.teemo.translatepen.R

class SuperEasyRefreshHeadView(context: Context) : LinearLayout(context) {
    //头部下拉刷新视图控件
    lateinit var textView: TextView
    //进度条控件
    private val progressBar: ProgressBar
    //lottie控件
    private val lottieView:LottieAnimationView
    //refreshImage控件
    private val refreshImage:ImageView
    //头部下拉布局高度
    var headViewHeight: Int = 0

    init {
        //头部容器布局
        val headView: View = View.inflate(getContext(), R.layout.view_super_easy_refresh_head, null)
        //刷新文字视图
        textView = headView.findViewById(R.id.super_easy_refresh_text_view) as TextView
        //获取进度条对象
        progressBar = headView.findViewById(R.id.super_easy_refresh_head_progress_bar) as ProgressBar
        //获取lottie控件
        lottieView = headView.findViewById(R.id.gif_home_sync) as LottieAnimationView
        //获取imageView控件
        refreshImage = headView.findViewById(R.id.iv_refresh) as ImageView
        //将刷新视图添加到SuperEasyRefreshHeadView容器中
        addView(headView)

        //计算刷新布局的高度
        headViewHeight = (50 * resources.displayMetrics.density).toInt()

        // Playback starts here whether or not the Lottie view is visible in the layout.
        lottieView.playAnimation()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // As in the footer, the incoming height spec is replaced by an exact headViewHeight.
        super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(headViewHeight, View.MeasureSpec.EXACTLY))
    }

    /**
     * 设置描述文字
     *
     * @param text stringn
     */
    fun setRefreshText(text: String) {
        textView.setText(text)
    }

    /**
     * 隐藏进度条和gif
     */
    fun hideIndicators() {
        // GONE removes the progress bar and animation from the layout.
        progressBar.visibility = View.GONE
        lottieView.visibility = View.GONE
        // INVISIBLE keeps the image's layout space while hiding it.
        refreshImage.visibility = View.INVISIBLE
    }

    /**
     * imageView旋转动画
     */
    fun startRotateAnimation() {
        // The image is made visible first because hideIndicators may have set it INVISIBLE.
        refreshImage.visibility = View.VISIBLE
        // Each call starts from 0°. The image ends at 180° and stays there, and a repeated call
        // snaps it back to 0° before rotating again.
        val animator = ObjectAnimator.ofFloat(refreshImage, "rotation", 0f, 180f)
        animator.duration = 500
        animator.start()
    }
}
