package com.jaltenex.midi;

import java.util.Collection;
import java.util.Optional;

import javax.sound.midi.MidiDevice;
import javax.sound.midi.MidiMessage;
import javax.sound.midi.MidiUnavailableException;
import javax.sound.midi.SysexMessage;

/**
 * Definition of a MIDI Service
 */
public interface MIDIService {
        
    /**
     * Milliseconds. At 50 ms, at most 20 throttled SysEx messages go out per second.
     */
    public static final int THROTTLE_DEFAULT_PERIOD = 50;
    
	void setMIDIPreferencesService(MIDIPreferencesService aService);

	/**
	 * The implementation requires the preferences service to be set before this call.
	 */
	void init();

    /**
	 * setup the send period on by maximum throttle period in ms.
     * MIDI service send SysEx messages every throttlePeriod ms.
     * 
	 * @param aPeriod
     */
	void setThrottlePeriod(int aPeriod);

	/**
	 * The period in ms last passed to setThrottlePeriod.
	 */
	int getThrottlePeriod();

    /**
     * fill aColl with all possible MIDI receiver devices
     *
     * @param aColl
     */
    void fillWithReceiverDevices(Collection<MidiDevice> aColl);

    /**
     * fill aColl with all possible MIDI transmitter devices
     *
     * @param aColl
     */
    void fillWithTransmitterDevices(Collection<MidiDevice> aColl);

    /**
     * set the current receiver used for SysEx send
     */
    void setCurrentReceiverDevice(MidiDevice aMidiDevice) throws MidiUnavailableException;

	/**
     * set the current transmitter used for SysEx receive
     */
    void setCurrentTransmitterDevice(MidiDevice aMidiDevice) throws MidiUnavailableException;

    /**
	 * send a SysEx message throttled by throttle MIDI Util value
     *
     * @param aSysexMessage MIDI message
     */
    void sendSysexMessage(SysexMessage aSysexMessage);

	/**
	 * send a SysEx whithout any throttle timer
	 * @param aSysexMessage MIDI message
	 */
	void sendSysexMessageNoThrottle(SysexMessage aSysexMessage);

	/**
	 * send a SysEx message requesting a SysEx response, wait for the response and return it. (WARNING : method is synchronous and takes time).
	 * (blocking). If no SysEx is found, the m message is empty.
	 *
	 * @return
     */
    Optional<SysexMessage> requestData(SysexMessage aRequestSysex);

    /**
	 * send any MIDI message, used by other methods - no throttle
     *
     * @param aMessage MIDI message
     */
    void send(MidiMessage aMessage);

    /**
     * Stops the throttle timer and closes the current devices. After this, nothing more is sent.
     */
    void close();

	/**
     * send MIDI all notes off
	 *
	 * @param aChannel channel 1-16
     */
	void allNotesOFF(Channel aChannel);

	/**
     * send MIDI control change
	 *
	 * @param aChannel channel 1-16
     * @param aCC cc number 0-127
     * @param aValue value 0-127
     */
	void controlChange(Channel aChannel, int aCC, int aValue);

	/**
     * send MIDI program change
	 *
	 * @param aChannel channel 1-16
     * @param program program 0-127
     */
	void programChange(Channel aChannel, int program);

	/**
	 * Null until a device has been chosen, and again after close().
	 */
	MidiDevice getCurrentReceiverDevice();

	/**
	 * Null until a device has been chosen, and again after close().
	 */
	MidiDevice getCurrentTransmitterDevice();
    
    /**
     * this mode disables MIDI send.
     * 
     * @return
     */
    boolean isMidiSentEnabled();

    /**
     * this mode disables MIDI send.
     * 
     * @param midiSentEnabled 
     */
    void setMidiSentEnabled(boolean midiSentEnabled);
}
