/*
 * Builds, once at construction, a URL-encoded string of key and value pieces and exposes it
 * together with an enabled flag. The pieces are the getSdkKey value, the OS name with the release,
 * the app version name, a server-id segment chosen by mode, and the package name. Literal
 * fragments come from decodeString, which reads the shared static char table. Static counter and
 * stateA are stepped modulo 128 by most methods and shared across all instances.
 */
package com.lordatra.smi.sync2;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.lordatra.smi.SmiIntentService;
import com.lordatra.smi.SmiManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Holds the enabled flag and a string made of a base followed by the
 * URL-encoded client, device and app parameters.
 */
public final class ClientInfoParams {
    private boolean enabled;
    private String queryString;
    /**
     * Selects which of three server-id segments buildQuery appends.
     */
    private SyncConfig.ServerMode mode;
    private static int counter;
    private static int stateA = 1;
    /**
     * Indices past the end of this table read as 0 in decodeString.
     */
    private static char[] charTable = new char[]{};
    private static long xorKey = -7870635547014390631L;

    /**
     * mode must be assigned before buildQuery runs, because buildQuery reads this.mode while the
     * constructor is still running.
     */
    public ClientInfoParams(boolean enabled, String appName, SyncConfig.ServerMode mode) {
        this.enabled = enabled;
        this.mode = mode;
        this.queryString = buildQuery(appName);
    }

    private String buildQuery(String appName) {
        // The same decoded fragment is placed before each value in the string below.
        String token = decodeString(1, (char) 0, 34).intern();
        String query = "";
        // A null or empty appName skips all building and returns "" from the end of the method, so
        // getQueryString then yields an empty string.
        if (!(appName == null || appName.isEmpty())) {
            try {
                String verName = "";
                Context mainContext = SmiManager.getInstance().getAppContext();
                PackageInfo pInfo = mainContext.getPackageManager().getPackageInfo(
                        mainContext.getPackageName(), 0);
                // If no package info comes back, verName stays "" and the version value is
                // appended empty.
                if (pInfo != null) {
                    int versionStep = counter + 83;
                    stateA = versionStep % 128;
                    verName = pInfo.versionName;
                }

                StringBuilder infoBuilder = new StringBuilder();
                String info = infoBuilder.append(decodeString(13, (char) 0, 21).intern()).append(token)
                        .append(SmiIntentService.getSdkKey())
                        .append(decodeString(1, (char) 4935, 11).intern())
                        .append(decodeString(9, (char) 11331, 35).intern())
                        .append(token)
                        .append(new StringBuilder().append(DeviceInfo.Os.OS_NAME)
                                .append(Build.VERSION.RELEASE).toString())
                        .append(decodeString(1, (char) 4935, 11).intern())
                        .append(decodeString(9, (char) 0, 44).intern())
                        .append(token)
                        .append(verName)
                        .append(decodeString(1, (char) 4935, 11).intern())
                        .toString();
                // PRIMARY appends serverId once, SECONDARY appends it twice with a separate
                // fragment between the two, and any other mode, null included, uses a different
                // prefix before a single serverId.
                if (mode == SyncConfig.ServerMode.PRIMARY) {
                    StringBuilder sb = new StringBuilder();
                    sb.append(decodeString(11, (char) 0, 0).intern()).append(ServerSettings.serverId).append(decodeString(1, (char) 4935, 11).intern());
                    info += sb.toString();
                } else if (mode == SyncConfig.ServerMode.SECONDARY) {
                    StringBuilder sb = new StringBuilder();
                    sb.append(decodeString(11, (char) 0, 0).intern()).append(ServerSettings.serverId).append(decodeString(5, (char) 58584, 12).intern()).append(ServerSettings.serverId).append(decodeString(1, (char) 4935, 11).intern());
                    info += sb.toString();
                } else {
                    StringBuilder sb = new StringBuilder();
                    sb.append(decodeString(4, (char) 0, 17).intern()).append(ServerSettings.serverId).append(decodeString(1, (char) 4935, 11).intern());
                    info += sb.toString();
                }
                info += decodeString(6, (char) 0, 53).intern() + token
                        + SmiManager.getInstance().getPackageName()
                        + decodeString(1, (char) 4935, 11).intern()
                        + decodeString(15, (char) 38094, 59).intern() + token
                        + decodeString(17, (char) 45135, 74).intern();
                // The whole assembled string is encoded, separators included, and the encoding
                // name is itself a decoded fragment.
                query = URLEncoder.encode(info, decodeString(5, (char) 58813, 91).intern());
                int doneStep = stateA + 123;
                counter = doneStep % 128;
            } catch (PackageManager.NameNotFoundException | UnsupportedEncodingException e) {
                // On either failure query stays "", so the result is appName alone.
                Log.i(decodeString(20, (char) 0, 96).intern(), decodeString(52, (char) 0, 116).intern() + e);
            }
            // appName is prepended without encoding.
            return appName + query;
        }

        int emptyStep = stateA + 49;
        counter = emptyStep % 128;
        return "";
    }

    /**
     * Decodes an obfuscated string from the shared table.
     */
    private static String decodeString(int length, char key, int begin) {
        int next = counter + 37;
        stateA = next % 128;
        char[] cc = new char[length];
        next = counter + 61;
        stateA = next % 128;

        for (int i = 0; i < length;) {
            int step = stateA + 67;
            counter = step % 128;
            if (step % 2 != 0) {
                cc[i] = (char) (int) (((begin + i < charTable.length ? charTable[begin + i] : 0) * (i / xorKey)) + key);
                i += 20;
                continue;
            }
            cc[i] = (char) (int) (((begin + i < charTable.length ? charTable[begin + i] : 0) ^ (i * xorKey)) ^ key);
            i++;
        }

        return new String(cc);
    }

    public final boolean isEnabled() {
        int next = stateA + 37;
        counter = next % 128;
        if (next % 2 == 0) {
            return this.enabled;
        }
        boolean current = this.enabled;
        ((ClientInfoParams) null).superHashCode();
        return current;
    }

    /**
     * The string is the one built in the constructor and is never rebuilt, so later changes to
     * ServerSettings.serverId are not reflected.
     */
    public final String getQueryString() {
        int next = counter + 93;
        stateA = next % 128;
        String s = this.queryString;
        int after = stateA + 57;
        counter = after % 128;
        return s;
    }

    private int superHashCode() {
        return super.hashCode();
    }
}
