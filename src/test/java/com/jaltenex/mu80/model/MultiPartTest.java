/*
 * Checks the bytes that MultiPart.save writes and how Master copies a synth frame: part 1 from
 * init must match the init resource, and part 3 must carry its own address and checksum.
 */
package com.jaltenex.mu80.model;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

class MultiPartTest {

    /**
     * Collects what save writes into a byte array so that whole frames can be compared.
     */
    private static byte[] saved(MultiPart aPart) throws Exception {
        ByteArrayOutputStream oBytes = new ByteArrayOutputStream();
        aPart.save(oBytes);
        return oBytes.toByteArray();
    }

    @Test
    void savedFrameCarriesItsPartAddressAndXGChecksum() throws Exception {
        MultiPart oPart = new MultiPart(1);
        oPart.initFromInit();
        assertArrayEquals(MultiPart.class.getResourceAsStream("/init.mu80p").readAllBytes(), saved(oPart));

        MultiPart oPart3 = new MultiPart(3);
        oPart3.initFromInit();
        oPart3.setValueAtIndex(0x7F, 0x0B);
        byte[] oFrame = saved(oPart3);
        // Part 3 is addressed as 2, so parts are counted from zero.
        assertEquals(2, oFrame[7]);
        // 2D for part 1, less 2 for the address, less 1B for the volume (64 to 7F)
        assertEquals(0x10, oFrame[50]);
    }

    @Test
    void masterTakesTheSynthDataUpToItsChecksum() {
        byte[] oFrame = new byte[351];
        Arrays.fill(oFrame, (byte) 0x11);
        Master oMaster = new Master(oFrame);
        assertEquals(0x11, oMaster.data[348]);
        // The input holds 11 here too, so Master must write the F7 itself.
        assertEquals((byte) 0xF7, oMaster.data[350]);
    }
}
