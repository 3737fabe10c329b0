/*
 * Holds one of parts 1 to 32 as a 52-byte exclusive frame, with 41 parameter bytes at offsets 9 to
 * 49, the checksum at 50 and the end marker at 51. Data comes from a dump requested through MIDI,
 * from a stream such as the bundled init resource, or from a byte array. It goes out whole,
 * through MIDIService or into a stream, by way of getFrame, which re-addresses and checksums it.
 * setMidi must come before initFromCurrentBuffer, and setMidiService before sendToEditBuffer.
 */
package com.jaltenex.mu80.model;

import com.jaltenex.midi.MIDIService;
import com.jaltenex.mu80.midi.MIDI;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Optional;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.sound.midi.InvalidMidiDataException;
import javax.sound.midi.SysexMessage;

public class MultiPart extends AbstractPatch {

    static final int PARAMETERS_COUNT = 41;
    private static final int PATCH_BYTES_COUNT = 41;
    static final int BYTES_COUNT = 52;
    private static final int CHECKSUM_BYTE_OFFSET = 50;
    /**
     * Ranges from 1 to 32; the frame's address byte holds it as 0 to 31.
     */
    private int partNumber;
    private MIDI midi;
    private MIDIService midiService;
    /**
     * Only stored and reported through isEnabled.
     */
    private boolean enabled;

    public MultiPart(int partNumber) {
        if (partNumber >= 1 && partNumber <= 32) {
            this.partNumber = partNumber;
            // initData ran from the superclass constructor, before partNumber was set
            data[7] = (byte) (partNumber - 1);
        } else {
            throw new IllegalArgumentException();
        }
    }

    /**
     * Takes the parameter bytes from aArray; listeners are not notified.
     */
    public MultiPart(int partNumber, byte[] aArray) {
        this(partNumber);
        setDataFromSysex(aArray);
    }

    public int getPartNumber() {
        return partNumber;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    private void setDataFromSysex(byte[] aData) {
        // Copies only the parameter bytes, so this part's header and address stay; no listener is
        // notified and the dirty flag is unchanged.
        for (int i = 0; i < PATCH_BYTES_COUNT; i++) {
            data[SYSEX_PATCH_OFFSET + i] = aData[SYSEX_PATCH_OFFSET + i];
        }

    }

    @Override
    protected void initData() {
        data = new byte[BYTES_COUNT];
        data[0] = (byte) 0xF0;
        data[1] = (byte) 0x43;
        data[2] = (byte) 0x00;
        data[3] = (byte) 0x4c;
        data[4] = (byte) 0x00;
        data[5] = (byte) 0x29;
        data[6] = (byte) 0x08;
        data[7] = (byte) (partNumber - 1);
        data[8] = (byte) 0x00;
        data[51] = (byte) 0xF7;
    }

    public boolean initFromCurrentBuffer() {
        // Returns false and leaves the data as it was when the request yields nothing.
        Optional<SysexMessage> oData = midi.requestMultiPart(partNumber);
        if (oData.isPresent()) {
            setDataFromSysex(oData.get().getMessage());
        }
        return oData.isPresent();
    }

    public void initFromInit() {
        try (InputStream oStream = getClass().getResourceAsStream("/init.mu80p")) {
            initFromStream(oStream);
        } catch (IOException ex) {
            Logger.getLogger(MultiPart.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    public void initFromStream(InputStream aStream) throws IOException {
        // Overwrites the whole frame, header included, then tells the update listeners; the dirty
        // flag is unchanged.
        aStream.read(data, 0, BYTES_COUNT);
        notifyAllListeners();
    }

    /**
     * The whole frame as it goes out: addressed to this part, checksum set. The address is set
     * again here because a frame read by initFromStream may address another part (init.mu80p
     * addresses part 1).
     */
    private byte[] getFrame() {
        data[7] = (byte) (partNumber - 1);
        data[CHECKSUM_BYTE_OFFSET] = getChecksum();
        // Hands out the live array, so later edits change what callers hold.
        return data;
    }

    /**
     * Sends the whole frame to the synth's edit buffer through the throttle.
     */
    public void sendToEditBuffer() {
        try {
            midiService.sendSysexMessage(new SysexMessage(getFrame(), BYTES_COUNT));
        } catch (InvalidMidiDataException ex) {
            Logger.getLogger(MultiPart.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Writes the whole frame to aStream; the part is then clean.
     */
    public void save(OutputStream aStream) throws IOException {
        aStream.write(getFrame());
        // Reached only if the write did not throw, so a failed save leaves the part dirty.
        setDirty(false);
    }

    @Override
    protected int getParametersCount() {
        return PARAMETERS_COUNT;
    }

    public void setMidi(MIDI midi) {
        this.midi = midi;
    }

    public void setMidiService(MIDIService midiService) {
        this.midiService = midiService;
    }

}
