/*
 * Builds its own Spring context and checks that closing it closes the MIDI receiver device the
 * service opened.
 */
package com.jaltenex.mu80;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jaltenex.midi.MIDIService;
import com.jaltenex.mu80.midi.MIDI;

import javax.sound.midi.MidiDevice;

import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

class QuitTest {

    @Test
    void mainAppStopClosesTheMIDIDevices() {
        AnnotationConfigApplicationContext oContext = new AnnotationConfigApplicationContext(SpringConfig.class);
        // The MIDI bean is obtained first; after that, the service's receiver device must be open.
        oContext.getBean(MIDI.class);
        MidiDevice oDevice = oContext.getBean(MIDIService.class).getCurrentReceiverDevice();
        assertTrue(oDevice.isOpen());
        oContext.close();
        assertFalse(oDevice.isOpen());
    }
}
