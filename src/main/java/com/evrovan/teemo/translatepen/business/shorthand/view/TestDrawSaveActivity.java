/*
 * Test screen for the drawing view: it sizes ImageDrawView to the display, wires an undo button,
 * and maps a seek bar to the radius of a CircleView preview.
 */
package com.evrovan.teemo.translatepen.business.shorthand.view;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatSeekBar;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.evrovan.teemo.translatepen.R;

public class TestDrawSaveActivity extends Activity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_draw);
        ImageDrawView drawView = (ImageDrawView)findViewById(R.id.image_draw_view);
        int height = getWindowManager().getDefaultDisplay().getHeight();
        // setWH must run before the view first draws; here it gets the whole display size rather
        // than the view's measured size.
        drawView.setWH(getWindowManager().getDefaultDisplay().getWidth(),height);
        TextView undo = (TextView) findViewById(R.id.tv_image_draw);
        undo.setOnClickListener((v) ->{
            undoDraw(drawView,v);
        });
        final CircleView circleView = (CircleView)findViewById(R.id.circle_view_draw_view);
        /*调整粗细*/
        AppCompatSeekBar seekBar = (AppCompatSeekBar)findViewById(R.id.seek_bar_draw_view);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The radius grows by 3 pixels per step from 50: progress 0 gives 50 and progress
                // 10 gives 80.
                circleView.setRadius(progress*3+50);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    private static void undoDraw(ImageDrawView drawView, View v){
        drawView.undo();
    }

}
