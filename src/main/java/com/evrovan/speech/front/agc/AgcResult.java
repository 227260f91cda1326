/*
 * Holds the output of one AGC call, meaning processed bytes, gain and volume, and reset restores
 * the unset defaults.
 */
package com.evrovan.speech.front.agc;

public class AgcResult {
    public byte[] outData = null;
    public float gain = Float.MIN_VALUE;
    public float volume = Float.MIN_VALUE;

    public void reset() {
        this.outData = null;
        this.gain = Float.MIN_VALUE;
        this.volume = Float.MIN_VALUE;
    }

    @Override
    protected Object clone() {
        AgcResult clone = new AgcResult();
        // Shallow copy: the clone shares the outData array.
        clone.outData = this.outData;
        clone.gain = this.gain;
        clone.volume = this.volume;
        return clone;
    }
}
