/*
 * Builds a request token whose form is chosen by a config value: either the session label as it
 * stands, or a seed cut from that label mixed with a signature drawn from a digest over the label,
 * a host, the package name and a channel id or minute string. buildToken is the only public entry;
 * the private helpers read the SessionState, SmiManager, ClientChannel and NetworkUtils statics
 * and return their parts to it. Text constants come from decodeText. The static counters
 * tickCounter and tickOffset are rewritten mod 128 by nearly every method, and their parity steers
 * some branches, so a result can depend on which calls ran before it.
 */
package com.lordatra.smi.token;

import com.lordatra.smi.session.ConfigConstants;
import com.lordatra.smi.session.NetworkUtils;
import com.lordatra.smi.session.SessionState;
import com.lordatra.smi.net2.ClientChannel;
import com.lordatra.smi.SmiManager;
import com.lordatra.smi.sync2.Unscrambler;

import java.net.URI;

public final class TokenBuilder {
    /**
     * decodeText multiplies this key by the character index; after the char cast only the low 16
     * bits of each product affect the output.
     */
    private static long xorKey = 8244861480154814479L;
    // Rolling counters; their parity selects between the branches below.
    private static int tickCounter;
    /**
     * tickCounter starts at 0 and tickOffset at 1; every later update takes a value mod 128, so
     * both stay in 0..127.
     */
    private static int tickOffset = 1;
    /**
     * decodeText reads 0 for any position at or past the end of this array.
     */
    static private char[] encodedTable = {};

    private static String mixSegments(String first, String second) {
        // Every mixed result starts with this three-character prefix.
        StringBuilder mixed = new StringBuilder(decodeText(3, 211, '\ue24f').intern());
        try {
            // Interleaves the parts: first "ABCDEFGH" and second "123456789" give prefix +
            // "ABCDEF123456GH789".
            mixed.append(first.substring(0, 6));
            mixed.append(second.substring(0, 6));
            mixed.append(first.substring(6));
            mixed.append(second.substring(6));
            int step = tickCounter + 123;
            // The counter step here runs only when all four substrings succeed.
            tickOffset = step % 128;
        }
        catch(IndexOutOfBoundsException ignored) {
            decodeText(20, 0, '\0').intern();
            decodeText(34, 267, '\0').intern();
        }
        decodeText(20, 0, '\0').intern();
        decodeText(12, 301, '\u6187').intern();
        String result = mixed.toString();
        int step = tickOffset + 55;
        tickCounter = step % 128;
        return result;
    }

    /**
     * Threads key characters 3, 0, 2 and 1 between the segments: key "WXYZ", first "abcdefgh" and
     * second "12345678" give prefix + "ZabcdefW1234YghX5678".
     */
    private static String mixSegmentsWithKey(String first, String second, String key) {
        StringBuilder mixed = new StringBuilder(decodeText(3, 211, '\ue24f').intern());
        decodeText(20, 0, '\0').intern();
        decodeText(12, 214, '\0').intern();
        decodeText(13, 226, '\0').intern();
        decodeText(9, 239, '\0').intern();
        if(key != null)
        {
            int step = tickOffset + 1;
            tickCounter = step % 128;
            // The parity of the new step picks whether keys shorter than 3 or shorter than 4 make
            // the method return an empty string.
            if (step % 2 != 0 ? key.length() < 3 : key.length() < 4) {
                decodeText(20, 0, '\0').intern();
                decodeText(19, 248, '\0').intern();
                return "";
            }
        }

        if(first == null) {
            int step = tickOffset + 47;
            tickCounter = step % 128;
            if (first.isEmpty()) {
                decodeText(20, 0, '\0').intern();
                decodeText(19, 248, '\0').intern();
                return "";
            }
        }

        if(second == null)
        {
            int step = tickCounter + 41;
            tickOffset = step % 128;
            if (second.isEmpty()) {
                decodeText(20, 0, '\0').intern();
                decodeText(19, 248, '\0').intern();
                return "";
            }
        }

        try {
            mixed.append(key.charAt(3));
            mixed.append(first.substring(0, 6));
            mixed.append(key.charAt(0));
            mixed.append(second.substring(0, 4));
            mixed.append(key.charAt(2));
            mixed.append(first.substring(6));
            mixed.append(key.charAt(1));
            mixed.append(second.substring(4));
        }
        catch(IndexOutOfBoundsException ignored) {
            decodeText(20, 0, '\0').intern();
            decodeText(34, 267, '\0').intern();
        }
        decodeText(20, 0, '\0').intern();
        decodeText(12, 301, '\u6187').intern();

        return mixed.toString();
    }

    // Decodes a slice of the encoded table with the index-scaled key and the given mask.
    static private String decodeText(int length, int startIndex, char mask) {
        // Both updates in this method set tickOffset from tickCounter without changing
        // tickCounter, so each loop pass writes the same value.
        int step = tickCounter + 103;
        tickOffset = step % 128;
        char[] decoded = new char[length];
        for (int index = 0; index < length; index++)
        {
            int tick = tickCounter + 1;
            tickOffset = tick % 128;
            // Each output character is the table entry XOR index*xorKey XOR mask; at index 0 the
            // key term is 0, so the first character is just the table entry XOR mask.
            decoded[index] = (char) (int) ((startIndex + index < encodedTable.length ? encodedTable[startIndex + index] : 0) ^
                                    index * xorKey ^ mask);
        }
        return new String(decoded);
    }

    public static String buildToken(int config, URI uri) {
        int step = tickOffset + 101;
        tickCounter = step % 128;
        // Adds the timeout to the milliseconds since NetworkUtils' start time and divides by
        // 60000: 120000 plus 180000 elapsed gives 5. The short cast wraps results above 32767.
        short minutes = (short)((SessionState.getInstance().getTimeout() +
                (System.currentTimeMillis() - NetworkUtils.getStartTime())) / 60000);
        String minutesStr = String.format(decodeText(4, 66, '\0').intern(),
                minutes);
        decodeText(20, 0, '\0').intern();
        decodeText(13, 70, '\0').intern();
        decodeText(8, 83, '\0').intern();
        decodeText(20, 91, '\u08ac').intern();
        String token = "";

        // The branches are tried in order and the first match wins; a config matching none returns
        // the empty string.
        if (ConfigConstants.primary.getValue() == config) {
            token = SessionState.getInstance().getLabel();
        }
        else if (ConfigConstants.secondary.getValue() == config) {
            int branchStep = tickOffset + 25;
            tickCounter = branchStep % 128;
            token = mixSegments(getSessionSeed(), buildHostSignature(uri));
        }
        else if (ConfigConstants.threshold.getValue() <= config) {
            int branchStep = tickOffset + 125;
            tickCounter = branchStep % 128;
            token = mixSegmentsWithKey(getSessionSeed(),
                    buildKeyedSignature(minutesStr, uri), minutesStr);
        }
        return token;
    }


    private static String buildHostSignature(URI uri) {
        // A null or empty channel id only triggers decodeText calls; the signature is still built
        // with whatever getChannelId returns.
        if (ClientChannel.getChannelId() == null)
        {
            decodeText(20, 0, '\0').intern();
            decodeText(15, 313, '\0').intern();
        }
        else
        {
            int step = tickOffset + 99;
            tickCounter = step % 128;
            if (ClientChannel.getChannelId().isEmpty()) {
                decodeText(20, 0, '\0').intern();
                decodeText(15, 313, '\0').intern();
            }
        }

        StringBuilder signature = new StringBuilder();
        String token = SessionState.getInstance().getLabel();
        try {
            // The digest input is the label from index 8 on, then the URI host, the package name
            // and the channel id; a label shorter than 8 throws here and yields an empty
            // signature.
            String digest = Unscrambler.digest(
                    token.substring(8) + uri.getHost() +
                    SmiManager.getInstance().getPackageName() +
                    ClientChannel.getChannelId());
            // Takes digest characters 3, 6, ..., 36, twelve in total; a shorter digest ends the
            // loop through the catch with a partial signature.
            for (int index = 3; index < 39; index += 3) {
                int step = tickCounter + 45;
                tickOffset = step % 128;
                signature.append(digest.charAt(index));
            }
        }
        catch (Exception ignored) {
            decodeText(20, 0, '\0').intern();
            decodeText(41, 146, '\0').intern();
        }
        decodeText(20, 0, '\0').intern();
        decodeText(10, 187, '\0').intern();
        decodeText(10, 328, '\u67e5').intern();
        ClientChannel.getChannelId();
        return signature.toString();
    }

    private static String buildKeyedSignature(String minutesStr, URI uri) {
        int step = tickCounter + 81;
        tickOffset = step % 128;
        String sessionLabel = SessionState.getInstance().getLabel();
        // step is even whenever tickCounter is odd (tickCounter 3 gives 84); the resulting
        // NullPointerException is not caught here or in buildToken.
        if (step % 2 == 0) {
            // An even tick fails here on purpose.
            ((TokenBuilder) null).superHashCode();
        }

        if(minutesStr == null)
        {
            decodeText(20, 0, '\0').intern();
            decodeText(18, 111, '\u02e3').intern();
            return "";
        }


        if(!minutesStr.isEmpty()) {
            boolean useUriHost = false;
            if (uri != null) {
                int hostStep = tickCounter + 1;
                tickOffset = hostStep % 128;
                // The URI host is used only when a URI is given and either the local-host flag is
                // off or a sync is pending; otherwise a decoded constant host is used.
                useUriHost = !NetworkUtils.useLocalHost || SmiManager
                        .getInstance().isPendingSync();
            }
            String host;
            if (useUriHost) {
                host = uri.getHost();
            } else {
                host = decodeText(17, 129, '\0').intern();
                int hostStep = tickOffset + 43;
                tickCounter = hostStep % 128;
            }
            StringBuilder signature = new StringBuilder();
            try {
                String digest =
                        Unscrambler.digest(sessionLabel.substring(8) + host +
                                SmiManager.getInstance().getPackageName() + minutesStr);
                // tickCounter does not change inside the loop, so every pass takes the same
                // stride: odd picks indices 3, 8, ..., 38 (eight characters), even picks 3 and 29
                // (two).
                for (int index = 3; index < 39; ) {
                    int loopStep = tickCounter + 43;
                    tickOffset = loopStep % 128;
                    if ((loopStep % 2) != 0) {
                        signature.append(digest.charAt(index));
                        index += 5;
                    } else {
                        signature.append(digest.charAt(index));
                        index += 26;
                    }
                }
            }
            catch (Exception ignored) {
                decodeText(20, 0, '\0').intern();
                decodeText(41, 146, '\0').intern();
            }
            decodeText(20, 0, '\0').intern();
            decodeText(10, 187, '\0').intern();
            decodeText(14, 197, '\ub896').intern();
            return signature.toString();
        }
        decodeText(20, 0, '\0').intern();
        decodeText(18, 111, '\u02e3').intern();
        return "";
    }

    private static String getSessionSeed() {
        int step = tickCounter + 85;
        tickOffset = step % 128;
        String sessionLabel = SessionState.getInstance().getLabel();
        String head = "";
        String tail = "";
        try {
            // The seed is label characters 2..7 plus everything from index 18: a 24-character
            // label gives 6 + 6 = 12 characters.
            head = sessionLabel.substring(2, 8);
            tail = sessionLabel.substring(18);
            int seedStep = tickOffset + 27;
            tickCounter = seedStep % 128;
        }
        catch(IndexOutOfBoundsException ignored) {
            decodeText(20, 0, '\0').intern();
            decodeText(33, 20, '\0').intern();
        }
        String seed = head + tail;
        decodeText(20, 0, '\0').intern();
        decodeText(13, 53, '\0').intern();
        return seed;
    }

    /**
     * Returns Object's identity hash; its only call in this class is made through a null reference
     * in buildKeyedSignature.
     */
    private int superHashCode() {
        return super.hashCode();
    }
}
