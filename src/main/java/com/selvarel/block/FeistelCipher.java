/*
 * Encrypts or decrypts a four-char block in place through a sixteen-round Feistel network driven
 * by StateStore's four byte tables, and returns the two output words.
 */
package com.selvarel.block;

public final class FeistelCipher {
    /**
     * Splits value into four bytes, high byte first, and combines their table entries as ((t0 +
     * t1) ^ t2) + t3, so each table needs 256 entries.
     */
    public static int roundFunction(int value) {
        return ((StateStore.instance.tables[0][value >>> 24] + StateStore.instance.tables[1][(value >>> 16) & 255]
                ^ StateStore.instance.tables[2][(value >>> 8) & 255])
                + StateStore.instance.tables[3][value & 255]);
    }

    public static int[] crypt(char[] block, int[] keys, boolean mode) {
        int left = (block[0] << 16) + block[1];
        int right = (block[2] << 16) + block[3];

        // For decryption the keys are reversed, so with 18 keys the rounds use original keys 17
        // down to 2 and whitening uses keys 1 and 0; a second reverse restores the caller's order.
        if (!mode) {
            reverse(keys);
        }

        for (int round = 0; round < 16; round++) {
            int temp = left ^ (round < keys.length ? keys[round] : 0); // missing subkeys read as zero
            left = right ^ roundFunction(temp);
            right = temp;
        }

        left = left ^ (16 < keys.length ? keys[16] : 0);
        right = right ^ (17 < keys.length ? keys[17] : 0);
        int[] result = {right, left};
        block[0] = (char)((result[0] >>> 16));
        block[1] = (char)(result[0]);
        block[2] = (char)((result[1] >>> 16));
        block[3] = (char)(result[1]);

        if (!mode) {
            reverse(keys);
        }

        return result;
    }

    public static void reverse(int[] keys) {
        for (int i = 0; i < keys.length / 2; i++) {
            int temp = keys[i];
            keys[i] = keys[keys.length - i - 1];
            keys[keys.length - i - 1] = temp;
        }
    }
}
