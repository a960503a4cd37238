/*
 * bitFor maps a position to a one-bit mask within a byte, counting from the high bit and wrapping
 * by 8: 0 gives 128, 3 gives 16, 7 gives 1 and 9 gives 64. init computes bitFor(3) and discards
 * the result.
 */
package com.jb.safebox.bitmask;

public class BitMask {
    public static void init() {
        bitFor(3);
    }
    public static int bitFor(int pos){
        return 1 << (8 - (pos % 8) - 1);
    }
}
