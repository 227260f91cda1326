/*
 * Maps each ChannelType ordinal to a case number: MONO 1, DUAL 2, QUAD 3, and any other constant
 * 0.
 */
package com.evrovan.teemo.bluetooth.penconfig;

public final class ChannelTypeSwitchMap {

    public static final int[] channelTypeOrdinals;

    static {
        channelTypeOrdinals = new int[ChannelType.values().length];
        channelTypeOrdinals[ChannelType.MONO.ordinal()] = 1;
        channelTypeOrdinals[ChannelType.DUAL.ordinal()] = 2;
        channelTypeOrdinals[ChannelType.QUAD.ordinal()] = 3;
    }
}
