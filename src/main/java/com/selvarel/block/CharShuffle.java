/*
 * Returns a reordered copy that puts chars whose mask bit is set in slots 0 to 3 and the others
 * from slot 4 on.
 */
package com.selvarel.block;

public final class CharShuffle {
    public static char[] shuffle(long mask, char[] chars) {
        char[] temp = new char[chars.length];
        int low = 0;
        int high = 4;

        for(int i = 0; i < chars.length; ++i) {
            // Example: mask 0b101 turns abcdef into acefbd, with e and f going low once the high
            // slots are full.
            if (((mask >>> i) & 1L) == 1L && low < 4 || high >= temp.length) {
                temp[low++] = chars[i];
            } else {
                temp[high++] = chars[i];
            }
        }

        return temp;
    }
}
