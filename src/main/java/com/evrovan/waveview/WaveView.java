/*
 * Fills the area below an animated wave, built each frame as a path of quadratic Bézier half-waves
 * that shifts right by one wavelength (the view width) every second and repeats. onLayout reads
 * the size and restarts the animator, each update stores the offset in phase and redraws, and
 * onDraw rebuilds the path from phase.
 */
package com.evrovan.waveview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

public class WaveView extends View {
    private int viewWidth = 0;
    private int viewHeight = 0;
    private int waveWidth;
    private int centerY = 0;
    /**
     * This is the control-point offset from centerY; a quadratic curve reaches only half of it, so
     * 50 px here.
     */
    private int amplitude = 100;//波形振幅
    private float phase = 0;//初相位
    private Paint paint;
    private ValueAnimator valueAnimator;

    public WaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }


    /**
     * Cancels any running animator before creating a new one, so only one drives phase; it repeats
     * forever with linear timing, giving a steady drift.
     */
    private void startAnimation() {
        if (valueAnimator != null) {
            valueAnimator.cancel();
        }
        valueAnimator = ValueAnimator.ofFloat(0, waveWidth);
        valueAnimator.setInterpolator(new LinearInterpolator());
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                phase = value;
                postInvalidate();
            }
        });
        valueAnimator.setDuration(1000);
        valueAnimator.setRepeatCount(ValueAnimator.INFINITE);
        valueAnimator.start();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The width is 0 before the first layout, and onLayout starts the animation then.
        if (waveWidth > 0) {
            startAnimation();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the endless animator so it does not keep redrawing a detached view.
        if (valueAnimator != null) {
            valueAnimator.cancel();
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawPath(getPath(), paint);
    }

    private void initPaint() {
        paint = new Paint();
        paint.setColor(0xFFFF0000);
        paint.setStyle(Paint.Style.FILL);
    }

    /**
     * Runs on every layout pass and restarts the animation each time, so phase ranges over the new
     * width.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        viewWidth = getMeasuredWidth();
        viewHeight = getMeasuredHeight();
        waveWidth = viewWidth;
        centerY = viewHeight / 2;
        startAnimation();
    }

    //绘制前需要重绘Path
    private Path getPath() {
        // Starts 1.5 widths left of the view and adds five half-waves, each halfWidth long and
        // shifted by phase, ending at one width plus phase; shifting by a full wavelength makes
        // each animation loop join seamlessly.
        int halfWidth = waveWidth / 2;
        Path path = new Path();

        //将Path的起始点移动到左侧
        path.moveTo(-halfWidth * 3, centerY);

        for (int i = -3; i < 2; i++) {
            int startPointX = i * halfWidth + 0;
            //截止到View的右侧起始点
            path.quadTo(startPointX + halfWidth / 2 + phase, waveY(i), startPointX + halfWidth + phase, centerY);
        }
        //线性连接到右下角
        path.lineTo(viewWidth, viewHeight);
        //线性连接到左下脚
        path.lineTo(0, viewHeight);
        path.close();
        return path;
    }

    /**
     * Even i bends the curve down (larger y) and odd i bends it up; Java's remainder gives −1 for
     * −3 and −1, so those take the odd branch.
     */
    private int waveY(int i) {
        if (i % 2 == 0) {
            return centerY + amplitude;
        } else {
            return centerY - amplitude;
        }
    }


}
