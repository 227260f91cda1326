/*
 * Records where each touch lands. On a long press it turns that point into a text offset, picks
 * the word there with a BreakIterator and covers it with one BackgroundColorSpan. A click while a
 * highlight shows removes it and empties selectionInfo. The constructor sets the touch, click and
 * long-click listeners, replacing any set before and replaced by any set after. selectionInfo is
 * one object changed in place and handed to the listener.
 */
package com.evrovan.teemo.selectabletextview;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.BackgroundColorSpan;
import android.view.MotionEvent;
import android.widget.TextView;

import java.text.BreakIterator;
import java.util.ArrayList;
import java.util.List;

/**
 * Text selection on a TextView: a long press selects the word under the finger and highlights it
 * in the selected colour; a tap clears it. The listener hears each step. Built with Builder; no
 * cursor handles are drawn, so their size and colour are kept by the Builder only.
 */
public class SelectableTextHelper {
    private final TextView textView;
    private final int selectedColor;
    private final SelectionInfo selectionInfo = new SelectionInfo();
    private final List<Integer> emphasisArray = new ArrayList<>();
    private SelectionCallback listener;
    /**
     * The highlight now on the text, or null; click handling and hideSelectView read it as whether
     * a selection is shown.
     */
    private BackgroundColorSpan span;
    private boolean selectEnabled = true;
    /**
     * Last ACTION_DOWN point in text layout coordinates, read later by the long-click handler.
     */
    private int touchX, touchY;

    private SelectableTextHelper(Builder builder) {
        textView = builder.textView;
        selectedColor = builder.selectedColor;
        // Re-sets the text as a spannable buffer so highlight can attach spans to the TextView's
        // own text.
        textView.setText(textView.getText(), TextView.BufferType.SPANNABLE);
        textView.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // Padding is removed and scroll added: a down at x=120 with 16 px left padding and
                // 30 px scroll gives touchX 134.
                touchX = (int) event.getX() - textView.getTotalPaddingLeft() + textView.getScrollX();
                touchY = (int) event.getY() - textView.getTotalPaddingTop() + textView.getScrollY();
            }
            // Returning false leaves the event to the TextView, so click and long click still
            // fire.
            return false;
        });
        textView.setOnLongClickListener(v -> {
            if (!selectEnabled) return false;
            int offset = TextLayoutUtils.getOffsetForPosition(textView, touchX, touchY);
            // A negative offset is taken as no character under the finger, so no selection starts
            // and the press is not consumed.
            if (offset < 0) return false;
            if (listener != null) listener.onSelectionStarted();
            selectWordAt(offset);
            return true;
        });
        textView.setOnClickListener(v -> {
            // Acts only while a highlight shows; hiding first lets onSelectionDismissed see the
            // filled selection before reset and onSelectionCleared.
            if (span != null) {
                hideSelectView();
                resetSelectionInfo();
                if (listener != null) listener.onSelectionCleared();
            }
        });
    }

    private void selectWordAt(int offset) {
        CharSequence text = textView.getText();
        if (text.length() == 0) return;
        // Clamps so a press past the last character selects the last word.
        offset = Math.min(offset, text.length() - 1);
        BreakIterator words = BreakIterator.getWordInstance();
        words.setText(text.toString());
        // For "hello world" and offset 7, preceding(8) gives 6 and following(7) gives 11,
        // selecting "world"; on the space at 5 the range is 5 to 6.
        int start = words.preceding(offset + 1);
        int end = words.following(offset);
        selectionInfo.mStart = start == BreakIterator.DONE ? 0 : start;
        selectionInfo.mEnd = end == BreakIterator.DONE ? text.length() : end;
        selectionInfo.mSelectionContent = text.subSequence(selectionInfo.mStart, selectionInfo.mEnd).toString();
        highlight();
        if (listener != null) listener.onSelectionCreated(selectionInfo);
    }

    private void highlight() {
        if (!(textView.getText() instanceof Spannable)) textView.setText(new SpannableString(textView.getText()), TextView.BufferType.SPANNABLE);
        Spannable text = (Spannable) textView.getText();
        // Only one highlight exists at a time; the old span comes off before the new one goes on.
        if (span != null) text.removeSpan(span);
        span = new BackgroundColorSpan(selectedColor);
        text.setSpan(span, selectionInfo.mStart, selectionInfo.mEnd, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
    }

    public void setSelectListener(SelectionCallback listener) { this.listener = listener; }

    public void setSelectEnabled(boolean enabled) { selectEnabled = enabled; }

    /** The emphasis (sentence) ids the current selection covers. */
    public void setEmphasisArray(List<Integer> ids) {
        // Copies the ids, so later changes to the caller's list are not seen; the getter hands out
        // this same list.
        emphasisArray.clear();
        emphasisArray.addAll(ids);
    }

    public List<Integer> getEmphasisArray() { return emphasisArray; }

    public SelectionInfo getSelectionInfo() { return selectionInfo; }

    /** Removes the highlight; the listener hears onSelectionDismissed when there was one. */
    public void hideSelectView() {
        if (span == null) return;
        if (textView.getText() instanceof Spannable) ((Spannable) textView.getText()).removeSpan(span);
        span = null;
        if (listener != null) listener.onSelectionDismissed(selectionInfo);
    }

    public void resetSelectionInfo() {
        selectionInfo.mStart = 0;
        selectionInfo.mEnd = 0;
        selectionInfo.mSelectionContent = null;
        emphasisArray.clear();
    }

    public static class Builder {
        private final TextView textView;
        private int selectedColor = 0xFFAFE1F4;
        private int cursorSize;
        private int cursorColor = 0xFF1379D6;

        public Builder(TextView textView) { this.textView = textView; }

        public Builder setSelectedColor(int color) { selectedColor = color; return this; }

        public Builder setCursorHandleColor(int color) { cursorColor = color; return this; }

        public Builder setCursorColor(int color) { return setCursorHandleColor(color); }

        public Builder setCursorHandleSizeInDp(float dp) {
            cursorSize = (int) (dp * textView.getResources().getDisplayMetrics().density);
            return this;
        }

        public Builder setCursorSize(float dp) { return setCursorHandleSizeInDp(dp); }

        public SelectableTextHelper build() { return new SelectableTextHelper(this); }
    }
}
