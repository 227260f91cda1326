package com.evrovan.speech.front.sgfront;

/**
 * Front-end settings read by the native init: the path of its config file.
 */
public class SgFrontConfig {
    public String configFile = "";
}
