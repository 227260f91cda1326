/*
 * A text view that dims itself while a finger is pressed on it and restores its look on release or
 * cancel. The alpha_zone attribute picks the mode: "1" dims the background and compound drawables,
 * "0" dims the whole view, and any other value changes nothing. Alphas are saved on ACTION_DOWN
 * and put back on ACTION_UP or ACTION_CANCEL, so each restore relies on the save from the press
 * before it.
 */
package com.evrovan.teemo.translatepen.common.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.evrovan.teemo.translatepen.R;

public class ButtonView extends AppCompatTextView {
    /**
     * Defaults to whole-view dimming when the layout does not set alpha_zone.
     */
    private String alphaZone = "0";
    /**
     * Slots 0 to 3 match getCompoundDrawables order (left, top, right, bottom) and slot 4 holds
     * the background; 0xff is fully opaque, so a restore with no earlier press leaves them opaque.
     */
    private final int[] savedDrawableAlphas = {0xff, 0xff, 0xff, 0xff, 0xff};
    private float savedViewAlpha = 1.0f;

    public ButtonView(Context context) {
        this(context, null);
    }

    public ButtonView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public ButtonView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.ButtonView);

        // Retrieve the attributes, if not specified, use defaults
        String alphaKey = array.getString(R.styleable.ButtonView_alpha_zone);

        if (alphaKey != null) {
            alphaZone = alphaKey;
        }

        array.recycle();
    }

    private void applyPressedViewAlpha() {
        // Keeping the current alpha means a view that was already at 0.8 goes back to 0.8, not to
        // 1.
        savedViewAlpha = getAlpha();
        setAlpha(0.5f);
    }

    private void applyPressedDrawableAlpha() {
        //Save and set new alpha for background
        Drawable bg = this.getBackground();
        if (bg != null) {
            savedDrawableAlphas[4] = bg.getAlpha();
            // 0x7f is 127, about half of the 255 maximum.
            bg.setAlpha(0x7f);
        }

        //Save and set new alpha for all compound drawables: left, top, right, bottom
        Drawable[] drawables = this.getCompoundDrawables();
        for (int i = 0; i < drawables.length; i++) {
            if (drawables[i] != null) {
                savedDrawableAlphas[i] = drawables[i].getAlpha();
                drawables[i].setAlpha(0x7f);
            }
        }
    }

    private void restoreViewAlpha () {
        setAlpha(savedViewAlpha);
    }

    private void restoreDrawableAlphas() {
        Drawable bg = this.getBackground();
        if (bg != null) {
            bg.setAlpha(savedDrawableAlphas[4]);
        }

        //Restore saved alpha for all compound drawables: left, top, right, bottom
        Drawable[] drawables = this.getCompoundDrawables();
        for (int i = 0; i < drawables.length; i++) {
            if (drawables[i] != null) {
                drawables[i].setAlpha(savedDrawableAlphas[i]);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Views with no click listener or that are disabled never dim and get only the default
        // touch handling.
        if (!this.hasOnClickListeners() || !this.isEnabled()) {
            return super.onTouchEvent(event);
        }

        if (event.getAction() == MotionEvent.ACTION_UP
                || event.getAction() == MotionEvent.ACTION_CANCEL) {
            if ("1".equalsIgnoreCase(this.alphaZone)) {
                //Restore the saved background and compound drawable alphas
                restoreDrawableAlphas();
            } else if ("0".equalsIgnoreCase(this.alphaZone)) {
                restoreViewAlpha();
            }
        } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if ("1".equalsIgnoreCase(this.alphaZone)) {
                applyPressedDrawableAlpha();
            } else if ("0".equalsIgnoreCase(this.alphaZone)) {
                applyPressedViewAlpha();
            }
        }
        // Every other path also reaches the superclass, so clicks and press state still work after
        // the alpha change.
        return super.onTouchEvent(event);
    }
}
