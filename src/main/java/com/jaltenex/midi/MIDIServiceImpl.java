package com.jaltenex.midi;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicReference;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.annotation.PreDestroy;
import javax.sound.midi.MidiDevice;
import javax.sound.midi.MidiMessage;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.MidiUnavailableException;
import javax.sound.midi.Receiver;
import javax.sound.midi.Sequencer;
import javax.sound.midi.ShortMessage;
import javax.sound.midi.Synthesizer;
import javax.sound.midi.SysexMessage;
import javax.sound.midi.Transmitter;

/**
 * MIDI sender service. it send SysEx message throttled but not all MIDI message (note on/note off/control change).
 * For audio CC no throttle exists. CC are send.. immediate. This could lead to some issues.
 * <p>
 * Inputs/Outputs :
 <ul>
 *
 * <li>Program change message.</li>
 * <li>CC messages.</li>
 * </ul>
 */
public class MIDIServiceImpl implements MIDIService {

	private static final Logger LOG = Logger.getLogger(MIDIServiceImpl.class.getName());

	// midi input/output device manager

	private final List<MidiDevice> receiverDevices = new ArrayList<>();
	/**
	 * Filled once by init(). A device offering both directions appears in both lists.
	 */
	private final List<MidiDevice> transmitterDevices = new ArrayList<>();

	/**
	 * current MIDI receiver device
	 */
	private MidiDevice currentReceiverDevice;

	/**
	 * current MIDI transmitter device
	 */
	private MidiDevice currentTransmitterDevice;

	/**
	 * timer sending SysEx at the throttle period
	 */
	private Timer throttleTimer;

	/**
	 * next message to send, set on the caller's thread and taken on the timer's
	 */
	private final AtomicReference<SysexMessage> messageToSend = new AtomicReference<>();

    private int throttlePeriod = THROTTLE_DEFAULT_PERIOD;

    /**
	 * time in ms in which a SysEx message is supposed to arrive. if not received -> discarded as time out 300 * 15 ~ 4.5s.
	 *
	 */
	private static final int WAIT_FOR_SYSEX = 300;
	/**
	 * False until enabled. While false, throttled SysEx, control changes and program changes are
	 * dropped. send, sendSysexMessageNoThrottle and allNotesOFF do not check this flag.
	 */
	private boolean midiSentEnabled;

	private MIDIReceiverQueue sysexQueue;
	private MIDIPreferencesService midiPreferencesService;

	@Override
	public void setMIDIPreferencesService(MIDIPreferencesService midiPreferencesService) {
		this.midiPreferencesService = midiPreferencesService;
	}

	@Override
	public void init() {
		// init() needs the preferences service because the queue and device choice both read from
		// it.
		if (midiPreferencesService == null) {
			throw new IllegalStateException("midiPreferencesService is not set");
		}
		try {
			// The devices must be listed before the preferred ones can be chosen from them.
			sysexQueue = new MIDIReceiverQueue(midiPreferencesService);
			initDevices();
			setThrottlePeriod(midiPreferencesService.getMidiThrottle());
			initPreferredDevices();
		}
        catch (Exception e) {
			LOG.log(Level.SEVERE, "", e);
            // Any checked failure is rethrown unchecked, so a failed init() stops the caller.
            throw new RuntimeException("Init failed", e);
		}
	}

	@PreDestroy
	public void shutdown() {
		close();
	}

	/**
	 * initialize all output devices
	 *
	 */
	private void initDevices() throws MidiUnavailableException {
		MidiDevice.Info[] oDevices = MidiSystem.getMidiDeviceInfo();
		for (MidiDevice.Info oInfo : oDevices) {
			MidiDevice device = MidiSystem.getMidiDevice(oInfo);
			// we are not interested for device like sequencer or synthesizer..
			if ((device instanceof Sequencer) || (device instanceof Synthesizer)) {
				continue;
			}
			if (midiPreferencesService.getMidiDebug()) {
				System.out.println(device.getDeviceInfo() + " receivers = " + device.getMaxReceivers() + " transmitters = " + device.getMaxTransmitters());
			}
			// getMaxReceivers/getMaxTransmitters return -1 for unlimited, so != 0 accepts both
			// unlimited and positive counts.
			if (device.getMaxReceivers() != 0) { // if it has a max receiver > 0 then machine can send to it
				receiverDevices.add(device);
			}
			if (device.getMaxTransmitters() != 0) { // if it has a max transmitter > 0 then machine can get from it
				transmitterDevices.add(device);
			}
		}
	}

	/**
	 * init preferred devices from config
	 *
	 */
	private void initPreferredDevices() throws MidiUnavailableException {
		String oInputName = midiPreferencesService.getMidiInputName();
        // Names must match exactly. With no match, the first listed device is used. With an empty
        // list, the current device stays null.
        Optional<MidiDevice> oInputDevice = receiverDevices.stream()
                .filter(t -> t.getDeviceInfo().getName().equals(oInputName)).findFirst();
        if (oInputDevice.isPresent()) {
			setCurrentReceiverDevice(oInputDevice.get());
        }
		else if (!receiverDevices.isEmpty()) {
			// set first preferred device
			setCurrentReceiverDevice(receiverDevices.get(0));
		}
		String oOutputName = midiPreferencesService.getMidiOutputName();
        Optional<MidiDevice> oOutputDevice = transmitterDevices.stream()
                .filter(t -> t.getDeviceInfo().getName().equals(oOutputName)).findFirst();
        if (oOutputDevice.isPresent()) {
			setCurrentTransmitterDevice(oOutputDevice.get());
        }
		else if (!transmitterDevices.isEmpty()) {
			// set output first preferred device
			setCurrentTransmitterDevice(transmitterDevices.get(0));
        }
    }

	@Override
	public final void setThrottlePeriod(int aThrottlePeriod) {
		throttlePeriod = aThrottlePeriod;
		if (throttleTimer != null) {
			// Only one timer thread sends at a time. Each call starts a new "MIDI Throttle"
			// thread.
			throttleTimer.cancel();  // we cancel the timer (if we are going to recreate it)
		}
		//create timer to send MIDI messages with throttle
		throttleTimer = new Timer("MIDI Throttle");
		// Runs at once, then every aThrottlePeriod ms. A period of zero or less makes
		// scheduleAtFixedRate throw.
		throttleTimer.scheduleAtFixedRate(new TimerTask() {
			@Override
            public void run() {
                // Only the latest pending message goes out per tick. Messages queued in between
                // are overwritten and never sent.
                if (isMidiSentEnabled() && messageToSend.get() != null) {
                    // Taken and cleared at once, before sending, so a failed send drops the
                    // message rather than retrying it.
                    SysexMessage oSysexMessage = messageToSend.getAndSet(null);
                    try {
                        Receiver oReceiver = getCurrentReceiverDevice().getReceiver();
						if (midiPreferencesService.getMidiDebug()) {
							Tools.printSysex("Sent: ", oSysexMessage.getMessage());
						}
                        // A timestamp of -1 asks the receiver to process the message without
                        // timing.
                        oReceiver.send(oSysexMessage, -1); // if try got a NullPointerException with 'getReceiver()' returning null the Synthesiser has not been installed
                        oReceiver.close();
                    }
                    catch (MidiUnavailableException ex) {
                        LOG.log(Level.SEVERE, null, ex);
                    }
                }
            }
        }, 0, aThrottlePeriod);
	}

	@Override
	public int getThrottlePeriod() {
		return throttlePeriod;
	}

	/**
	 * fill aColl with all possible MIDI receiver devices
	 *
	 * @param aColl
	 */
	@Override
	public void fillWithReceiverDevices(Collection<MidiDevice> aColl) {
		// Appends without clearing aColl, so the caller should pass an empty collection.
		aColl.addAll(receiverDevices);
	}

	/**
	 * fill aColl with all possible MIDI transmitter devices
	 *
	 * @param aColl
	 */
	@Override
	public void fillWithTransmitterDevices(Collection<MidiDevice> aColl) {
		aColl.addAll(transmitterDevices);
	}

	@Override
	public void setCurrentReceiverDevice(MidiDevice aMidiDevice) throws MidiUnavailableException {
		// Closes the previous device before opening the new one, so at most one receiver device is
		// held open.
		if (currentReceiverDevice != null) {
			currentReceiverDevice.close();
		}
		aMidiDevice.open();
		currentReceiverDevice = aMidiDevice;
	}

	@Override
	public void setCurrentTransmitterDevice(MidiDevice aMidiDevice) throws MidiUnavailableException {
		if (currentTransmitterDevice != null) {
			currentTransmitterDevice.close();
		}
		aMidiDevice.open();
		currentTransmitterDevice = aMidiDevice;
	}

	@Override
	public void sendSysexMessage(SysexMessage aSysexMessage) {
		// The latest call wins. A message not yet taken by the timer is replaced.
		messageToSend.set(aSysexMessage);
	}

	@Override
	public void sendSysexMessageNoThrottle(SysexMessage aSysexMessage) {
		try {
			Receiver oReceiver = getCurrentReceiverDevice().getReceiver();
			if (midiPreferencesService.getMidiDebug()) {
				Tools.printSysex("Sent: ", aSysexMessage.getMessage());
			}
			oReceiver.send(aSysexMessage, -1); // if try got a NullPointerException with 'getReceiver()' returning null the Synthesiser has not been installed
			oReceiver.close();
		}
		catch (MidiUnavailableException ex) {
			LOG.log(Level.SEVERE, null, ex);
		}
	}

    @Override
    public Optional<SysexMessage> requestData(SysexMessage aRequestSysex) {
		try (Transmitter oTransmitter = this.getCurrentTransmitterDevice().getTransmitter()) {
			// set receiver of transmitter, closed once the answer is taken
			oTransmitter.setReceiver(sysexQueue);
			// clear sysex queue
			sysexQueue.sysexClear();
			// send sysex
			this.sendSysexMessage(aRequestSysex);
			// wait for sysex
			for (int oCount = WAIT_FOR_SYSEX / 20; sysexQueue.isEmpty() && oCount > 0; oCount--) {
				// Polls at most 300 / 20 = 15 times, sleeping 300 ms each, about 4.5 s in all, and
				// stops as soon as the queue holds a message. The request leaves only on the next
				// throttle tick, and not at all while sending is disabled.
				Thread.sleep(WAIT_FOR_SYSEX);
			}
			return sysexQueue.getSysexMessage();
        }
        catch (Exception ex) {
            LOG.log(Level.SEVERE, null, ex);
            // Any failure, including an interrupted wait, yields an empty result.
            return Optional.empty();
        }
    }

	@Override
	public void send(MidiMessage aMessage) {
		try {
			Receiver oReceiver = getCurrentReceiverDevice().getReceiver();
			oReceiver.send(aMessage, -1);
			oReceiver.close();
        }
        catch (MidiUnavailableException e) {
            LOG.log(Level.SEVERE, null, e);
        }
	}

    @Override
    public void close() {
        if (throttleTimer != null) {
            throttleTimer.cancel();
            // Nulled so that a later setThrottlePeriod does not cancel this timer again.
            throttleTimer = null;
        }
        if (currentReceiverDevice != null) {
            currentReceiverDevice.close();
            currentReceiverDevice = null;
        }
        if (currentTransmitterDevice != null) {
            currentTransmitterDevice.close();
            currentTransmitterDevice = null;
        }
    }

    /**
     * send MIDI all notes off
     *
     * @param aChannel channel 1-16
     */
    @Override
    public void allNotesOFF(Channel aChannel) {
        try {
            // Control change status 0xB0 plus the toIntFrom0 value, with controller 123 (0x7B),
            // which MIDI defines as All Notes Off.
            ShortMessage oMessage = new ShortMessage(0xB0 + aChannel.toIntFrom0(), 0x7b, 0x0);
            send(oMessage);
		}
		catch (Exception ex) {
			LOG.log(Level.SEVERE, null, ex);
		}
	}

	/**
	 * send MIDI control change
	 *
	 * @param aChannel channel 1-16
	 * @param aCC cc number 0-127
	 * @param aValue value 0-127
	 */
	@Override
	public void controlChange(Channel aChannel, int aCC, int aValue) {
		try {
			if (!isMidiSentEnabled()) {
				return;
			}
			if (midiPreferencesService.getMidiDebug()) {
				System.out.println("Control Change " + aCC + " v:" + aValue + " on chan " + aChannel.toInt());
			}
			// Masking keeps only 7 bits, so out-of-range input wraps instead of clamping: 128
			// becomes 0 and 200 becomes 72.
			ShortMessage oMessage = new ShortMessage(0xB0 + aChannel.toIntFrom0(), 0x7F & aCC, 0x7F & aValue);
			send(oMessage);
		}
		catch (Exception ex) {
			LOG.log(Level.SEVERE, null, ex);
		}
	}

	/**
	 * send MIDI program change
	 *
	 * @param aChannel channel 1-16
	 * @param program program 0-127
	 */
	@Override
	public void programChange(Channel aChannel, int program) {
		try {
			if (!isMidiSentEnabled()) {
				return;
			}
			if (midiPreferencesService.getMidiDebug()) {
				System.out.println("Program Change " + program + " on chan " + aChannel.toInt());
			}
			// Program change status 0xC0 carries one data byte. The second byte is unused and is
			// sent as 0.
			ShortMessage oMessage = new ShortMessage(0xC0 + aChannel.toIntFrom0(), 0x7F & program, 0);
			send(oMessage);
		}
		catch (Exception ex) {
			LOG.log(Level.SEVERE, null, ex);
		}
	}

	@Override
	public MidiDevice getCurrentReceiverDevice() {
		return currentReceiverDevice;
	}

	@Override
	public MidiDevice getCurrentTransmitterDevice() {
		return currentTransmitterDevice;
	}

	@Override
	public boolean isMidiSentEnabled() {
		return midiSentEnabled;
	}

	@Override
	public void setMidiSentEnabled(boolean midiSentEnabled) {
		this.midiSentEnabled = midiSentEnabled;
	}

}
