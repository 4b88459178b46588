package com.lordatra.smi.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

public final class LocationHelper {
    // Decodes a string from the encoded character table
    private static String decryptString(int length, char xor, int offset) {
        char[] resultChars = new char[length];
        for (int i = 0; i < length; i++) {
            resultChars[i] = (char) (xor ^ ((offset + i < encryptedChars.length ? encryptedChars[offset + i] : 0) ^ ((long) i * decryptKey)));
        }
        return new String(resultChars);
    }

    private static long decryptKey;  // Initialized in static block
    private static char[] encryptedChars;  // Initialized in static block

    static {
        initKeys();
        decryptString(6, (char) 0, 238).intern();
    }

    static void initKeys() {
        decryptKey = 4090570375748120218L;
        encryptedChars = new char[]{};
    }

    private static boolean gpsEnabled = false;
    private static boolean networkEnabled = false;

    @SuppressLint("MissingPermission")
    public static SmiLocation getBestLastLocation(Context context) {
        if (null == context) return null;

        LocationManager mgr;
        try {
            mgr = (LocationManager) context.getSystemService(decryptString(8, '\ub7a2', 0).intern());
        } catch (Exception e) {
            decryptString(41, (char) 21340, 8).intern();
            return null;
        }

        try {
            gpsEnabled = mgr.isProviderEnabled(decryptString(3, (char) 0, 49).intern());
        } catch (Exception e) {
            decryptString(30, '\u4e9c', 52).intern();
        }

        try {
            networkEnabled = mgr.isProviderEnabled(decryptString(7, '\ud47f', 82).intern());
        } catch (Exception e) {
            decryptString(36, (char) 0, 89).intern();
            if (!gpsEnabled && !networkEnabled) {
                return null;
            }
        }

        Location gpsLastKnown = null;
        Location netLastKnown = null;
        if (gpsEnabled) {
            try {
                gpsLastKnown = mgr.getLastKnownLocation(decryptString(3, (char) 0, 49).intern());
            } catch (Exception e) {
                decryptString(29, '\ubae4', 125).intern();
            }
        }
        if (networkEnabled) {
            try {
                netLastKnown = mgr.getLastKnownLocation(decryptString(7, '\ud47f', 82).intern());
            } catch (Exception e) {
                decryptString(33, (char) 0, 154).intern();
            }
        }

        Location ret;
        if (gpsLastKnown != null && netLastKnown != null) {
            ret = gpsLastKnown.getAccuracy() > netLastKnown.getAccuracy() ? netLastKnown : gpsLastKnown;
        } else if (gpsLastKnown != null) {
            ret = gpsLastKnown;
        } else if (netLastKnown != null) {
            ret = netLastKnown;
        } else {
            decryptString(34, (char) 55712, 204).intern();
            return null;
        }
        SmiLocation location = null;
        try {
            location = SmiLocation.getInstance();

            location.setLatitude(ret.getLatitude());
            location.setLongitude(ret.getLongitude());
        } catch (Exception e) {
            decryptString(17, (char) 0, 187).intern();
            return null;
        }
        return location;
    }

}
