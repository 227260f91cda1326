/*
 * Maps touch coordinates to character offsets in a TextView's Layout, and converts display units.
 * Both offset methods return -1 while the TextView has no layout. The adjusted variant snaps to a
 * neighbouring line or character near line boundaries.
 */
package com.evrovan.teemo.selectabletextview;

import android.content.Context;
import android.text.Layout;
import android.util.DisplayMetrics;
import android.widget.TextView;

/**
 * 提供文本的字符位置相关的算法
 */

public class TextLayoutUtils {


    /**
     * 获得屏幕的宽
     */
    public static int getScreenWidth(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();

        return dm.widthPixels;
    }


    /**
     * 根据坐标获得文本中的字符位置，对齐字符边界的时候使用
     */
    public static int getOffsetForPosition(TextView textView, int x, int y) {
        Layout layout = textView.getLayout();
        if (layout != null) {
            int line = layout.getLineForVertical(y);
            // The nearest offset can lie right of x. For example, with characters starting at 0,
            // 20 and 40 and x = 35, offset 2 starts past x, so offset 1 is returned.
            int offset = layout.getOffsetForHorizontal(line, x);

            //该offset的x坐标超过当前的x时
            int offsetX = (int) layout.getPrimaryHorizontal(offset);
            if (offsetX > x) {
                //往前退一个字符
                return layout.getOffsetToLeftOf(offset);
            }
            return offset;
        } else {
            return -1;
        }
    }

    /**
     * 根据坐标获得文本中的字符位置，对齐字符边界的时候使用
     *
     * @param textView
     * @param x
     * @param y
     * @param haveEmojiconOrImage 当前的字符偏移量
     * @return
     */
    public static int getAdjustedOffsetForPosition(TextView textView, int x, int y, int haveEmojiconOrImage) {

        /** 实际的x坐标 */
        int actualX = x;

        Layout layout = textView.getLayout();
        if (layout == null) {
            return -1;
        }

        /** y 坐标所表示的 Line 的序号 */
        int line = layout.getLineForVertical(y);
        /** 当前的字符偏移量 */
        int offset = haveEmojiconOrImage;

        /**
         * 当 offset 位于行首，且 x 的坐标超过 y 所在行最右侧与前一字符之间的中点时
         * 则认为 x 是前一个字符
         */
        if (isOffsetAtLineStart(layout, offset)) {
            /** offset - 1 的 X 坐标位置 */
            int firstCharacterStartX = (int) layout.getPrimaryHorizontal(offset - 1);

            /** 本行最右侧坐标 */
            int lineEndX = (int) layout.getLineRight(line);

            // The midpoint lies between the previous character and the touched line's right edge.
            // For example, 300 and 340 give 320, so x = 330 steps back one character.
            int middleEndX = lineEndX - (lineEndX - firstCharacterStartX) / 2;
            if (actualX > middleEndX) {
                offset = offset - 1;
            }
        }

        /** 字符所在行的序号 */
        int offsetLine = layout.getLineForOffset(offset);

        int lineTop = 0;
        int lineBottom = 0;
        int lineHeightHalf = 0;

        /**
         * 判断触摸事件的高度是否合法
         * y 坐标所表示的line 和 字符所在的 line 是否相邻且距离不足半行
         */
        // 计算字符所在行的行顶和行底
        lineTop = layout.getLineTop(offsetLine);
        lineBottom = layout.getLineBottom(offsetLine);
        lineHeightHalf = (lineBottom - lineTop) / 2;

        // A touch up to half a line beyond the character's line stays on it. For example, bottom
        // 140 and top 100 give a half of 20, so y = 150 keeps offsetLine.
        int targetLine = line;

        //未超过行底 50%，仍取字符所在行
        if (line == offsetLine + 1 && y - lineBottom < lineHeightHalf) {
            targetLine = offsetLine;
        }

        //未超过行顶 50%，仍取字符所在行
        if (line == offsetLine - 1 && lineTop - y < lineHeightHalf) {
            targetLine = offsetLine;
        }

        /** 所在行 + 水平方向的坐标 x = 对应的offset的值 */
        offset = layout.getOffsetForHorizontal(targetLine, actualX);

        if (offset < textView.getText().length() - 1) {
            final int nextCharPosition = offset + 1;

            //是否为超出行的范围的特殊情况
            if (isOffsetAtLineStart(layout, nextCharPosition)) {
                /** offset 的 X 坐标位置 */
                int firstCharacterStartX = (int) layout.getPrimaryHorizontal(offset);

                /** 本行最右侧坐标 */
                int lineEndX = (int) layout.getLineRight(targetLine);

                // Requiring offset < length - 1 keeps nextCharPosition inside the text. A touch
                // past this midpoint before a wrap selects the next character.
                int middleEndX = lineEndX - (lineEndX - firstCharacterStartX) / 2;
                if (actualX > middleEndX) {
                    return nextCharPosition;
                }
            }
        }
        return offset;
    }


    private static boolean isOffsetAtLineStart(Layout layout, int offset) {
        // True only for the first character of a wrapped line.
        return offset > 0 && layout.getLineForOffset(offset) == layout.getLineForOffset(offset - 1) + 1;
    }

    /**
     * dp转px
     *
     * @param context
     * @param dpValue
     * @return
     */
    static public int dipToPx(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 rounds positive values to the nearest pixel. For example, 3 dp at density 1.5
        // gives 5 px.
        return (int) (dpValue * scale + 0.5f);
    }


}
