/*
 * Maps one patch byte to one parameter address, where the patch index equals the low address byte.
 * set writes the byte and, when a sender exists, sends the same value. Subclasses change the
 * mapping or the sender by overriding.
 */
package com.jaltenex.mu80.model;

import com.jaltenex.mu80.midi.ParameterSender;

public class ParameterModel extends AbstractParameterModel {

    private final int index;
    private final int addrHigh;
    private final int addrMid;
    private final int addrLow;

    public ParameterModel(AbstractPatch aPatch, int addrHigh, int addrMid, int addrLow) {
        super(aPatch);
        // Called before this class's fields are set, so an override may use only patch and its own
        // arguments.
        setParameterSender(buildParameterSender(addrHigh, addrMid, addrLow));
        index = addrLow;
        this.addrHigh = addrHigh;
        this.addrMid = addrMid;
        this.addrLow = addrLow;
    }

    public void set(int aValue) {
        patch.setValueAtIndex(aValue, index);
        if (getParameterSender() != null) {
            getParameterSender().send(aValue);
        }
    }

    public int get() {
        return patch.getValueAtIndex(index);
    }

    public int getIndex() {
        return index;
    }

    public ParameterSender buildParameterSender(int addrHigh, int addrMid, int addrLow) {
        return new ParameterSender(addrHigh, addrMid, addrLow);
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
