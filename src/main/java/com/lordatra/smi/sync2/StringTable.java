package com.lordatra.smi.sync2;

import java.nio.charset.StandardCharsets;

/**
 * String constants decoded from packed character tables at class load.
 */
public final class StringTable {

    public static String sessionKey;
    private static char[] stringTable;
    private static long stringKey;
    public static String deviceKey;
    public static String userKey;
    public static String tokenKey;

    static {
        initTables();
        deviceKey = StringTable.decodeString(7, '\uacb4', 15).intern();
        userKey = StringTable.decodeString(7, '\uacb4', 15).intern();
        tokenKey = StringTable.decodeString(7, '\uacb4', 15).intern();
    }

    static void initTables() {
        stringKey = -4437199664805314479L;
        stringTable = new char[]{};
    }

    // Decodes an entry of the packed character table.
    private static String decodeString(int length, char mask, int offset) {
        char[] buf = new char[length];
        for (int idx = 0; idx < length; idx++) {
            buf[idx] = (char) ((offset + idx < stringTable.length ? stringTable[offset + idx] : 0) ^ idx * stringKey ^ mask);
        }
        return new String(buf);
    }

    public static final class StringDecoder {
        private static char[] charTable;
        public static final String label;

        static {
            initTables();
            label = new StringBuilder().append(StringTable.decodeString(15, '\u442a', 0).intern())
                    .append(decodeValue(false, "", new int[]{}).intern())
                    .append(decodeValue(true, "", new int[]{}).intern()).toString();
        }

        /**
         * Decodes a slice of the character table; params holds offset, length,
         * shift and rotation. The key bits select the per-char increment.
         */
        private static String decodeValue(boolean reverse, String key, int[] params) {
            byte[] bytes = null;
            if (key != null) {
                bytes = key.getBytes(StandardCharsets.ISO_8859_1);
            }
            int offset = params[0];
            int length = params[1];
            int shift = params[2];
            int rotation = params[3];
            char[] source = new char[length];
            System.arraycopy(charTable, offset, source, 0, length);
            char[] decoded;
            if (bytes != null) {
                decoded = new char[length];
                char previous = '\u0000';
                for (int i = 0; i < length; i++) {
                    if (bytes[i] == 1) {
                        decoded[i] = (char) ((source[i] << 1) + 1 - previous);
                    } else {
                        decoded[i] = (char) ((source[i] << 1) - previous);
                    }
                    previous = decoded[i];
                }
            } else {
                decoded = source;
            }
            if (rotation > 0) {
                char[] copy = new char[length];
                System.arraycopy(decoded, 0, copy, 0, length);
                int split = length - rotation;
                System.arraycopy(copy, 0, decoded, split, rotation);
                System.arraycopy(copy, rotation, decoded, 0, split);
            }
            char[] result;
            if (!reverse) {
                result = decoded;
            } else {
                result = new char[length];
                for (int i = 0; i < length; i++) {
                    result[i] = decoded[length - i - 1];
                }
            }
            if (shift > 0) {
                for (int i = 0; i < length; i++) {
                    result[i] -= params[2];
                }
            }
            return new String(result);
        }

        static void initTables() {
            charTable = new char[]{};
        }
    }
}
