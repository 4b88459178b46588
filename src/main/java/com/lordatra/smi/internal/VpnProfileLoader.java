/*
 * Builds an OpenVPN profile on a background thread from a decoded config template and publishes it
 * through VpnProfileHolder. run() fills the template with the host, the token and two generated
 * credential lines, then parses it with ConfigParser. It then adds app package names to the
 * profile's app list from the constructor's package, controller routes and a stored preference.
 * Every literal string comes from decode(), which reads slices of charTable, so charTable must be
 * filled by the static block before any instance exists.
 */
package com.lordatra.smi.internal;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.lordatra.freezone.FreeZoneManager;
import com.lordatra.smi.net2.ClientChannel;
import com.lordatra.smi.net2.Messages;
import com.lordatra.smi.session.SessionSettings;
import com.lordatra.smi.session.SessionState;
import com.lordatra.smi.sync2.StartupThread;
import com.lordatra.smi.sync2.StringCipher;
import com.lordatra.smi.sync2.Unscrambler;
import com.lordatra.smi.util.SharedPreferencesStore;
import com.lordatra.smi.wrapper.VpnProfileHolder;

import de.blinkt.openvpn.VpnProfile;
import de.blinkt.openvpn.core.ConfigParser;

import java.io.IOException;
import java.io.StringReader;
import java.nio.ByteBuffer;
import java.util.List;

public final class VpnProfileLoader extends Thread {
    /**
     * Only the low 16 bits of each i * xorKey product survive the cast to char in decode, so for i
     * = 0 a character is just charTable[offset] ^ key.
     */
    private static long xorKey = -9080915563297775964L;
    /**
     * Holds every encoded literal; decode reads charTable[offset .. offset + length - 1], and the
     * highest slice used (offset 3226, length 1) is the last of the 3227 slots.
     */
    private static char[] charTable;
    private String authLine;
    private String configTemplate;
    private String host;
    private Context context;
    private String allowedPackage = null;
    private String userId;
    private String token;
    private String deviceId;

    static {
        try {
            char[] table = new char[3227];
            try {
                ByteBuffer.wrap(""
                    .getBytes("ISO-8859-1")).asCharBuffer().get(table, 0, 3227);
            } catch (java.nio.BufferUnderflowException emptied) {
                // The table's data is not part of this source: it stays zero-filled.
            }
            charTable = table;
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    public VpnProfileLoader(Context context, String userId, String deviceId, String host, String token, String allowedPackage) {
        // The template is decoded once per instance, and run() substitutes into it.
        this.configTemplate = decode(1483, '\uc66b', 1467).intern();

        this.context = context;
        this.userId = userId;
        this.deviceId = deviceId;
        this.host = host;
        this.token = token;
        this.allowedPackage = allowedPackage;
    }

    @Override
    public void run() {
        String TAG = decode(14, '\0', 3043).intern();
        // A subclass constructed without a Runnable makes Thread.run() a no-op, so this call adds
        // nothing.
        super.run();
        VpnProfile vpnProfile;
        try {
            // replaceAll reads both decoded patterns as regular expressions and host and token as
            // replacement strings, so a '$' or '\' in either value is treated as a group reference
            // or escape.
            String config = configTemplate.replaceAll(decode(10, '\0', 2950).intern(), host)
                    .replaceAll(decode(12, '\u29d0', 2960).intern(), token);
            // Base64 flag 0 is DEFAULT; the two following replaceAll calls strip every match of
            // two single-character decoded patterns from the encoded text.
            String base = Base64.encodeToString((userId + decode(1, '\u9f51', 2972).intern() + deviceId)
                    .getBytes(decode(5, '\0', 2973).intern()), 0)
                    .replaceAll(decode(1, '\ucd29', 2978).intern(), "")
                    .replaceAll(decode(1, '\0', 2979).intern(), "");
            // The same index picks the message used as the XOR key and is written into authLine
            // ahead of the hex text.
            int keyIndex = ClientChannel.keyIndex();
            // The Base64 text is reversed, XORed with the message bytes, and the result's
            // characters are hex-encoded.
            String base2 = hexEncode(new String(StringCipher.xor(Messages.getMessage(keyIndex).getBytes(),
                    new StringBuilder(base).reverse().toString().getBytes())));
            authLine = decode(27, '\u2421', 2980).intern() + keyIndex + base2;
            config = config.replaceAll(decode(18, '\0', 3007).intern(), authLine.trim());
            // Drawn separately from keyIndex, so the two lines can use different messages.
            int scrambleIndex = ClientChannel.keyIndex();
            String androidId = StartupThread.androidId;
            // A failure here only skips this substitution; the pattern stays in the config and
            // parsing still goes ahead.
            try {
                String scramble = androidId + scrambleIndex + decode(1, '\u9f51', 2972).intern()
                        + Unscrambler.deriveKey(androidId, Messages.getMessage(scrambleIndex));
                config = config.replaceAll(decode(18, '\udb5b', 3025).intern(), scramble.trim());
            } catch (Exception e2) {
                e2.printStackTrace();
            }
            ConfigParser cp = new ConfigParser();
            // If parsing throws IOException or ConfigParseError, the catch blocks below only print
            // it and no profile is stored.
            cp.parseConfig(new StringReader(config));
            vpnProfile = cp.convertProfile();
            SessionSettings cipher = SessionState.getSettings();
            if ((cipher != null && cipher.isReady() && FreeZoneManager.getInstance().isWebApp())
                    || SmiController.getInstance().isInstalledFromStore(allowedPackage)) {
                String message;
                // The empty-package branch and the web-app branch both add this app's own package
                // and log the same decoded message.
                if (allowedPackage == null || allowedPackage.isEmpty()) {
                    vpnProfile.mAllowedAppsVpn.add(context.getPackageName());
                    message = decode(18, '\u034c', 3077).intern();
                } else if (FreeZoneManager.getInstance().isWebApp()) {
                    vpnProfile.mAllowedAppsVpn.add(context.getPackageName());
                    message = decode(18, '\u034c', 3077).intern();
                } else {
                    vpnProfile.mAllowedAppsVpn.add(allowedPackage);
                    message = decode(13, '\uee21', 3095).intern() + allowedPackage;
                }
                Log.i(TAG, message);

                // Routes are appended only when the list is non-null and non-empty.
                List<String> all_others_routes = SmiController.getInstance().getRoutes();
                if (all_others_routes != null && all_others_routes.size() > 0) {
                    vpnProfile.mAllowedAppsVpn.addAll(all_others_routes);
                    Log.i(TAG, decode(14, '\0', 3108).intern() + all_others_routes.toString());
                }
                Log.i(TAG, decode(18, '\0', 3122).intern() + vpnProfile.mAllowedAppsVpn.toString());
            }
            // Runs even when the block above was skipped, so the app's own package is added
            // whenever no other package was given or the given one is this app.
            if (TextUtils.isEmpty(allowedPackage) || allowedPackage.equalsIgnoreCase(context.getPackageName())) {
                vpnProfile.mAllowedAppsVpn.add(context.getPackageName());
            }
            String packages = SharedPreferencesStore.getString(decode(22, '\u3ff8', 3161).intern(), null);
            String[] allowed_packages = null;
            if (packages != null && !packages.isEmpty())
                allowed_packages = packages.split(decode(1, '\ua45d', 3183).intern());
            if (allowed_packages != null) {
                for (String allowed_package1 : allowed_packages) {
                    // The emptiness check happens before trim, so an entry of only spaces is added
                    // as an empty string.
                    if (!allowed_package1.isEmpty()) {
                        vpnProfile.mAllowedAppsVpn.add(allowed_package1.trim());
                        Log.i(TAG, decode(15, '\uab2f', 3140).intern() + allowed_package1.trim());
                    }
                }
            }
            // With false, the listed packages are the apps allowed through the VPN rather than
            // excluded from it.
            vpnProfile.mAllowedAppsVpnAreDisallowed = false;
            vpnProfile.mName = decode(6, '\ua74f', 3155).intern();
            VpnProfileHolder.getInstance().setProfile(vpnProfile);

        } catch (IOException e) {
            e.printStackTrace();
        } catch (ConfigParser.ConfigParseError e) {
            e.printStackTrace();
        }
    }

    /**
     * Each char becomes Integer.toHexString of its code, and one-digit results get a one-character
     * decoded prefix; for example, char 0x0A gives "a" plus that prefix, while 0x41 gives "41"
     * unchanged.
     */
    private static String hexEncode(String input) {
        StringBuilder output = new StringBuilder();
        char[] array = input.toCharArray();
        for (char ch : array) {
            String hex = Integer.toHexString(ch);

            if (hex.length() == 1) {
                output.append(decode(1, '\0', 3226).intern());
            }

            output.append(hex);
        }

        return output.toString();
    }

    // Decodes a string stored in the character table.
    private static String decode(int length, char key, int offset) {
        char[] out = new char[length];
        for (int i = 0; i < length; i++) {
            // For example, decode(1, '\0', 3226) yields charTable[3226] ^ 0 ^ 0, which is the
            // table character unchanged.
            out[i] = (char) (int) (charTable[offset + i] ^ i * xorKey ^ key);
        }
        return new String(out);
    }

    // Rethrows any throwable unchanged, without wrapping checked exceptions.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the throwable is thrown as it is, and the
        // declared return type only lets callers write throw rethrow(t).
        throw (T) thrown;
    }
}
