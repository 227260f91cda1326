/*
 * Draws a separator after each visible item of a RecyclerView laid out as a vertical or horizontal
 * list. getItemOffsets reserves dividerSize pixels below or to the right of every item, and onDraw
 * paints into that gap. It uses the theme's listDivider drawable when one is found and, with the
 * four-argument constructor, also a solid-colour rectangle drawn over it. Both drawing paths share
 * the orientation, size and padding state set in the constructors.
 */
package com.evrovan.teemo.translatepen.business.tag.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class RecyclerViewDivider extends RecyclerView.ItemDecoration {

    private static final int[] ATTRS = new int[]{android.R.attr.listDivider};
    private Paint dividerPaint;
    private Drawable divider;

    /**
     * Thickness in pixels, used both for the reserved offset and for the drawn band; the default
     * is 2.
     */
    private int dividerSize = 2;
    private int orientation;

    private boolean drawLastDivider = true;
    private int dividerPaddingStart = 0;
    private int dividerPaddingEnd = 0;

    public RecyclerViewDivider(Context context, int orientation) {
        // Only LinearLayoutManager's two orientation constants are accepted; any other value
        // throws IllegalArgumentException.
        if (orientation != LinearLayoutManager.VERTICAL && orientation != LinearLayoutManager.HORIZONTAL) {
            throw new IllegalArgumentException("请输入正确的参数！");
        }
        this.orientation = orientation;

        // Reads the theme's android:listDivider drawable; when the theme defines none it is null,
        // and only the paint draws.
        final TypedArray a = context.obtainStyledAttributes(ATTRS);
        divider = a.getDrawable(0);
        a.recycle();
    }

    public RecyclerViewDivider(Context context, int orientation, int dividerSize, int dividerColor) {
        this(context, orientation);
        this.dividerSize = dividerSize;
        // The anti-aliased fill paint is drawn after the drawable, so the colour covers it.
        dividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dividerPaint.setColor(dividerColor);
        dividerPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        if (orientation == LinearLayoutManager.VERTICAL) {
            // The offset ignores the drawable's intrinsic size, so the gap always equals
            // dividerSize.
            outRect.set(0, 0, 0, dividerSize);
        } else {
            outRect.set(0, 0, dividerSize, 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
        if (orientation == LinearLayoutManager.VERTICAL) {
            drawVertical(c, parent);
        } else {
            drawHorizontal(c, parent);
        }
    }

    private void drawVertical(Canvas c, RecyclerView parent) {
        final int left = parent.getPaddingLeft();
        final int right = parent.getMeasuredWidth() - parent.getPaddingRight();
        final int childSize = parent.getChildCount();
        boolean draw = drawLastDivider;
        // Iterates over attached child views, not adapter items. With drawLastDivider false, the
        // last visible child gets no line even when it is not the last item of the data.
        for (int i = 0; i < childSize - (drawLastDivider ? 0 : 1); i++) {
            final View child = parent.getChildAt(i);
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) child.getLayoutParams();
            // The band starts just below the child's bottom margin. A child ending at 100 with no
            // margin and size 2 gets the band 100 to 102, which is the space getItemOffsets
            // reserved.
            final int top = child.getBottom() + layoutParams.bottomMargin;
            final int bottom = top + dividerSize;
            // The horizontal extent is the parent's inner width, shrunk by the child's own padding
            // and by the divider paddings.
            final int drawLeft = left + child.getPaddingLeft() + dividerPaddingStart;
            final int drawRight = right - child.getPaddingRight() - dividerPaddingEnd;
            if (divider != null) {
                divider.setBounds(drawLeft, top, drawRight, bottom);
                divider.draw(c);
            }
            if (dividerPaint != null) {
                c.drawRect(drawLeft, top, drawRight, bottom, dividerPaint);
            }
        }
    }

    private void drawHorizontal(Canvas c, RecyclerView parent) {
        final int top = parent.getPaddingTop();
        final int bottom = parent.getMeasuredHeight() - parent.getPaddingBottom();
        final int childSize = parent.getChildCount();
        for (int i = 0; i < childSize - (drawLastDivider ? 0 : 1); i++) {
            final View child = parent.getChildAt(i);
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) child.getLayoutParams();
            final int left = child.getRight() + layoutParams.rightMargin;
            final int right = left + dividerSize;
            // In horizontal lists, dividerPaddingStart trims the top of the band and
            // dividerPaddingEnd trims the bottom.
            final int drawTop = top + child.getPaddingTop() + dividerPaddingStart;
            final int drawBottom = bottom - child.getPaddingBottom() - dividerPaddingEnd;
            if (divider != null) {
                divider.setBounds(left, drawTop, right, drawBottom);
                divider.draw(c);
            }
            if (dividerPaint != null) {
                c.drawRect(left, drawTop, right, drawBottom, dividerPaint);
            }
        }
    }

}
