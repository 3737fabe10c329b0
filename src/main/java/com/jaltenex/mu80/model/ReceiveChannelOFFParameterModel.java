package com.jaltenex.mu80.model;

public class ReceiveChannelOFFParameterModel extends ParameterModel {

    public ReceiveChannelOFFParameterModel(AbstractPatch aPatch, int aAddrHigh, int aAddrMid) {
        // The low address byte is always 0x04 for this parameter.
        super(aPatch, aAddrHigh, aAddrMid, 0x04);
    }

    @Override
    public void set(int aValue) {

        // Off is stored as 127. Any other input writes the mid address byte (the part's own channel)
        // while the part is off, as when the user unticks the box; a channel already stored, as
        // after a load, stays and goes out. So get() returns 1 only for a stored 127.
        int value = aValue == 1 ? 127 : get() == 1 ? getAddrMid() : patch.getValueAtIndex(getIndex());

        patch.setValueAtIndex(value, getIndex());

        if (getParameterSender() != null) {
            getParameterSender().send(value);
        }

        // Listeners are notified only when the value is set to 0.
        if (aValue == 0) {
            patch.notifyAllListeners();
        }
    }

    @Override
    public int get() {
        return patch.getValueAtIndex(getIndex()) == 127 ? 1 : 0;
    }

}
