/*
 * Builds one log message with decode, passes it to SmiController.logInfo, then asks the controller
 * to stop the VPN service with true. The parity of the shared step value chooses which of two
 * decode parameter sets run uses. Both run and decode write the static step and counter fields, so
 * each call changes the values the next call reads. SmiVpnListener.newLog starts this task on a
 * new thread after it sets retryScheduled.
 */
package com.lordatra.smi.internal;

final class DelayedStateRunnable implements Runnable
{
    /**
     * Subtracted after delta is added, so each source char s becomes s + delta - 97, kept to 16
     * bits by the char cast.
     */
    private static int charShift = 97;
    private static int step;
    private static int counter = 1;

    // Decodes an obfuscated string by shifting, rotating and optionally reversing it
    private static String decode(int rotation, int delta, boolean reverse, int length, String source)
    {
        char[] chars = source != null ? source.toCharArray() : null;
        char[] shifted = new char[length];
        int index = 0;
        for (int i = 0; i < length; i++)
        {
            int n = counter + 31;
            step = n % 128;
            // For example, with delta 176 a source 'a' (97) gives 97 + 176 - 97 = 176.
            shifted[i] = (char) (chars[i] + delta);
            shifted[i] -= charShift;
        }
        if (rotation > 0)
        {
            char[] copy = new char[length];
            System.arraycopy(shifted, 0, copy, 0, length);
            // Rotates left by rotation places: with length 5 and rotation 2, abcde becomes cdeab.
            int tail = length - rotation;
            System.arraycopy(copy, 0, shifted, tail, rotation);
            System.arraycopy(copy, rotation, shifted, 0, tail);
        }
        char[] result;
        if (reverse)
        {
            int n = counter + 79;
            step = n % 128;
            result = new char[length];
            for (; index < length; index++)
            {
                int n2 = step + 65;
                counter = n2 % 128;
                result[index] = shifted[length - index - 1];
            }
        }
        else
        {
            result = shifted;
        }
        return new String(result);
    }

    @Override
    public final void run() {
        int n = step + 119;
        counter = n % 128;
        int rotation;
        int delta;
        int length;
        // n is step + 119, so an odd step gives an even n and selects the first parameter set.
        if (n % 2 == 0) {
            SmiController.getInstance();
            rotation = 82;
            delta = 14454;
            length = 31;
        }
        else {
            SmiController.getInstance();
            rotation = 11;
            delta = 176;
            length = 26;
        }
        SmiController.logInfo(decode(rotation, delta, false, length,
                "")
                .intern());
        SmiController.getInstance().stopVpnService(true);
        int n2 = step + 45;
        counter = n2 % 128;
    }
}
