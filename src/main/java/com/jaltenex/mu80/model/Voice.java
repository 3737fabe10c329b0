/*
 * Choice entry for one voice, fixed after construction: a 1-based program number, its bank, and a
 * name that toString shows. getIntValueToSend gives the 0-based program, so program 1 sends 0.
 */
package com.jaltenex.mu80.model;

import com.jaltenex.mu80.control.ChoiceItem;

public class Voice implements ChoiceItem {

    private int program;
    private Bank bank;
    private String name;

    public Voice(int program, Bank bank, String name) {
        this.program = program;
        this.bank = bank;
        this.name = name;
    }

    public int getProgram() {
        return program;
    }

    public Bank getBank() {
        return bank;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }

    @Override
    public int getIntValueToSend() {
        return program - 1;
    }

}
