/*
 * Draws a horizontal level meter. The top row is short vertical bars, lit up to the current db
 * reading, with one extra bar for maxDb. Below it sits a fixed scale of labels, dots and small
 * marks. dbToPercent turns a reading into a fraction of the bar row, using breakpoints at 60, 68
 * and 76 that sit at the same fractions used to place the labels. Stroke and text sizes are set
 * once in dp by initPaints, but width and height come from onLayout, so drawing depends on a
 * layout pass having run.
 */
package com.evrovan.iot.b1pro.launcher.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.text.TextPaint
import android.util.AttributeSet
import android.view.View

/**
 * 指示灯进度条
 */
class ControllerVoiceProgress : View {
    /**
     * These are ARGB values. Literals above 0x7FFFFFFF need toInt() to fit an Int, while markColor
     * is already within Int range.
     */
    private val activeColor = 0xFFFF6830.toInt();
    private val normalColor = 0x4D908F9D.toInt();
    private val textColor = 0x80908F9D.toInt();
    private val markColor = 0x4DFFFFFF;
    private val peakColor = activeColor;
    private val scaleTextColor = 0xFF908F9D.toInt();

    private val activePaint: Paint = Paint();
    private val normalPaint: Paint = Paint();
    private val textPaint: TextPaint = TextPaint();
    private val scaleTextPaint: TextPaint = TextPaint();
    private val markPaint: Paint = Paint();
    private val peakPaint: Paint = Paint();
    private val dotPaint: Paint = Paint();
    /**
     * These are fractions of the bar row where readings of 60, 68 and 76 fall. dbToPercent and the
     * label placement in onDraw both use them, so they must change together.
     */
    private val lowThreshold = 20f / 60;
    private val midThreshold = 0.5555556f;
    private val highThreshold = 0.7777778f;

    private var height: Int = 0;
    private var width: Int = 0;
    private val textBounds = Rect();
    private var barSpacing = 0;
    private var tickHeight = 0;
    private var markHeight = 0;
    private var zeroTextWidth = 0;
    private var tickSpacing = 0;
    private var fourTextWidth = 0;
    private var sixtyTextWidth = 0;

    /**
     * Each assignment triggers a redraw.
     */
    var db: Float = 0f
        set(value) {
            field = value;
            invalidate();
        };
    /**
     * Assigning maxDb does not call invalidate(), so a new value only appears on the next redraw,
     * for example the next db change.
     */
    var maxDb: Float = 0f;

    constructor(context: Context) : super(context) {
        initPaints();
    }

    constructor(context: Context, attributes: AttributeSet) : super(context, attributes) {
        initPaints();
    }

    private fun initPaints() {
        activePaint.color = activeColor;
        activePaint.strokeWidth = dpToPx(2f).toFloat();
        normalPaint.color = normalColor;
        normalPaint.strokeWidth = dpToPx(2f).toFloat();
        peakPaint.color = peakColor;
        peakPaint.strokeWidth = dpToPx(2f).toFloat();
        barSpacing = dpToPx(4f);
        tickHeight = dpToPx(8f);
        markHeight = dpToPx(2f);

        textPaint.color = textColor;
        dotPaint.color = textColor;
        dotPaint.strokeWidth = dpToPx(2f).toFloat();
        textPaint.textSize = dpToPx(9f).toFloat();
        markPaint.color = markColor;
        markPaint.strokeWidth = dpToPx(1f).toFloat();
        scaleTextPaint.color = scaleTextColor;
        scaleTextPaint.textSize = dpToPx(9f).toFloat();
        // The shared Rect is reused for each measurement, so each width is copied out right after
        // it is measured. All three widths use textPaint's 9dp size.
        textPaint.getTextBounds("0", 0, 1, textBounds);
        zeroTextWidth = textBounds.width();
        tickSpacing = dpToPx(7f);
        textPaint.getTextBounds("-4", 0, 2, textBounds);
        fourTextWidth = textBounds.width();
        textPaint.getTextBounds("-60", 0, 3, textBounds);
        sixtyTextWidth = textBounds.width();
    }

    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating. For example, 2dp at density
     * 2.75 gives 5.5 + 0.5 = 6px.
     */
    private fun dpToPx(dp: Float): Int {
        val scale = context.resources.displayMetrics.density;
        return (dp * scale + 0.5f).toInt();
    }

    /**
     * Caches the view's size for onDraw.
     */
    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom);
        height = bottom - top;
        width = right - left;
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas);
        // Two bar slots are reserved at the end. For example, width 400 and barSpacing 8 give 48
        // regular bars.
        val totalBars: Int = width / barSpacing - 2;
        // The percentage is truncated to an Int before scaling. For example, db 64 gives 44.44,
        // which becomes 44, and 44 * 48 / 100 = 21 lit bars.
        val activeBars: Int = dbToPercent(db).toInt() * totalBars / 100;
        val peakBar: Int = dbToPercent(maxDb).toInt() * totalBars / 100;
        for (i in 0 until totalBars) {
            canvas.drawLine(
                barSpacing * i + 4f,
                0f,
                barSpacing * i + 4f,
                tickHeight.toFloat(),
                if (i < activeBars) activePaint else normalPaint
            );
            // This redraws the bar at the peak index in the active paint, so the peak stays lit
            // even above the current level. A peak at index 0 is never highlighted.
            if (i == peakBar && peakBar != 0) {
                canvas.drawLine(
                    barSpacing.toFloat() * i + 4f,
                    0f,
                    barSpacing.toFloat() * i + 4f,
                    tickHeight.toFloat(),
                    activePaint
                );
            }
        }
        // The end bar uses index width/barSpacing - 1, which skips the slot at totalBars and
        // leaves a gap. It only switches to peakPaint once db reaches 80, the point where
        // dbToPercent reaches 100.
        val lastBar: Int = width / barSpacing - 1;
        canvas.drawLine(
            barSpacing.toFloat() * lastBar + 4f,
            0f,
            lastBar * barSpacing.toFloat() + 4f, tickHeight.toFloat(),
            if (db < 80) normalPaint else peakPaint
        );
        // Each label equals the breakpoint reading minus 80: 20 gives -60, 60 gives -20, 68 gives
        // -12, 76 gives -4 and 80 gives 0. All labels are drawn 2px above the bottom edge.
        canvas.drawText("-60", 0f, height.toFloat() - 2f, textPaint);
        canvas.drawPoint(
            barSpacing * 1f + 4f,
            tickHeight.toFloat() + dpToPx(6f),
            dotPaint
        );
        canvas.drawLine(
            (sixtyTextWidth / 2).toFloat(),
            tickHeight + 4f,
            (sixtyTextWidth / 2).toFloat(),
            tickHeight + markHeight + 4f,
            markPaint
        );
        // innerWidth is the width without one bar spacing on each side. It is the span the label,
        // dot and mark positions are scaled across.
        val innerWidth = width - 2 * barSpacing;

        // The label starts at the low-threshold fraction of the width that remains after reserving
        // room for the widest label, "-60".
        canvas.drawText(
            "-20",
            (innerWidth - sixtyTextWidth) * lowThreshold,
            height.toFloat() - 2f,
            textPaint
        );
        canvas.drawPoint(
            (innerWidth - sixtyTextWidth / 2) * lowThreshold + barSpacing * 1f,
            tickHeight.toFloat() + dpToPx(6f),
            dotPaint
        );
        canvas.drawLine(
            lowThreshold * innerWidth + fourTextWidth / 2,
            tickHeight + 4f,
            lowThreshold * innerWidth + fourTextWidth / 2,
            tickHeight + markHeight + 4f,
            markPaint
        );

        // This is the only label drawn with scaleTextPaint, which uses the same 9dp size but an
        // opaque grey.
        canvas.drawText(
            "-12",
            (innerWidth - sixtyTextWidth) * midThreshold,
            height.toFloat() - 2f,
            scaleTextPaint
        );
        // This dot is placed at half the view width plus one spacing, not at the mid-threshold
        // fraction.
        canvas.drawPoint(
            (width / 2 + barSpacing).toFloat(),
            tickHeight.toFloat() + dpToPx(6f),
            dotPaint
        );
        canvas.drawLine(
            innerWidth * midThreshold,
            tickHeight + 4f,
            innerWidth * midThreshold,
            tickHeight + markHeight + 4f,
            markPaint
        );
        canvas.drawText(
            "-4",
            (innerWidth - sixtyTextWidth) * highThreshold,
            height.toFloat() - 2f, textPaint
        );
        canvas.drawPoint(
            (innerWidth - sixtyTextWidth / 2) * highThreshold,
            tickHeight.toFloat() + dpToPx(6f), dotPaint
        );
        canvas.drawLine(
            highThreshold * innerWidth - fourTextWidth / 2,
            tickHeight + 4f,
            highThreshold * innerWidth - fourTextWidth / 2,
            tickHeight + markHeight + 4f,
            markPaint
        );
        canvas.drawText(
            "0",
            (innerWidth - zeroTextWidth).toFloat(),
            height.toFloat() - 2f, textPaint
        );
        canvas.drawPoint(
            (innerWidth - zeroTextWidth / 2).toFloat(),
            tickHeight.toFloat() + dpToPx(6f), dotPaint
        );
        canvas.drawLine(
            innerWidth.toFloat() - zeroTextWidth / 2,
            tickHeight + 4f,
            innerWidth.toFloat() - zeroTextWidth / 2,
            tickHeight + markHeight + 4f,
            markPaint
        );
    }

    /**
     * This is a piecewise-linear curve. Below 20 it returns 0. From 20 to 60 it rises to 33.33.
     * From 60 to 68 it rises to 55.56, from 68 to 76 to 77.78, and at 80 it reaches 100. For
     * example, 64 gives 4/8 of the second segment's 22.22 plus 33.33, which is 44.44. Readings
     * above 80 go past 100.
     */
    private fun dbToPercent(db: Float): Float {
        return if (db < 20) {
            0f;
        } else if (db >= 20 && db <= 60) {
            (db - 20) / 40 * 100 * lowThreshold;
        } else if (db > 60 && db <= 68) {
            (db - 60) / 8 * 100 * (midThreshold - lowThreshold) + 100 * lowThreshold;
        } else if (db > 68 && db <= 76) {
            (db - 68) / 8 * 100 * (highThreshold - midThreshold) + 100 * midThreshold;
        } else {
            (db - 76) / 4 * 100 * (1 - highThreshold) + 100 * highThreshold;
        }
    }
}
