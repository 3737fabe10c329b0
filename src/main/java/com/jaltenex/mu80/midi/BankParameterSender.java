/*
 * Sends a packed bank value as a Bank Select controller pair on a channel that can be replaced
 * after construction, and only while sending is enabled.
 */
package com.jaltenex.mu80.midi;

import com.jaltenex.midi.Channel;

public class BankParameterSender extends ParameterSender {
    private Channel channel;

    public BankParameterSender(Channel aChannel, int addrHigh, int addrMid, int addrLow) {
        super(addrHigh, addrMid, addrLow);
        channel = aChannel;
    }

    @Override
    public void send(int aValue) {
        if (isSendEnable()) {
            // Splits msb*256+lsb back into its two bytes, e.g. 32512 gives 127 and 0.
            midi.sendBankChange(channel, aValue / 256, aValue & 0xff);
        }
    }

    public void setChannel(Channel aChannel) {
        channel = aChannel;
    }

}
