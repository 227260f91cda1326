package com.evrovan.teemo.translatepen.business.tag.ui;

import android.content.res.Resources;

/** The display's density and width in pixels, as the system resources report them. */
final class ScreenMetrics {
    static final float density = Resources.getSystem().getDisplayMetrics().density;
    static final float screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;

    private ScreenMetrics() {
    }
}
