package stubs.mu80;

import javax.sound.midi.MidiDevice;
import javax.sound.midi.spi.MidiDeviceProvider;

/**
 * Stand-in for the MU80 synth: offers the one MU80StandIn device to javax.sound.midi, the same
 * device each time.
 */
public class MU80StandInProvider extends MidiDeviceProvider {

    private static final MU80StandIn DEVICE = new MU80StandIn();

    @Override
    public MidiDevice.Info[] getDeviceInfo() {
        return new MidiDevice.Info[] {DEVICE.getDeviceInfo()};
    }

    @Override
    public MidiDevice getDevice(MidiDevice.Info aInfo) {
        if (!DEVICE.getDeviceInfo().equals(aInfo)) {
            throw new IllegalArgumentException("not the MU80 stand-in: " + aInfo);
        }
        return DEVICE;
    }
}
