/*
 * Drives the MIDI service against the receiver device it opens at init. Preferences are cleared
 * and set before init so that init reads them; each test then sends or requests SysEx and checks
 * the answers, and the service is closed after every test.
 */
package com.jaltenex.midi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jaltenex.mu80.service.PreferencesServiceImpl;

import java.util.Optional;
import java.util.prefs.Preferences;

import javax.sound.midi.SysexMessage;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The MIDI service on the MU80 stand-in.
 */
class MIDIServiceImplTest {

    private final PreferencesServiceImpl preferences = new PreferencesServiceImpl();
    private final MIDIServiceImpl service = new MIDIServiceImpl();

    @BeforeEach
    void init() throws Exception {
        Preferences.userRoot().node(PreferencesServiceImpl.class.getName()).clear();
        // The throttle is stored before the service gets the preferences and is initialised, so
        // init picks up 120.
        preferences.setMidiThrottle(120);
        service.setMIDIPreferencesService(preferences);
        service.init();
        service.setMidiSentEnabled(true);
    }

    @AfterEach
    void close() {
        service.close();
    }

    private Optional<SysexMessage> request(int aAddrHigh, int aAddrMid) throws Exception {
        // A SysEx frame from F0 to F7 whose fifth and sixth bytes carry the address. requestData
        // returns the reply, or empty when none comes.
        byte[] oBytes = {(byte) 0xF0, 0x43, 0x20, 0x4C, (byte) aAddrHigh, (byte) aAddrMid, 0x00, (byte) 0xF7};
        return service.requestData(new SysexMessage(oBytes, oBytes.length));
    }

    @Test
    void throttleStartsAtTheStoredPreference() {
        assertEquals(120, service.getThrottlePeriod());
        assertEquals("MU80 stand-in", service.getCurrentReceiverDevice().getDeviceInfo().getName());
    }

    @Test
    void requestGivesTheAnswerOrNothing() throws Exception {
        Optional<SysexMessage> oPart = request(0x08, 4);
        assertTrue(oPart.isPresent());
        // The reply is 52 bytes long, and its byte 7 repeats the middle address, 4.
        assertEquals(52, oPart.get().getLength());
        assertEquals(4, oPart.get().getMessage()[7]);
        assertFalse(request(0x00, 0).isPresent());
    }

    @Test
    void everySendClosesTheReceiverItOpens() throws Exception {
        service.controlChange(new Channel(1), 7, 100);
        service.programChange(new Channel(1), 5);
        assertTrue(request(0x08, 0).isPresent());
        // getReceivers lists only receivers that are still open. An empty list after a control
        // change, a program change and a request therefore shows that each of them closed the
        // receiver it opened.
        assertTrue(service.getCurrentReceiverDevice().getReceivers().isEmpty());
    }
}
