package com.jaltenex.midi;

/**
 * The preferences the MIDI service reads.
 */
public interface MIDIPreferencesService {

    String getMidiInputName();

    String getMidiOutputName();

    boolean getMidiDebug();

    /**
     * Milliseconds between two throttled SysEx messages.
     */
    int getMidiThrottle();
}
