/*
 * Pull-to-refresh and pull-up-to-load container around its first child: it adds a head view above
 * that child and a foot view below it, and lays both out from mCurrentTargetOffsetTop, which
 * mirrors the head view's current top. Touches go through onInterceptTouchEvent, which claims the
 * gesture once it passes touch slop, and then onTouchEvent, which either drags the head down
 * through updatePullOffset or, when the child is at its bottom, calls triggerLoadMore. Each move
 * offsets only the head view; because setTargetOffsetTopAndBottom calls bringToFront, which
 * requests a layout, onLayout then repositions the target and foot from the new offset. Releasing
 * past mRefreshOffset animates into the refreshing state and calls OnRefreshListener; callers end
 * that state with setRefreshing(false) and end loading with finishLoadMore.
 */
package com.evrovan.teemo.translatepen.common.view

import android.content.Context
import android.os.Build
import android.support.v4.view.ViewCompat
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.DecelerateInterpolator
import android.view.animation.Transformation
import android.widget.AbsListView

import com.evrovan.teemo.translatepen.R
import com.evrovan.teemo.translatepen.util.TimeUtils

class SuperEasyRefreshLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ViewGroup(context, attrs) {
    companion object {
        private val TAG = SuperEasyRefreshLayout::class.java.simpleName
        /**
         * Only android:enabled is read from XML, at index 0, defaulting to true in init.
         */
        private val ATTRS = intArrayOf(android.R.attr.enabled)
    }

    /**
     * When true, the end of the refresh animation calls mListener.onRefresh; setRefreshing sets it
     * false so that programmatic refreshes do not notify.
     */
    internal var mNotify = false

    internal var mRefreshView: SuperEasyRefreshHeadView? = null
    private var headViewHeight = 0
    private lateinit var footView: SuperEasyRefreshFootView
    private var footViewHeight = 0

    private var targetView: View? = null
    internal var mListener: OnRefreshListener? = null
    internal var mLoadMoreListener: OnLoadMoreListener? = null
    internal var mRefreshing = false
    private var loadingMore = false

    /**
     * -1 means no pointer is tracked, and the move handling in onInterceptTouchEvent bails out on
     * it.
     */
    private var activePointerId = -1
    private var isDragging = false
    private var initialDownY = 0F
    /**
     * Origin for pull distance, set to initialDownY + touchSlop once dragging starts, so the head
     * does not jump by the slop.
     */
    private var dragStartY = 0F
    private val touchSlop: Int

    private val decelerateInterpolator: DecelerateInterpolator

    /**
     * Kept equal to the head view's top by setTargetOffsetTopAndBottom; onLayout places the target
     * and foot from it.
     */
    internal var mCurrentTargetOffsetTop = 0
    protected var mOriginalOffsetTop = 0
    /**
     * Pull distance that arms a refresh, also used as the head's resting top while refreshing; set
     * to 1.5 times headViewHeight in onFinishInflate.
     */
    internal var mRefreshOffset = 0
    /**
     * Lets the rotate animation start only once per gesture; re-armed on ACTION_UP, ACTION_CANCEL
     * and when refreshing ends.
     */
    private var refreshTriggerArmed = true

    init {
        val configuration = ViewConfiguration.get(context)
        touchSlop = configuration.scaledTouchSlop
        setWillNotDraw(false)
        decelerateInterpolator = DecelerateInterpolator(2.0f)
        val a = context.obtainStyledAttributes(attrs, ATTRS)
        isEnabled = a.getBoolean(0, true)
        a.recycle()
    }

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        if (!enabled && mRefreshView != null) {
            resetHeadView()
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        resetHeadView()
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // The child inflated from XML must be child 0, since the head and foot are added after it.
        targetView = getChildAt(0)
        mRefreshView = SuperEasyRefreshHeadView(context)
        addView(mRefreshView)
        footView = SuperEasyRefreshFootView(context)
        addView(footView)
        headViewHeight = mRefreshView!!.headViewHeight
        footViewHeight = footView.footViewHeight
        // Example: headViewHeight 100 gives mRefreshOffset 150 and a resting head top of -100,
        // just above the layout's top edge.
        mRefreshOffset = (headViewHeight * 1.5f).toInt()
        ViewCompat.setChildrenDrawingOrderEnabled(this, true)
        mCurrentTargetOffsetTop = -headViewHeight
        mOriginalOffsetTop = mCurrentTargetOffsetTop
        moveToOriginalOffset()
    }

    public override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        if (targetView == null) {
            ensureTargetView()
        }
        if (targetView == null) {
            return
        }
        targetView!!.measure(
                MeasureSpec.makeMeasureSpec(
                        measuredWidth - paddingLeft - paddingRight,
                        MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(
                        measuredHeight - paddingTop - paddingBottom,
                        MeasureSpec.EXACTLY))
        // A spec of 0 is UNSPECIFIED mode, so the head and foot take whatever size they want.
        mRefreshView!!.measure(0, 0)
        footView.measure(0, 0)
    }

    /**
     * @param changed 此次onLayout 过程中布局是否有变化的判断
     */
    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        val width = measuredWidth
        val height = measuredHeight
        if (childCount == 0) {
            return
        }
        if (targetView == null) {
            ensureTargetView()
        }
        if (targetView == null) {
            return
        }
        val childLeft = paddingLeft
        val childTop = paddingTop
        val childWidth = width - paddingLeft - paddingRight
        val childHeight = height - paddingTop - paddingBottom

        // The target's top is the head's bottom, so the content follows the head down while it is
        // pulled; the foot below is placed the same way, directly under the target.
        targetView!!.layout(childLeft, childTop + mCurrentTargetOffsetTop + mRefreshView!!.measuredHeight, childLeft + childWidth, childTop + childHeight + mCurrentTargetOffsetTop + mRefreshView!!.measuredHeight)
        val childLeftView = (width - mRefreshView!!.measuredWidth) / 2
        mRefreshView!!.layout(childLeftView, mCurrentTargetOffsetTop, childLeftView + mRefreshView!!.measuredWidth, mCurrentTargetOffsetTop + mRefreshView!!.measuredHeight)
        val childLeftFootView = (width - footView.measuredWidth) / 2
        footView.layout(childLeftFootView, childTop + childHeight + mCurrentTargetOffsetTop + mRefreshView!!.measuredHeight, childLeftFootView + footView.measuredWidth, childTop + childHeight + mCurrentTargetOffsetTop + mRefreshView!!.measuredHeight + footView.measuredHeight)
    }

    private fun canChildScrollUp(): Boolean {
        return ViewCompat.canScrollVertically(targetView!!, -1)
    }

    private fun canChildScrollDown(): Boolean {
        return ViewCompat.canScrollVertically(targetView!!, 1)
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        // 确保targetView存在
        ensureTargetView()
        val action = ev.actionMasked
        // Skips interception while the child can scroll both ways (mid-content) or while a refresh
        // or load is already running, leaving the touch to the child.
        if (!isEnabled || (canChildScrollUp() && canChildScrollDown()) || mRefreshing || loadingMore) {
            return false
        }

        when (action) {
            MotionEvent.ACTION_DOWN -> {
                // A new gesture starts from the resting head position, removing any offset left
                // over from an interrupted animation.
                moveToOriginalOffset()
                activePointerId = ev.getPointerId(0)
                isDragging = false
                val pointerIndex = ev.findPointerIndex(activePointerId)
                if (pointerIndex < 0) {
                    return false
                }
                initialDownY = ev.getY(pointerIndex)
            }

            MotionEvent.ACTION_MOVE -> {
                if (activePointerId == -1) {
                    return false
                }
                val pointerIndex = ev.findPointerIndex(activePointerId)
                if (pointerIndex < 0) {
                    return false
                }
                val y = ev.getY(pointerIndex)
                val yDiff = y - initialDownY
                if (canChildScrollUp() && canChildScrollUp() && yDiff > 0) {
                    return false
                }
                // While the child can still scroll down, only downward moves count; at the bottom
                // the absolute value is used, so an upward swipe can start a load-more drag.
                // Example: touchSlop 8, initialDownY 500 and y 490 give 10 > 8.
                val yDifference = if (canChildScrollDown()) yDiff else if (yDiff < 0) -yDiff else yDiff
                if (yDifference > touchSlop && !isDragging) {
                    dragStartY = initialDownY + touchSlop
                    isDragging = true
                    // Returning true steals the gesture from the child, so later moves arrive at
                    // onTouchEvent.
                    return true
                }
            }

            MotionEvent.ACTION_POINTER_UP -> handlePointerUp(ev)

            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                isDragging = false
                activePointerId = -1
            }
        }
        return false
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        val action = ev.actionMasked
        if (!isEnabled || (canChildScrollUp() && canChildScrollDown()) || mRefreshing || loadingMore) {
            return false
        }

        when (action) {
            MotionEvent.ACTION_DOWN -> {
                activePointerId = ev.getPointerId(0)
                isDragging = false
            }

            MotionEvent.ACTION_MOVE -> {
                val pointerIndex = ev.findPointerIndex(activePointerId)
                if (pointerIndex < 0) {
                    return false
                }
                val y = ev.getY(pointerIndex)
                val yDiff = y - initialDownY
                canChildScrollUp()
                val yDifference = if (canChildScrollDown()) yDiff else if (yDiff < 0) -yDiff else yDiff
                if (yDifference > touchSlop && !isDragging) {
                    dragStartY = initialDownY + touchSlop
                    isDragging = true
                }

                if (isDragging) {
                    // Half the finger travel is used, giving drag resistance; a negative value
                    // means an upward drag.
                    val distance = (y - dragStartY) * 0.5f
                    if (distance > 0F && !canChildScrollUp()) {
                        updatePullOffset(distance)
                    } else if (distance < 0F && !canChildScrollDown()) {
                        triggerLoadMore()
                    } else {
                        return false
                    }
                }
            }

            MotionEvent.ACTION_UP -> {
                val pointerIndex = ev.findPointerIndex(activePointerId)
                if (pointerIndex < 0) {
                    return false
                }
                if (isDragging) {
                    val distance = (ev.getY(pointerIndex) - dragStartY) * 0.5f
                    isDragging = false
                    onPullRelease(distance)
                }
                activePointerId = -1
                refreshTriggerArmed = true
                // Returning false ends the gesture here; refreshTriggerArmed is re-armed for the
                // next pull.
                return false
            }

            MotionEvent.ACTION_POINTER_DOWN -> {
                val index = ev.actionIndex
                if (index < 0) {
                    return false
                }
                // The newest finger takes over, but the origin initialDownY stays at the first
                // finger's position.
                activePointerId = ev.getPointerId(index)
            }

            MotionEvent.ACTION_POINTER_UP -> handlePointerUp(ev)

            MotionEvent.ACTION_CANCEL -> {
                if (isDragging) {
                    isDragging = false
                    onPullRelease(0F)
                }
                activePointerId = -1
                refreshTriggerArmed = true
                return false
            }
        }
        // Consuming the event keeps later events of this gesture coming to this view.
        return true
    }

    private fun handlePointerUp(event: MotionEvent) {
        val pointerIndex = event.actionIndex
        if (event.getPointerId(pointerIndex) == activePointerId) {
            // Picks the other of the first two pointers as the new active one.
            val newPointerId = if (pointerIndex == 0) 1 else 0
            activePointerId = event.getPointerId(newPointerId)
        }
    }

    /**
     * Maps pull distance to the head's top with a rubber-band curve. Example, mRefreshOffset 150
     * and resting top -100: distance 150 gives top 50; distance 450 gives extraOffset 300, tension
     * 2, tensionPercent 0.25, extraMove 150, top 200. Because extraOffset is capped at 2 *
     * mRefreshOffset, the top never goes past mOriginalOffsetTop + 2 * mRefreshOffset.
     */
    private fun updatePullOffset(distance: Float) {
        val originalDragPercent = distance / mRefreshOffset
        val dragPercent = Math.min(1F, Math.abs(originalDragPercent))
        val extraOffset = Math.abs(distance) - mRefreshOffset
        val slingshotDistance = mRefreshOffset.toFloat()
        val tensionSlingshotPercent = Math.max(0F, Math.min(extraOffset, 2 * slingshotDistance) / slingshotDistance)
        val tensionPercent = (tensionSlingshotPercent / 4 - Math.pow((tensionSlingshotPercent / 4).toDouble(), 2.0)).toFloat()
        val extraMove = slingshotDistance * tensionPercent * 2f * 2f
        val targetY = mOriginalOffsetTop + (slingshotDistance * dragPercent + extraMove).toInt()

        if (mRefreshView!!.visibility != View.VISIBLE) {
            mRefreshView!!.visibility = View.VISIBLE
        }
        if (refreshTriggerArmed && distance > headViewHeight) {
            refreshTriggerArmed = false
            mRefreshView!!.startRotateAnimation()
        }
        setTargetOffsetTopAndBottom(targetY - mCurrentTargetOffsetTop)
        // The text switches to the release prompt only past the same threshold that onPullRelease
        // uses.
        if (distance > mRefreshOffset) {
            mRefreshView!!.setRefreshText(TimeUtils.getString(R.string.release_for_sync))
        } else {
            mRefreshView!!.setRefreshText(TimeUtils.getString(R.string.pull_down_sync))
        }
    }

    private fun onPullRelease(distance: Float) {
        if (distance > mRefreshOffset) {
            // notify=true makes the animation listener call onRefresh when the head settles.
            updateRefreshing(true, true)
        } else {
            mRefreshing = false
            animateOffset(mCurrentTargetOffsetTop, mOriginalOffsetTop, null)
        }
    }

    /**
     * loadingMore is set only when a listener is registered, and it is this flag that makes later
     * calls and the touch guards skip.
     */
    private fun triggerLoadMore() {
        if (loadingMore) {
            return
        }
        // Moving the head up by footViewHeight shifts the target and foot up too after relayout,
        // which reveals the foot view.
        animateOffset(mCurrentTargetOffsetTop, mCurrentTargetOffsetTop - footViewHeight, null)
        if (mLoadMoreListener != null) {
            loadingMore = true
            mLoadMoreListener!!.onLoadMore()
        }
    }

    private fun updateRefreshing(refreshing: Boolean, notify: Boolean) {
        // Repeated calls with the same state do nothing, so the animation is not restarted.
        if (this.mRefreshing == refreshing) {
            return
        }
        mNotify = notify
        ensureTargetView()
        this.mRefreshing = refreshing
        if (this.mRefreshing) {
            mRefreshView!!.setRefreshText(TimeUtils.getString(R.string.syncing_))
            // Same value as mRefreshOffset + mOriginalOffsetTop while the resting offset is
            // negative; example: 150 - 100 = 50.
            val endTarget = mRefreshOffset - Math.abs(mOriginalOffsetTop)
            animateOffset(mCurrentTargetOffsetTop, endTarget, animationListener)
        } else {
            mRefreshView!!.hideIndicators()
            mRefreshView!!.setRefreshText(TimeUtils.getString(R.string.syncing_completed))
            animateOffset(mCurrentTargetOffsetTop, mOriginalOffsetTop, null)
            refreshTriggerArmed = true
        }
    }

    fun finishLoadMore() {
        loadingMore = false
        // Returns the head to its resting offset, which moves the target back down and the foot
        // below the screen again.
        resetHeadView()
    }

    private fun ensureTargetView() {
        if (targetView == null) {
            targetView = getChildAt(0)
        }
    }

    /**
     * Ignores the child's request when it is an AbsListView before API 21 or when nested scrolling
     * is off, so this layout can still intercept pulls over such a child.
     */
    override fun requestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {
        if (Build.VERSION.SDK_INT < 21 && targetView is AbsListView) {
            return
        }
        if (targetView != null && !ViewCompat.isNestedScrollingEnabled(targetView!!)) {
            return
        }
        super.requestDisallowInterceptTouchEvent(disallowIntercept)
    }

    private val animationListener = object : Animation.AnimationListener {
        override fun onAnimationStart(animation: Animation) {

        }

        override fun onAnimationEnd(animation: Animation) {
            // A refresh that completes its slide stores the settled top and notifies; otherwise
            // the head is reset.
            if (mRefreshing) {
                if (mNotify && mListener != null) {
                    mListener!!.onRefresh()
                }
                mCurrentTargetOffsetTop = mRefreshView!!.top
            } else {
                resetHeadView()
            }
        }

        override fun onAnimationRepeat(animation: Animation) {
        }
    }

    /**
     * Moves the head with real offsets rather than a drawing transform, so layout sees the motion.
     * Each frame offsets by the gap to the interpolated top; example: start -100, end 50 at time
     * 0.5 gives top -25.
     */
    private inner class HeadOffsetAnimation(private var startOffset: Int, private var endOffset: Int) : Animation() {
        public override fun applyTransformation(interpolatedTime: Float, t: Transformation) {
            val targetTop = startOffset + ((endOffset - startOffset) * interpolatedTime).toInt()
            val offset = targetTop - mRefreshView!!.top
            setTargetOffsetTopAndBottom(offset)
        }
    }

    private fun animateOffset(from: Int, to: Int, listener: Animation.AnimationListener?) {
        val headOffsetAnimation = HeadOffsetAnimation(from, to)
        headOffsetAnimation.duration = 200L
        headOffsetAnimation.interpolator = decelerateInterpolator
        if (listener != null) {
            headOffsetAnimation.setAnimationListener(listener)
        }
        // Cancels any running slide so two animations do not fight over the offset.
        mRefreshView!!.clearAnimation()
        mRefreshView!!.startAnimation(headOffsetAnimation)
    }

    fun moveToOriginalOffset() {
        val offset = mOriginalOffsetTop - mRefreshView!!.top
        setTargetOffsetTopAndBottom(offset)
    }

    /**
     * Offsets only the head view by a delta; bringToFront also requests a layout, which lets
     * onLayout reposition the target and foot from the updated mCurrentTargetOffsetTop.
     */
    internal fun setTargetOffsetTopAndBottom(offset: Int) {
        mRefreshView!!.bringToFront()
        ViewCompat.offsetTopAndBottom(mRefreshView!!, offset)
        mCurrentTargetOffsetTop = mRefreshView!!.top
    }

    fun setRefreshing(refreshing: Boolean) {
        // Turning refreshing on jumps the head straight to its refreshing top without animation
        // and without calling onRefresh; any other call goes through updateRefreshing with notify
        // off.
        if (refreshing && this.mRefreshing != refreshing) {
            this.mRefreshing = refreshing
            val endTarget = mRefreshOffset + mOriginalOffsetTop
            setTargetOffsetTopAndBottom(endTarget - mCurrentTargetOffsetTop)
            mNotify = false
        } else {
            updateRefreshing(refreshing, false)
        }
    }

    fun setOnRefreshListener(listener: OnRefreshListener) {
        this.mListener = listener
    }

    fun setOnLoadMoreListener(loadMoreListener: OnLoadMoreListener) {
        this.mLoadMoreListener = loadMoreListener
    }

    /**
     * Hides the head and moves it back to the resting offset; it clears loadingMore but leaves
     * mRefreshing unchanged.
     */
    fun resetHeadView() {
        loadingMore = false
        mRefreshView!!.clearAnimation()
        mRefreshView!!.visibility = View.GONE
        mRefreshView!!.setRefreshText(TimeUtils.getString(R.string.pull_down_sync))
        moveToOriginalOffset()
    }

    interface OnRefreshListener {
        /**
         * Called when a pull released past mRefreshOffset finishes sliding into the refreshing
         * position.
         */
        fun onRefresh()
    }

    interface OnLoadMoreListener {
        /**
         * Called from triggerLoadMore when an upward drag happens while the child is at its
         * bottom.
         */
        fun onLoadMore()
    }
}
