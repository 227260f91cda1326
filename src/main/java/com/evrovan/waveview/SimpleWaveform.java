/*
 * Draws a recording timeline: a white top band with time ticks and labels, a grey lower band with
 * vertical amplitude bars, a cursor with a pointer bitmap, and marked positions with an animated
 * pen badge. Callers feed samples through setDataList or grow and trim the list through
 * setCurrentNum, which keeps dataList's size equal to the cursor index; onDraw reads the list
 * under lock. Until the cursor reaches the middle column it moves right; after that it stays
 * centred and the ticks and marks scroll left beneath it. Positions are in index units, two per
 * second, as getCurrentSecond and formatTime divide by two.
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
import android.view.View;

import com.evrovan.teemo.translatepen.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;

public class SimpleWaveform extends View {
    private Bitmap pointerBitmap;
    private Bitmap markBitmap;
    private Bitmap markPenBitmap;
    private Bitmap circleBitmap;
    /**
     * Snapshot filled by backupData; setDataList places it in front of each new list.
     */
    public LinkedList<Integer> cachedList;
    private int spacing;
    /**
     * Horizontal pixels per index unit; bars, ticks, the cursor and marks all scale by it.
     */
    private int pixelsPerSample;
    private int viewWidth;
    private int viewHeight;
    /**
     * Samples above this are clipped to it, and a sample of this size fills the lower band's full
     * height.
     */
    private static final int MAX_SAMPLE_VALUE = 127;
    private Paint waveLinePaint = new Paint();
    private Paint cursorPaint = new Paint();
    /**
     * Shared paint for every bitmap draw; drawMark changes its alpha, so the other bitmap draws
     * reset it to 255 first.
     */
    private Paint markPaint = new TextPaint();
    private int pointerHalfWidth;
    private int pointerHeight;
    private int markWidth;
    private int markHeight;
    private int topGap;
    private int bottomGap;
    private int pointerOffset;
    private int pointerY;
    private Paint markLinePaint = new Paint();
    private Paint topBgPaint = new Paint();
    private Paint bottomBgPaint = new Paint();
    private Paint dividerPaint = new Paint();
    /**
     * Y of the line between the top time band and the lower waveform band.
     */
    private int dividerY;

    private Paint longTickPaint = new Paint();
    private Paint shortTickPaint = new Paint();
    private Paint labelCenterPaint = new Paint();
    private Paint labelLeftPaint = new Paint();

    private int timeTextBaseline;
    private int longTickLength;
    private int shortTickLength;
    private int textOffset;
    private float[] matrixValues = new float[4];

    public Paint axisPaint = new Paint();
    private List<Integer> markPointList = new ArrayList<>();  //标记点
    /**
     * Marked seconds kept in insertion order; the set drops a second that is marked twice.
     */
    private LinkedHashSet<Integer> markSet = new LinkedHashSet<>();  //去重
    /**
     * True once width and height are known; drawWaveform draws nothing before that.
     */
    private boolean ready = false;
    private Rect markSrcRect = new Rect();
    private RectF markDstRect = new RectF();
    private Rect circleSrcRect = new Rect();
    private RectF circleDstRect = new RectF();
    /**
     * Running badge animations keyed by second; each entry removes itself after 500 ms, after
     * which its mark is drawn as a static bitmap.
     */
    private HashMap<Integer, MarkAnimation> markAnimations = new HashMap<>();
    private Context context;

    private int textHeight;

    /**
     * Cursor position in index units, two per second, set by setCurrentNum.
     */
    private int currentIndex;

    /**
     * Guards dataList and cachedList between the callers that fill them and onDraw.
     */
    private final Object lock = new Object();
    public LinkedList<Integer> dataList;

    public SimpleWaveform(Context context) {
        super(context);
        this.context = context;
        init();
    }
    /**
     * Rounds to the nearest pixel; for example, 2 dp at density 3 gives (int) 6.5 = 6.
     */
    public int dpToPx(float val) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (val * scale + 0.5f);
    }

    public SimpleWaveform(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    /**
     * Defers reading the size to a posted runnable, since width and height are still 0 while init
     * runs from a constructor; the runnable then sets ready and redraws.
     */
    private void getWidthLength() {
        post(new Runnable() {
            @Override
            public void run() {
                viewWidth = getWidth();
                viewHeight = getHeight();
                ready = true;
                invalidate();
            }
        });
    }

    /**
     * Derives all sizes from dp, loads the bitmaps and configures the paints; viewWidth and
     * viewHeight are set only here and in getWidthLength.
     */
    public void init() {
        viewWidth = getWidth();
        viewHeight = getHeight();
        ready = viewWidth > 0 && viewHeight > 0;
        if (!ready) {
            getWidthLength();
        }
        pixelsPerSample = dpToPx(2);
        spacing = dpToPx(20);
        pointerOffset = dpToPx(15);
        textHeight = dpToPx(13) + pointerOffset;

        pointerBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.wave_pointer);

        markBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_marked_pen);
        markPenBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_marked_pen);
        circleBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_marked_circle);

        // Half the pointer width lets onDraw centre the pointer bitmap on the cursor line.
        pointerHalfWidth = pointerBitmap.getWidth() / 2;
        pointerHeight = pointerBitmap.getHeight();
        markWidth = markBitmap.getWidth();
        markHeight = markBitmap.getHeight();

        circleSrcRect.set(0, 0, circleBitmap.getWidth(), circleBitmap.getHeight());
        markSrcRect.set(0, 0, markPenBitmap.getWidth(), markPenBitmap.getHeight());

        waveLinePaint.setStrokeWidth(dpToPx(1));
        waveLinePaint.setColor(0xFFF3AC6F);

        axisPaint.setStrokeWidth(1);
        axisPaint.setColor(0xFF908F9D);
        cursorPaint.setColor(0xFFFF7B11);
        cursorPaint.setStrokeWidth(dpToPx(1));

        dataList = new LinkedList<>();

        topGap = dpToPx(3);
        bottomGap = dpToPx(5);

        markLinePaint.setColor(0x33FF7B11);
        markLinePaint.setStrokeWidth(dpToPx(1));

        topBgPaint.setColor(0xFFFFFFFF);
        bottomBgPaint.setColor(0xFFF7F7F8);
        dividerPaint.setColor(0xFFE6E6E6);
        dividerPaint.setStrokeWidth(dpToPx(1));

        longTickPaint.setColor(0xFF908F9D);
        longTickPaint.setStrokeWidth(dpToPx(1));

        shortTickPaint.setColor(0xFFD3D3D8);
        shortTickPaint.setStrokeWidth(dpToPx(1));

        labelCenterPaint.setColor(0xFF908F9D);
        labelCenterPaint.setAntiAlias(true);
        labelCenterPaint.setTextSize(dpToPx(12));
        labelCenterPaint.setTextAlign(Paint.Align.CENTER);

        labelLeftPaint.setColor(0xFF908F9D);
        labelLeftPaint.setAntiAlias(true);
        labelLeftPaint.setTextSize(dpToPx(12));
        labelLeftPaint.setTextAlign(Paint.Align.LEFT);

        dividerY = dpToPx(30);
        timeTextBaseline = dpToPx(14);
        longTickLength = dpToPx(6);
        shortTickLength = dpToPx(3);
        textOffset = dpToPx(5);
        pointerY = dpToPx(16);
    }

    /**
     * Rebuilds the samples as the cached backup followed by the given list, under lock so onDraw
     * never sees a half-built list; for example, a cache of 3 and a list of 5 give 8 samples.
     */
    public void setDataList(LinkedList<Integer> list) {
        synchronized (lock) {
            dataList.clear();
            if (cachedList != null) {
                dataList.addAll(cachedList);
            }
            dataList.addAll(list);
        }
    }

    /**
     * Copies the current samples into cachedList, so later setDataList calls keep them in front of
     * new data.
     */
    public void backupData() {
        synchronized (lock) {
            if (cachedList == null) {
                cachedList = new LinkedList<>();
            }
            cachedList.clear();
            cachedList.addAll(dataList);
        }
    }

    /**
     * Marks the cursor's second and starts a fresh badge animation; marking the same second again
     * replaces its map entry and restarts the animation.
     */
    public void addMark() {
        int currentSecond = getCurrentSecond();
        markSet.add(currentSecond);
        markAnimations.put(currentSecond, new MarkAnimation(currentSecond));
        markAnimations.get(currentSecond).animator.start();
        invalidateView();
    }

    /**
     * Two index units make one second; for example, index 9 gives second 4.
     */
    public int getCurrentSecond() {
        return currentIndex / 2;
    }

    /**
     * Seconds added here get no animation, so they are drawn as static marks; the set drops
     * duplicates.
     */
    public void setMarkList(List<Integer> markList) {
        markSet.addAll(markList);
    }

    /**
     * Returns the same reused list on each call, refilled from markSet in insertion order.
     */
    public List<Integer> getMarkPoint() {
        markPointList.clear();
        markPointList.addAll(markSet);
        return markPointList;
    }

    /**
     * postInvalidate allows this to be called from threads other than the UI thread.
     */
    public void invalidateView() {
        postInvalidate();
    }

    /**
     * Paints the backgrounds and bars first, so the ticks, cursor and marks are drawn on top of
     * them.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawRect(0, 0, viewWidth, dividerY, topBgPaint);
        canvas.drawRect(0, dividerY, viewWidth, viewHeight, bottomBgPaint);
        canvas.drawLine(0, dividerY, viewWidth, dividerY, dividerPaint);
        canvas.drawLine(0, viewHeight, viewWidth, viewHeight, dividerPaint);
        drawWaveform(canvas);

        // These are the columns across the whole width and across half of it; for example, a width
        // of 1080 at 6 px gives 180 and 90.
        int viewWaveformCount = viewWidth / pixelsPerSample;
        int halfViewWaveformCount = viewWidth / 2 / pixelsPerSample;
        int index = currentIndex;
        int half = viewWaveformCount / 2;
        // The left edge index stays 0 until the cursor passes the middle, then becomes
        // currentIndex minus half, so the ticks scroll while the cursor stays centred.
        int startSecond = currentIndex >= halfViewWaveformCount ? (currentIndex - halfViewWaveformCount) : 0;
        for (int i = 0; i < viewWaveformCount; i++) {
            // Despite the name, this value is in index units; formatTime halves it, so a label
            // every 60 units falls every 30 seconds.
            int second = startSecond + i;
            if (second % 60 == 0) {
                // The zero label is left-aligned and moved right by textOffset so it is not cut
                // off at the left edge.
                if (second == 0) {
                    canvas.drawText(formatTime(second), (pixelsPerSample) * i + textOffset, timeTextBaseline, labelLeftPaint);
                } else {
                    canvas.drawText(formatTime(second), (pixelsPerSample) * i, timeTextBaseline, labelCenterPaint);
                }
            }
            // Every 20 units (10 s) gets a long tick, and otherwise every 4 units (2 s) gets a
            // short one.
            if (second % 20 == 0) {//10秒大刻度
                canvas.drawLine((pixelsPerSample) * i, dividerY, (pixelsPerSample) * i, dividerY - longTickLength, longTickPaint);
            } else if (second % 4 == 0) {//2秒小刻度
                canvas.drawLine((pixelsPerSample) * i, dividerY, (pixelsPerSample) * i, dividerY - shortTickLength, shortTickPaint);
            }
        }

        // Restores full opacity, because drawMark may have lowered the shared paint's alpha in the
        // previous frame.
        markPaint.setAlpha(255);
        // The cursor follows currentIndex up to the middle column, then stays at column half; for
        // example, with half 90 and 6 px, index 40 draws at x 240 and index 200 at x 540.
        if (currentIndex <= half) {
            canvas.drawLine(currentIndex * pixelsPerSample, viewHeight, currentIndex * pixelsPerSample, dividerY, cursorPaint);
            canvas.drawBitmap(pointerBitmap, currentIndex * pixelsPerSample - pointerHalfWidth, pointerY, markPaint);
        } else {
            canvas.drawLine((pixelsPerSample) * half, viewHeight, (pixelsPerSample) * half, dividerY, cursorPaint);
            canvas.drawBitmap(pointerBitmap, (pixelsPerSample) * half - pointerHalfWidth, pointerY, markPaint);
        }

        if (markSet.size() == 0) return;

        // A mark's x is the second converted back to index units (second × 2) times the column
        // width, minus (currentIndex − half) columns; for example, second 100, index 250, half 90
        // and 6 px give 1200 − 960 = 240.
        for (int second : markSet) {
            // While a mark is animating, its circle and pen are centred half a pen width right of
            // the line, so the pen's left edge sits on the line, as the static bitmap's does.
            if (markAnimations.get(second) != null) {
                MarkAnimation markAnimation = markAnimations.get(second);
                int x;
                if (second < half / 2) {
                    if (currentIndex < half) {
                        x = second * pixelsPerSample * 2;
                        drawMark(canvas, markAnimation, x + markPenBitmap.getWidth() / 2, viewHeight - markPenBitmap.getHeight() / 2);
                    } else {
                        x = second * pixelsPerSample * 2 - (currentIndex - half) * pixelsPerSample;
                        drawMark(canvas, markAnimation, x + markPenBitmap.getWidth() / 2, viewHeight - markPenBitmap.getHeight() / 2);
                    }
                } else {
                    x = second * pixelsPerSample * 2 - (currentIndex - half) * pixelsPerSample;
                    drawMark(canvas, markAnimation, x + markPenBitmap.getWidth() / 2, viewHeight - markPenBitmap.getHeight() / 2);
                }
                canvas.drawLine(x, dividerY, x, viewHeight, markLinePaint);
            } else {
                // Resets alpha because drawMark may have changed it for an earlier mark in this
                // loop.
                markPaint.setAlpha(255);
                if (second < half / 2) {
                    if (currentIndex < half) {
                        canvas.drawBitmap(markBitmap, second * pixelsPerSample * 2, viewHeight - markHeight, markPaint);
                        canvas.drawLine(second * pixelsPerSample * 2, dividerY, second * pixelsPerSample * 2, viewHeight, markLinePaint);
                    } else {
                        canvas.drawBitmap(markBitmap, second * pixelsPerSample * 2 - (currentIndex-half) * pixelsPerSample, viewHeight - markHeight, markPaint);
                        canvas.drawLine(second * pixelsPerSample * 2 -  (currentIndex-half) * pixelsPerSample, dividerY,  second * pixelsPerSample * 2- (currentIndex-half) * pixelsPerSample, viewHeight, markLinePaint);
                    }
                } else {
                    canvas.drawBitmap(markBitmap, second * pixelsPerSample * 2 - (currentIndex-half) * pixelsPerSample, viewHeight - markHeight, markPaint);
                    canvas.drawLine(second * pixelsPerSample * 2 - (currentIndex-half) * pixelsPerSample, dividerY, second * pixelsPerSample * 2 -  (currentIndex-half) * pixelsPerSample, viewHeight, markLinePaint);
                }
            }
        }
    }

    /**
     * Draws the circle scaled to the animation's radius and alpha; once the animation passes its
     * halfway point, it also draws the pen, fading in by circleAlpha, in a square one pen width
     * wide centred at (cx, cy).
     */
    private void drawMark(Canvas canvas, MarkAnimation markAnimation, int cx, int cy) {
        circleDstRect.set(cx - markAnimation.radius, cy - markAnimation.radius, cx + markAnimation.radius, cy + markAnimation.radius);
        markPaint.setAlpha((int) (255 * markAnimation.alpha));
        canvas.drawBitmap(circleBitmap, circleSrcRect, circleDstRect, markPaint);
        if (markAnimation.fraction > 0.5f) {
            int markHalfWidth = markPenBitmap.getWidth() / 2;
            markDstRect.set(cx - markHalfWidth, cy - markHalfWidth, cx + markHalfWidth, cy + markHalfWidth);
            markPaint.setAlpha((int) (255 * markAnimation.circleAlpha));
            canvas.drawBitmap(markPenBitmap, markSrcRect, markDstRect, markPaint);
        }
    }

    /**
     * Draws one vertical bar per sample in the lower band, using the newest samples so the last
     * bar lands at the cursor column.
     */
    private void drawWaveform(Canvas canvas) {
        if (!ready) return;

        synchronized (lock) {
            if (dataList == null || dataList.size() == 0) return;

            // Only half the width holds bars; for example, 1080 px at 6 px gives 90 bars, or fewer
            // if the list is shorter.
            int viewWaveformCount = viewWidth / 2 / pixelsPerSample;
            if (viewWaveformCount > dataList.size()) {
                viewWaveformCount = dataList.size();
            }
            // Skips older samples so only the newest viewWaveformCount are drawn; for example, 200
            // samples in 90 columns start at index 110.
            int offset = dataList.size() > viewWaveformCount ? dataList.size() - viewWaveformCount : 0;

            for (int i = 0; i < viewWaveformCount; i++) {
                if (dataList == null || dataList.size() == 0) {
                    return;
                }
                int cx = pixelsPerSample * i;

                int val = 0;
                try {
                    // Null entries left by setCurrentNum's padding throw on unboxing, and the
                    // catch leaves them at 0.
                    val = dataList.get(offset + i);
                } catch (NullPointerException e) {
                }

                if (val > MAX_SAMPLE_VALUE) {
                    val = MAX_SAMPLE_VALUE;
                }

                // Values below 5 are raised to 5, so silence and padding still show a short bar.
                if (val < 5) {
                    val = 5;
                }
                // The half-height is scaled to the band, multiplying before dividing to keep
                // integer precision; for example, a 300 px band gives 150 for a value of 127 and 5
                // for a value of 5.
                int dy = val * (viewHeight - dividerY) / 2 / MAX_SAMPLE_VALUE;
                int middle = (viewHeight - dividerY) / 2 + dividerY;
                canvas.drawLine(cx, middle - dy, cx, middle + dy, waveLinePaint);
            }
        }
    }


    /**
     * Moves the cursor and resizes dataList to exactly num entries: a shorter list gets nulls
     * added at the front, and a longer one loses entries from the end. For example, with size 10,
     * num 14 adds 4 nulls and num 8 removes the last 2. An unchanged num returns without
     * redrawing.
     */
    public void setCurrentNum(int num) {
        if (currentIndex != num) {
            currentIndex = num;
            synchronized (lock) {
                if (dataList.size() < num) {
                    int size = num - dataList.size();
                    Integer[] list = new Integer[size];
                    dataList.addAll(0, Arrays.asList(list));
                } else if (dataList.size() > num) {
                    int removeCount = dataList.size() - num;
                    for (int i = 0; i < removeCount; i++) {
                        if (dataList.size() > 0) {
                            dataList.removeLast();
                        }
                    }
                }
            }
            invalidateView();
        }
    }

    /**
     * Halves index units to seconds and formats them as mm:ss below one hour and hh:mm:ss above,
     * capped at 99:59:59 past 99 hours; for example, 7384 gives 3692 s, which is 1 h 1 min 32 s,
     * so 01:01:32.
     */
    public static String formatTime(int position) {
        int totalSeconds = position / 2;
        if (totalSeconds <= 0) return "00:00";
        String timeText;
        int totalMinutes = totalSeconds / 60;

        if (totalMinutes < 60) {
            int seconds = totalSeconds % 60;
            timeText = padTwoDigits(totalMinutes) + ":" + padTwoDigits(seconds);
        } else {
            int totalHours = totalMinutes / 60;
            if (totalHours > 99) {
                timeText = "99:59:59";
            } else {
                totalMinutes %= 60;
                int seconds = totalSeconds % 3600;
                seconds %= 60;
                timeText = padTwoDigits(totalHours) + ":" + padTwoDigits(totalMinutes) + ":" + padTwoDigits(seconds);
            }
        }
        return timeText;
    }

    /**
     * Pads 0 to 9 with a leading zero; negative and larger numbers are returned unpadded.
     */
    public static String padTwoDigits(int number) {
        return (number >= 0 && number < 10) ? "0" + Integer.toString(number) : Integer.toString(number);
    }

    /**
     * Animates one mark's badge from 0 to 1 over 400 ms and drops its map entry after 500 ms, so
     * the mark switches to static drawing. Field initialisers run before the constructor body, so
     * animator already exists when the constructor uses it.
     */
    class MarkAnimation {
        int second;

        MarkAnimation(int second) {
            animator.addUpdateListener(animation -> updateAnimation(animation));
            postDelayed(() -> removeSelf(), 500);
            animator.setDuration(400);
            this.second = second;
        }

        /**
         * In the first half, the circle grows to 1.3 times its width at half opacity. In the
         * second half, circleAlpha rises from 0 to 1, fading in the pen while the circle shrinks
         * back to its own width and fades out. Both halves give radius 0.65 × width at fraction
         * 0.5; at 0.75, the radius is 0.575 × width and alpha is 0.25.
         */
        private void updateAnimation(ValueAnimator animation) {
            fraction = (float) (animation.getAnimatedValue());
            if (fraction < 0.5f) {
                radius = circleBitmap.getWidth() * fraction * 2 * 1.3f / 2;
                alpha = 0.5f;
            } else {
                circleAlpha = (fraction - 0.5f) * 2;
                radius = (circleBitmap.getWidth() + circleBitmap.getWidth() * (1 - circleAlpha) * 0.29999995f) / 2;
                alpha = 0.5f * (1 - circleAlpha);
            }
            invalidate();
        }

        /**
         * Removes the entry only if it is still this animation, so a newer animation for the same
         * second is kept.
         */
        private void removeSelf() {
            if (markAnimations.get(second) == this) {
                markAnimations.remove(second);
            }
        }

        /**
         * The current animated value, which drawMark reads to decide when to draw the pen.
         */
        float fraction = 0f;
        float radius = 0f;
        float alpha = 1f;
        float circleAlpha = 1f;
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
    }
}
