/*
 * Edits a set of tag labels: an edit field where the user types, followed by one non-focusable
 * TextView per label, laid out as wrapping rows of chips. Child 0 is the edit field and children
 * 1..n are the labels. onMeasure computes one Rect per child, in that order, into labelRects, and
 * onLayout places child i at rect i. Backspace at caret position 0, the long-press delete popup
 * and Enter are reported through OnLabelChangedListener. Typed text is filtered, capped at 20
 * characters and reported through OnInputChangedListener.
 */
package com.evrovan.teemo.translatepen.business.tag.ui;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Pair;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evrovan.teemo.translatepen.R;
import com.evrovan.teemo.translatepen.bean.Label;

import java.util.ArrayList;
import java.util.List;

public class LabelEditView extends ViewGroup {


    /**
     * Pixel sizes computed once when the class is initialised: dp values multiplied by
     * ScreenMetrics.density and truncated, so 16dp at density 2.75 becomes 44.
     */
    public static final int EDIT_PADDING_START = (int) (ScreenMetrics.density * 16);
    public static final int EDIT_PADDING_TOP = (int) (ScreenMetrics.density * 9);
    public static final int LABEL_PADDING_START = (int) (ScreenMetrics.density * 16);
    public static final int LABEL_PADDING_TOP = (int) (ScreenMetrics.density * 9);
    public static final int MIN_EDIT_WIDTH = (int) (ScreenMetrics.density * 90);

    public static final int ITEM_GAP_HORIZONTAL = (int) (ScreenMetrics.density * 8);
    public static final int ITEM_GAP_VERTICAL = (int) (ScreenMetrics.density * 8);
    public static final int LABEL_INNER_PADDING_HORIZONTAL = (int) (ScreenMetrics.density * 8);
    public static final int LABEL_INNER_PADDING_VERTICAL = (int) (ScreenMetrics.density * 6);

    public interface OnLabelChangedListener {

        /**
         * The return value decides whether the typed text is cleared when Enter is pressed; it
         * receives the edit field's text, not an existing label.
         */
        boolean onLabelRemoveRequested(String label);

        /**
         * Called after a label view has been removed, either by backspace at the start of the
         * field or by the delete popup.
         */
        void onLabelRemoved(String label);

        /**
         * Called when input grows past 20 characters, just before the excess is cut off.
         */
        void onMaxLengthReached();
    }

    public interface OnInputChangedListener {

        void onInputChanged(String newString);
    }

    /**
     * Outer margins of the whole view: 16dp at start and end, 9dp at top and bottom.
     */
    private int editStartPadding = EDIT_PADDING_START;

    private int editTopPadding = EDIT_PADDING_TOP;

    private int editEndPadding = LABEL_PADDING_START;

    private int editBottomPadding = LABEL_PADDING_TOP;

    private int labelHorizontalGap = ITEM_GAP_HORIZONTAL;

    private int labelVerticalGap = ITEM_GAP_VERTICAL;

    private int labelInnerHorizontalPadding = LABEL_INNER_PADDING_HORIZONTAL;

    private int labelInnerVerticalPadding = LABEL_INNER_PADDING_VERTICAL;

    /**
     * Holds one Rect per child, with the index matching the child index. It is rebuilt by every
     * onMeasure and read by onLayout.
     */
    private List<Rect> labelRects = new ArrayList<>();

    private int labelBackgroundRes = R.drawable.shape_edit_tag;

    /**
     * If less than this is left on the current row, the edit field moves to a row of its own.
     */
    private int minEditWidth = MIN_EDIT_WIDTH;

    private OnLabelChangedListener labelChangedListener;
    private OnInputChangedListener inputChangedListener;
    private EditText editText;

    /**
     * Size of the delete popup button, measured once and reused for every popup.
     */
    private Pair<Float, Float> cachedDeleteButtonSize;

    public LabelEditView(Context context) {
        super(context);
        initViews(context);
    }

    public LabelEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public LabelEditView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {

        setBackgroundColor(0xFFF2F4F6);

        KeyInterceptEditText keyListenerText = new KeyInterceptEditText(context);
        // Uses the same vertical inner padding as a chip, and no horizontal padding.
        keyListenerText.setPadding(0, labelInnerVerticalPadding, 0, labelInnerVerticalPadding);
        keyListenerText.setHint(R.string.tag_edit_max_count);

        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        keyListenerText.setImeOptions(EditorInfo.IME_ACTION_NONE);
        keyListenerText.setLayoutParams(lp);
        keyListenerText.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        keyListenerText.setIncludeFontPadding(true);
        keyListenerText.setTypeface(Typeface.MONOSPACE);
        keyListenerText.setInputType(EditorInfo.TYPE_TEXT_FLAG_MULTI_LINE);
        keyListenerText.setBackground(null);
        // Enter and backspace from the keyboard are routed to onEditorKeyIntercepted. It always
        // consumes Enter, so no newline is inserted through the intercepting connection.
        keyListenerText.setOnKeyInterceptedListener(keyCode -> onEditorKeyIntercepted(keyCode));

        keyListenerText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // Over 20 characters: notify the listener and cut the text back to 20. The delete
                // triggers afterTextChanged again with length 20, and that call takes the else
                // branch.
                if (s.length() > 20) {
                    if (labelChangedListener != null) {
                        labelChangedListener.onMaxLengthReached();
                    }
                    s.delete(20, s.length());
                } else {
                    if (inputChangedListener != null) {
                        inputChangedListener.onInputChanged(s.toString());
                    }

                    // When the typed text is wider than the field, a new layout lets onMeasure
                    // move the field to a full-width row; focus is requested again 300 ms later.
                    if (getTextWidthInEditText() > editText.getWidth()) {
                        requestLayout();

                        postDelayed(() -> focusEditText(), 300);
                    }
                }
            }

            private void focusEditText() {
                getChildAt(0).requestFocus();
            }
        });

        // Every insertion passes through filterInput before it reaches the text.
        keyListenerText.setFilters(new InputFilter[]{(source, start, end, dest, dstart, dend) -> filterInput(source, start, end, dest, dstart, dend)});

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Default focus is set only on API 26 and above, where setFocusedByDefault exists.
            keyListenerText.setFocusedByDefault(true);
        }

        editText = keyListenerText;
        // we need to add edit text here when initializing
        addView(keyListenerText);
    }

    private boolean onEditorKeyIntercepted(int keyCode) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_DEL:
                // Backspace removes a chip only when the caret is at the very start and at least
                // one label exists; otherwise the field deletes normally.
                if (editText.getSelectionStart() > 0 || getChildCount() < 2) {
                    return false;
                }

                // delete last label text
                TextView lastLabelTextView = (TextView) getChildAt(getChildCount() - 1);
                // The view is removed first, so that updateHint, called inside removeLabelText,
                // counts only the remaining labels.
                removeViewAt(getChildCount() - 1);
                removeLabelText(lastLabelTextView.getText().toString());
                postDelayed(() -> requestEditFocus(), 300);
                return true;

            case KeyEvent.KEYCODE_ENTER:
                // Enter is always consumed; the listener's answer only decides whether the typed
                // text is cleared.
                String inputString = getLeftStringInEditText();
                if (shouldRemoveLabel(inputString)) {
                    setTextToEditText("");
                }

                postDelayed(() -> requestEditFocusDelayed(), 300);
                return true;

        }
        return false;
    }

    private void requestEditFocus() {
        getChildAt(0).requestFocus();
    }

    private void requestEditFocusDelayed() {
        getChildAt(0).requestFocus();
    }

    // keep only letters, digits and CJK characters
    private static CharSequence filterInput(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

        String desString = source.toString().replaceAll("[^a-zA-Z0-9\\u4E00-\\u9FA5]", "");
        if (desString.length() == source.length()) {
            return null;
        }
        return desString;
    }

    public void setOnLabelChangedListener(OnLabelChangedListener l) {
        labelChangedListener = l;
    }

    public void setOnInputChangedListener(OnInputChangedListener l) {
        inputChangedListener = l;
    }

    public void addLabel(Label label) {
        // Null labels and labels with an empty name are ignored.
        if (label == null || TextUtils.isEmpty(label.getName())) {
            return;
        }

        addLabelView(label);
    }

    public void addLabels(List<Label> labels) {
        if (labels == null) {
            return;
        }

        // Unlike addLabel, this adds every element with no name check, in list order, each one
        // after the existing chips.
        for (Label label : labels) {
            addLabelView(label);
        }
    }

    private boolean shouldRemoveLabel(String label) {
        // Returns false when no listener is set.
        return labelChangedListener != null && labelChangedListener.onLabelRemoveRequested(label);
    }

    private void removeLabelText(String label) {
        if (labelChangedListener != null) {
            labelChangedListener.onLabelRemoved(label);
        }

        updateHint();
    }

    private void updateHint() {
        // More than one child means at least one label exists, which switches the hint from
        // tag_edit_max_count to tag_edit_input.
        if (getChildCount() > 1) {
            ((EditText) getChildAt(0)).setHint(R.string.tag_edit_input);
        } else {
            ((EditText) getChildAt(0)).setHint(R.string.tag_edit_max_count);
        }
    }

    private void addLabelView(Label label) {
        String labelString = label.getName();
        TextView labelTextView = getNewLabelTextView();
        labelTextView.setText(labelString);
        // Appended as the last child, so the chip is laid out after the existing ones and is the
        // first removed by backspace.
        addView(labelTextView);

        updateHint();
    }

    public String getLeftStringInEditText() {
        // Returns the whole content of the edit field, regardless of where the caret is.
        EditText editText = (EditText) getChildAt(0);
        return editText.getText().toString();
    }

    public void setTextToEditText(String text) {

        if (text == null) {
            text = "";
        }

        EditText editText = (EditText) getChildAt(0);
        editText.setText(text);
        // Places the caret at the end of the new text.
        editText.setSelection(text.length());
    }

    private TextView getNewLabelTextView() {
        final TextView labelTextView = new TextView(getContext());
        labelTextView.setTextColor(0xFF000000);
        labelTextView.setPadding(labelInnerHorizontalPadding, labelInnerVerticalPadding,
                labelInnerHorizontalPadding, labelInnerVerticalPadding);
        labelTextView.setBackgroundResource(labelBackgroundRes);
        labelTextView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        labelTextView.setTypeface(Typeface.MONOSPACE);
        labelTextView.setGravity(Gravity.CENTER);
        // Limits the chip to one line with an end ellipsis, so a label wider than the AT_MOST
        // width given in onMeasure is truncated.
        labelTextView.setEllipsize(TextUtils.TruncateAt.END);
        labelTextView.setClickable(false);
        labelTextView.setMaxLines(1);
        // Not focusable, so focus stays with the edit field; the long-press listener still fires.
        labelTextView.setFocusable(false);

        // A long press always consumes the event and opens the delete popup for this chip.
        labelTextView.setOnLongClickListener(view -> {
                onLabelLongClick(labelTextView, view);
                return true;
        });
        return labelTextView;
    }

    private boolean onLabelLongClick(TextView tagText, View v) {
        showDeletePopup(tagText);
        return true;
    }

    private void showDeletePopup(TextView attachedLabelText) {
        final TextView text = new TextView(getContext());
        text.setGravity(Gravity.CENTER);
        text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        text.setTextColor(0xFFFFFFFF);
        text.setBackgroundResource(R.drawable.bg_delete_text);
        text.setText(R.string.del);

        Pair<Float, Float> textSize = measureDeleteButton(text);

        PopupWindow popupWindow = new PopupWindow(text, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setOutsideTouchable(true);
        // showAsDropDown anchors at the label's bottom-left. For a 100×40 label and a 60×30
        // button, the offsets are x = 20 and y = -70, which centres the button just above the
        // label.
        popupWindow.showAsDropDown(attachedLabelText,
                (int) ((attachedLabelText.getWidth() - textSize.first) / 2),
                (int) (-attachedLabelText.getHeight() - textSize.second));

        // Tapping the button removes the chip the popup was opened for, reports the removal and
        // closes the popup.
        text.setOnClickListener(v -> deleteLabelView(attachedLabelText, popupWindow, v));
    }

    private void deleteLabelView(TextView attachedLabelText, PopupWindow popupWindow, View v) {
        // The view is removed before the removal is reported, so updateHint sees the reduced
        // count.
        removeView(attachedLabelText);
        removeLabelText(attachedLabelText.getText().toString());
        popupWindow.dismiss();
    }

    private Pair<Float, Float> measureDeleteButton(View deleteButton) {

        // Returns the first measured size for every later button; all buttons are built with the
        // same text and style.
        if (cachedDeleteButtonSize != null) {
            return cachedDeleteButtonSize;
        }

        // Measured unconstrained, so the result is the button's natural content size.
        int widthMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int heightMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        deleteButton.measure(widthMeasureSpec, heightMeasureSpec);

        cachedDeleteButtonSize = Pair.create((float) deleteButton.getMeasuredWidth(),
                (float) deleteButton.getMeasuredHeight());
        return cachedDeleteButtonSize;
    }

    private float getTextWidthInEditText() {

        // Measures the raw text with the field's paint, without the field's own padding.
        Paint paint = editText.getPaint();
        String inputText = editText.getText().toString();
        float textWidth = paint.measureText(inputText);
        return textWidth;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int availabeWidth = MeasureSpec.getSize(widthMeasureSpec);

        labelRects.clear();
        int childCount = getChildCount();
        // Inner width available to a single chip or to a full-row edit field.
        int maxChildWidth = availabeWidth - editStartPadding - editEndPadding;
        int nextLeft = editStartPadding;
        int nextTop = editTopPadding;
        int tempLineMaxHeight = 0;

        //first measure label views
        for (int i = 1; i < childCount; i++) {
            TextView child = (TextView) getChildAt(i);
            // Chips use the same computed text size as the edit field.
            child.setTextSize(TypedValue.COMPLEX_UNIT_DIP, calcEditTextSize(availabeWidth));

            // A chip can be at most the inner width, so the first chip on a row always fits and a
            // longer label is ellipsized.
            int widthMeasureSpecNew = MeasureSpec.makeMeasureSpec(maxChildWidth, MeasureSpec.AT_MOST);
            int heightMeasureSpecNew = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            child.measure(widthMeasureSpecNew, heightMeasureSpecNew);
            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();

            // Wraps when the chip doesn't fit in what is left of the row. For example, with width
            // 720, end padding 44 and nextLeft 500, the room is 720 - 500 - 44 = 176. A 200-pixel
            // chip therefore starts a new row, placed below the tallest chip of the previous row
            // plus the gap.
            if (childWidth > availabeWidth - nextLeft - editEndPadding) {
                nextLeft = editStartPadding;
                nextTop += tempLineMaxHeight + labelVerticalGap;
                tempLineMaxHeight = childHeight;
            } else {
                tempLineMaxHeight = Math.max(tempLineMaxHeight, childHeight);
            }

            Rect r = new Rect(nextLeft, nextTop, nextLeft + childWidth, nextTop + childHeight);
            labelRects.add(r);

            nextLeft = r.right + labelHorizontalGap;
            nextTop = r.top;
        }

        //then measure edit text view
        EditText edit = (EditText) getChildAt(0);
        edit.setTextSize(TypedValue.COMPLEX_UNIT_DIP, calcEditTextSize(availabeWidth));
        // Room left on the last chip row after the final chip and its gap.
        int availableEditWidthInThisLine = availabeWidth - nextLeft - editEndPadding;
        Rect editLabelRect = new Rect();
        // Inserted at index 0 so that labelRects lines up with the child indexes, with the edit
        // field first.
        labelRects.add(0, editLabelRect);

        int newMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int bottom = 0;
        // Moves the field to a full-width row of its own when the remaining room is under
        // minEditWidth or the typed text would not fit. For example, 176 pixels of room against a
        // minEditWidth of 247 (90dp at 2.75) moves it down.
        if (minEditWidth > availableEditWidthInThisLine || getTextWidthInEditText() > availableEditWidthInThisLine) {
            int avabaleEditWidth = maxChildWidth;
            int widthSpec = MeasureSpec.makeMeasureSpec(avabaleEditWidth, MeasureSpec.EXACTLY);
            edit.measure(widthSpec, newMeasureSpec);
            int childWidth = edit.getMeasuredWidth();
            int childHeight = edit.getMeasuredHeight();

            nextLeft = editStartPadding;
            nextTop += tempLineMaxHeight + labelVerticalGap;
            // Content height ends at the field's row plus the bottom padding.
            bottom = nextTop + childHeight + editBottomPadding;

            editLabelRect.left = editStartPadding;
            editLabelRect.top = nextTop;
            editLabelRect.right = editStartPadding + childWidth;
            editLabelRect.bottom = nextTop + childHeight;
        } else {
            int avabaleEditWidth = availableEditWidthInThisLine;
            int widthSpec = MeasureSpec.makeMeasureSpec(avabaleEditWidth, MeasureSpec.EXACTLY);
            edit.measure(widthSpec, newMeasureSpec);
            int childWidth = edit.getMeasuredWidth();
            int childHeight = edit.getMeasuredHeight();

            // On a shared row, the row height is the larger of the tallest chip and the field.
            bottom = nextTop + Math.max(tempLineMaxHeight, childHeight) + editBottomPadding;

            editLabelRect.left = nextLeft;
            editLabelRect.top = nextTop;
            editLabelRect.right = nextLeft + childWidth;
            editLabelRect.bottom = nextTop + childHeight;
        }

        // Height is forced to the computed bottom; width comes from the parent's spec through the
        // default ViewGroup measure.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(bottom, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int childCount = getChildCount();
        // Relies on labelRects from the last measure holding one rect per child, in child order.
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            Rect rect = labelRects.get(i);
            child.layout(rect.left, rect.top, rect.right, rect.bottom);
        }
    }

    /**
     * Cached text size in dip; stays below zero until the first call computes it.
     */
    private float cachedTextSize = -1;

    // shrinks the text size so that twenty monospace characters fit into one label
    private float calcEditTextSize(int width) {
        // Once computed, the size is reused even if a later call passes a different width.
        if (cachedTextSize > 0) {
            return cachedTextSize;
        }

        // Room for the sample inside one chip: the inner width minus the chip's horizontal padding
        // on both sides.
        float expectedTextWidth = width - editStartPadding - editEndPadding - labelInnerHorizontalPadding * 2;
        float baseSize = 17; // default size
        TextView textView = getNewLabelTextView();
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, baseSize);
        String sampleText = "等宽字体等宽字体等宽字体等宽字体等宽字体";
        float textSize = textView.getPaint().measureText(sampleText);
        // A sample wider than the room scales 17 down in proportion: room 600 and sample width 680
        // give 17 × 600 / 680 = 15. A narrower sample keeps 17, so the size never grows.
        if (textSize > expectedTextWidth) {
            baseSize = (expectedTextWidth / textSize) * baseSize;
        }

        cachedTextSize = baseSize;
        return baseSize;
    }

    private float cachedSingleTextHeight = -1;

    /**
     * Height of one chip measured at the computed text size, cached after the first call.
     */
    private float getSingleTextViewHeight() {

        if (cachedSingleTextHeight > 0) {
            return cachedSingleTextHeight;
        }

        TextView text = getNewLabelTextView();
        text.setText("测试高度");
        text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, calcEditTextSize((int) ScreenMetrics.screenWidth));
        text.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        cachedSingleTextHeight = text.getMeasuredHeight();

        return cachedSingleTextHeight;
    }

    public float getHeightForLines(int lines) {
        // Example: with a chip height of 60 at density 2.75 (paddings 24 each, gap 22), 3 lines
        // give 180 + 24 + 24 + 44 = 272.
        return getSingleTextViewHeight() * lines + editTopPadding + editBottomPadding + (lines - 1) * labelVerticalGap;
    }

    public void hideKeyboard() {
        InputMethodManager inputMngr = (InputMethodManager)  getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard for the window that holds the edit field; HIDE_NOT_ALWAYS leaves it
        // open if the user forced it open.
        inputMngr.hideSoftInputFromWindow(editText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }
}
