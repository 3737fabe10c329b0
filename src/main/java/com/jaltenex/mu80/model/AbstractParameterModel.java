/*
 * Binds one parameter of a patch to a ParameterSender. Through setMidi it hands that sender the
 * MIDI instance and registers the sender there, so enabling and disabling all senders at once
 * reaches it.
 */
package com.jaltenex.mu80.model;

import com.jaltenex.mu80.midi.MIDI;
import com.jaltenex.mu80.midi.ParameterSender;

public abstract class AbstractParameterModel {
    protected final AbstractPatch patch;
    private ParameterSender parameterSender;
    protected MIDI midi;

    public AbstractParameterModel(AbstractPatch aPatch) {
        patch = aPatch;
    }

    public void addPatchUpdateListener(PatchUpdateListener aPatchUpdateListener) {
        patch.addPatchUpdateListener(aPatchUpdateListener);
    }

    public void setMidi(MIDI midi) {
        this.midi = midi;
        // Requires the sender to be set first; each call registers it again.
        parameterSender.setMidi(midi);
        midi.registerSender(parameterSender);
    }

    public void setParameterSender(ParameterSender parameterSender) {
        this.parameterSender = parameterSender;
    }

    public ParameterSender getParameterSender() {
        return parameterSender;
    }

}
