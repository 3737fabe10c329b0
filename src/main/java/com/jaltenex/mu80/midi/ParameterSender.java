/*
 * Holds one parameter's three-byte address and forwards values to a MIDI instance as a one-byte
 * parameter write, only after sending has been enabled; subclasses override send for other message
 * shapes.
 */
package com.jaltenex.mu80.midi;

public class ParameterSender {
    /**
     * Starts false, so nothing goes out until sendEnable(true) is called, directly or through
     * MIDI.setSenderEnable.
     */
    private boolean sendEnable = false;
    private final int addrHigh;
    private final int addrMid;
    private final int addrLow;
    protected MIDI midi;

    public ParameterSender(int addrHigh, int addrMid, int addrLow) {
        this.addrHigh = addrHigh;
        this.addrMid = addrMid;
        this.addrLow = addrLow;
    }

    public ParameterSender sendEnable(boolean aBool) {
        sendEnable = aBool;
        return this;
    }

    public boolean isSendEnable() {
        return sendEnable;
    }

    public void send(int aValue) {
        if (isSendEnable()) {
            midi.sendParameter(addrHigh, addrMid, addrLow, aValue);
        }
    }

    public void setMidi(MIDI midi) {
        this.midi = midi;
    }

    public int getAddrHigh() {
        return addrHigh;
    }

    public int getAddrMid() {
        return addrMid;
    }

    public int getAddrLow() {
        return addrLow;
    }
}
