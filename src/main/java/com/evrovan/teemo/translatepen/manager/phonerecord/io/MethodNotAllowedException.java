/*
 * Unchecked exception that ShortInputStream throws when a byte-oriented read is called.
 */
package com.evrovan.teemo.translatepen.manager.phonerecord.io;

public class MethodNotAllowedException extends RuntimeException {
    public MethodNotAllowedException(String message) {
        super(message);
    }

}
