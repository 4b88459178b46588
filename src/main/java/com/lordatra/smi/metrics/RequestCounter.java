/*
 * Keeps two request tallies, picks one on each call by whether the network reports as available,
 * and stores each tally in shared preferences under a key built by decodeString. The constructor
 * restores both tallies once an app context exists. increment bumps one tally and writes it back.
 * reset removes both stored keys and zeroes the fields.
 */
package com.lordatra.smi.metrics;

import com.lordatra.smi.SmiManager;
import com.lordatra.smi.session.NetworkUtils;
import com.lordatra.smi.util.SharedPreferencesStore;

import java.util.ArrayList;
import java.util.List;

public final class RequestCounter {

    /**
     * Volatile so the getters on other threads see the most recently written value.
     */
    private volatile int primaryCount=0, fallbackCount=0;

    public RequestCounter(){
        // Without an app context nothing is read from storage and both tallies start at zero.
        if (primaryCount == 0 && fallbackCount == 0 && SmiManager.getInstance().getAppContext() != null){
            // A missing key leaves that tally at zero instead of reading a default.
            if (SharedPreferencesStore.contains(decodeString("").intern())) {
                primaryCount = SharedPreferencesStore.getInt(decodeString("").intern(), 0);

            }
            if (SharedPreferencesStore.contains(decodeString("").intern())) {
                fallbackCount = SharedPreferencesStore.getInt(decodeString("").intern(), 0);
            }
            return;
        }
        // Decoded strings whose results are not used
        decodeString("").intern();
        decodeString("").intern();
        decodeString("").intern();
    }

    public final void increment() {
        boolean networkAvailable;
        try {
            networkAvailable = NetworkUtils.isNetworkAvailable();
        } catch (Exception e) {
            decodeString("").intern();
            decodeString("").intern();
            networkAvailable = false;
        }
        if (networkAvailable) {
            primaryCount++;
            // The new value is persisted right away, so a later constructor restores it.
            SharedPreferencesStore.putInt(decodeString("").intern(), primaryCount);
            decodeString("").intern();
            decodeString("").intern();
            return;
        }
        fallbackCount++;
        SharedPreferencesStore.putInt(decodeString("").intern(), fallbackCount);
        decodeString("").intern();
        decodeString("").intern();

    }

    public final int getPrimaryCount() {
        return primaryCount;
    }

    public final int getFallbackCount() {
        return fallbackCount;
    }

    protected final void reset() {
        // Remove the stored counters
        List<String> keys = new ArrayList<String>();

        keys.add(decodeString("").intern());
        keys.add(decodeString("").intern());
        // Stored keys are removed before the fields are cleared.
        SharedPreferencesStore.removeAll(keys);

        primaryCount = 0;
        fallbackCount = 0;

    }
    private static long decryptKey = 4876879790146491282L;

    // The first char is the key for the remaining chars
    private static String decodeString(String encodedStr){
        char[] encodedCharArray=encodedStr.toCharArray();
        char key = encodedCharArray.length > 0 ? encodedCharArray[0] : 0; // an empty literal reads as zero
        // Math.max keeps the array length non-negative for empty input, while a three-char input
        // yields two chars.
        char[] decodedCharArray = new char[Math.max(encodedCharArray.length - 1, 0)];
        for (int i = 1; i < encodedCharArray.length; i++)
            decodedCharArray[i-1] = (char) (int) (encodedCharArray[i] ^ i * key ^ RequestCounter.decryptKey);

        return new String(decodedCharArray);

    }
}
