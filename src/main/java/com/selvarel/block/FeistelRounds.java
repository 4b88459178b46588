/*
 * Runs a Feistel loop of caller-chosen length over two ints with a caller-given key schedule and
 * four byte tables, and writes the swapped halves into result.
 */
package com.selvarel.block;

public final class FeistelRounds {
    private static void reverse(int[] keys) {
        for (int i = 0; i < keys.length / 2; i++) {
            int temp = keys[i];
            keys[i] = keys[keys.length - i - 1];
            keys[keys.length - i - 1] = temp;
        }
    }

    public static void processRounds(int left, int right, boolean mode, int rounds, int[] keys, int[][] sbox, int[] result) {
        if (!mode) {
            reverse(keys);
        }

        // keys needs at least rounds entries, else ArrayIndexOutOfBoundsException; whitening
        // always takes the last two entries, whatever rounds is.
        for (int i = 0; i < rounds; i++) {
            int t = keys[i] ^ left;
            int next = right ^ ((sbox[0][t >>> 24] + sbox[1][(t >>> 16) & 255]
                    ^ sbox[2][(t >>> 8) & 255]) + sbox[3][t & 255]);
            right = t;
            left = next;
        }

        int finalLeft = left ^ keys[keys.length - 2];
        int finalRight = right ^ keys[keys.length - 1];

        if (!mode) {
            reverse(keys);
        }

        result[0] = finalRight;
        result[1] = finalLeft;
    }
}
