/*
 * Lets the user rub away a translucent dark layer drawn over a background image. setWH makes a
 * bitmap of the given size filled with that layer. Each touch gesture builds a smoothed Path, and
 * onDraw draws the current path into the bitmap with a DST_OUT paint, which clears the layer under
 * the stroke before the bitmap is drawn over the background. Finished strokes are kept in a list
 * for undo, and after each one saveBitmap tries to write a PNG to a fixed path. setWH must run
 * before the view draws or undo runs, because both use drawBitmap and the stored size.
 */
package com.evrovan.teemo.translatepen.business.shorthand.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.evrovan.teemo.translatepen.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

public class ImageDrawView extends View {

    /*画笔*/
    private Paint strokePaint;
    private Paint maskPaint;
    /*画布*/
    private Canvas drawCanvas;
    /*最终画板*/
    private Bitmap drawBitmap;

    /*背景*/
    private Bitmap backgroundBitmap;

    /*路径*/
    private Path currentPath;

    /*上一坐标*/
    private float lastX;
    private float lastY;

    boolean moved;
    boolean touchHandled;

    /**
     * Finished strokes in order; undo removes the last one, and the rest are erased again from a
     * fresh mask.
     */
    private ArrayList<Path> strokes = new ArrayList<>();


    private int viewHeight;
    private int viewWidth;

    public ImageDrawView(Context context) {
        super(context);
        initPaints();
    }

    public ImageDrawView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public ImageDrawView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    private void initPaints(){
        //画笔初始化
        currentPath = new Path();
        drawCanvas = new Canvas();

        backgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.bg_fbc_dialog);

        strokePaint = new Paint();

        strokePaint.setAntiAlias(true);
        strokePaint.setDither(true);

        strokePaint.setColor(0xFF000000);//黑色

        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);

        strokePaint.setStrokeWidth(50*1.0f);

        // DST_OUT keeps the destination only where the stroke is not drawn, so the stroke's black
        // colour never shows; it only erases mask pixels.
        PorterDuffXfermode porterDuffXfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_OUT);
        //声明画笔的透明效果
        strokePaint.setXfermode(porterDuffXfermode);

        maskPaint = new Paint();
        //抗锯齿
        maskPaint.setAntiAlias(true);
        //画笔颜色
        maskPaint.setColor(0xFF000000);//黑色
        // Black at alpha 50 of 255 gives a light shading over the background.
        maskPaint.setAlpha(50);
    }

    public void setWH(int w,int h){
        this.viewHeight = h;
        this.viewWidth = w;
        // A new bitmap replaces any earlier one, so calling setWH again discards every erased
        // area.
        drawBitmap = Bitmap.createBitmap(viewWidth,viewHeight,Bitmap.Config.ARGB_8888);
        drawCanvas.setBitmap(drawBitmap);
        drawCanvas.drawRect(0,0,viewWidth,viewHeight,maskPaint);
    }

    public void undo(){
        if(strokes.size()<1){
            return;
        }

        // Cleared pixels stay in drawBitmap after currentPath is replaced, so the mask is rebuilt.
        // The remaining strokes are merged into currentPath, and the next onDraw erases them again
        // from the fresh mask.
        strokes.remove(strokes.size()-1);
        // 清空画布
        currentPath = new Path();
        // 重新绘制
        for (Path path : strokes) {
            currentPath.addPath(path);
        }
        drawBitmap = Bitmap.createBitmap(viewWidth,viewHeight,Bitmap.Config.ARGB_8888);
        drawCanvas.setBitmap(drawBitmap);
        drawCanvas.drawRect(0,0,viewWidth,viewHeight,maskPaint);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawBitmap(backgroundBitmap,0,0,null);
        //布局的坐标系在安卓手机中 左上角为0，0
        drawCanvas.drawPath(currentPath,strokePaint);
        canvas.drawBitmap(drawBitmap,0,0,null);
    }


    /**
     * 触屏事件
     * @param event MotionEvent
     * @return boolean
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        moved = false;
        touchHandled = false;
        /*获取当前触摸点以及笔触状态*/
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()){
            case MotionEvent.ACTION_DOWN:
                /*开始绘画*/
                startStroke(x,y);
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                moved = true;
                moveStroke(x,y);
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                endStroke();
                invalidate();
            default:
                break;
        }

        // ACTION_DOWN and ACTION_UP reach this point with moved false and return true. Consuming
        // the down event is what keeps the rest of the gesture coming to this view.
        if(!moved){
            return true;
        }
        //需要调用父类的方法保证所有触屏事件的实现
        return super.onTouchEvent(event);
    }

    /**
     * 开始绘画事件
     * @param x X
     * @param y Y
     */
    private void startStroke(float x,float y){
        currentPath = new Path();
        currentPath.moveTo(x,y);
        lastX = x;
        lastY = y;
    }

    private void moveStroke(float x,float y){
        //移动距离
        float dx = Math.abs(x - lastX);
        float dy = Math.abs(y - lastY);
        // Steps under 4 pixels on both axes are skipped, so lastX and lastY move only on larger
        // steps.
        if(dx>=4 || dy>=4){
            /*二阶思路*/
            //控制点为起始点位置
            //终点为两点的中心点
            float cX = (lastX + x) / 2;
            float cY = (lastY + y) / 2;
            // Each curve uses the previous point as its control point and ends at the midpoint to
            // the new one. For example, going from (0,0) to (10,6) adds quadTo(0,0,5,3), which
            // smooths the joins between samples.
            currentPath.quadTo(lastX,lastY,cX,cY);
            lastX = x;
            lastY = y;
        }
    }

    private void endStroke(){
        // Closes the gap from the last midpoint to the last accepted point.
        currentPath.lineTo(lastX,lastY);
        strokes.add(currentPath);
        // 存储图片
        saveBitmap();
    }

    private void saveBitmap(){
        Path tempPath = new Path();
        for (Path path : strokes) {
            tempPath.addPath(path);
        }
        RectF rec = new RectF();
        // The bounds cover all strokes, not just the last. A tap with no movement gives zero width
        // and height, so nothing is saved.
        tempPath.computeBounds(rec, true);
        // 笔迹区域为空时无法创建位图
        if ((int) rec.width() <= 0 || (int) rec.height() <= 0) {
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap((int) rec.width(), (int) rec.height(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Shifting by the bounds' top-left makes the bitmap hold the white-filled part of the
        // background that lies under the strokes' bounds.
        canvas.translate(-rec.left, -rec.top);
        canvas.drawColor(0xFFFFFFFF);
        canvas.drawBitmap(backgroundBitmap, 0, 0, null);
        canvas.save(Canvas.ALL_SAVE_FLAG);
        canvas.restore();
        /*保存*/
        File path = new File("/sdcard/akai/");
        if (!path.exists()) {
            path.mkdirs();
        }
        //保存图片
        try {
            // The same file name is used every time, so each saved stroke overwrites the previous
            // PNG.
            FileOutputStream fos = new FileOutputStream(path.getPath() + "/4.png");
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.close();
            System.out.println("saveBmp is here");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
