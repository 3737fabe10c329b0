/*
 * Edits a part's bank as one packed value msb*256+lsb. The bytes are stored at patch indices 1 and
 * 2, and Bank Select goes out on the channel stored at index 4. That channel is read when the
 * sender is built and again on each set, because it can change in between.
 */
package com.jaltenex.mu80.model;

import com.jaltenex.midi.Channel;
import com.jaltenex.mu80.control.ChoiceItem;
import com.jaltenex.mu80.midi.BankParameterSender;
import com.jaltenex.mu80.midi.ParameterSender;
import com.jaltenex.mu80.service.BankService;

public class BankParameterModel extends ParameterModel {
    private final BankService bankService;
    
    public BankParameterModel(BankService bankService, AbstractPatch aPatch, int addrHigh, int addrMid) {
        super(aPatch, addrHigh, addrMid, 0);
        this.bankService = bankService;
    }
    
    @Override    
    public void set(int aValue) {
        int msb = aValue / 256;
        int lsb = aValue & 0xFF;
        patch.setValueAtIndex(msb, 1);
        patch.setValueAtIndex(lsb, 2);
        if (getParameterSender() != null) {
            // Bank Select goes out on the part's receive channel at the time of the change.
            setChannel(patch.getValueAtIndex(4));
            getParameterSender().send(aValue);
        }
    }

    public ChoiceItem getChoiceItem() {
        // Throws NoSuchElementException when bankService finds no bank for the stored pair.
        return bankService.findBank(getMsb(), getLsb()).get();
    }

    @Override
    public int get() {
        return getMsb() * 256 + getLsb();
    }

    public int getMsb() {
        return patch.getValueAtIndex(1);
    }

    public int getLsb() {
        return patch.getValueAtIndex(2);
    }

    @Override
    public ParameterSender buildParameterSender(int addrHigh, int addrMid, int addrLow) {
        // Runs from the ParameterModel constructor before bankService is assigned, so only patch
        // may be used here; the stored channel is 0-based, e.g. 0 becomes Channel(1).
        int channel = patch.getValueAtIndex(4);
        return new BankParameterSender(new Channel(channel + 1), addrHigh, addrMid, addrLow);
    }

    public void setChannel(int aChannel) {
        ((BankParameterSender) getParameterSender()).setChannel(new Channel(aChannel + 1));
    }

}
