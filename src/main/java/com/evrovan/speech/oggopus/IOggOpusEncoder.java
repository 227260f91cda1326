/*
 * Callback handed to the native encoder to receive output Ogg pages.
 */
package com.evrovan.speech.oggopus;

public interface IOggOpusEncoder {
    int onOggPageOut(byte[] page);
}
