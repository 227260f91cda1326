/*
 * Lets the user preview and choose the app font size. The stored value from UserManager is an
 * ordinal: it is converted to a size for the preview text and the slider, and every slider change
 * applies the new size and stores it converted back to an ordinal.
 */
package com.evrovan.teemo.translatepen.business.home.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrovan.teemo.log.util.TeemoUtilsKt;
import com.evrovan.teemo.translatepen.R;
import com.evrovan.teemo.translatepen.common.view.FontAdjustView;
import com.evrovan.teemo.translatepen.manager.UserManager;
import com.evrovan.teemo.translatepen.manager.phonerecord.PhoneRecordLog;
import com.evrovan.teemo.translatepen.room.FontSizeType;

public class FontAdjustActivity extends AppCompatActivity {

    private TextView contentTextView;
    private UserManager userManager;

    /**
     * Starts the screen with a plain intent and no extras.
     */
    public static void start(Context context){
        Intent intent = new Intent(context, FontAdjustActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_font_adjust);
        TeemoUtilsKt.setStatusBar(this, -1, "light");

        userManager = UserManager.Companion.getInstance();
        // The stored value is an ordinal: it becomes a size through ordinalToSize and also sets
        // the slider grade directly.
        int frontSize = userManager.getFrontSize();

        contentTextView = (TextView)findViewById(R.id.tv_adjustfont_content);
        ImageView goBack = (ImageView)findViewById(R.id.iv_header_left);
        TextView headerTv = (TextView)findViewById(R.id.header_tv_title);
        headerTv.setText(getString(R.string.adjust_font_activity_title));
        FontAdjustView adjustView = (FontAdjustView)findViewById(R.id.fav_adjustfont);

        goBack.setOnClickListener(this::onBackClicked);
        // 默认初始化
        int fontSize = FontSizeType.FontSizeConverter.ordinalToSize(frontSize);
        PhoneRecordLog.log("devuser", "devuser fontType = " + frontSize + " ,fontSize = " + fontSize);
        // Sizes are in dip here and in onFontSizeChanged, so the preview matches the slider
        // values.
        contentTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize);

        adjustView.setFontSize(fontSize);
        adjustView.setSliderGrade(frontSize);

        adjustView.setOnFontChangeListener(this::onFontSizeChanged);
    }

    private void onBackClicked(View v){
        finish();
    }

    private void onFontSizeChanged(float value){
        contentTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, value);
        // The float is truncated to an int before it is converted back to an ordinal and saved.
        userManager.setFrontSize(FontSizeType.FontSizeConverter.sizeToOrdinal((int) value));
    }

}
