package com.jaltenex.mu80.model;

public class PanSignedParameterModel extends SignedParameterModel {

    public PanSignedParameterModel(AbstractPatch aPatch, int addrHigh, int addrMid, int addrLow) {
        super(aPatch, addrHigh, addrMid, addrLow);
    }

    @Override
    public void set(int aValue) {
        // A stored 0 is random pan, which the Rand Pan box sets and clears: the knob leaves it as it
        // is, as the Rcv chan knob leaves a 127.
        if (patch.getValueAtIndex(getIndex()) != 0) {
            super.set(aValue);
        }
    }

    @Override
    public int get() {
        int value = patch.getValueAtIndex(getIndex());
        // Stored 0 stays 0. Other values are offset by 64, so 64 reads 0, 127 reads 63 and 1 reads
        // -63.
        return value == 0 ? 0 : value - 64;
    }
}
