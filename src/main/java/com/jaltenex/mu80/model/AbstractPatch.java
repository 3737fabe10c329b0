/*
 * Keeps a patch as the complete exclusive message it is sent as, with parameter i at byte 9+i, and
 * tracks whether it has been edited. Writes through setValueAtIndex mark it dirty and tell the
 * single dirty listener; update listeners hear only notifyAllListeners. Subclasses define the
 * frame layout in initData, which runs from this constructor before subclass fields are
 * initialised.
 */
package com.jaltenex.mu80.model;

import java.util.ArrayList;
import java.util.Collection;

public abstract class AbstractPatch {
    protected static final int SYSEX_PATCH_OFFSET = 9;

    protected byte[] data;
    protected boolean dirty;
    private PatchDirtyListener patchDirtyListener;

    private final Collection<PatchUpdateListener> updateListeners = new ArrayList<>();

    public AbstractPatch() {
        initData();
    }

    protected abstract void initData();

    protected abstract int getParametersCount();

    public void notifyAllListeners() {
        updateListeners.forEach(PatchUpdateListener::mustUpdate);
    }

    public void addPatchUpdateListener(PatchUpdateListener aListener) {
        updateListeners.add(aListener);
    }

    public int getValueAtIndex(int aIndex) {
        return data[SYSEX_PATCH_OFFSET + aIndex];
    }

    public void setValueAtIndex(int aValue, int aIndex) {
        // Keeps only the low 7 bits, e.g. 200 is stored as 72.
        data[SYSEX_PATCH_OFFSET + aIndex] = (byte) (0x7f & aValue);
        setDirty(true);
    }

    /**
     * XG checksum: with it, the low 7 bits of the sum of the byte count, the address and the
     * parameter bytes are zero.
     */
    protected byte getChecksum() {
        int oCS = data[4] + data[5] + data[6] + data[7] + data[8];
        for (int i = 0; i < getParametersCount(); i++) {
            oCS += data[SYSEX_PATCH_OFFSET + i];
        }

        // E.g. a sum of 130 gives 126, and 130+126=256 has its low 7 bits zero.
        return (byte) (-oCS & 0x7f);
    }

    public boolean isDirty() {
        return dirty;
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
        if (patchDirtyListener != null) {
            patchDirtyListener.dirtyChange(dirty);
        }
    }

    public void setPatchDirtyListener(PatchDirtyListener aPatchDirtyListener) {
        patchDirtyListener = aPatchDirtyListener;
    }
}
