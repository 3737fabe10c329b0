/*
 * Holds the master block as a 351-byte exclusive frame. It is filled from a dump requested through
 * MIDI, or from any received message, and sent back whole through MIDIService with a fresh
 * checksum. The two collaborators are set separately: setMidi must come before initFromSynth, and
 * setMidiService before send.
 */
package com.jaltenex.mu80.model;

import com.jaltenex.midi.MIDIService;
import com.jaltenex.mu80.midi.MIDI;

import java.util.Optional;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.sound.midi.InvalidMidiDataException;
import javax.sound.midi.SysexMessage;

public class Master extends AbstractPatch {

    private final static int PARAMETERS_COUNT = 172;
    /**
     * The data bytes from offset 9 up to the checksum.
     */
    private final static int MASTER_COUNT = 340;
    /**
     * Indices 0 to 350: the checksum sits at 349 (9 + 340) and the end marker at 350.
     */
    private final static int BYTES_COUNT = 351;
    private static final int CHECKSUM_BYTE_OFFSET = 349;
    private MIDIService midiService;
    private MIDI midi;

    public Master() {
    }

    public Master(byte[] aArray) {
        setDataFromSysex(aArray);
    }

    @Override
    protected void initData() {
        data = new byte[BYTES_COUNT];
        data[0] = (byte) 0xF0;
        data[1] = (byte) 0x10;
        data[2] = (byte) 0x06;
        data[3] = (byte) 0x03;
        data[4] = (byte) 0x03;
        data[350] = (byte) 0xF7;
    }

    @Override
    protected int getParametersCount() {
        return PARAMETERS_COUNT;
    }

    /**
     * Copies bytes from offset 9 of the incoming message to the same offsets, up to the checksum,
     * leaving this header, the checksum and the end marker untouched, then notifies listeners.
     */
    public void setDataFromSysex(byte[] aData) {
        // aData must hold at least 349 bytes; the dirty flag is not changed.
        for (int i = 0; i < MASTER_COUNT; i++) {
            data[SYSEX_PATCH_OFFSET + i] = aData[SYSEX_PATCH_OFFSET + i];
        }
        notifyAllListeners();
    }

    public void initFromSynth() {
        Optional<SysexMessage> oData = midi.requestMasterParameters();
        // When the request yields nothing, the data and the listeners are left untouched.
        oData.ifPresent(aSysexMessage -> setDataFromSysex(aSysexMessage.getMessage()));
    }

    public void send() {
        // The checksum is recomputed before each send, so edits made since the last send are
        // covered.
        data[CHECKSUM_BYTE_OFFSET] = getChecksum();
        try {
            midiService.sendSysexMessage(new SysexMessage(data, BYTES_COUNT));
        } catch (InvalidMidiDataException ex) {
            Logger.getLogger(Master.class.getName()).log(Level.SEVERE, null, ex);
        }

    }

    public void setMidiService(MIDIService midiService) {
        this.midiService = midiService;
    }

    public void setMidi(MIDI aMidi) {
        midi = aMidi;
    }

}
