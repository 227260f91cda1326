package com.evrovan.plus.util;

public class TimerUtil {
    /** A task posted to a Handler; each run is one tick. */
    public static abstract class TimerCallback implements Runnable {
        public abstract void onTick();

        @Override
        public void run() { onTick(); }
    }
}
