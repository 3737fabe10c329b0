package com.jaltenex.midi;

/**
 * A MIDI channel, numbered 1 to 16 as users see it.
 */
public class Channel {

    private final int channel;

    public Channel(int aChannel) {
        channel = aChannel;
    }

    /**
     * The channel 1-16.
     */
    public int toInt() {
        return channel;
    }

    /**
     * The channel 0-15, as the status byte of a channel message carries it.
     */
    public int toIntFrom0() {
        return channel - 1;
    }
}
