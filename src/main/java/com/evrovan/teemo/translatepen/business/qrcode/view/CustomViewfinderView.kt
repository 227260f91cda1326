/*
 * Draws a QR scanning viewfinder over the barcode library's view: a darkened mask outside the
 * framing rectangle, then either the decoded result bitmap or an animated scan line with detected
 * result points inside it, and corner brackets around it. Each onDraw call moves the scan line one
 * step and schedules a redraw of the framing rectangle 16 ms later, so drawing drives the
 * animation. The scan line offset and the result point lists carry state from one frame to the
 * next.
 */
package com.evrovan.teemo.translatepen.business.qrcode.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.RectF
import android.graphics.Shader
import android.util.AttributeSet
import android.util.TypedValue
import com.journeyapps.barcodescanner.ViewfinderView

class CustomViewfinderView(context: Context, attrs: AttributeSet) : ViewfinderView(context, attrs) {

    /**
     * Offset of the scan line below frame.top in pixels; it grows by mScanLineDy each frame and
     * wraps to 0 once it passes the frame height.
     */
    var mScanLinePosition = 0
    var mLinearGradient: LinearGradient? = null
    /**
     * Delay in milliseconds before the next partial redraw; 16 ms gives roughly 60 frames per
     * second.
     */
    val CUSTOME_ANIMATION_DELAY = 16L
    var mLineRate = 0.1f
    var mLineDepth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4f, resources.displayMetrics).toFloat() //边角线深度，比扫描框框稍微宽一圈
    var mLineLength = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30f, resources.displayMetrics).toFloat() //边角线的长度
    var mLineColor = Color.parseColor("#ff7101") //边角线颜色
    var mScanLineDepth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4f, resources.displayMetrics).toFloat()//扫描线的深度
    var mScanLineDy = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3f, resources.displayMetrics).toFloat()//扫描线的移动速度
    /**
     * Gradient stops for mScanLineColor: the middle color sits at the center of the frame width
     * and the end colors at its edges, so the line fades toward both sides.
     */
    var mPositions = floatArrayOf(0f, 0.5f, 1f)
    var mScanLineColor = intArrayOf(0x00FFFFFF, -0x1, 0x00FFFFFF)

    override fun onDraw(canvas: Canvas) {
        // Sizes are refreshed first so that framingRect and previewFramingRect below are current.
        super.refreshSizes()

        val frame = framingRect
        val previewFrame = previewFramingRect
        // Without both rectangles nothing is drawn and no further redraw is scheduled from here.
        if (frame == null || previewFrame == null) {
            return
        }

        val width = canvas.width
        val height = canvas.height

        // Draw the exterior (i.e. outside the framing rect) darkened
        paint.color = if (resultBitmap != null) resultColor else maskColor
        // Result points come in preview-frame coordinates and are mapped into the framing rect,
        // e.g. a preview width of 600 and a frame width of 300 give 0.5, so a point at x=200 is
        // drawn at frame.left+100.
        val scaleX = frame.width() / previewFrame.width().toFloat()
        val scaleY = frame.height() / previewFrame.height().toFloat()

        val frameLeft = frame.left
        val frameRight = frame.right
        val frameTop = frame.top
        val frameBottom = frame.bottom
        // Four rectangles cover above, left, right and below the frame; the right and bottom ones
        // start one pixel past frameRight and frameBottom, so the frame's own edge pixels stay
        // unmasked.
        canvas.drawRect(0f, 0f, width.toFloat(), frameTop.toFloat(), paint)
        canvas.drawRect(0f, frameTop.toFloat(), frameLeft.toFloat(), (frameBottom + 1).toFloat(), paint)
        canvas.drawRect((frameRight + 1).toFloat(), frameTop.toFloat(), width.toFloat(), (frameBottom + 1).toFloat(), paint)
        canvas.drawRect(0f, (frameBottom + 1).toFloat(), width.toFloat(), height.toFloat(), paint)

        if (resultBitmap != null) {
            // Draw the result bitmap over the scanning rectangle
            paint.alpha = 160
            // When a result bitmap is set, it replaces the scan line and result points inside the
            // frame.
            canvas.drawBitmap(resultBitmap, null, frame, paint)
        } else {
            //自定义扫描线移动
            mScanLinePosition += mScanLineDy.toInt()
            // The dp step is truncated to whole pixels: at density 2, 3dp gives 6px, so in a 300px
            // frame the line moves 0, 6, …, 300, then 306 exceeds the height and resets to 0.
            if (mScanLinePosition > frame.height()) {
                mScanLinePosition = 0
            }

            // The gradient runs horizontally across the frame at the line's current y, so it is
            // rebuilt each frame as that y changes.
            mLinearGradient = LinearGradient(frame.left.toFloat(), (frame.top + mScanLinePosition).toFloat(), frame.right.toFloat(), (frame.top + mScanLinePosition).toFloat(), mScanLineColor, mPositions, Shader.TileMode.CLAMP)//创建LinearGradient对象
            paint.shader = mLinearGradient //对画笔应用shader
            canvas.drawRect(frame.left.toFloat(), (frame.top + mScanLinePosition).toFloat(), frame.right.toFloat(), (frame.top + mScanLinePosition + mScanLineDepth).toFloat(), paint)//绘制出矩形
            // The shader is cleared so that later fills, the result points and corners, use plain
            // colors.
            paint.shader = null

            // 自定义扫描线结束
            val currentPossible = possibleResultPoints
            val currentLast = lastPossibleResultPoints
            // If no new points arrived, the older batch is dropped, but currentLast was read
            // first, so it is still drawn once in this frame.
            if (currentPossible.isEmpty()) {
                lastPossibleResultPoints = null
            } else {
                // The live list is swapped for a fresh one so points reported after this frame
                // form a new batch; this frame's points become lastPossibleResultPoints and are
                // drawn again next frame as smaller, fainter dots.
                possibleResultPoints = ArrayList(5)
                lastPossibleResultPoints = currentPossible
                paint.alpha = 160
                paint.color = resultPointColor
                for (point in currentPossible) {
                    canvas.drawCircle((frame.left + point.x * scaleX).toFloat(), (frame.top + point.y * scaleY).toFloat(), 6.0f, paint)
                }
            }
            if (currentLast != null) {
                paint.alpha = 80
                paint.color = resultPointColor
                for (point in currentLast) {
                    canvas.drawCircle((frame.left + point.x * scaleX).toFloat(), (frame.top + point.y * scaleY).toFloat(), 3.0f, paint)
                }
            }
        }

        // 自定义奔跑框
        paint.color = mLineColor

        // 左上角
        canvas.drawRect(frameLeft.toFloat(), (frameTop - mLineDepth), (frameLeft + mLineLength), frameTop.toFloat(), paint)
        // Each corner is two bars just outside the frame edges, mLineDepth thick and mLineLength
        // long along each edge.
        canvas.drawRect((frameLeft - mLineDepth), frameTop.toFloat(), frameLeft.toFloat(), (frameTop + mLineLength), paint)

        // 右上角
        canvas.drawRect((frameRight - mLineLength), (frameTop - mLineDepth), frameRight.toFloat(), frameTop.toFloat(), paint)
        canvas.drawRect(frameRight.toFloat(), frameTop.toFloat(), (frameRight + mLineDepth), (frameTop + mLineLength), paint)

        // 左下角
        canvas.drawRect((frameLeft).toFloat(), frameBottom.toFloat(), (frameLeft + mLineLength), (frameBottom + mLineDepth), paint)
        canvas.drawRect((frameLeft - mLineDepth), (frameBottom - mLineLength), frameLeft.toFloat(), frameBottom.toFloat(), paint)

        // 右下角
        canvas.drawRect((frameRight - mLineLength), frameBottom.toFloat(), frameRight.toFloat(), (frameBottom + mLineDepth), paint)
        canvas.drawRect(frameRight.toFloat(), (frameBottom - mLineLength), frameRight + mLineDepth, frameBottom.toFloat(), paint)


        //左上角、右上角、左下角、右下角
        canvas.drawArc(RectF(frameLeft - mLineDepth, frameTop - mLineDepth, frameLeft + mLineDepth, frameTop + mLineDepth), 180F, 90F, true, paint)
        // Wedges of radius mLineDepth, centered on the frame corners, fill the square gap where
        // each corner's two bars meet and round its outer edge.
        canvas.drawArc(RectF(frameRight - mLineDepth, frameTop - mLineDepth, frameRight + mLineDepth, frameTop + mLineDepth), 0F, -90F, true, paint)
        canvas.drawArc(RectF(frameLeft - mLineDepth, frameBottom - mLineDepth, frameLeft + mLineDepth, frameBottom + mLineDepth), -90F, -180F, true, paint)
        canvas.drawArc(RectF(frameRight - mLineDepth, frameBottom - mLineDepth, frameRight + mLineDepth, frameBottom + mLineDepth), 0F, 90F, true, paint)

        // Request another update at the animation interval, but only
        // repaint the laser line,
        // not the entire viewfinder mask.

        //只刷新扫描框的内容，其他地方不刷新
        postInvalidateDelayed(CUSTOME_ANIMATION_DELAY, frame.left, frame.top,
                frame.right, frame.bottom)
    }
}
