/*
 * Draws a horizontally scrolling amplitude waveform with a time ruler, a fixed centre cursor and
 * mark pins, and lets the user drag or tap to seek. onDraw paints the header and background,
 * delegates the bars to drawWave, then draws ticks, time labels, the cursor, the pointer bitmap
 * and the marks on top. dataList index 0 is sample number startNum, and currentNum is the absolute
 * sample under the cursor, with each sample sampleSpacing pixels wide. Touch input moves
 * currentNum and reports currentNum / 2 to the SeekListener, and setCurrentNum is ignored while a
 * drag is active. Marks added through addMark get a short grow-and-fade animation kept in
 * markAnimations until it is removed after 500 ms.
 */
package com.evrovan.waveview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.evrovan.teemo.log.LogHelper;
import com.evrovan.teemo.translatepen.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class DragWaveform extends View {
    private static final String TAG = "DragWaveform";
    /**
     * Stays false until the view has a measured width and height; drawWave draws nothing until it
     * is true.
     */
    private boolean sizeReady = false;
    private Context context;
    /**
     * One amplitude per sample, held by reference from setDataList; index i corresponds to sample
     * number startNum + i.
     */
    private LinkedList<Integer> dataList;
    private LinkedList<WaveSample> waveSamples = new LinkedList<>();
    /**
     * dataList indices whose bars are drawn again in markedWavePaint when isSmartPlay is true; the
     * setter copies the given list.
     */
    private ArrayList<Integer> emptyWaveList = new ArrayList<>();

    private int viewHeight;
    private int viewWidth;
    /**
     * Pixel distance between neighbouring samples; every pixel-to-sample conversion in this class
     * divides by it.
     */
    private int sampleSpacing;
    private int textSizeBase;
    private int topPadding;
    private int basePadding;
    private int waveBottomPadding;

    /**
     * Absolute sample number under the centre cursor; drawWave subtracts startNum to get its
     * position in dataList.
     */
    private int currentNum;
    /**
     * Upper limit for tap seeks and for dragging to the right.
     */
    private int totalNum;
    private Bitmap pointerBitmap;
    private int pointerHalfWidth;
    private int pointerHeight;
    private Bitmap penBitmap;
    private int penWidth;
    private int penHeight;
    private SeekListener seekListener;
    /**
     * When false, onTouchEvent falls through to View's default handling.
     */
    private boolean isSupportDrag = true;
    /**
     * Turns the emptyWaveList overlay on or off in drawWave.
     */
    private boolean isSmartPlay = false;

    private Paint textPaint = new TextPaint();
    private Paint linePaint = new Paint();
    /**
     * Mark positions, doubled in onDraw before being compared with currentNum, so they share the
     * units of the listener's progress.
     */
    private List<Integer> markList = new ArrayList<>();
    private Paint waveLinePaint = new Paint();
    private Paint markedWavePaint = new Paint();
    private Paint dividerPaint = new Paint();
    private int visibleCount;
    private int startNum;
    private Paint cursorPaint = new Paint();
    /**
     * currentNum at the moment a drag began; every drag update is computed from this base, not
     * from the previous update.
     */
    private int dragStartNum;
    /**
     * X of the last ACTION_DOWN; drag distance is measured from here, so the first update includes
     * the slop distance already moved.
     */
    private float touchDownX;
    private Paint labelPaint = new TextPaint();
    private Paint tickPaint = new Paint();
    /**
     * Set once horizontal movement exceeds touchSlop; while set, setCurrentNum leaves currentNum
     * alone.
     */
    private boolean isDragging;
    private int touchSlop;
    private Paint headerPaint = new Paint();
    private Paint waveBgPaint = new Paint();
    private Paint borderPaint = new Paint();
    private Paint longTickPaint = new Paint();
    private Paint shortTickPaint = new Paint();
    private Paint timeTextPaint = new Paint();
    private Paint markLinePaint = new Paint();

    private int headerHeight;
    private int timeTextY;
    private int longTickHeight;
    private int shortTickHeight;
    private int markOffset;
    private int pointerY;

    private int pointsPerLine;

    /**
     * Four floats per bar (x, top, x, bottom) in the layout Canvas.drawLines expects.
     */
    private float[] lineBuffer;
    private float[] markedLineBuffer;

    /**
     * Start and end point of the vertical centre cursor, reused on every frame.
     */
    private float[] cursorLine = new float[4];

    public Paint defaultPaint = new Paint();

    private Rect penSrcRect = new Rect();
    private RectF penDstRect = new RectF();
    private Bitmap markPenBitmap;
    private Rect circleSrcRect = new Rect();
    private RectF circleDstRect = new RectF();
    private Bitmap markCircleBitmap;
    private HashMap<Integer, MarkAnimation> markAnimations = new HashMap<>(); // map between mark num and animators


    public DragWaveform(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public DragWaveform(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;
        init();
    }

    /**
     * Adding 0.5 before truncation rounds to the nearest pixel, e.g. 2dp at density 2.75 gives 5.5
     * + 0.5 = 6.
     */
    public int dpToPx(float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density
                + 0.5f);
    }

    /**
     * Posting defers the size read until after layout; the runnable stores the size, marks it
     * ready and redraws.
     */
    private void getWidthLength() {
        //为了保证在绘制dragwaveform时，组件的大小已经确定，因此放在了post中
        post(new Runnable() {
            @Override
            public void run() {
                viewWidth = getWidth();
                viewHeight = getHeight();
                sizeReady = true;
                invalidate();
            }
        });
    }

    /**
     * Runs from both constructors: clears marks, loads the bitmaps, sizes everything in dp and
     * configures all paints. It also sets dataList to null, so data must be supplied afterwards.
     */
    public void init() {
        markList.clear();
        viewWidth = getWidth();
        viewHeight = getHeight();

        // Only when the view has no size yet is the post-based read needed.
        sizeReady = viewWidth > 0 && viewHeight > 0;
        if (!sizeReady) {
            getWidthLength();
        }

        sampleSpacing = dpToPx(2);
        textSizeBase = dpToPx(20);
        topPadding = dpToPx(15);
        basePadding = dpToPx(15);
        // Vertical space taken from the view height before bars are scaled, so the tallest bar is
        // smaller than the full view.
        waveBottomPadding = topPadding + dpToPx(13);
        pointerBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.wave_pointer);
        penBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_marked_pen);
        markPenBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_marked_pen);
        markCircleBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_marked_circle);
        pointerHalfWidth = pointerBitmap.getWidth() / 2;
        pointerHalfWidth = pointerBitmap.getWidth() / 2;
        pointerHeight = pointerBitmap.getHeight();
        penWidth = penBitmap.getWidth();
        penHeight = penBitmap.getHeight();
        circleSrcRect.set(0, 0, markCircleBitmap.getWidth(), markCircleBitmap.getHeight());
        penSrcRect.set(0, 0, markPenBitmap.getWidth(), markPenBitmap.getHeight());
        waveLinePaint.setStrokeWidth(dpToPx(1));
        waveLinePaint.setColor(0x66000000);
        markedWavePaint.setStrokeWidth(dpToPx(1));
        markedWavePaint.setColor(0x66FFFFFF);
        labelPaint.setTextSize(textSizeBase / 2);
        labelPaint.setColor(0xFF908F9D);
        defaultPaint.setStrokeWidth(1.0f);
        defaultPaint.setColor(0xFF908F9D);
        tickPaint.setColor(0xFFD8D8D8);
        dataList = null;
        dividerPaint.setColor(0xFFD8D8D8);
        dividerPaint.setStrokeWidth(1);
        cursorPaint.setColor(0xFFFF7B11);
        linePaint.setColor(0xFFF0EFF4);
        cursorPaint.setStrokeWidth(dpToPx(1));
        // Platform distance in pixels a finger may move before it counts as a drag rather than a
        // tap.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        markLinePaint.setColor(0x33FF7B11);
        markLinePaint.setStrokeWidth(dpToPx(1));

        headerPaint.setColor(0xFFFFFFFF);
        waveBgPaint.setColor(0xFFF7F7F8);
        borderPaint.setColor(0xFFE6E6E6);
        borderPaint.setStrokeWidth(dpToPx(1));
        longTickPaint.setColor(0xFF908F9D);
        longTickPaint.setStrokeWidth(dpToPx(1));
        shortTickPaint.setColor(0xFFD3D3D8);
        shortTickPaint.setStrokeWidth(dpToPx(1));
        timeTextPaint.setColor(0xFF908F9D);
        timeTextPaint.setAntiAlias(true);
        timeTextPaint.setTextSize(dpToPx(12));
        timeTextPaint.setTextAlign(Paint.Align.CENTER);

        headerHeight = dpToPx(30);
        timeTextY = dpToPx(14);
        longTickHeight = dpToPx(6);
        shortTickHeight = dpToPx(3);
        markOffset = dpToPx(5);
        pointerY = dpToPx(16);
    }

    /**
     * Stores the reference only and does not redraw; a later invalidate, setCurrentNum or
     * invalidateLater shows the new data.
     */
    public void setDataList(LinkedList<Integer> dataList) {
        this.dataList = dataList;
    }

    /**
     * The list is copied, so later changes by the caller have no effect; a null list throws from
     * the ArrayList constructor.
     */
    public void setEmptyWaveList(List<Integer> list) {
        this.emptyWaveList = new ArrayList<>(list);
    }

    /**
     * Replaces the contents in place and does not touch markAnimations or redraw.
     */
    public void setMarkList(List<Integer> list) {
        this.markList.clear();
        this.markList.addAll(list);
    }

    /**
     * Adds the mark and starts its animation; adding a value already present adds a second list
     * entry and replaces its map entry.
     */
    public void addMark(int mark) {
        markList.add(mark);
        markAnimations.put(mark, new MarkAnimation(mark));
        markAnimations.get(mark).animator.start();
    }

    public LinkedList<Integer> getDataList() {
        return dataList;
    }

    /**
     * postInvalidate may be called from a non-UI thread, unlike invalidate.
     */
    public void invalidateLater() {
        postInvalidate();
    }

    /**
     * Drawing order gives the layering: background and borders, then bars, then ruler and labels,
     * then cursor and pointer, then marks on top.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.drawRect(0, 0, viewWidth, headerHeight, headerPaint);
        canvas.drawRect(0, headerHeight, viewWidth, viewHeight, waveBgPaint);
        canvas.drawLine(0, headerHeight, viewWidth, headerHeight, borderPaint);
        canvas.drawLine(0, viewHeight, viewWidth, viewHeight, borderPaint);

        drawWave(canvas);

        // Number of sample slots across the width, e.g. width 1080 and spacing 6 give 180 slots
        // with the cursor in slot 90.
        final int numtextlines = viewWidth / sampleSpacing;
        int from;
        int to;
        int sampleCorrection;
        int longLineCorrection;
        // When the cursor is within half a screen of the data start, the first sample sits right
        // of the left edge. With 90 half-slots and an offset of 30, longLineCorrection is 60, so
        // the label for sample startNum + i is drawn at slot i + 60, and sampleCorrection is -60,
        // so tick slot i stands for sample startNum + i - 60.
        if (currentNum - startNum <= numtextlines / 2) {
            from = 0;
            to = from + numtextlines;
            sampleCorrection = currentNum - startNum - numtextlines / 2;
            longLineCorrection = (numtextlines / 2) - (currentNum - startNum);
        } else {
            // Past the first half screen, slot 0 shows sample from + startNum and labels and ticks
            // need no shift.
            from = (currentNum - startNum - (numtextlines / 2));
            to = from + numtextlines;
            sampleCorrection = from;
            longLineCorrection = 0;
        }
        // draw all the lines and text
        for (int i = 0; i < to - from; i++) {
            int sampleNum = i + from + startNum;
            // A label every 60 samples; formatTime halves the number, so labels step 30 seconds,
            // e.g. sample 60 shows "00:30".
            if (sampleNum % 60 == 0) {
                canvas.drawText(formatTime(sampleNum), (i + longLineCorrection) * sampleSpacing,
                        timeTextY, timeTextPaint);
            }
            sampleNum = i + sampleCorrection + startNum;
            // Long ticks every 20 samples and short ticks every 4 others. Java's % gives 0 for
            // negative multiples too, so slots left of the data start still get ticks.
            if (sampleNum % 20 == 0) {
                canvas.drawLine(sampleSpacing * i, headerHeight, sampleSpacing * i, headerHeight - longTickHeight, longTickPaint);
            } else if (sampleNum % 4 == 0) {
                canvas.drawLine(sampleSpacing * i, headerHeight, sampleSpacing * i, headerHeight - shortTickHeight, shortTickPaint);
            }
        }

        // draw the cursor on the center of the screen
        cursorLine[0] = sampleSpacing * (numtextlines / 2);
        cursorLine[1] = headerHeight;
        cursorLine[2] = sampleSpacing * (numtextlines / 2);
        cursorLine[3] = viewHeight;
        canvas.drawLines(cursorLine, cursorPaint);
        // drawMark leaves a lowered alpha on the shared textPaint, so it is reset before each
        // full-opacity bitmap.
        textPaint.setAlpha(255);
        canvas.drawBitmap(pointerBitmap, (numtextlines / 2) * sampleSpacing - pointerHalfWidth, pointerY, textPaint);

        // draw pin icons for marks
        if (markList != null) {
            for (int mark : markList) {
                // mark is doubled to a sample number and placed relative to the centre, e.g. mark
                // 10, currentNum 16, spacing 6, width 1080 give x = 6 * 4 + 540 = 564.
                int x = sampleSpacing * (2 * mark - currentNum) + (viewWidth / 2);
                canvas.drawLine(x, headerHeight, x, viewHeight, markLinePaint);
                // Without a running animation the static pen is drawn with its left edge at x and
                // its bottom at the view's bottom; otherwise the animated mark is centred half a
                // pen width to the right.
                if (markAnimations.get(mark) == null)   {
                    textPaint.setAlpha(255);
                    canvas.drawBitmap(penBitmap, x, viewHeight - penHeight, textPaint);
                } else  {
                    drawMark(canvas, markAnimations.get(mark), x + markPenBitmap.getWidth() / 2, viewHeight - markPenBitmap.getHeight() / 2);
                }
            }
        }
    }

    /**
     * Draws the circle scaled to the current radius at circleAlpha, then, in the animation's
     * second half only, the pen as a square of its own width centred on the same point at
     * penAlpha.
     */
    private void drawMark(Canvas canvas, MarkAnimation markAnimation, int cx, int cy) {
        float radius = markAnimation.radius;
        circleDstRect.set(cx - radius, cy - radius, cx + radius, cy + radius);
        textPaint.setAlpha((int) (markAnimation.circleAlpha * 255));
        canvas.drawBitmap(markCircleBitmap, circleSrcRect, circleDstRect, textPaint);
        if (markAnimation.fraction > 0.5f)  {
            int penCorrection = markPenBitmap.getWidth() / 2;
            penDstRect.set(cx - penCorrection, cy - penCorrection, cx + penCorrection, cy + penCorrection);
            textPaint.setAlpha((int) (markAnimation.penAlpha * 255));
            canvas.drawBitmap(markPenBitmap, penSrcRect, penDstRect, textPaint);
        }
    }

    /**
     * Builds one vertical bar per visible sample, centred vertically in the area below the header.
     * With playback past the start, bars up to the cursor are drawn dark and the rest light;
     * otherwise all bars are light.
     */
    private void drawWave(Canvas canvas) {
        if (!sizeReady)
            return;
        if (this.dataList == null || this.dataList.size() == 0)
            return;

        waveSamples.clear();
        // Capped below to the data size, so short data gives fewer bars and smaller buffers.
        visibleCount = viewWidth / sampleSpacing;

        final int numtextlines = viewWidth / sampleSpacing;
        // from: first data index shown; to: x offset of the first bar
        int from, to;
        if (visibleCount > dataList.size())
            visibleCount = dataList.size();
        // from is the first dataList index shown and to is the pixel x of that bar. With 90
        // half-slots, an offset of 30 gives from 0 and to 60 * spacing; an offset of 200 gives
        // from 110 and to 0.
        if (currentNum - startNum <= numtextlines / 2) {
            from = 0;
            to = (numtextlines / 2) - (currentNum - startNum);
            to = to * sampleSpacing;
        } else {
            from = (currentNum - startNum) - (numtextlines / 2);
            to = 0;
        }

        WaveSample sample;

        pointsPerLine = 4;
        int index;
        // draw left half part of waveform
        lineBuffer = new float[visibleCount * pointsPerLine];
        markedLineBuffer = new float[visibleCount * pointsPerLine];
        if (currentNum != 0 && currentNum != startNum) {
            lineBuffer = new float[visibleCount * pointsPerLine];
            waveLinePaint.setColor(0xFF908F9D);
            // Number of played bars left of the cursor, at most half a screen. With startNum 0 the
            // ternary picks currentNum itself, e.g. currentNum 30 gives min(30, 90) = 30.
            int barNum = Math.min(startNum > 0 && currentNum - startNum >= 0 ? (currentNum - startNum) : currentNum, numtextlines / 2);
            for (index = 0; index < barNum; index++) {
                if (index + from >= dataList.size())
                    break;
                sample = new WaveSample(dataList.get(index + from));
                sample.positionX = sampleSpacing * index + to;
                // Clamping to 5..127 gives every bar a visible minimum and keeps the scale below
                // to a fixed maximum.
                if (sample.amplitude > 127)
                    sample.amplitude = 127;
                else if (sample.amplitude < 5)
                    sample.amplitude = 5;
                // Integer scaling of the clamped amplitude to half the available height, e.g.
                // amplitude 64 with 216 px available gives 64 * 216 / 2 / 127 = 54.
                sample.scaledHeight = (sample.amplitude * (viewHeight - waveBottomPadding) / 2) / 127;
                sample.halfHeight = Math.abs(sample.scaledHeight);
                sample.negHalfHeight = -Math.abs(sample.scaledHeight);
                // Centre line is the middle of the area below the header; with a 300 px view and
                // 90 px header it is 195, so a 54 px half-height spans 141 to 249.
                sample.topY = -sample.halfHeight + (viewHeight - headerHeight) / 2 + headerHeight;
                sample.bottomY = -sample.negHalfHeight + (viewHeight - headerHeight) / 2 + headerHeight;

                lineBuffer[index * pointsPerLine] = sample.positionX;
                lineBuffer[index * pointsPerLine + 1] = (float) sample.topY;
                lineBuffer[index * pointsPerLine + 2] = sample.positionX;
                lineBuffer[index * pointsPerLine + 3] = (float) sample.bottomY;

                // ArrayList.contains scans the whole list, once per bar drawn.
                if (emptyWaveList.contains(index + from)) {
                    markedLineBuffer[index * pointsPerLine] = sample.positionX;
                    markedLineBuffer[index * pointsPerLine + 1] = (float) sample.topY;
                    markedLineBuffer[index * pointsPerLine + 2] = sample.positionX;
                    markedLineBuffer[index * pointsPerLine + 3] = (float) sample.bottomY;
                }
                waveSamples.addLast(sample);
            }
            canvas.drawLines(lineBuffer, 0, visibleCount * pointsPerLine, waveLinePaint);
            if (isSmartPlay) {
                canvas.drawLines(markedLineBuffer, 0, visibleCount * pointsPerLine, markedWavePaint);
            }

            // A fresh buffer for the light pass, so the dark bars already drawn are not repainted;
            // index continues from barNum.
            lineBuffer = new float[visibleCount * pointsPerLine];
            waveLinePaint.setColor(0xFFD8D8D8);
            for (; index < visibleCount; index++) {
                if (index + from >= dataList.size())
                    break;
                sample = new WaveSample(dataList.get(index + from));
                sample.positionX = sampleSpacing * index + to;
                if (sample.amplitude > 127)
                    sample.amplitude = 127;
                else if (sample.amplitude < 5)
                    sample.amplitude = 5;
                sample.scaledHeight = (sample.amplitude * (viewHeight - waveBottomPadding) / 2) / 127;
                sample.halfHeight = Math.abs(sample.scaledHeight);
                sample.negHalfHeight = -Math.abs(sample.scaledHeight);
                sample.topY = -sample.halfHeight + (viewHeight - headerHeight) / 2 + headerHeight;
                sample.bottomY = -sample.negHalfHeight + (viewHeight - headerHeight) / 2 + headerHeight;

                lineBuffer[index * pointsPerLine] = sample.positionX;
                lineBuffer[index * pointsPerLine + 1] = (float) sample.topY;
                lineBuffer[index * pointsPerLine + 2] = sample.positionX;
                lineBuffer[index * pointsPerLine + 3] = (float) sample.bottomY;

                if (emptyWaveList.contains(index + from)) {
                    markedLineBuffer[index * pointsPerLine] = sample.positionX;
                    markedLineBuffer[index * pointsPerLine + 1] = (float) sample.topY;
                    markedLineBuffer[index * pointsPerLine + 2] = sample.positionX;
                    markedLineBuffer[index * pointsPerLine + 3] = (float) sample.bottomY;
                }
            }
            canvas.drawLines(lineBuffer, 0, visibleCount * pointsPerLine, waveLinePaint);
            if (isSmartPlay) {
                canvas.drawLines(markedLineBuffer, 0, visibleCount * pointsPerLine, markedWavePaint);
            }
        } else {

            // Nothing has been played yet (currentNum is 0 or equals startNum), so every bar uses
            // the light colour.
            waveLinePaint.setColor(0xFFD8D8D8);

            for (index = 0; index < visibleCount; index++) {
                if (index + from >= dataList.size())
                    break;
                sample = new WaveSample(dataList.get(index + from));
                sample.positionX = sampleSpacing * index + to;
                if (sample.amplitude > 127)
                    sample.amplitude = 127;
                else if (sample.amplitude < 5)
                    sample.amplitude = 5;
                sample.scaledHeight = (sample.amplitude * (viewHeight - waveBottomPadding) / 2) / 127;
                sample.halfHeight = Math.abs(sample.scaledHeight);
                sample.negHalfHeight = -Math.abs(sample.scaledHeight);
                sample.topY = -sample.halfHeight + (viewHeight - headerHeight) / 2 + headerHeight;
                sample.bottomY = -sample.negHalfHeight + (viewHeight - headerHeight) / 2 + headerHeight;

                lineBuffer[index * pointsPerLine] = sample.positionX;
                lineBuffer[index * pointsPerLine + 1] = (float) sample.topY;
                lineBuffer[index * pointsPerLine + 2] = sample.positionX;
                lineBuffer[index * pointsPerLine + 3] = (float) sample.bottomY;

                if (emptyWaveList.contains(index + from)) {
                    markedLineBuffer[index * pointsPerLine] = sample.positionX;
                    markedLineBuffer[index * pointsPerLine + 1] = (float) sample.topY;
                    markedLineBuffer[index * pointsPerLine + 2] = sample.positionX;
                    markedLineBuffer[index * pointsPerLine + 3] = (float) sample.bottomY;
                }


                waveSamples.addLast(sample);
            }
            canvas.drawLines(lineBuffer, 0, visibleCount * pointsPerLine, waveLinePaint);
            if (isSmartPlay) {
                canvas.drawLines(markedLineBuffer, 0, visibleCount * pointsPerLine, markedWavePaint);
            }
        }

    }

    /**
     * Negative values are dropped, and during a drag the update is skipped so playback progress
     * does not pull against the finger.
     */
    public void setCurrentNum(int num) {
        if (num < 0)
            return;
        //如果没有正在拖动
        if (!isDragging) {
            this.currentNum = num;
            invalidate();
        }
    }

    /**
     * Does not redraw; the new offset shows on the next invalidate.
     */
    public void setStartNum(int startNum) {
        if (startNum < 0)
            return;
        this.startNum = startNum;
    }

    public void setTotalNum(int totalNum) {
        if (totalNum < 0)
            return;
        this.totalNum = totalNum;
    }

    //小于1小时，具体到分秒，大于1小时，具体到时分秒，最高时间99:59:59
    public static String formatTime(int num) {
        num = num / 2; //.5s
        String text = "00:00";
        if (num <= 0)
            return text;

        // Worked example: 7265 halves to 3632 s, giving 60 minutes, so the hour branch yields
        // "01:00:32".
        int minNum = num / 60;

        if (minNum < 60) {
            int secNum = num % 60;
            text = padTwoDigits(minNum) + ":" + padTwoDigits(secNum);
        } else {
            int hourNum = minNum / 60;
            // Anything from 100 hours up is shown as the fixed maximum.
            if (hourNum > 99)
                return "99:59:59";

            minNum = minNum % 60;
            int secNum = num - hourNum * 3600 - minNum * 60;
            text = padTwoDigits(hourNum) + ":" + padTwoDigits(minNum) + ":" + padTwoDigits(secNum);
        }

        return text;
    }

    /**
     * Pads only 0 to 9; negative numbers and numbers of two or more digits are returned unchanged.
     */
    public static String padTwoDigits(int num) {
        return (num >= 0 && num < 10) ? "0" + Integer.toString(num) : ("" + num);
    }

    public void setIsSupportDrag(boolean isSupportDrag) {
        this.isSupportDrag = isSupportDrag;
    }

    public void setIsSmartPlay(boolean isSmartPlay) {
        this.isSmartPlay = isSmartPlay;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isSupportDrag) {
            return super.onTouchEvent(event);
        }
        // Returning true below keeps this view receiving the move and up events after a down.
        switch (event.getAction()) {
            //用户手指点下，记录触摸起始位置的坐标值
            case MotionEvent.ACTION_DOWN:
                touchDownX = event.getX();
                break;
            //用户手指移动，根据手势判断是否开始拖动，并更新currentNum
            case MotionEvent.ACTION_MOVE: {
                if (isDragging) {
                    //进度条更新
                    updateDrag(event, false);
                } else {
                    float mX = event.getX();
                    // Only horizontal movement is compared with the slop.
                    if (Math.abs(mX - touchDownX) > touchSlop) {
                        onDragStart(event);
                    }
                }
                break;
            }
            //用户手指抬起，根据起始值和现在值，转换为位置并更新当前值，如果不是拖动，则将本次点击作为进度条的更新值
            case MotionEvent.ACTION_UP:
                if (isDragging) {
                    updateDrag(event, true);
                    endDragging();
                    setPressed(false);
                } else {
                    // Touch up when we never crossed the touch slop threshold should
                    // be interpreted as a tap-seek to that location.
                    float x = event.getX();
                    seekToX(x);
                }
                invalidate();
                break;
            // A cancelled gesture ends any drag without notifying the listener.
            case MotionEvent.ACTION_CANCEL:
                if (isDragging) {
                    endDragging();
                    setPressed(false);
                }
                invalidate();
                break;
        }
        return true;
    }

    /**
     * Converts the tap's offset from the centre into samples, e.g. width 1080, spacing 6, x 600
     * moves currentNum forward by 10; the result is clamped to 0..totalNum and reported as
     * currentNum / 2.
     */
    private void seekToX(float x) {
        currentNum = (int) ((x - getWidth() / 2) / sampleSpacing + currentNum);
        if (currentNum < 0) {
            currentNum = 0;
        }
        if (currentNum > totalNum) {
            currentNum = totalNum;
        }
        if (seekListener != null) {
            seekListener.onProgressChanged(currentNum / 2);
        }
        invalidate();
    }

    /**
     * Captures the base that every following updateDrag offsets from.
     */
    private void onDragStart(MotionEvent cur) {
        setPressed(true);
        beginDragging();
        dragStartNum = currentNum;
    }

    /**
     * Moving right steps back and moving left steps forward, so the content follows the finger.
     * Each direction is capped by the data available on that side and by half the view width, and
     * negatives become 0. E.g. spacing 6, width 1080, dragStartNum 40, startNum 0: left limit 240,
     * so a 300 px move right gives 40 - 240 / 6 = 0. The listener hears only the final update.
     */
    private void updateDrag(MotionEvent event, boolean isSeek) {
        int mX = Math.round(event.getX());

        int width = getWidth();
        int mLeftThreshold = (dragStartNum - startNum) * sampleSpacing;
        int mRightThreshold = (totalNum - (dragStartNum - startNum)) * sampleSpacing;
        int threshold = width / 2;
        mLeftThreshold = Math.min(mLeftThreshold, threshold);
        mRightThreshold = Math.min(threshold, mRightThreshold);
        if (mRightThreshold < 0) mRightThreshold = 0;
        if (mLeftThreshold < 0) mLeftThreshold = 0;
        if (mX > touchDownX) {
            int candidate = (int) Math.min(mLeftThreshold, mX - touchDownX);
            currentNum = dragStartNum - candidate / sampleSpacing;
        } else {
            int candidate = (int) (Math.min(mRightThreshold, touchDownX - mX));
            currentNum = dragStartNum + candidate / sampleSpacing;
        }
        LogHelper.debug("current num: " + currentNum + " " + mRightThreshold + " " + mLeftThreshold);
        invalidate();
        if (isSeek) {
            LogHelper.debug("current num: " + currentNum);
            if (seekListener != null) {
                seekListener.onProgressChanged(currentNum / 2);
            }
        }
    }

    /**
     * Setting isDragging here is what makes setCurrentNum ignore playback updates.
     */
    void beginDragging() {
        isDragging = true;
    }

    void endDragging() {
        isDragging = false;
    }


    /**
     * Replaces any earlier listener; null stops notifications.
     */
    public void setOnSeekBarChangeListener(SeekListener l) {
        seekListener = l;
    }

    /**
     * Per-bar geometry built during drawWave; each field's role is noted beside it.
     */
    private class WaveSample {
        WaveSample(int amplitude) {
            this.amplitude = amplitude;
        }

        //原始振幅
        int amplitude;
        //按视图高度缩放后的振幅
        int scaledHeight;
        //scaledHeight的绝对值
        int halfHeight;
        //scaledHeight绝对值的相反数
        int negHalfHeight;
        //渲染的起始点
        int topY;
        //渲染的结束点
        int bottomY;
        //X轴滚动定位点
        int positionX;
    }

    /**
     * Runs a 400 ms animation from 0 to 1 for one mark. The map entry is removed 500 ms after
     * construction, after which onDraw shows the static pen.
     */
    class MarkAnimation {
        int markIndex;
        float fraction = 0.0f;
        float radius = 0.0f;
        float circleAlpha = 1.0f;
        float penAlpha = 1.0f;
        ValueAnimator animator;

        MarkAnimation(int markIndex) {
            animator = ValueAnimator.ofFloat(0.0f, 1.0f);
            animator.addUpdateListener(animation -> {
                onAnimate(animation);
            });
            postDelayed(() -> {
                removeFromMap();
            }, 500);
            animator.setDuration(400);
            this.markIndex = markIndex;
        }

        /**
         * First half: the circle grows from 0 to 0.65 of the circle width at half alpha. Second
         * half: penAlpha rises 0 to 1 while the radius shrinks from about 0.65 to 0.5 of the width
         * and circle alpha fades from 0.5 to 0. E.g. fraction 0.75 gives penAlpha 0.5, radius
         * 0.575 of the width, circleAlpha 0.25.
         */
        private void onAnimate(ValueAnimator animator) {
            fraction = (float) animator.getAnimatedValue();
            if (fraction < 0.5f) {
                radius = markCircleBitmap.getWidth() * fraction * 2.0f * 1.30f / 2.0f;
                circleAlpha = 0.5f;
            } else {
                penAlpha = (fraction - 0.5f) * 2.0f;
                radius = (markCircleBitmap.getWidth() + markCircleBitmap.getWidth() * (1.0f - penAlpha) * 0.29999995f) / 2.0f;
                circleAlpha = 0.5f * (1.0f - penAlpha);
            }
            invalidate();
        }

        /**
         * Removes by mark value; once gone, onDraw draws this mark as the static pen.
         */
        private void removeFromMap()    {
            markAnimations.remove(markIndex);
        }
    }

    /**
     * Receives currentNum / 2 after a tap seek or at the end of a drag.
     */
    public interface SeekListener {
        /**
         * @param progress 当前进度（秒）
         */
        void onProgressChanged(int progress);
    }

}
