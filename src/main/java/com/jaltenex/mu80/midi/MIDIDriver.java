/*
 * Implements MIDI over a MIDIService as a Spring service named midi. It builds exclusive messages
 * for parameter writes, dump requests and the store command, and uses controller and program
 * messages for bank and program changes. Both parameter writes fill one shared byte array in place
 * and send a prefix of it, so each call rewrites every byte its message covers. In the
 * exclusive-message methods, exceptions are logged, not thrown. The underlying service is closed
 * when the bean is destroyed.
 */
package com.jaltenex.mu80.midi;

import com.jaltenex.midi.Channel;
import com.jaltenex.midi.MIDIService;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.sound.midi.SysexMessage;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("midi")
public class MIDIDriver implements MIDI {

    private static final Logger LOG = Logger.getLogger(MIDIDriver.class.getName());

    @Autowired
    private MIDIService midiService;
    /**
     * Every sender passed to registerSender, in order; duplicates are kept, and setSenderEnable
     * reaches each of them.
     */
    private final List<ParameterSender> parameterSenders = new ArrayList<>();

    /**
     * Reused template for parameter writes: bytes from index 4 on are overwritten per call, and
     * where the end marker sits depends on the length sent.
     */
    private final byte[] parameterByteArray = {
        (byte) 0xF0, // Start Of Exclusive
        (byte) 0x43, // Yamaha
        (byte) 0x10, // Device ID 0
        (byte) 0x4C, // Model ID MU80 XG
        (byte) 0x00,
        (byte) 0x00,
        (byte) 0x00,
        (byte) 0x00,
        (byte) 0x00,
        (byte) 0xF7 // End of exclusive
    };

    @PostConstruct
    public void init() {
    }

    @PreDestroy
    public void close() {
        midiService.close();
    }

    @Override
    public void sendParameter(int addrHigh, int addrMid, int addrLow, int aValue) {
        try {
            parameterByteArray[4] = (byte) addrHigh;
            parameterByteArray[5] = (byte) addrMid;
            parameterByteArray[6] = (byte) addrLow;
            parameterByteArray[7] = (byte) aValue;
            // The end marker goes at index 8 and only the first 9 bytes are sent, so index 9, left
            // over from a two-byte write, is not included.
            parameterByteArray[8] = (byte) 0xF7;
            // An invalid message from the SysexMessage constructor is logged here, so the caller
            // gets no failure signal.
            midiService.sendSysexMessageNoThrottle(new SysexMessage(parameterByteArray, 9));
        } catch (Exception e) {
            LOG.log(Level.SEVERE, null, e);
        }
    }

    @Override
    public void sendParameter(int addrHigh, int addrMid, int addrLow, int aMsb, int aLsb) {
        try {
            parameterByteArray[4] = (byte) addrHigh;
            parameterByteArray[5] = (byte) addrMid;
            parameterByteArray[6] = (byte) addrLow;
            parameterByteArray[7] = (byte) aMsb;
            parameterByteArray[8] = (byte) aLsb;
            // Two data bytes move the end marker to index 9 and the length to 10; index 8 is
            // overwritten, so a one-byte write's marker does not remain.
            parameterByteArray[9] = (byte) 0xF7;
            midiService.sendSysexMessageNoThrottle(new SysexMessage(parameterByteArray, 10));
        } catch (Exception e) {
            LOG.log(Level.SEVERE, null, e);
        }
    }

    @Override
    public void sendBankChange(Channel aChannel, int msb, int lsb) {
        // Bank Select MSB on controller 0 first, then LSB on controller 32.
        midiService.controlChange(aChannel, 0, msb);
        midiService.controlChange(aChannel, 32, lsb);
    }

    @Override
    public void sendProgramChange(Channel channel, int program) {
        midiService.programChange(channel, program);
    }

    @Override
    public Optional<SysexMessage> requestMultiPart(int partNumber) {
        // Parts 1 to 32 map to middle address 0 to 31 under high address 8, e.g. part 1 requests
        // 8/0/0; anything else throws IllegalArgumentException.
        if (partNumber >= 1 && partNumber <= 32) {
            return requestData(8, partNumber - 1, 0);
        } else {
            throw new IllegalArgumentException();
        }
    }

    @Override
    public Optional<SysexMessage> requestMasterParameters() {
        return requestData(0, 0, 0);
    }

    /**
     * Builds a dump request for the three-byte address and returns whatever the service answers;
     * if building or sending throws, the error is logged and an empty Optional is returned.
     */
    private Optional<SysexMessage> requestData(int addrHigh, int addrMid, int addrLow) {
        try {
            byte[] oSysexBytes = {
                (byte) 0xF0, // Start Of Exclusive
                (byte) 0x43, // Yamaha
                (byte) 0x20, // Data request, device 0
                (byte) 0x4C, // MU 80
                (byte) addrHigh,
                (byte) addrMid,
                (byte) addrLow,
                (byte) 0xF7 // End of exclusive
            };
            return midiService.requestData(new SysexMessage(oSysexBytes, oSysexBytes.length));
        } catch (Exception ex) {
            LOG.log(Level.SEVERE, null, ex);
            return Optional.empty();
        }
    }

    private void setBank(int aBankNumber) {
        try {
            byte[] oSysexBytes = {
                (byte) 0xF0, // Start Of Exclusive
                (byte) 0x10,
                (byte) 0x06,
                (byte) 0x0A, // Select performance
                (byte) aBankNumber,
                (byte) 0xF7 // End of exclusive
            };
            midiService.sendSysexMessage(new SysexMessage(oSysexBytes, oSysexBytes.length));
            Thread.sleep(50);
        } catch (Exception ex) {
            LOG.log(Level.SEVERE, null, ex);
        }
    }

    /**
     * The patch number comes before the bank number in the message, the reverse of the argument
     * order; errors are logged, not thrown.
     */
    @Override
    public void storeEditBuffer(int aBankNumber, int aPatch) {
        try {
            byte[] oSysexBytes = {
                (byte) 0xF0, // Start Of Exclusive
                (byte) 0x10,
                (byte) 0x06,
                (byte) 0x0E, // Store edit buffer
                (byte) aPatch,
                (byte) aBankNumber,
                (byte) 0x00,
                (byte) 0xF7 // End of exclusive
            };
            midiService.sendSysexMessage(new SysexMessage(oSysexBytes, oSysexBytes.length));
        } catch (Exception ex) {
            LOG.log(Level.SEVERE, null, ex);
        }
    }

    @Override
    public void registerSender(ParameterSender parameterSender) {
        parameterSenders.add(parameterSender);
    }
    
    @Override
    public void setSenderEnable(boolean enabled) {
        // Reaches only senders registered through registerSender; each starts disabled until it is
        // enabled here or directly.
        for (ParameterSender sender : parameterSenders) {
            sender.sendEnable(enabled);
        }
    }
}
