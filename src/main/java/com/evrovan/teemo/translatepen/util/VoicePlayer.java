/*
 * Contract for a player that plays audio from a URL, can pause, resume and stop, reports whether
 * it is playing and can be released.
 */
package com.evrovan.teemo.translatepen.util;

public interface VoicePlayer {
    void play(String url);
    void pause();
    void resume();
    void stop();
    boolean isPlaying();
    void destroy();
}
