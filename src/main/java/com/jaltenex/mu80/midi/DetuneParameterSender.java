/*
 * Sends one 8-bit value as two 4-bit halves in a single parameter message, using the five-value
 * sendParameter form.
 */
package com.jaltenex.mu80.midi;

public class DetuneParameterSender extends ParameterSender {
    public DetuneParameterSender(int addrHigh, int addrMid, int addrLow) {
        super(addrHigh, addrMid, addrLow);
    }

    @Override
    public void send(int aValue) {
        if (isSendEnable()) {
            // E.g. 123 (0x7B) gives 7 and 11.
            int msb = (aValue & 0xF0) >> 4;
            int lsb = aValue & 0x0F;
            midi.sendParameter(getAddrHigh(), getAddrMid(), getAddrLow(), msb, lsb);
        }
    }
}
