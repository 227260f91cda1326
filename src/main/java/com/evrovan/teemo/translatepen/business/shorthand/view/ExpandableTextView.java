/*
 * Shows text cut to a set number of lines and ending in "... ", and a tap on the text switches
 * between the cut and the full form. setText keeps the full text and buffer type, resets
 * trimEndOffset and adds a one-shot layout listener. After the next layout, computeTrimEnd finds
 * where the kept lines end and updateText hands the chosen form to the base TextView. While
 * expanded is true, text longer than trimLines is shown cut; a tap sets it false and the full text
 * is shown.
 */
package com.evrovan.teemo.translatepen.business.shorthand.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatTextView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.evrovan.teemo.translatepen.R;

/**
 * 指定行数可全文的TextView
 */
public class ExpandableTextView extends AppCompatTextView {

    private boolean expanded = true;

    private int trimLines;
    private int clickableColor;
    private boolean showTrimmedText;

    private CharSequence text;
    private BufferType bufferType;

    private ToggleClickSpan toggleSpan;

    /**
     * End offset of the kept lines. It is 0 until the first layout after setText and -1 when no trimming
     * applies; in both cases the full text is shown.
     */
    private int trimEndOffset;

    public ExpandableTextView(Context context) {
        this(context,null);
    }

    public ExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ExpandableTextView);
        // Defaults are 4 lines, a black toggle colour, and the toggle span kept on the full text.
        trimLines = typedArray.getInt(R.styleable.ExpandableTextView_trimLines, 4);
        clickableColor = typedArray.getColor(R.styleable.ExpandableTextView_colorClickableText, ContextCompat.getColor(context,R.color.black));
        showTrimmedText = typedArray.getBoolean(R.styleable.ExpandableTextView_showTrimExpandedText, true);
        typedArray.recycle();
        toggleSpan = new ToggleClickSpan();
        registerLayoutListener();
        updateText();
    }

    private class ToggleClickSpan extends ClickableSpan{

        @Override
        public void onClick(View widget) {
            expanded = !expanded;
            updateText();
        }

        /**
         * Only the colour is set and super is not called, so the span is drawn without the default
         * underline.
         */
        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(clickableColor);
        }
    }

    private void updateText(){
        super.setText(getDisplayableText(), bufferType);
        // LinkMovementMethod delivers taps to the ClickableSpan, and the transparent highlight
        // hides the colour otherwise shown behind a pressed span.
        this.setMovementMethod(LinkMovementMethod.getInstance());
        this.setHighlightColor(Color.TRANSPARENT);
    }

    private CharSequence getDisplayableText(){
        return buildTrimmedText(this.text);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        this.text = text;
        this.bufferType = type;
        // The offset belongs to the previous text; it is computed again after the next layout.
        trimEndOffset = 0;
        registerLayoutListener();
        updateText();
    }

    private CharSequence buildTrimmedText(CharSequence charSequence){
        if(charSequence == null){
            return charSequence;
        }
        // This check runs before the getLayout calls below. Those calls are reached only after
        // computeTrimEnd has run after a layout and found a positive offset.
        if (trimEndOffset <= 0){
            return charSequence;
        }
        if(!expanded){
            return buildExpandedText();
        }else if(getLayout().getLineCount() <= trimLines){
            return charSequence;
        }else{
            return buildCollapsedText();
        }
    }

    private CharSequence buildCollapsedText(){
        String actionStr = "... ";
        int end = text.length();
        // One more character than the suffix length is dropped so the suffix fits on the last kept
        // line. An offset of 120 keeps characters 0 to 114 and adds "... "; the clamp stops a
        // short text from going negative.
        int start = trimEndOffset - (actionStr.length() + 1);
        if(start<0) start =0;
        int endTrimIndex = start;

        SpannableStringBuilder ssb = new SpannableStringBuilder(text, 0, endTrimIndex).append(actionStr);
        return applyToggleSpan(ssb);
    }

    private CharSequence buildExpandedText(){
        // When showTrimmedText is false the full text is returned without the span, so a tap can
        // no longer bring back the cut form.
        if(showTrimmedText){
            SpannableStringBuilder ssb = new SpannableStringBuilder(text, 0, text.length());
            return applyToggleSpan(ssb);
        }else{
            return text;
        }
    }


    private CharSequence applyToggleSpan(SpannableStringBuilder ssb) {
        ssb.setSpan(toggleSpan, 0, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ssb;
    }

    /**
     * trimEndOffset is recomputed only after setText. Later calls only change the
     * line-count check in buildTrimmedText.
     */
    public void setTrimLines(int trimLines) {
        this.trimLines = trimLines;
    }

    private void registerLayoutListener() {
        ViewTreeObserver observer = getViewTreeObserver();
        observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                ViewTreeObserver vto = getViewTreeObserver();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    // The listener removes itself first, so the relayout caused by updateText
                    // below does not run it again; each setText adds a new one.
                    vto.removeOnGlobalLayoutListener(this);
                } else {
                    vto.removeGlobalOnLayoutListener(this);
                }
                computeTrimEnd();
                updateText();
            }
        });
    }

    private void computeTrimEnd(){
        try {
            if (trimLines == 0) {//仅保留一句
                trimEndOffset = getLayout().getLineEnd(0);
            } else if (trimLines > 0 && getLineCount() >= trimLines) {
                // Line ends are offsets just past each line, so trimLines 4 takes getLineEnd(3),
                // the end of the fourth line.
                trimEndOffset = getLayout().getLineEnd(trimLines - 1);
            } else {
                trimEndOffset = -1;//trimLines<0或文本行数不足时为不进行扩展操作，直接显示全部文本
            }
        } catch (Exception e) {
            // A failure here, such as a layout that is not built yet, is only printed, and
            // trimEndOffset keeps its previous value.
            e.printStackTrace();
        }
    }

}
