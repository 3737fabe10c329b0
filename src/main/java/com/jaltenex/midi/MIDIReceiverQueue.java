package com.jaltenex.midi;

import java.util.Optional;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import javax.sound.midi.MidiMessage;
import javax.sound.midi.Receiver;
import javax.sound.midi.SysexMessage;

/**
 * Receiver keeping the SysEx messages received; other messages are ignored. Filled on the MIDI
 * side's thread and read on another.
 */
public class MIDIReceiverQueue implements Receiver {

    private final Queue<SysexMessage> sysexMessages = new ConcurrentLinkedQueue<>();
    private final MIDIPreferencesService midiPreferencesService;

    public MIDIReceiverQueue(MIDIPreferencesService aService) {
        midiPreferencesService = aService;
    }

    @Override
    public void send(MidiMessage aMessage, long aTimeStamp) {
        if (aMessage instanceof SysexMessage) {
            if (midiPreferencesService.getMidiDebug()) {
                Tools.printSysex("Received: ", aMessage.getMessage());
            }
            sysexMessages.add((SysexMessage) aMessage);
        }
    }

    @Override
    public void close() {
    }

    public void sysexClear() {
        sysexMessages.clear();
    }

    public boolean isEmpty() {
        return sysexMessages.isEmpty();
    }

    /**
     * The oldest message received and not yet taken; empty when there is none.
     */
    public Optional<SysexMessage> getSysexMessage() {
        return Optional.ofNullable(sysexMessages.poll());
    }
}
