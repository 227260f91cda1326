/*
 * Lists the five lifecycle states a front-end instance can be in.
 */
package com.evrovan.speech.front.sgfront;

public enum SgFrontState {
    UNINITIALIZED, STOPPED, STARTING, STARTED, STOPPING
}
