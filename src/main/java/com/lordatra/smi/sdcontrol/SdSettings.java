/*
 * Holds process-wide SD status text and state: an Android Context, one message per status code, an
 * available message, a usage template, the last status code asked for, and whether the available
 * message has been produced. The static block fills every message from a character table, and
 * setMessages can replace them all. getStateMessage and getStateMessageSafe map a status code to
 * its message and record the code in currentState. For the available code they may append usage
 * figures drawn from AnalyticsReporter and UsageMeter. isAvailable reads the two flags those calls
 * leave behind.
 */
package com.lordatra.smi.sdcontrol;

import android.content.Context;

import com.lordatra.smi.SdState;
import com.lordatra.smi.metrics.AnalyticsReporter;
import com.lordatra.smi.metrics.UsageMeter;
import com.lordatra.smi.session.ConnectionState;
import com.lordatra.smi.session.SessionState;

public final class SdSettings {
    /**
     * encodedChars and cipherKey are set by initialize() and must be in place before any
     * decodeString call, which is why the static block calls it first.
     */
    private static char[] encodedChars;
    private static Context context;
    private static int stepCounter = 1;
    private static long cipherKey;
    private static String availableMessage;
    private static String defaultMessage;
    private static String state4Message;
    private static String state5Message;
    private static String state6Message;
    private static String state7Message;
    private static String state8Message;
    private static String state9Message;
    private static String usageTemplate;
    /**
     * Starts at -1, meaning no code has been recorded yet; isAvailable treats -1 as not set.
     */
    private static int currentState;
    /**
     * Becomes true only in the available path of getStateMessage and is never set back to false
     * after class initialization.
     */
    private static boolean availableShown;
    private static int branchCounter;

    static {
        initialize();
        // One decoded text serves as the default and as each per-state message until setMessages
        // replaces them.
        String s = decodeString(25, '\u5183', 133).intern();
        decodeString(5, '\uc589', 100).intern();
        availableMessage = decodeString(28, '\0', 105).intern();
        defaultMessage = s;
        state4Message = s;
        state5Message = s;
        state6Message = s;
        state7Message = s;
        state8Message = s;
        state9Message = s;
        usageTemplate = decodeString(9, '\0', 158).intern();
        currentState = -1;
        availableShown = false;
        int counter = stepCounter + 41;
        branchCounter = counter % 128;
        if (counter % 2 == 0) {}
    }

    /**
     * Returns the Context stored by setContext, or null if none was set; parity only drives the
     * counters.
     */
    public static Context getContext() {
        int counter = stepCounter + 89;
        branchCounter = counter % 128;
        Context current;
        if ((counter % 2 == 0 ? 1 : 0) != 1) {
            current = context;
            try {
                // Always throws a NullPointerException.
                ((SdSettings) null).superHashCode();
            } catch (Throwable e) {
                throw e;
            }
        } else {
            current = context;
        }
        int next = branchCounter + 25;
        stepCounter = next % 128;
        if (next % 2 != 0) {}
        return current;
    }

    public static void setContext(Context newContext) {
        int counter = branchCounter + 53;
        stepCounter = counter % 128;
        int parity = counter % 2;
        context = newContext;
        int next = branchCounter + 67;
        stepCounter = next % 128;
        if (next % 2 != 0) {}
    }

    /**
     * Replaces all nine texts at once; nulls are stored as they are and later returned by
     * getStateMessage, and a null or empty usage turns off the usage suffix.
     */
    public static void setMessages(String available, String defaultText, String state4, String state5, String state6, String state7, String state8, String state9, String usage) {
        int counter = branchCounter + 39;
        stepCounter = counter % 128;
        int parity = counter % 2;
        availableMessage = available;
        defaultMessage = defaultText;
        state4Message = state4;
        state5Message = state5;
        state6Message = state6;
        state7Message = state7;
        state9Message = state9;
        state8Message = state8;
        usageTemplate = usage;
        int next = branchCounter + 71;
        stepCounter = next % 128;
        if ((next % 2 != 0 ? 97 : 41) != 41) {
            return;
        }
        try {
            // Always throws a NullPointerException.
            ((SdSettings) null).superHashCode();
            return;
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * Maps a status code to its text, recording it as currentState first. Codes 4 to 9 get their
     * own texts and any other non-available code gets defaultMessage; for example, 5 returns
     * state5Message and 12 returns defaultMessage.
     */
    public static String getStateMessage(int state) {
        int zero = 0;
        decodeString(17, '\0', 0).intern();
        decodeString(18, '\0', 17).intern();
        currentState = state;
        String message;
        if (state != SdState.SD_AVAILABLE.getStatusCode()) {
            // Through the zero local, this test is true only for state 4.
            if ((state != 4 ? 1 : zero) != 1) {
                int counter = branchCounter + 87;
                stepCounter = counter % 128;
                int parity = counter % 2;
                message = state4Message;
            } else if (state == 5) {
                message = state5Message;
            } else if (state == 6) {
                message = state6Message;
            } else {
                int counter;
                if ((state != 7 ? 72 : 80) != 80) {
                    if (state != 8) {
                        if (state != 9) {
                            return defaultMessage;
                        }
                        int next = branchCounter + 47;
                        stepCounter = next % 128;
                        int parity = next % 2;
                        return state9Message;
                    }
                    message = state8Message;
                    counter = stepCounter + 71;
                } else {
                    message = state7Message;
                    counter = stepCounter + 59;
                }
                branchCounter = counter % 128;
                int parity = counter % 2;
            }
        } else {
            int counter = branchCounter + 85;
            stepCounter = counter % 128;
            // For the available code the usage suffix is added when the connection state is ACTIVE
            // or METERED; the labelled block lets ACTIVE skip the METERED test.
            withUsage: {
                ConnectionState connectionState;
                if ((counter % 2 != 0 ? 1 : zero) != 0) {
                    message = availableMessage;
                    connectionState = SessionState.getSettings().getState();
                    if (connectionState == ConnectionState.ACTIVE) {
                        message = decodeString(message);
                        break withUsage;
                    }
                } else {
                    message = availableMessage;
                    connectionState = SessionState.getSettings().getState();
                    ConnectionState active = ConnectionState.ACTIVE;
                    try {
                        // Always throws a NullPointerException.
                        ((SdSettings) null).superHashCode();
                    } catch (Throwable e) {
                        throw e;
                    }
                    if (connectionState == active) {
                        message = decodeString(message);
                        break withUsage;
                    }
                }
                if (connectionState == ConnectionState.METERED) {
                    message = decodeString(message);
                }
            }
            // Set only on this path, and isAvailable needs it before it can return true.
            availableShown = true;
        }
        return message;
    }

    public static int getCurrentState() {
        int counter = stepCounter + 97;
        branchCounter = counter % 128;
        int length;
        int offset;
        if ((counter % 2 == 0 ? 1 : 0) != 1) {
            length = 71;
            offset = 24;
        } else {
            length = 28;
            offset = 72;
        }
        decodeString(length, '\uba4a', offset).intern();
        return currentState;
    }

    /**
     * Records a code directly without building a message, which is what isAvailable later
     * compares.
     */
    public static void setCurrentState(int state) {
        int counter = branchCounter + 115;
        stepCounter = counter % 128;
        int parity = counter % 2;
        decodeString(18, '\0', 17).intern();
        currentState = state;
        int next = branchCounter + 69;
        stepCounter = next % 128;
        if (next % 2 != 0) {}
    }

    // True once the available message was shown and a state other than available has been set.
    public static boolean isAvailable() {
        boolean result;
        if (availableShown) {
            int counter = stepCounter + 5;
            branchCounter = counter % 128;
            int parity = counter % 2;
            // Example: after the available message was shown, setCurrentState(4) makes this true,
            // while the available code or -1 keeps it false.
            if ((currentState == SdState.SD_AVAILABLE.getStatusCode() ? 88 : 85) == 85 && (currentState == -1 ? 27 : 49) == 49) {
                result = true;
                decodeString(26, '\u8c36', 46).intern();
                return result;
            }
        }
        result = false;
        int counter = branchCounter + 39;
        stepCounter = counter % 128;
        int parity = counter % 2;
        decodeString(26, '\u8c36', 46).intern();
        return result;
    }

    /**
     * Same mapping as getStateMessage for non-available codes. For the available code it differs:
     * it appends usage when the connection is TRACKED or METERED rather than ACTIVE, and it does
     * not set availableShown. currentState is updated on every path.
     */
    protected static String getStateMessageSafe(int state) {
        String message;
        if (state != SdState.SD_AVAILABLE.getStatusCode()) {
            message = getStateMessage(state);
        } else {
            int counter = branchCounter + 71;
            stepCounter = counter % 128;
            withUsage: {
                ConnectionState connectionState;
                if ((counter % 2 != 0 ? 1 : 0) != 1) {
                    message = availableMessage;
                    connectionState = SessionState.getSettings().getState();
                    ConnectionState tracked = ConnectionState.TRACKED;
                    int match;
                    try {
                        // Always throws a NullPointerException.
                        ((SdSettings) null).superHashCode();
                        match = connectionState == tracked ? 75 : 57;
                    } catch (Throwable e) {
                        throw e;
                    }
                    if (match == 75) {
                        break withUsage;
                    }
                } else {
                    message = availableMessage;
                    connectionState = SessionState.getSettings().getState();
                    if ((connectionState == ConnectionState.TRACKED ? 92 : 89) == 92) {
                        break withUsage;
                    }
                }
                // Any connection state other than TRACKED or METERED returns the plain available
                // text.
                if (connectionState != ConnectionState.METERED) {
                    decodeString(18, '\0', 17).intern();
                    currentState = state;
                    return message;
                }
            }
            message = decodeString(message);
            int next = stepCounter + 99;
            branchCounter = next % 128;
            int parity = next % 2;
        }
        decodeString(18, '\0', 17).intern();
        currentState = state;
        return message;
    }

    // Appends the usage figures to the message when a usage template is set.
    private static String decodeString(String message) {
        long quotaMb = AnalyticsReporter.getInstance().getStats().getTotalMinutes();
        AnalyticsReporter.getInstance().flushAll();
        long usageMb = UsageMeter.getUsageMb();
        // Nothing is appended when the template is null or empty or the total is not positive; for
        // example, a total of 0 returns message unchanged.
        if ((usageTemplate == null ? 0 : 1) != 0 && !usageTemplate.isEmpty() && (quotaMb <= 0L ? 16 : 39) != 16) {
            int counter = branchCounter + 95;
            stepCounter = counter % 128;
            int parity = counter % 2;
            // Usage must also be positive and the template must hold both markers. Each marker is
            // replaced with the same token, so String.format can take the total first and the
            // usage second.
            if ((usageMb <= 0L ? 0 : 1) == 1 && usageTemplate.contains(decodeString(2, '\u9a39', 35).intern())
                    && usageTemplate.contains(decodeString(2, '\u976a', 37).intern())) {
                int next = stepCounter + 103;
                branchCounter = next % 128;
                int nextParity = next % 2;
                String usage = String.format(usageTemplate.replace(decodeString(2, '\u9a39', 35).intern(), decodeString(2, '\u5d8a', 39).intern())
                        .replace(decodeString(2, '\u976a', 37).intern(), decodeString(2, '\u5d8a', 39).intern()), Long.valueOf(quotaMb),
                        Long.valueOf(usageMb));
                // The last format joins the original message and the usage text into one string.
                message = String.format(decodeString(5, '\0', 41).intern(), message, usage);
            }
        }
        return message;
    }

    // Decodes an obfuscated string from the encoded character table.
    private static String decodeString(int length, char mask, int offset) {
        int counter = stepCounter + 51;
        branchCounter = counter % 128;
        int parity = counter % 2;
        char[] chars = new char[length];
        int index = 0;
        while ((index >= length ? 0 : 1) != 0) {
            int step = stepCounter + 113;
            branchCounter = step % 128;
            int stepParity = step % 2;
            chars[index] = (char) (int) ((offset + index < encodedChars.length ? encodedChars[offset + index] : 0) ^ index * cipherKey ^ mask);
            index++;
            int after = stepCounter + 33;
            branchCounter = after % 128;
            int afterParity = after % 2;
        }
        return new String(chars);
    }

    /**
     * Called first by the static initializer; calling it again sets the same key and table again.
     */
    static void initialize() {
        cipherKey = -6465715228323184496L;
        encodedChars = new char[]{};
    }

    private int superHashCode() {
        return super.hashCode();
    }
}
