package com.evrovan.speech.front.agc;

/**
 * AGC settings read by the native init: the config file (folder and name) and whether a fixed
 * gain (Agc.setGain) may replace the automatic one.
 */
public class AgcConfig {
    public String configFileDir = "";
    public String configFileName = "";
    public boolean enableUseGain = false;
}
