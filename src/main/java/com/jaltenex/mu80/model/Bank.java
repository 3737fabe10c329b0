/*
 * Describes one selectable bank by its two Bank Select bytes and a display name, and collects its
 * voices; as a ChoiceItem it offers both bytes packed into one int.
 */
package com.jaltenex.mu80.model;

import com.jaltenex.mu80.control.ChoiceItem;

import java.util.ArrayList;
import java.util.List;

public class Bank implements ChoiceItem {

    private int msb;
    private int lsb;
    private String name;
    private List<Voice> voices = new ArrayList<>();

    public Bank(int msb, int lsb, String name) {
        this.msb = msb;
        this.lsb = lsb;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void addVoice(Voice voice) {
        voices.add(voice);
    }

    /**
     * Returns the live list itself.
     */
    public List<Voice> getVoices() {
        return voices;
    }

    @Override
    public String toString() {
        return name;
    }

    public int getMsb() {
        return msb;
    }

    public int getLsb() {
        return lsb;
    }

    @Override
    public int getIntValueToSend() {
        // E.g. msb 127 and lsb 0 give 32512, which BankParameterSender splits back into the same
        // pair.
        return msb * 256 + lsb;
    }

    public boolean isDrums() {
        return msb == 126 || msb == 127;
    }
}
