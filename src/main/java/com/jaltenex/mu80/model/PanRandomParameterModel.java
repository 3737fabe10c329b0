package com.jaltenex.mu80.model;

/**
 * Maps an on/off control to the stored byte: 1 stores 0, and any other value stores 64 while 0 is
 * stored, as when the user unticks the box; a pan already stored, as after a load, stays and goes
 * out.
 */
public class PanRandomParameterModel extends ParameterModel {

    public PanRandomParameterModel(AbstractPatch aPatch, int addrHigh, int addrMid, int addrLow) {
        super(aPatch, addrHigh, addrMid, addrLow);
    }

    @Override
    public void set(int aValue) {
        if (aValue == 1) {
            aValue = 0;
        } else if (get() == 1) {
            aValue = 64;
        } else {
            aValue = patch.getValueAtIndex(getIndex());
        }
        patch.setValueAtIndex(aValue, getIndex());
        if (getParameterSender() != null) {
            getParameterSender().send(aValue);
        }
    }

    @Override
    public int get() {
        int value = patch.getValueAtIndex(getIndex());
        // Stored 0 reads as 1. Any other stored value reads as 0.
        return value != 0 ? 0 : 1;
    }
}
