package com.lordatra.smi.session;

/**
 * Decodes a fixed set of twenty-character strings, selected by index.
 */
public final class StringTable {

    private static char[] rawValues = {};

    private static long key = 5484946001081887934L;
    // Counters that only drive the opaque branch conditions below.
    private static int secondaryCounter = 0;
    private static int primaryCounter = 1;

    private static String decode(char c, int length, int offset) {
        secondaryCounter = (primaryCounter + 81) % 128;
        int index = 0;
        char[] chars;
        if (secondaryCounter % 2 == 0) {
            chars = new char[length];
        } else {
            chars = new char[length];
            index = 1;
        }
        while (index < length) {
            secondaryCounter = (primaryCounter + 69) % 128;
            if (secondaryCounter % 2 == 0) {
                chars[index] = (char) (int) ((offset + index < rawValues.length ? rawValues[offset + index] : 0) ^ index * key ^ c);
                index++;
            } else {
                chars[index] = (char) (int) ((offset % index < rawValues.length ? rawValues[offset % index] : 0) / (index ^ key) + c);
                index += 31;
            }
            secondaryCounter = (primaryCounter + 17) % 128;
        }
        return new String(chars);
    }


    public static String getString(int index) {

        secondaryCounter = (primaryCounter + 81) % 128;

        switch (index) {
            default:
                return decode('\ubd83', 20, 180).intern();
            case 1:
                return decode('\u0000', 20, 0).intern();
            case 2:
                return decode('\u1597', 20, 20).intern();
            case 3: {
                String value = decode('\u0000', 20, 40).intern();
                secondaryCounter = (primaryCounter + 3) % 128;
                if (secondaryCounter % 2 != 0) {
                    throw new NullPointerException();
                }
                return value;
            }
            case 4:
                return decode('\u0000', 20, 60).intern();
            case 5:
                return decode('\u46f8', 20, 80).intern();
            case 6:
                return decode('\u0000', 20, 100).intern();
            case 7:
                return decode('\u65fa', 20, 120).intern();
            case 8: {
                String value = decode('\u85c3', 20, 140).intern();
                secondaryCounter = (primaryCounter + 99) % 128;
                if (secondaryCounter % 2 == 0) { }
                return value;
            }
            case 9:
                return decode('\u0000', 20, 160).intern();
        }
    }
}
