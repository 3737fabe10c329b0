/*
 * Keeps each setting in the java.util.prefs user tree, under a node named after the runtime
 * class's full name, and fetches that node on every call so the object itself holds no state.
 * Getters fall back to defaults for absent keys: empty text for port names and patches folder,
 * true for startup buffer loading and knob mouse wheel, false for MIDI debug, and channel 1.
 */
package com.jaltenex.mu80.service;

import com.jaltenex.midi.Channel;
import com.jaltenex.midi.MIDIService;

import java.util.prefs.Preferences;

import org.springframework.stereotype.Service;

@Service
public class PreferencesServiceImpl implements PreferencesService {

    private Preferences getPreferences() {
        // Renaming or moving this class changes the node path, so settings stored under the old
        // name are no longer found.
        return Preferences.userRoot().node(getClass().getName());
    }

    @Override
    public String getMidiInputName() {
        // Empty when no input name has been saved.
        return getPreferences().get(PreferencesNames.PREF_KEY_MIDIIN, "");
    }

    @Override
    public String getMidiOutputName() {
        return getPreferences().get(PreferencesNames.PREF_KEY_MIDIOUT, "");
    }

    @Override
    public void setMidiInputName(String aName) {
        getPreferences().put(PreferencesNames.PREF_KEY_MIDIIN, aName);
    }

    @Override
    public void setMidiOutputName(String aName) {
        getPreferences().put(PreferencesNames.PREF_KEY_MIDIOUT, aName);
    }

    @Override
    public boolean getLoadBufferAtStartup() {
        return getPreferences().getBoolean(PreferencesNames.PREF_KEY_LOAD_BUFFER_AT_STARTUP, true);
    }

    @Override
    public void setLoadBufferAtStartup(boolean aBool) {
        getPreferences().putBoolean(PreferencesNames.PREF_KEY_LOAD_BUFFER_AT_STARTUP, aBool);
    }

    @Override
    public boolean getKnobOnMouseWheel() {
        return getPreferences().getBoolean(PreferencesNames.PREF_KEY_KNOB_WHEEL, true);
    }

    @Override
    public void setKnobOnMouseWheel(boolean aBool) {
        getPreferences().putBoolean(PreferencesNames.PREF_KEY_KNOB_WHEEL, aBool);
    }

    @Override
    public boolean getMidiDebug() {
        return getPreferences().getBoolean(PreferencesNames.PREF_KEY_MIDI_DEBUG, false);
    }

    @Override
    public void setMidiDebug(boolean aBool) {
        getPreferences().putBoolean(PreferencesNames.PREF_KEY_MIDI_DEBUG, aBool);
    }

    @Override
    public String getPatchesFolder() {
        return getPreferences().get(PreferencesNames.PREF_KEY_PATCHES_FOLDER, "");
    }

    @Override
    public void setPatchesFolder(String aFolder) {
        getPreferences().put(PreferencesNames.PREF_KEY_PATCHES_FOLDER, aFolder);
    }

    @Override
    public int getMidiThrottle() {
        // This defaults to the service's default period, 50, when never set.
        return getPreferences().getInt(PreferencesNames.PREF_KEY_MIDI_THROTTLE, MIDIService.THROTTLE_DEFAULT_PERIOD);
    }

    @Override
    public void setMidiThrottle(int aValue) {
        getPreferences().putInt(PreferencesNames.PREF_KEY_MIDI_THROTTLE, aValue);
    }
    
    @Override
    public void setMidiChannel(int aChannelNumber) {
        // Stores the raw number; getMidiChannel corrects values below 1 when reading.
        getPreferences().putInt(PreferencesNames.PREF_KEY_MIDI_CHANNEL, aChannelNumber);
    }

    @Override
    public Channel getMidiChannel() {        
        // Zero or negative stored numbers are replaced by 1, so a saved 0 yields Channel(1);
        // larger numbers pass through unchanged.
        int oNumber = getPreferences().getInt(PreferencesNames.PREF_KEY_MIDI_CHANNEL, 1);
        
        if (oNumber <= 0) {
            oNumber = 1;
        }
        
        return new Channel(oNumber);
    }

}
