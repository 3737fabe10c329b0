/*
 * Stores a signed detune offset as two nibbles at patch indices 9 and 10 after adding 128, and
 * sends the same unsigned value through a DetuneParameterSender.
 */
package com.jaltenex.mu80.model;

import com.jaltenex.mu80.midi.DetuneParameterSender;
import com.jaltenex.mu80.midi.ParameterSender;

public class DetuneParameterModel extends ParameterModel {
    public DetuneParameterModel(AbstractPatch aPatch, int addrHigh, int addrMid, int addrLow) {
        super(aPatch, addrHigh, addrMid, addrLow);
    }

    @Override
    public void set(int aValue) {
        // E.g. -5 gives 123, stored as 7 and 11; get rebuilds (7<<4|11)-128 = -5. Inputs from -128
        // to 127 fit in one byte.
        int value = 128 + aValue;
        int msb = (value & 0xF0) >> 4;
        int lsb = value & 0x0F;
        patch.setValueAtIndex(msb, 9);
        patch.setValueAtIndex(lsb, 10);
        if (getParameterSender() != null) {
            getParameterSender().send(value);
        }
    }

    @Override
    public int get() {
        int msb = patch.getValueAtIndex(9);
        int lsb = patch.getValueAtIndex(10);
        return (msb << 4 | lsb) - 128;
    }

    @Override
    public ParameterSender buildParameterSender(int addrHigh, int addrMid, int addrLow) {
        return new DetuneParameterSender(addrHigh, addrMid, addrLow);
    }
    
    
}
