/*
 * Parameter model for values stored with an offset of 0x40 (64), so callers work in signed units:
 * set(-5) stores and sends 59, and a stored 70 reads back as 6.
 */
package com.jaltenex.mu80.model;

public class SignedParameterModel extends ParameterModel {

    public SignedParameterModel(AbstractPatch aPatch, int aAddrHigh, int aAddrMid, int aAddrLow) {
        super(aPatch, aAddrHigh, aAddrMid, aAddrLow);
    }

    @Override
    public void set(int aValue) {
        int value = aValue + 0x40;
        
        patch.setValueAtIndex(value, getIndex());
        
        if (getParameterSender() != null) {
            getParameterSender().send(value);
        }
                
    }

    @Override
    public int get() {
        return patch.getValueAtIndex(getIndex()) - 0x40;
    }

}
