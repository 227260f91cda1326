/*
 * Shows messages through one Toast held in a static field. A new message replaces the text of the
 * one already showing instead of stacking another toast. The first call of any overload creates
 * the toast; each later call sets its text and duration and shows it again. Toast.makeText needs a
 * thread with a Looper, normally the main thread, so calls should come from there.
 */
package com.evrovan.teemo.translatepen.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {

    /**
     * Never reset to null in this class, so the branch that creates the toast runs at most once
     * per process.
     */
    private static Toast toast;
    public static boolean isShow = true;

    private ToastUtils() {
        // Throws so that even a reflective call cannot create an instance; every member is static.
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    public static void showShort(Context context, CharSequence text) {
        if (toast == null) {
            // The Context is fixed by whichever call first creates the toast; every call sets the
            // duration it asks for on the shared toast.
            toast = Toast.makeText(context, null, Toast.LENGTH_SHORT);
            toast.setText(text);
        } else {
            toast.setText(text);
            toast.setDuration(Toast.LENGTH_SHORT);
        }
        toast.show();
    }


    public static void showShort(Context context, int resId) {
        if (toast == null) {
            // makeText is given null text and the resource text is set afterwards, the same
            // creation pattern every overload follows.
            toast = Toast.makeText(context, null, Toast.LENGTH_SHORT);

            toast.setText(resId);
        } else {
            toast.setText(resId);
            toast.setDuration(Toast.LENGTH_SHORT);
        }

        toast.show();
    }


    public static void showLong(Context context, CharSequence text) {
        if (toast == null) {
            toast = Toast.makeText(context, null, Toast.LENGTH_LONG);
            toast.setText(text);
        } else {
            toast.setText(text);
            toast.setDuration(Toast.LENGTH_LONG);
        }

        toast.show();
    }


    public static void showLong(Context context, int resId) {

        if (toast == null) {
            toast = Toast.makeText(context, null, Toast.LENGTH_LONG);
            toast.setText(resId);
        } else {
            toast.setText(resId);
            toast.setDuration(Toast.LENGTH_LONG);
        }

        toast.show();
    }


    /**
     * Unlike showShort and showLong, this lets the caller choose the duration passed to the toast.
     */
    public static void show(Context context, CharSequence text, int duration) {
        if (toast == null) {
            toast = Toast.makeText(context, null, duration);
            toast.setText(text);
        } else {
            toast.setText(text);
            toast.setDuration(duration);
        }

        toast.show();
    }


    public static void show(Context context, int resId, int duration) {

        if (toast == null) {
            toast = Toast.makeText(context, null, duration);
            toast.setText(resId);
        } else {
            toast.setText(resId);
            toast.setDuration(duration);
        }

        toast.show();
    }

    /**
     * Behaves like show with a CharSequence but takes a String; despite the name, it shows the
     * toast immediately.
     */
    public static void makeText(Context context, String text, int duration) {
        if (toast == null) {
            toast = Toast.makeText(context, null, duration);
            toast.setText(text);
        } else {
            toast.setText(text);
            toast.setDuration(duration);
        }

        toast.show();
    }
}
