/*
 * Single-method callback telling a receiver it must re-read patch values.
 */
package com.jaltenex.mu80.model;

public interface PatchUpdateListener {
    
    void mustUpdate();
    
}
