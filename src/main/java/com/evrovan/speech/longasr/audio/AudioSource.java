/*
 * Lets subclasses run the capture and report it. They call notifyStart, then dispatchData for each
 * packet, then notifyEnd. Each of these runs every registered callback in turn, in the order they
 * were registered, on the calling thread.
 */
package com.evrovan.speech.longasr.audio;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Base of the audio sources: keeps the listeners and tells them what the capture loop produces.
 */
public abstract class AudioSource implements AudioControl {
    /**
     * Copy-on-write lets listeners be added or removed from any thread, even inside a callback,
     * while a notify loop goes over its snapshot.
     */
    private final CopyOnWriteArrayList<RecognizerCallback> listeners = new CopyOnWriteArrayList<>();

    public void addListener(RecognizerCallback listener) {
        // addIfAbsent keeps one listener from getting every event twice.
        listeners.addIfAbsent(listener);
    }

    public void removeListener(RecognizerCallback listener) {
        listeners.remove(listener);
    }

    protected void notifyStart() {
        for (RecognizerCallback l : listeners) l.onBegin(this);
    }

    protected void dispatchData(Object data, long packetIndex, long sampleOffset, int flag) {
        for (RecognizerCallback l : listeners) l.onNewData(this, data, packetIndex, sampleOffset, flag);
    }

    protected void notifyEnd(int code, Exception e, long totalSamples) {
        for (RecognizerCallback l : listeners) l.onEnd(this, code, e, totalSamples);
    }
}
