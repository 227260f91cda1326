// Stand-in for the input method's cookie encryption class EncryptIMEInterface (no registry serves it; its cipher is
// not public): a plain pass-through that writes the source Base64-encoded, so the cookie stays readable text.
package com.sohu.inputmethod.voice.encrypt;

import android.util.Base64;

public class EncryptIMEInterface {
    private static final EncryptIMEInterface INSTANCE = new EncryptIMEInterface();

    public static EncryptIMEInterface getInterface() { return INSTANCE; }

    /** Writes the encoded source into out and returns the number of bytes written. */
    public int encryptSource(byte[] source, byte[] out) {
        byte[] encoded = Base64.encode(source, Base64.NO_WRAP);
        int n = Math.min(encoded.length, out.length);
        System.arraycopy(encoded, 0, out, 0, n);
        return n;
    }
}
