/*
 * Receives an integer error code when a switch fails.
 */
package com.evrovan.teemo.translatepen.business.home.helper;

public interface SwitchErrorListener {
    void onSwitchError(int errorCode);
}
