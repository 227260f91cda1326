/*
 * Draws one filled, partly transparent white circle centred in the view; setRadius stores the
 * radius and calls invalidate so onDraw repaints with it. The radius starts at 0, so nothing shows
 * until it is set.
 */
package com.evrovan.teemo.translatepen.business.shorthand.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

public class CircleView extends View {

    private int radius = 0;
    private Paint paint;

    public CircleView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    private void initPaint(){
        paint = new Paint();
        paint.setColor(0xFFFFFFFF);//白色
        paint.setStyle(Paint.Style.FILL);
        // Set after setColor, this replaces the colour's full alpha with 212 of 255.
        paint.setAlpha(212);//透明度
    }

    public void setRadius(int radius){
        this.radius = radius;

        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int ax = getWidth()/2;
        int ay = getHeight()/2;
        canvas.drawCircle(ax,ay,radius,paint);
    }

}
