/*
 * Contract for the editor's user settings, adding startup buffer loading, knob mouse-wheel,
 * patches folder, throttle and channel options to the inherited MIDI preferences; the channel is
 * written as a number but read back as a Channel.
 */
package com.jaltenex.mu80.service;

import com.jaltenex.midi.Channel;
import com.jaltenex.midi.MIDIPreferencesService;

public interface PreferencesService extends MIDIPreferencesService {
    
    void setMidiInputName(String aName);
    
    void setMidiOutputName(String aName);
    
    boolean getLoadBufferAtStartup();
    
    void setLoadBufferAtStartup(boolean aBool);
    
    boolean getKnobOnMouseWheel();
        
    void setKnobOnMouseWheel(boolean aBool);
    
    void setMidiDebug(boolean aBool);
    
    String getPatchesFolder();
    
    void setPatchesFolder(String aFolder);
    
    void setMidiThrottle(int aValue);
    
    void setMidiChannel(int aChannelNumber);

    Channel getMidiChannel();
}
