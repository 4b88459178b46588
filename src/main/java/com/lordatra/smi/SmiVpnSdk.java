/*
 * Wraps the SmiController singleton in static calls for sponsored data over a VPN: initialise with
 * a user, context, resource id and messaging type, check VPN permission, start, stop, and read the
 * state or a state code. Each public method gets the controller through
 * SmiController.getInstance() and returns or forwards its result. The static initializer sets
 * xorKey before it builds TAG, because decryptString reads that key. TAG joins a decoded prefix
 * with this class's canonical name. lastSeq and nextSeq are shared static state that most calls
 * rewrite modulo 128.
 */
package com.lordatra.smi;

import android.content.Context;

import com.selvarel.block.CharShuffle;
import com.lordatra.smi.internal.MessagingType;
import com.lordatra.smi.internal.SmiController;
import com.lordatra.smi.internal.VpnType;

public class SmiVpnSdk {

    private static long xorKey;
    private static int lastSeq=0,nextSeq=1;
    public static final String TAG;

    static void initKey() {
        xorKey = -1853482515793035436L;
    }

    static {
        // Must come before the TAG line, because decryptString reads xorKey.
        initKey();
        TAG = decryptString("\ud63d\ub7cb\ud666\u31a8\u88fb\u00de\u4f6d\u2b6b\ubd4b").intern() + SmiVpnSdk.class.getCanonicalName();
        int j= lastSeq +111;
        nextSeq= j  %128;
        if(j%2!=0){}
    }

    public static SdState getCurrentSdState(){
        int f= nextSeq +9;
        lastSeq= f  %128;
        SdState state;
        if((f%2==0?1:0)!=1){
            // Both branches read the same controller state, so the branch taken does not change
            // the returned value.
            state=SmiController.getInstance().getState();
            int d=((SmiVpnSdk)null).hashCode();
        }else{
            state=SmiController.getInstance().getState();
        }
        int dd= lastSeq +1;
        nextSeq= dd  %128;
        if(dd%2!=0){}
        return state;
    }


    /**
     * Starts the VPN at once with VpnType.IN_APP, while the overload that takes reset calls init
     * instead.
     */
    public static void initSponsoredData(final String userName, final Context context, final int resId,
                                         final MessagingType messagingType) {
        int e= nextSeq +79;
        lastSeq= e  %128;
        int ew=e%2;
        SmiController.getInstance().startVpn(userName, context, resId, messagingType, VpnType.IN_APP);
        int r= lastSeq +43;
        nextSeq= r  %128;
        if(r%2!=0){}

    }

    public static void initSponsoredData(final String userName, final Context context, final int resId,
                                         final MessagingType messagingType,
                                         boolean reset) {
        int kk= nextSeq +47;
        lastSeq= kk  %128;
        int ofs=kk%2;
        // reset goes to the controller unchanged; this overload starts no VPN itself.
        SmiController.getInstance().init(userName, context, resId, messagingType, reset);
        int d= nextSeq +17;
        lastSeq= d  %128;
        if(d%2!=0){
            int orv=((SmiVpnSdk)null).hashCode();
        }
    }

    public static boolean isVpnPermissionAccepted() {
        int p= lastSeq +79;
        nextSeq= p  %128;
        int p1=p%2;
        // Returned as the controller reports it.
        boolean accepted=SmiController.getInstance().hasVpnPermission();
        int p2= lastSeq +61;
        nextSeq= p2  %128;
        if(p2%2!=0){}
        return accepted;
    }

    public static void startSponsoredData() {
        int d= nextSeq +75;
        lastSeq= d  %128;
        int hn=d%2;
        // Starting here means resetting the controller session; this method makes no separate
        // start call.
        SmiController.getInstance().resetSession();
        int d2= nextSeq +21;
        lastSeq= d2  %128;
        if(d2%2!=0){
            int oh=((SmiVpnSdk)null).hashCode();
        }
    }

    public static void stopSponsoredData() {
        int r= nextSeq +69;
        lastSeq= r  %128;
        int r1=r%2;
        // Delegates the stop entirely to the controller.
        SmiController.getInstance().stopSd();
        int gh= lastSeq +31;
        nextSeq= gh  %128;
        int r3=gh%2;
    }


    // Returns the state code reported by the controller.
    public static int vpnHealthCheck() {
        int r= nextSeq +57;
        lastSeq= r  %128;
        int r1=r%2;
        SmiController.getInstance();
        // getStateCode is static and is read after getInstance() has been called.
        int result=SmiController.getStateCode();
        int dd= lastSeq +93;
        nextSeq= dd  %128;
        int dasd=dd%2;

        return result;
    }

    // Decodes an obfuscated string literal; the first four chars are the rolling key.
    private static String decryptString(String data) {

        char[] chars = data != null ? data.toCharArray() : null;
        // The characters are first reordered by CharShuffle using xorKey.
        char[] unscrambledChars = CharShuffle.shuffle(xorKey, chars);
        // From index 4 on, each char is XORed with one of the first four chars, as i % 4 cycles 0
        // to 3, and with (i-4) times the key, cut to 16 bits by the char cast; at index 4 that
        // product is 0, so only the first char applies.
        for(int i=4;!(i>=unscrambledChars.length);i++){
            int r= nextSeq +119;
            lastSeq= r  %128;
            int ou=r%2;
            unscrambledChars[i] = (char) (unscrambledChars[i] ^
                    (unscrambledChars[i % 4]) ^
                    (i-4) * xorKey);
        }
        char[] rotatedChars = unscrambledChars;
        // The four key chars are dropped, so the 9-char TAG input gives a 5-char prefix.
        String result = new String(rotatedChars, 4, rotatedChars.length-4);
        int hu= nextSeq +15;
        lastSeq= hu  %128;
        if(hu%2==0){}
        return result;
    }
}
