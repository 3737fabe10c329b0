/*
 * Declares the synth operations the models rely on: one- and two-byte parameter writes, bank and
 * program changes, dump requests that may yield nothing, storing the edit buffer, and a registry
 * for switching registered ParameterSenders on or off together.
 */
package com.jaltenex.mu80.midi;

import com.jaltenex.midi.Channel;

import java.util.Optional;

import javax.sound.midi.SysexMessage;

public interface MIDI {
    void sendParameter(int addrHigh, int addrMid, int addrLow, int aValue);

    void sendParameter(int addrHigh, int addrMid, int addrLow, int aMsb, int aLsb);

    void sendBankChange(Channel aChannel, int msb, int lsb);

    void sendProgramChange(Channel channel, int program);

    Optional<SysexMessage> requestMultiPart(int partNumber);

    Optional<SysexMessage> requestMasterParameters();

    void storeEditBuffer(int aBankNumber, int aPatch);
    
    void registerSender(ParameterSender parameterSender);
    public void setSenderEnable(boolean enabled);

}
