package com.evrovan.teemo.translatepen.util;

import android.content.Context;
import android.widget.Toast;

/**
 * One shared Toast is reused, so new text replaces the message on screen instead of queueing
 * another toast.
 */
public class ToastUtils {

    private static Toast toast;
    public static boolean isShow = true;

    /**
     * Throws so that even reflective instantiation fails.
     */
    private ToastUtils() {
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    public static void showShort(Context context, CharSequence text) {
        if (toast == null) {
            // The duration and Context are fixed by whichever call first creates the toast. A
            // later showLong after showShort still shows for the short duration.
            toast = Toast.makeText(context, null, Toast.LENGTH_SHORT);
            toast.setText(text);
        } else {
            toast.setText(text);
        }
        toast.show();
    }


    public static void showShort(Context context, int resId) {
        if (toast == null) {
            toast = Toast.makeText(context, null, Toast.LENGTH_SHORT);

            toast.setText(resId);
        } else {
            toast.setText(resId);
        }

        toast.show();
    }


    public static void showLong(Context context, CharSequence text) {
        if (toast == null) {
            toast = Toast.makeText(context, null, Toast.LENGTH_LONG);
            toast.setText(text);
        } else {
            toast.setText(text);
        }

        toast.show();
    }


    public static void showLong(Context context, int resId) {

        if (toast == null) {
            toast = Toast.makeText(context, null, Toast.LENGTH_LONG);
            toast.setText(resId);
        } else {
            toast.setText(resId);
        }

        toast.show();
    }


    public static void show(Context context, CharSequence text, int duration) {
        if (toast == null) {
            // The duration argument only takes effect if this call creates the toast; later calls
            // keep the first duration.
            toast = Toast.makeText(context, null, duration);
            toast.setText(text);
        } else {
            toast.setText(text);
        }

        toast.show();
    }


    public static void show(Context context, int resId, int duration) {

        if (toast == null) {
            toast = Toast.makeText(context, null, duration);
            toast.setText(resId);
        } else {
            toast.setText(resId);
        }

        toast.show();
    }

    public static void makeText(Context context, String text, int duration) {
        if (toast == null) {
            toast = Toast.makeText(context, null, duration);
            toast.setText(text);
        } else {
            toast.setText(text);
        }

        toast.show();
    }
}
