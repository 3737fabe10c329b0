/*
 * Keys under which the preferences service stores each user setting; changing a string leaves
 * values saved under the old key unread.
 */
package com.jaltenex.mu80.service;

public final class PreferencesNames {
    public static final String PREF_KEY_MIDIIN = "midiinput";
    public static final String PREF_KEY_MIDIOUT = "midioutput";
    public static final String PREF_KEY_LOAD_BUFFER_AT_STARTUP = "loadBufferAtStartup";
    public static final String PREF_KEY_KNOB_WHEEL = "knobOnMouseWheel";
    public static final String PREF_KEY_MIDI_DEBUG = "midiDebug";
    public static final String PREF_KEY_PATCHES_FOLDER = "patchesFolder";
    public static final String PREF_KEY_MIDI_THROTTLE = "midiThrottle";
    public static final String PREF_KEY_MIDI_CHANNEL = "midiChannel";
    
    
    private PreferencesNames() {
    }
}
