/*
 * Draws a scrolling level waveform. A caller passes a list of WaveSample values to setDataList,
 * which copies them under a lock and requests a redraw from any thread. onLayout records the view
 * size. onDraw then draws a centre line and one vertical bar per visible sample, with the newest
 * at the right edge and heights scaled against maxValue. Marked samples get a full-height line,
 * their own bar colour and an optional bitmap in the bottom band, and bgHeight reserves a band
 * above and below the centre that bars never reach.
 */
package com.evrovan.teemo.translatepen.business.controller;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.LinkedList;
import java.util.List;

public class ControllerWaveView extends View {
    private List<WaveSample> samples;
    /**
     * Guards samples, which setDataList may write from another thread while drawWave reads it on
     * the UI thread.
     */
    private Object lock = new Object();

    /**
     * Clamp range for sample values; a bar's height is the clamped value over maxValue, so 96
     * fills the usable height.
     */
    private int maxValue = 96;
    private int minValue = 1;

    private int barColor = 0x66000000;
    private int markedBarColor = 0xffff6830;

    private int markLineColor = 0xffff6830;
    private int axisColor = 0xff030304;
    private int trackColor = 0xffff5050;
    private int baseLineColor = 0x4d908f9d;
    private int sampleCount = 60;
    private int barWidth = 2;
    private int barSpacing = 2;
    private float bgHeight = 12;

    private int viewHeight = 0;
    private int viewWidth = 0;

    private Paint barPaint = new Paint();
    private Paint markedPaint = new Paint();
    private Paint markLinePaint = new Paint();
    private Paint axisPaint = new Paint();
    private Paint trackPaint = new Paint();

    private Paint baseLinePaint = new Paint();

    private Bitmap markedBitmap;

    public ControllerWaveView(Context context) {
        super(context);
        initPaints();
        samples = new LinkedList<>();
    }

    public ControllerWaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
        samples = new LinkedList<>();
    }

    public ControllerWaveView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr,0);
        initPaints();
        samples = new LinkedList<>();
    }

    /**
     * Takes raw pixels, unlike the 12 dp default set in initPaints.
     */
    public void setBgHeight(int height) {
        this.bgHeight = height;
        invalidate();
    }

    public void setBarColor(int color) {
        this.barColor = color;
        barPaint.setColor(barColor);
        invalidate();
    }

    private void initPaints() {
        barWidth = dpToPx(1);
        barPaint.setColor(barColor);
        barPaint.setStrokeWidth(dpToPx(1));

        barSpacing = dpToPx(2);
        markedPaint.setColor(markedBarColor);
        markedPaint.setStrokeWidth(dpToPx(1));

        markLinePaint.setColor(markLineColor);
        markLinePaint.setStrokeWidth(1);

        axisPaint.setColor(axisColor);

        // Default band of 12 dp kept clear at the top and bottom of the view.
        bgHeight = dpToPx(12);

        baseLinePaint.setStrokeWidth(1);
        baseLinePaint.setColor(baseLineColor);
    }

    /**
     * Rounds to the nearest pixel: at density 2.75, 1 dp gives (int)(2.75 + 0.5) = 3.
     */
    private int dpToPx(float dp) {
        final float scale = getContext().getResources().getDisplayMetrics().density;
        return (int)(dp * scale + 0.5f);
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        viewHeight = bottom - top;
        viewWidth = right - left;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawWave(canvas);
    }

    private void drawWave(Canvas canvas) {
        // Integer division, so a 201-pixel-high view puts its centre at 100.
        float baseHeight = viewHeight / 2;
        canvas.drawLine(0, baseHeight, viewWidth, baseHeight, baseLinePaint);
        synchronized (lock) {
            if (samples.size() == 0) {
                return;
            }
            // One bar fits per barSpacing pixels: a 300-pixel width at 6-pixel spacing gives 50
            // bars, and with 80 samples the first 30 are skipped.
            int visibleBars = viewWidth / barSpacing;
            if (visibleBars > samples.size()) {
                visibleBars = samples.size();
            }
            // Skips the oldest samples so that only the last visibleBars are shown.
            int offset = 0;
            if (samples.size() > visibleBars) {
                offset = samples.size() - visibleBars;
            }
            for (int i = 0; i < visibleBars; i++) {
                // Right-aligns the bars: with 50 bars at 6-pixel spacing, i=0 sits at x=0 and the
                // newest, i=49, at x=294.
                int x = viewWidth - (visibleBars - i) * barSpacing;
                int sample = samples.get(i + offset).value;
                boolean marked = samples.get(i+offset).marked;
                // Clamping keeps bars from running into the reserved top and bottom bands.
                if (sample > maxValue) {
                    sample = maxValue;
                } else if (sample < minValue) {
                    sample = minValue;
                }
                // Half the bar scales into the height left after both bands: at viewHeight 200,
                // bgHeight 36 and sample 48, (200-72)/2*48/96 = 32, so the bar spans y=68 to
                // y=132.
                float halfLength = (float) (sample * (viewHeight - bgHeight * 2) / 2.0) / maxValue;
                // A floor of 2 keeps even the quietest sample visible as a 4-pixel bar.
                if (halfLength < 2) {
                    halfLength = 2;
                }
                float topOffset = + Math.abs(halfLength);
                float bottomOffset = - Math.abs(halfLength);
                // startY lies halfLength above the centre line and stopY the same distance below
                // it.
                float startY = - topOffset + baseHeight;
                float stopY = - bottomOffset + baseHeight;
                if (marked) {
                    canvas.drawLine(x, 0, x, viewHeight, markLinePaint);
                    if (markedBitmap != null) {
                        // The bitmap sits 2 pixels right of the mark line, with its top at the
                        // start of the bottom band.
                        canvas.drawBitmap(markedBitmap, x + 2, viewHeight - bgHeight, markedPaint);
                    }
                }
                Paint barPaint = marked ? markedPaint : this.barPaint;
                // A full-scale bar is shortened by 5 pixels at each end.
                if (sample == maxValue) {
                    canvas.drawLine(x, startY + 5, x, stopY - 5, barPaint);
                } else {
                    canvas.drawLine(x, startY, x, stopY, barPaint);
                }
            }
        }
    }

    public void setMarkedBitmap(Bitmap markedBitmap) {
        this.markedBitmap = markedBitmap;
    }

    /**
     * Copies the elements into the view's own list, so later edits to the caller's list have no
     * effect until the next call; postInvalidate can be called off the UI thread.
     */
    public void setDataList(LinkedList<WaveSample> data) {
        synchronized (lock) {
            samples.clear();
            samples.addAll(data);
        }
        postRedraw();
    }

    private void postRedraw() {
        postInvalidate();
    }
}
