/*
 * Restores a two-char block in place over sixteen rounds with four char keys.
 */
package com.selvarel.block;

public final class BlockDecipher {
    public static void decryptBlock(char[] data, char k0, char k1, char k2, char k3) {
        char delta = (char)(0x9E37 * 0x10);
        for (int round = 0; round < 0x10; round++) {
            // Each round undoes data[1] first, from data[0] with k2 and k3, then data[0] from the
            // updated data[1] with k0 and k1.
            data[1] -= (char)(
                    ((data[0] << 4) + k2 ^
                            (data[0] + delta) ^
                            (data[0] >>> 5) + k3)
            );
            char prev = data[0];
            data[0] = (char)(
                    prev - ((data[1] << 4) + k0 ^
                            (data[1] + delta) ^
                            ((data[1] >>> 5) + k1))
            );
            delta -= 0x9E37;
        }
    }
}
