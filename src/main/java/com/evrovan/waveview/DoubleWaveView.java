/*
 * Draws a horizontally scrolling wave. One wave bitmap is rebuilt each frame from the current
 * volume and drawn as two translucent layers, each tiled with copies one view-width apart so that
 * scrolling leaves no gap. Two infinite linear ValueAnimators, created on the first draw once the
 * width is known, move the layers in opposite directions at different speeds. With circle set,
 * Porter-Duff modes confine the output to a disc over the background colour. onDraw ends with
 * invalidate, so the view redraws continuously.
 */
package com.evrovan.waveview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.evrovan.teemo.translatepen.R;

/**
 * 双层叠加的透明波浪动画控件
 */
public class DoubleWaveView extends View {

    private int width;
    private int height;
    private int baseLine;
    private int waveLevel;
    private int bgColor;
    private int waveColor;
    private int waveAlpha;
    private int leftOffset;
    private int rightOffset;
    private int speedDuration;
    private boolean circle;

    private Paint paint;
    private Bitmap waveBitmap;
    private PorterDuffXfermode dstOverMode;
    private PorterDuffXfermode dstOutMode;

    private ValueAnimator leftAnimator;
    private ValueAnimator rightAnimator;

    public int volume = 0;

    public DoubleWaveView(Context context) {
        this(context, null);
    }

    /**
     * Every constructor reads the attributes and creates paint.
     */
    public DoubleWaveView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        init(context, attrs, 0);
    }

    public DoubleWaveView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init(context, attrs, defStyleAttr);
    }

    private void init(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.DoubleWaveView, defStyleAttr, 0);
        baseLine = ta.getInt(R.styleable.DoubleWaveView_dw_base_line, 40);
        // The attribute is given in dp; it sets the wave's resting height from the top of the
        // bitmap.
        waveLevel = dpToPx(ta.getInt(R.styleable.DoubleWaveView_dw_wave_level, 40));
        bgColor = ta.getColor(R.styleable.DoubleWaveView_dw_bg_color, 0xFF666666);
        waveColor = ta.getColor(R.styleable.DoubleWaveView_dw_wave_color, 0xFFFFFFFF);
        waveAlpha = ta.getInt(R.styleable.DoubleWaveView_dw_wave_alpha, 120);
        // The attribute is in seconds: the default 0.8 gives the right layer 800 ms per pass, and
        // the left layer takes 1.5 times as long, 1200 ms.
        speedDuration = (int) (ta.getFloat(R.styleable.DoubleWaveView_dw_speed, 0.8f) * 1000);
        circle = ta.getBoolean(R.styleable.DoubleWaveView_dw_circle, true);
        ta.recycle();

        initPaint();
    }

    private void initPaint() {
        paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        paint.setColor(bgColor);

        if (circle) {
            dstOverMode = new PorterDuffXfermode(PorterDuff.Mode.DST_OVER);
            dstOutMode = new PorterDuffXfermode(PorterDuff.Mode.DST_OUT);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        width = getWidth();
        height = getHeight();

        // The animators are deferred to the first draw because ofInt needs the view width, which
        // is 0 during construction; their ranges keep that first width.
        if (leftAnimator == null || rightAnimator == null) {
            startAnimators();
        }

        buildWaveBitmap();

        if (circle) {
            // DST_OUT clears a disc from the pixels already on the canvas. DST_OVER then places
            // every later draw beneath the existing pixels, so the waves and the final background
            // rect show in the cleared disc.
            paint.setXfermode(dstOutMode);
            paint.setAlpha(0xFF);
            canvas.drawCircle(width / 2, height / 2, width / 2, paint);
            paint.setXfermode(dstOverMode);
        }

        paint.setAlpha(waveAlpha);
        // leftOffset runs from width to 0, so copies at leftOffset and leftOffset - width always
        // cover 0..width.
        canvas.drawBitmap(waveBitmap, leftOffset, 0, paint);
        canvas.drawBitmap(waveBitmap, -width + leftOffset, 0, paint);

        // The front layer is 1.5 times as opaque: 120 becomes 180.
        paint.setAlpha(((int) (waveAlpha * 1.5f)));
        // This layer is shifted by a third of the width and needs three copies. With width 300 and
        // rightOffset 300, the copies start at 400, 100 and -200; with rightOffset 0, they start
        // at 100, -200 and -500.
        canvas.drawBitmap(waveBitmap, rightOffset + width / 3, 0, paint);
        canvas.drawBitmap(waveBitmap, -width + rightOffset + width / 3, 0, paint);
        canvas.drawBitmap(waveBitmap, -width * 2 + rightOffset + width / 3, 0, paint);

        if (circle) {
            paint.setAlpha(0xFF);
            canvas.drawRect(0, 0, width, height, paint);
        }

        super.onDraw(canvas);

        invalidate();

        if (!leftAnimator.isRunning()) {
            leftAnimator.start();
        }
        if (!rightAnimator.isRunning()) {
            rightAnimator.start();
        }
    }

    /**
     * buildWaveBitmap reads the stored value on the next frame.
     */
    public void setVolume(int volume) {
        this.volume = volume;
        invalidate();
    }

    private void buildWaveBitmap() {
        Paint wavePaint = new Paint();
        wavePaint.setColor(waveColor);
        wavePaint.setStyle(Paint.Style.FILL);
        wavePaint.setAntiAlias(true);

        Path path = new Path();
        path.moveTo(0, waveLevel);
        // With volume 0 the path stays empty, so only the rect below waveLevel is drawn and the
        // wave is flat. A positive volume adds a closed shape between the line at waveLevel and a
        // cubic curve whose second control point moves right and down as volume grows.
        if (volume > 0) {
            path.cubicTo(width / 2.5f, 0, width - width / 2.5f + volume, waveLevel + waveLevel + volume, width, waveLevel);
        }
        path.close();

        waveBitmap = Bitmap.createBitmap(width, height + height / 2, Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(waveBitmap);
        canvas.drawPath(path, wavePaint);
        // XOR clears pixels where both shapes are opaque: the part of the curve below waveLevel is
        // cut out of the rect and the part above stays, so the area under the curve is filled.
        wavePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.XOR));

        canvas.drawRect(0, waveLevel, width, height + height / 2, wavePaint);
        canvas.save();
    }

    private void startAnimators() {
        // The value runs from 0 to width and restarts each cycle, so this layer moves right,
        // opposite to the left one.
        rightAnimator = ValueAnimator.ofInt(0, width);
        rightAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int temp = (int) animation.getAnimatedValue();
                rightOffset = temp;
                postInvalidate();
            }
        });
        rightAnimator.setRepeatMode(ValueAnimator.RESTART);
        rightAnimator.setRepeatCount(ValueAnimator.INFINITE);
        rightAnimator.setInterpolator(new LinearInterpolator());
        rightAnimator.setDuration(speedDuration);
        rightAnimator.start();

        leftAnimator = ValueAnimator.ofInt(width, 0);
        leftAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int temp = (int) animation.getAnimatedValue();
                leftOffset = temp;
                postInvalidate();
            }
        });
        leftAnimator.setRepeatMode(ValueAnimator.RESTART);
        leftAnimator.setRepeatCount(ValueAnimator.INFINITE);
        leftAnimator.setInterpolator(new LinearInterpolator());
        leftAnimator.setDuration((long) (speedDuration * 1.5f));
        leftAnimator.start();
    }

    /**
     * The + 0.5 rounds to the nearest pixel: 40 dp at density 2.0 gives 80.5, which truncates to
     * 80.
     */
    private int dpToPx(float dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

}
