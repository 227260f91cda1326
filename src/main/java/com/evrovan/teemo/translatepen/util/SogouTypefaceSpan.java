/*
 * A text span that swaps in a fixed Typeface for both drawing and measuring, so the measured width
 * matches what is drawn.
 */
package com.evrovan.teemo.translatepen.util;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.annotation.Nullable;
import android.text.TextPaint;
import android.text.style.TypefaceSpan;

/**
 * TypefaceSpan that sets the given typeface and fakes the bold or italic style
 * the paint had before but the new typeface lacks.
 */
public class SogouTypefaceSpan extends TypefaceSpan {
    @Nullable
    private final Typeface mTypeface;

    public SogouTypefaceSpan(@Nullable String family, @Nullable Typeface type) {
        super(family);
        mTypeface = type;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        applyTypeface(ds, mTypeface);
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        applyTypeface(paint, mTypeface);
    }

    /**
     * Styles the old typeface had but the new one lacks are faked. For example, old BOLD_ITALIC
     * (3) with a BOLD (1) typeface leaves 2, so only the -0.25 skew is applied. A null typeface
     * counts as style 0.
     */
    private static void applyTypeface(Paint paint, Typeface typeface) {
        Typeface old = paint.getTypeface();
        int oldStyle = old == null ? 0 : old.getStyle();
        int typefaceStyle = typeface == null ? 0 : typeface.getStyle();

        int fake = oldStyle & ~typefaceStyle;
        if ((fake & Typeface.BOLD) != 0) {
            paint.setFakeBoldText(true);
        }

        if ((fake & Typeface.ITALIC) != 0) {
            paint.setTextSkewX(-0.25f);
        }
        paint.setTypeface(typeface);
    }
}
