package stubs.mu80;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.sound.midi.InvalidMidiDataException;
import javax.sound.midi.MidiDevice;
import javax.sound.midi.MidiMessage;
import javax.sound.midi.Receiver;
import javax.sound.midi.ShortMessage;
import javax.sound.midi.SysexMessage;
import javax.sound.midi.Transmitter;

/**
 * Stand-in for the MU80 synth: a plain MIDI device keeping 32 multi parts of 41 bytes, from the XG
 * defaults. It applies XG parameter changes, multi part bulk dumps with a right checksum and Bank
 * Select to them, answers multi part dump requests to its open transmitters, and prints one line
 * for each message it takes.
 */
public class MU80StandIn implements MidiDevice {

    private static final int PART_BYTES = 41;
    private static final int DUMP_BYTES = 52;
    /**
     * XG multi part defaults, address 00 to 28 (hex); the receive channel (04) is set per part.
     */
    private static final byte[] DEFAULTS = {
        0x02, 0x00, 0x00, 0x00, 0x00, 0x01, 0x01, 0x00, 0x40, 0x08, 0x00, 0x64, 0x40, 0x40, 0x40, 0x00,
        0x7F, 0x7F, 0x00, 0x28, 0x00, 0x40, 0x40, 0x40, 0x40, 0x40, 0x40, 0x40, 0x40, 0x40, 0x40, 0x40,
        0x0A, 0x00, 0x00, 0x42, 0x40, 0x40, 0x00, 0x00, 0x00
    };
    private final Info info = new Info("MU80 stand-in", "stubs", "Stand-in for the MU80 synth", "1.0") {
    };
    private final byte[][] parts = new byte[32][];
    private final List<Transmitter> transmitters = new CopyOnWriteArrayList<>();
    private final List<Receiver> receivers = new CopyOnWriteArrayList<>();
    private boolean open;

    public MU80StandIn() {
        for (int oPart = 0; oPart < parts.length; oPart++) {
            parts[oPart] = DEFAULTS.clone();
            parts[oPart][4] = (byte) (oPart % 16);
        }
        // part 10 plays the drum kits
        parts[9][0] = 0x00;
        parts[9][1] = 0x7F;
        parts[9][7] = 0x01;
    }

    /**
     * Applies one message to the parts and answers a multi part dump request.
     */
    private synchronized void take(MidiMessage aMessage) {
        byte[] oBytes = aMessage.getMessage();
        String oNote = "";
        if (aMessage instanceof ShortMessage) {
            ShortMessage oShort = (ShortMessage) aMessage;
            if (oShort.getCommand() == ShortMessage.CONTROL_CHANGE && (oShort.getData1() == 0 || oShort.getData1() == 32)) {
                for (byte[] oPart : parts) {
                    if (oPart[4] == oShort.getChannel()) {
                        oPart[oShort.getData1() == 0 ? 1 : 2] = (byte) oShort.getData2();
                    }
                }
            }
        }
        else if (oBytes.length >= 8 && oBytes[1] == 0x43 && oBytes[3] == 0x4C) {
            int oKind = oBytes[2] & 0xF0;
            int oPart = oBytes[5];
            if (oKind == 0x10 && oBytes[4] == 0x08 && oPart < parts.length) {
                // parameter change: the data bytes go to the address and the ones after it
                for (int i = 7, oIndex = oBytes[6]; i < oBytes.length - 1 && oIndex < PART_BYTES; i++, oIndex++) {
                    parts[oPart][oIndex] = oBytes[i];
                }
            }
            else if (oKind == 0x00 && oBytes.length == DUMP_BYTES && oBytes[5] == PART_BYTES && oBytes[6] == 0x08
                    && oBytes[7] < parts.length) {
                if ((dumpSum(oBytes) & 0x7F) == 0) {
                    System.arraycopy(oBytes, 9, parts[oBytes[7]], 0, PART_BYTES);
                }
                else {
                    oNote = " (checksum wrong: dropped)";
                }
            }
            else if (oKind == 0x20 && oBytes[4] == 0x08 && oPart < parts.length && oBytes[6] == 0) {
                answer(oBytes[2] & 0x0F, oPart);
            }
        }
        StringBuilder oLine = new StringBuilder("MU80 stand-in got:");
        for (byte oByte : oBytes) {
            oLine.append(String.format(" %02X", oByte));
        }
        System.out.println(oLine + oNote);
    }

    /**
     * The sum of a bulk dump's byte count, address, data and checksum bytes; a right checksum makes
     * its low 7 bits zero.
     */
    private static int dumpSum(byte[] aDump) {
        int oSum = 0;
        for (int i = 4; i < DUMP_BYTES - 1; i++) {
            oSum += aDump[i];
        }
        return oSum;
    }

    /**
     * Sends the bulk dump of one part, with the XG checksum, to the receivers of the open
     * transmitters.
     */
    private void answer(int aDevice, int aPart) {
        byte[] oDump = new byte[DUMP_BYTES];
        byte[] oHeader = {(byte) 0xF0, 0x43, (byte) aDevice, 0x4C, 0x00, PART_BYTES, 0x08, (byte) aPart, 0x00};
        System.arraycopy(oHeader, 0, oDump, 0, oHeader.length);
        System.arraycopy(parts[aPart], 0, oDump, oHeader.length, PART_BYTES);
        oDump[DUMP_BYTES - 2] = (byte) (-dumpSum(oDump) & 0x7F);
        oDump[DUMP_BYTES - 1] = (byte) 0xF7;
        try {
            SysexMessage oAnswer = new SysexMessage(oDump, DUMP_BYTES);
            for (Transmitter oTransmitter : transmitters) {
                if (oTransmitter.getReceiver() != null) {
                    oTransmitter.getReceiver().send(oAnswer, -1);
                }
            }
        }
        catch (InvalidMidiDataException ex) {
            throw new IllegalStateException(ex);
        }
    }

    @Override
    public Info getDeviceInfo() {
        return info;
    }

    @Override
    public void open() {
        open = true;
    }

    @Override
    public void close() {
        open = false;
        transmitters.clear();
        receivers.clear();
    }

    @Override
    public boolean isOpen() {
        return open;
    }

    @Override
    public long getMicrosecondPosition() {
        return -1;
    }

    @Override
    public int getMaxReceivers() {
        return -1;
    }

    @Override
    public int getMaxTransmitters() {
        return -1;
    }

    @Override
    public Receiver getReceiver() {
        Receiver oReceiver = new Receiver() {
            @Override
            public void send(MidiMessage aMessage, long aTimeStamp) {
                take(aMessage);
            }

            @Override
            public void close() {
                receivers.remove(this);
            }
        };
        receivers.add(oReceiver);
        return oReceiver;
    }

    /**
     * The receivers given out and not closed yet.
     */
    @Override
    public List<Receiver> getReceivers() {
        return new ArrayList<>(receivers);
    }

    @Override
    public Transmitter getTransmitter() {
        Transmitter oTransmitter = new Transmitter() {
            private Receiver receiver;

            @Override
            public void setReceiver(Receiver aReceiver) {
                receiver = aReceiver;
            }

            @Override
            public Receiver getReceiver() {
                return receiver;
            }

            @Override
            public void close() {
                transmitters.remove(this);
            }
        };
        transmitters.add(oTransmitter);
        return oTransmitter;
    }

    @Override
    public List<Transmitter> getTransmitters() {
        return new ArrayList<>(transmitters);
    }
}
