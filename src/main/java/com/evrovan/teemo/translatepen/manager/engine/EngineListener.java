/*
 * Declares callbacks for an engine's end, its final text with a time span, and partial text.
 */
package com.evrovan.teemo.translatepen.manager.engine;

public interface EngineListener {

    void onEnd();

    void onRecognize(String text, long startTime, long endTime);

    void onPartialRecognize(String text, long startTime, int identity);
}
