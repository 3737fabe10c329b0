/*
 * Callback told when a patch's unsaved-changes flag flips, with the new value.
 */
package com.jaltenex.mu80.model;

public interface PatchDirtyListener {
    
    void dirtyChange(boolean aDirty);
    
}
