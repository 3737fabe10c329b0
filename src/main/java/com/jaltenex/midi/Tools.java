package com.jaltenex.midi;

/**
 * MIDI helpers.
 */
public final class Tools {

    private Tools() {
    }

    /**
     * Prints aPrefix and the bytes in hex on one line to System.out.
     */
    public static void printSysex(String aPrefix, byte[] aData) {
        StringBuilder oLine = new StringBuilder(aPrefix);
        for (byte oByte : aData) {
            oLine.append(String.format("%02X ", oByte));
        }
        System.out.println(oLine.toString().trim());
    }
}
