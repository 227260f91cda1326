/*
 * One waveform bar's level, plus whether it carries a mark.
 */
package com.evrovan.teemo.translatepen.business.controller;

public class WaveSample {
    public int value;
    public boolean marked;

    public WaveSample(int value, boolean marked) {
        this.value = value;
        this.marked = marked;
    }
}
