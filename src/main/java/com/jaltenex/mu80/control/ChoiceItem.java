package com.jaltenex.mu80.control;

/**
 * Choice box item that knows the value to send to the synth.
 */
public interface ChoiceItem {
    
    /**
     * The value the parameter model receives when this item is selected.
     */
    public int getIntValueToSend();
}
