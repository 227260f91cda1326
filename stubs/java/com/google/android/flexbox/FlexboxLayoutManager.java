// Stand-in for Google's FlexboxLayoutManager (support-library era, not on Maven Central): a RecyclerView layout
// manager that lays all items out in rows, left to right, wrapping to a new row when the next item does not fit.
package com.google.android.flexbox;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

public class FlexboxLayoutManager extends RecyclerView.LayoutManager {
    private int flexDirection = FlexDirection.ROW, flexWrap = FlexWrap.WRAP, justifyContent = JustifyContent.FLEX_START;

    public FlexboxLayoutManager(Context context) { }

    public int getFlexDirection() { return flexDirection; }

    /**
     * Layout never reads these stored values, so the setters change nothing, unlike the library.
     */
    public void setFlexDirection(int flexDirection) { this.flexDirection = flexDirection; requestLayout(); }

    public int getFlexWrap() { return flexWrap; }

    public void setFlexWrap(int flexWrap) { this.flexWrap = flexWrap; requestLayout(); }

    public int getJustifyContent() { return justifyContent; }

    public void setJustifyContent(int justifyContent) { this.justifyContent = justifyContent; requestLayout(); }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public boolean isAutoMeasureEnabled() { return true; }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        detachAndScrapAttachedViews(recycler);
        int width = getWidth() - getPaddingLeft() - getPaddingRight(), x = 0, y = 0, rowHeight = 0;
        // All items are laid out at once and nothing scrolls, unlike the library, which scrolls
        // and lays out only the visible items.
        for (int i = 0; i < state.getItemCount(); i++) {
            View view = recycler.getViewForPosition(i);
            addView(view);
            measureChildWithMargins(view, 0, 0);
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) view.getLayoutParams();
            int w = getDecoratedMeasuredWidth(view) + lp.leftMargin + lp.rightMargin;
            int h = getDecoratedMeasuredHeight(view) + lp.topMargin + lp.bottomMargin;
            if (x > 0 && x + w > width) {
                y += rowHeight;
                x = 0;
                rowHeight = 0;
            }
            int left = getPaddingLeft() + x, top = getPaddingTop() + y;
            layoutDecoratedWithMargins(view, left, top, left + w, top + h);
            x += w;
            rowHeight = Math.max(rowHeight, h);
        }
    }
}
