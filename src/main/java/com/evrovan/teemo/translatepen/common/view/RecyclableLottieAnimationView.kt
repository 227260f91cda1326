package com.evrovan.teemo.translatepen.common.view

import android.content.Context
import android.util.AttributeSet
import com.airbnb.lottie.LottieAnimationView

/**
 * A LottieAnimationView for rows that a RecyclerView detaches and re-attaches: a running animation
 * is paused when the view leaves the window and resumed when it comes back.
 */
class RecyclableLottieAnimationView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
        LottieAnimationView(context, attrs, defStyleAttr) {
    private var resumeOnAttach = false

    override fun onDetachedFromWindow() {
        resumeOnAttach = isAnimating
        if (resumeOnAttach) pauseAnimation()
        super.onDetachedFromWindow()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (resumeOnAttach) {
            resumeOnAttach = false
            resumeAnimation()
        }
    }
}
