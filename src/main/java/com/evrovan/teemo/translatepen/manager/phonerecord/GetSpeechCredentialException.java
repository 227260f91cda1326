/*
 * Checked exception whose fixed message reports a failed attempt to get speech credentials.
 */
package com.evrovan.teemo.translatepen.manager.phonerecord;

public class GetSpeechCredentialException extends Exception {

    public GetSpeechCredentialException() {
        super("Get Speech Credential Fail.");
    }
}
