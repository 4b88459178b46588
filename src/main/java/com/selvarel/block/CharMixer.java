/*
 * Writes slot (step + 3) % 4 of both four-char arrays: data gets a remainder and buffer a quotient
 * by 0xFFFF.
 */
package com.selvarel.block;

public final class CharMixer {
    public static void mixStep(char[] data, char[] buffer, int step) {
        char sum = (char)((data[step % 4] * 0x7FCE + buffer[(step + 2) % 4]) % 0xFFFF);
        char carry = (char)((data[(step + 3) % 4] * 0x7FCE + buffer[(step + 2) % 4]) / 0xFFFF);

        buffer[(step + 3) % 4] = carry;
        data[(step + 3) % 4] = sum;
    }
}
