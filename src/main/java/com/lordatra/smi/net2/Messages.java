/*
 * Maps numeric message codes to text that decode produces at run time from encoded constants,
 * interning each result. Codes 1 and 7 each select their own constant. Code 2 and any unlisted
 * code share the default branch, while codes 3 to 6, 8 and 9 share another branch.
 */
package com.lordatra.smi.net2;

import com.selvarel.block.CharShuffle;

public final class Messages {

    private static long key = 456570308401697739L;
    private static int stateA = 1;
    private static int stateB = 0;

    private static String decode(String strToDecrypt) {
        stateA = ( stateB + 15 ) % 128;
        char[] charArray = null;
        if (strToDecrypt != null)
        {
            charArray = strToDecrypt.toCharArray();
            stateA = ( stateB + 19 ) % 128;
        }
        // CharShuffle reorders the input using the same key; after that, each char from the fifth
        // on is xored with one of the first four chars and a value derived from its position and
        // the key.
        char[] shuffle = CharShuffle.shuffle(key, charArray);
        int i = 4; // the first four chars are not part of the decoded text
        for (;;)
        {
            if (!(i >= shuffle.length))
            {
                stateB = ( stateA + 31 ) % 128;
                shuffle[i] = (char) (shuffle[i] ^ shuffle[i % 4] ^ (i - 4) * key);
                i++;
            }
            else{
                break;
            }
        }
        return new String(shuffle, 4, shuffle.length - 4);
    }

    /**
     * Zero, negative and other unlisted codes raise no error; they return the same text as code 2.
     */
    public static String getMessage(int code) {
        stateA = ( stateB + 19 ) % 128;
        switch (code) {
            case 1:
                final String message = decode("").intern();
                stateA = ( stateB + 55 ) % 128;
                return message;
            case 7:
                String text = decode("").intern();
                stateB = ( stateA + 39 ) % 128;
                return text;
            case 2:
            default:
                return decode("").intern();
            case 3:
            case 4:
            case 5:
            case 6:
            case 8:
            case 9:
                return decode("").intern();
        }
    }
}
