/*
 * Holds one patch as a complete 279-byte SysEx message and moves it between the bundled init
 * resource, streams, files and the MIDI output. The parameter bytes sit between a fixed header and
 * the closing 0xF7, with the checksum just before that end byte. Copying from another patch or
 * array touches only the 268 parameter bytes, while stream loads overwrite the whole buffer. The
 * checksum is recomputed right before each send or save, and setMidiService must be called before
 * sendToEditBuffer.
 */
package com.jaltenex.mu80.model;

import com.jaltenex.midi.MIDIService;
import com.jaltenex.mu80.midi.MIDI;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.sound.midi.InvalidMidiDataException;
import javax.sound.midi.SysexMessage;

public class Patch extends AbstractPatch {

    private static final Logger LOG = Logger.getLogger(Patch.class.getName());

    static final int PATCH_PARAMETERS_COUNT = 134;
    /**
     * Two bytes per parameter: 134 parameters give 268 bytes to copy.
     */
    private static final int PATCH_BYTES_COUNT = PATCH_PARAMETERS_COUNT * 2;
    static final int BYTES_COUNT = 279;
    /**
     * Index 277 of 279, the byte just before the closing 0xF7.
     */
    private static final int CHECKSUM_BYTE_OFFSET = BYTES_COUNT - 2;
    private static final int MATRIX_INDEX_OFFSET = 104;
    static final int DETUNE_OFFSET = 19;
    static final int NAME_LENGTH = 8;

    public static final String NONAME = "untitled";

    private File file;


    public Patch() {
    }

    @Override
    protected void initData() {
        data = new byte[BYTES_COUNT];

        data[0] = (byte) 0xF0;
        data[1] = 0x10;
        data[2] = 0x06;
        data[3] = 0x0D;
        data[4] = 0x00;

        data[BYTES_COUNT - 1] = (byte) 0xF7;
    }


    public Patch(final byte[] aArray) {
        setDataFromSysex(aArray);
    }

    public Patch(Patch aPatch) {
        fillFrom(aPatch);
    }

    public void fillFrom(Patch aPatch) {
        setDataFromSysex(aPatch.data);
    }

    /**
     * Copies in place into the existing data array and leaves its header, checksum and end bytes
     * as they were, then notifies listeners; aData must be at least SYSEX_PATCH_OFFSET plus 268
     * bytes long.
     */
    private void setDataFromSysex(byte[] aData) {
        for (int i = 0; i < PATCH_BYTES_COUNT; i++) {
            data[SYSEX_PATCH_OFFSET + i] = aData[SYSEX_PATCH_OFFSET + i];
        }
        notifyAllListeners();
    }

    public void initFromInit() {
        try (InputStream oStream = getClass().getResourceAsStream("/init.m1000p")) {
            initFromStream(oStream);
        }
        catch (IOException ex) {
            LOG.log(Level.SEVERE, null, ex);
        }
    }

    public void initFromStream(InputStream aInputStream) throws IOException {
        this.file = null;
        // Reads up to 279 bytes straight over the buffer, header included.
        aInputStream.read(data, 0, BYTES_COUNT);

        notifyAllListeners();
    }

    public boolean initFromFile(File aFile) throws IOException {
        file = null;

        notifyAllListeners();

        setDirty(file == null);

        return true;
    }

    public void sendToEditBuffer() {
        // Refresh the checksum so the sent message matches the current parameter bytes.
        data[CHECKSUM_BYTE_OFFSET] = getChecksum();

        try {

            midiService.sendSysexMessage(new SysexMessage(data, BYTES_COUNT));

        } catch (InvalidMidiDataException ex) {
            LOG.log(Level.SEVERE, null, ex);
        }
    }

    public void save(File aFile) throws IOException {
        try (FileOutputStream oFOS = new FileOutputStream(aFile)) {
            data[CHECKSUM_BYTE_OFFSET] = getChecksum();

            oFOS.write(data);
        }
        // Reached only when the write and close succeed, so a failed save leaves the patch dirty.
        setDirty(false);
    }

    public void save() throws IOException {
        if (file != null) {
            save(file);
        }
    }


    public boolean hasFile() {
        return file != null;
    }

    public String getFilename() {
        return file != null ? file.getName() : NONAME;
    }

    @Override
    protected int getParametersCount() {
        return PATCH_PARAMETERS_COUNT;
    }

    private MIDI midi;
    private MIDIService midiService;

    public void setMidi(MIDI aMIDI) {
        midi = aMIDI;
    }

    public void setMidiService(MIDIService aService) {
        midiService = aService;
    }
}
