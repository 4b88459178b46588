package com.lordatra.smi.sync2;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.lordatra.smi.SmiManager;
import com.lordatra.smi.metrics.MetricsTracker;
import com.lordatra.smi.net.CacheMode;
import com.lordatra.smi.net.HttpClientHelper;
import com.lordatra.smi.session.NetworkUtils;
import com.lordatra.smi.sync.EventLogger;
import com.lordatra.smi.util.SharedPreferencesStore;

import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class ConfigSyncThread extends Thread {
    private final Context context;
    private int statusCode = -2;
    private static long expiryTime = -1;
    private static boolean initialized = false;
    private static boolean configLoaded = false;

    public ConfigSyncThread(final Context context) {
        this.context = context;
    }

    /**
     * Returns true while the stored sync time still lies in the future.
     */
    protected static boolean isSyncDue() {
        long syncTime = SharedPreferencesStore.getLong(SharedPreferencesStore.prefixKey(decode(17, '\0', 69).intern(), SmiManager.getInstance().getPackageName()), -1L);
        boolean shouldSync;
        if (syncTime > 0) {
            shouldSync = System.currentTimeMillis() < syncTime;
        } else {
            shouldSync = false;
        }
        return shouldSync;
    }

    protected static boolean isConfigLoaded() {
        return configLoaded;
    }

    protected static void clearExpiry(String packageName) {
        expiryTime = -1;
        SharedPreferencesStore.remove(SharedPreferencesStore.prefixKey(decode(4, '\u359e', 0).intern(), packageName));
    }

    protected static long getExpiry() {
        if (expiryTime == -1)
            expiryTime = SharedPreferencesStore.getLong(SharedPreferencesStore.prefixKey(decode(4, '\u359e', 0).intern(), SmiManager.getInstance().getPackageName()), -1L);
        return expiryTime;
    }

    public static void resetExpiry() {
        expiryTime = -1;
    }

    private static void loadAndroidId(int mcc) {
        if (262 == mcc) {
            // For this country code the stored identifier is unscrambled once
            if (initialized) {
                return;
            }
            try {
                String raw = StartupThread.androidId;
                char[] chars = raw.toCharArray();
                int len = raw.length();
                for (int i = 0; i < len; i += 2) {
                    if (i + 1 < len) {
                        char t = chars[i];
                        chars[i] = chars[i + 1];
                        chars[i + 1] = t;
                    }
                }
                raw = new String(chars);

                String digest = Unscrambler.digest(raw);
                StartupThread.androidId = digest;
                initialized = true;
            } catch (Exception e) {
                // the identifier is left unchanged
            }
        } else {
            StartupThread.androidId = Settings.Secure.getString(SmiManager.getInstance().getAppContext().getContentResolver(), decode(10, '\0', 59).intern());
        }
    }

    private static boolean isLongEnough(String str) {
        return str != null && str.length() > 4;
    }

    public final JSONObject buildSimInfoJson() {
        TelephonyManager tm;
        String carrier = null;
        String simString = null;
        tm = (TelephonyManager) context.getSystemService(decode(5, '\0', 631).intern());
        if (tm != null) {
            carrier = tm.getSimOperatorName();
            simString = tm.getSimOperator();
        }
        if (!isLongEnough(simString))
            return null;

        try {
            int mnc = Integer.parseInt(simString.substring(3));
            int mcc = Integer.parseInt(simString.substring(0, 3));
            simString = mcc + decode(1, '\u3828', 636).intern() + mnc;
            loadAndroidId(mcc);
        } catch (NumberFormatException err) {
            // the operator code is sent as reported
        }

        String network = carrier.toLowerCase();
        network = network == null ? "" :
                network.contains(decode(6, '\u1e8c', 689).intern()) ? decode(6, '\u1e8c', 689).intern() :
                        network.contains(decode(8, '\uf0dc', 695).intern()) ? decode(8, '\uf0dc', 695).intern() :
                                network.contains(decode(4, '\u7465', 703).intern()) ? decode(4, '\u7465', 703).intern() :
                                        !network.contains(decode(8, '\ua8c6', 707).intern()) ?
                                                (network.contains(decode(6, '\u5feb', 715).intern()) ? decode(6, '\u5feb', 715).intern() :
                                                        (network.contains(decode(6, '\0', 721).intern()) ? decode(10, '\ud05b', 727).intern() :
                                                                network.contains(decode(3, '\0', 737).intern())
                                                                        || network.contains(decode(4, '\u7c25', 740).intern())
                                                                        || network.contains(decode(4, '\ua619', 744).intern())
                                                                        ? decode(3, '\0', 737).intern() : network)) :
                                                decode(8, '\ua8c6', 707).intern()
        ;

        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put(decode(2, '\uf08e', 660).intern(), network);
            jsonObject.put(decode(7, '\0', 662).intern(), simString);
            jsonObject.put(decode(6, '\u43f0', 669).intern(), SmiManager.getInstance().getPackageName());
            jsonObject.put(decode(3, '\0', 675).intern(), StartupThread.androidId);
            jsonObject.put(decode(2, '\u24ed', 678).intern(), System.currentTimeMillis());
            String source = StartupThread.getPayload();
            if (-1 != expiryTime)
                jsonObject.put(decode(6, '\ucbae', 680).intern(), source + decode(1, '\0', 686).intern() + decode(2, '\u620c', 687).intern());
            else
                jsonObject.put(decode(6, '\ucbae', 680).intern(), source);

            return jsonObject;

        } catch (JSONException ex) {
            throw sneakyThrow(ex);
        }
    }

    /**
     * Stores the failed status for the current package and queues the pending requests.
     */
    private void saveConfig(String sessionId) {
        int status = HttpClientHelper.getLastStatusCode();
        if (status != 200) {
            String suffix = SmiManager.getInstance().getPackageName();
            Map<String, Integer> longs = new HashMap<String, Integer>();
            longs.put(SharedPreferencesStore.prefixKey(decode(9, '\0', 430).intern(), suffix), status);
            if (-2 != statusCode) {
                longs.put(SharedPreferencesStore.prefixKey(decode(15, '\u166f', 439).intern(), suffix), statusCode);
            }
            SharedPreferencesStore.putAllInts(longs);
            if (sessionId != null)
                SharedPreferencesStore.putString(SharedPreferencesStore.prefixKey(decode(13, '\0', 454).intern(), suffix), sessionId);
            StartupThread.queueRequests(suffix);
        }
    }

    @Override
    public final void run() {
        NetworkUtils.busy = false;
        Log.i(decode(20, '\0', 4).intern(), decode(10, '\ub547', 113).intern());

        long start = System.currentTimeMillis();
        long end = 0;

        try {
            JSONObject sim = buildSimInfoJson();
            if (sim == null)
                return;

            String remoteUrl = decode(49, '\0', 123).intern();
            boolean verify = false;
            if (null != StartupThread.remoteConfig) {
                remoteUrl = StartupThread.remoteConfig.getUrl(decode(49, '\0', 123).intern());
                verify = StartupThread.remoteConfig.isEnabled();
            }

            // rejects a malformed address before posting
            new URL(remoteUrl);

            JSONObject json = null;
            json = HttpClientHelper.post(context, remoteUrl, sim.toString(), verify, CacheMode.DEFAULT);
            end = System.currentTimeMillis();

            int http = HttpClientHelper.getLastStatusCode();

            String result = null;

            if (200 != http) {
                StartupThread.status = 0;
                Log.i(decode(20, '\0', 4).intern(), decode(22, '\0', 284).intern() + http);
                int lastStatus = HttpClientHelper.getLastStatusCode();
                if (200 != lastStatus) {
                    statusCode = lastStatus;
                    saveConfig("");
                    try {
                        if (json.has(decode(4, '\0', 334).intern())) {
                            statusCode = json.getInt(decode(4, '\0', 334).intern());
                            Log.i(decode(20, '\0', 4).intern(), decode(10, '\0', 338).intern() + statusCode);
                        }
                        if (json.has(decode(5, '\u36a1', 348).intern())) {
                            result = json.getString(decode(5, '\u36a1', 348).intern());
                        }
                    } catch (JSONException ex) {
                        // values read so far are kept
                    }
                    saveConfig(result);
                    EventLogger.log(EventLogger.name(EventLogger.EventCode.SYNC),
                            EventLogger.name(EventLogger.LogDestination.LOCAL), json.toString(), lastStatus);
                }
            } else {
                Log.i(decode(20, '\0', 4).intern(), decode(12, '\ue60a', 252).intern());
                StartupThread.queueRequests(SmiManager.getInstance().getPackageName());
                JSONObject network = null;
                JSONObject endpoint = null;

                String imsi = null;
                String msisdn = null;
                String iccid = null;
                String email = null;
                String secondaryId = null;

                int flush = -1;
                int suspension = -1;

                // parsing stops at the first malformed field, values read before it are kept
                try {
                    if (json.has(decode(8, '\ub7c6', 516).intern())) {
                        JSONObject user = json.getJSONObject(decode(8, '\ub7c6', 516).intern());
                        email = user.has(decode(3, 't', 524).intern()) ?
                                user.getString(decode(3, 't', 524).intern()) : null;
                        imsi = user.has(decode(4, '\0', 527).intern()) ?
                                user.getString(decode(4, '\0', 527).intern()) : null;

                        msisdn = user.has(decode(5, '\u2f52', 531).intern()) ?
                                user.getString(decode(5, '\u2f52', 531).intern()) : null;

                        iccid = user.has(decode(4, '\0', 536).intern()) ?
                                user.getString(decode(4, '\0', 536).intern()) : null;

                        secondaryId = user.has(decode(9, '\0', 540).intern()) ?
                                user.getString(decode(9, '\0', 540).intern()) : null;

                    }

                    if (json.has(decode(4, '\0', 549).intern())) {
                        endpoint = json.getJSONObject(decode(4, '\0', 549).intern());
                        StartupThread.remoteConfig = new ServerSettings(endpoint);
                    } else {
                        StartupThread.remoteConfig = new ServerSettings();
                    }

                    int expiry = json.has(decode(2, '\u3705', 553).intern()) ? json.getInt(decode(2, '\u3705', 553).intern()) : 5;

                    long minutes = expiry * 60 * 1000;
                    long trigger = System.currentTimeMillis() + minutes;

                    SharedPreferencesStore.putLong(SharedPreferencesStore.prefixKey(decode(17, '\0', 69).intern(), SmiManager.getInstance().getPackageName()), trigger);

                    flush = json.has(decode(4, '\u359e', 0).intern()) ? json.getInt(decode(4, '\u359e', 0).intern()) : -1;
                    result = json.has(decode(9, '\u5d9b', 555).intern()) ? json.getString(decode(9, '\u5d9b', 555).intern()) : null;

                    suspension = json.has(decode(7, '\u56d9', 564).intern()) ? json.getInt(decode(7, '\u56d9', 564).intern()) : -1;
                    if (-1 == suspension || suspension == 0) {
                        suspension = flush * 3; // defaults to three times the flush interval
                    }

                    if (json.has(decode(2, '\u8df9', 571).intern())) {
                        configLoaded = json.getJSONObject(decode(2, '\u8df9', 571).intern()).getBoolean(decode(4, '\0', 527).intern());
                    } else
                        configLoaded = false;

                    network = json.has(decode(3, '\0', 573).intern()) && !json.isNull(decode(3, '\0', 573).intern()) ? json.getJSONObject(decode(3, '\0', 573).intern()) : null;
                    if (network != null) {
                        StartupThread.endpointConfig = new EndpointConfig(network);
                        int rawAndroidId = Integer.parseInt(StartupThread.endpointConfig.getEndpoint());
                        loadAndroidId(rawAndroidId);
                    }
                    Log.i(decode(20, '\0', 4).intern(), decode(19, '\u284b', 576).intern());
                } catch (JSONException ex) {
                    if (StartupThread.remoteConfig == null)
                        StartupThread.remoteConfig = new ServerSettings();

                    if (StartupThread.endpointConfig == null)
                        StartupThread.endpointConfig = new EndpointConfig();
                }

                StartupThread.deviceProfile = null;
                StartupThread.deviceProfile = new AccountInfo(imsi, msisdn, secondaryId, result);

                String suffix = SmiManager.getInstance().getPackageName();
                String key = SharedPreferencesStore.prefixKey(decode(4, '\u359e', 0).intern(), suffix);
                Map<String, Long> longs = new HashMap<String, Long>();
                if (flush != -1) {
                    expiryTime = flush;
                    long scheduled = (0 != flush ? (expiryTime = flush * 60L * 1000L + System.currentTimeMillis()) : flush);
                    longs.put(key, scheduled);
                }
                if (suspension > 0) {
                    long haltTime = suspension * 60L * 1000L + System.currentTimeMillis();
                    longs.put(SharedPreferencesStore.prefixKey(decode(10, '\ud7dc', 595).intern(), suffix), haltTime);
                }
                SharedPreferencesStore.putAllLongs(longs);
                Map<String, String> strings = new HashMap<String, String>();

                try {
                    StringCipher cipher = StringCipher.getInstance();
                    if (email != null && email.length() > 8) {
                        strings.put(SharedPreferencesStore.prefixKey(decode(3, 't', 524).intern(), suffix), cipher.encrypt(email.trim()));
                    }
                    if (imsi != null && imsi.length() > 8) {
                        strings.put(SharedPreferencesStore.prefixKey(decode(4, '\0', 527).intern(), suffix), cipher.encrypt(imsi.trim()));
                    }
                    if (msisdn != null && msisdn.length() > (8)) {
                        strings.put(SharedPreferencesStore.prefixKey(decode(5, '\u2f52', 531).intern(), suffix), cipher.encrypt(msisdn.trim()));
                    }
                    if (iccid != null && iccid.length() > 8) {
                        strings.put(SharedPreferencesStore.prefixKey(decode(4, '\0', 536).intern(), suffix), cipher.encrypt(iccid.trim()));
                    }

                    if (secondaryId != null && secondaryId.length() > 8) {
                        FlagHolder.getInstance().setEnabled(true);
                        strings.put(SharedPreferencesStore.prefixKey(decode(9, '\0', 540).intern(), suffix), cipher.encrypt(secondaryId.trim()));
                    } else {
                        FlagHolder.getInstance().setEnabled(false);
                    }
                } catch (Exception ex) {
                    EventLogger.log(EventLogger.name(EventLogger.EventCode.SYNC),
                            EventLogger.name(EventLogger.LogDestination.LOCAL), decode(16, '\0', 605).intern() + ex, -1);
                }

                if (result != null && !result.isEmpty()) {
                    strings.put(SharedPreferencesStore.prefixKey(decode(9, '\u5d9b', 555).intern(), suffix), result);
                }
                if (endpoint != null) {
                    strings.put(SharedPreferencesStore.prefixKey(decode(4, '\0', 549).intern(), suffix), endpoint.toString());
                }
                if (network != null) {
                    strings.put(SharedPreferencesStore.prefixKey(decode(3, '\0', 573).intern(), suffix), network.toString());
                }

                SharedPreferencesStore.putAllStrings(strings);

                String empty = SharedPreferencesStore.prefixKey(decode(9, '\0', 430).intern(), suffix);
                if (SharedPreferencesStore.contains(empty))
                    SharedPreferencesStore.remove(empty);
                String zero = SharedPreferencesStore.prefixKey(decode(15, '\u166f', 439).intern(), suffix);
                if (!SharedPreferencesStore.contains(zero) == false)
                    SharedPreferencesStore.remove(zero);

                Log.i(decode(20, '\0', 4).intern(), decode(10, '\u0e96', 621).intern());
                StartupThread.status = 1;
                EventLogger.log(EventLogger.name(EventLogger.EventCode.SYNC),
                        EventLogger.name(EventLogger.LogDestination.REMOTE), decode(7, '\ud32b', 264).intern(), -1);

                Log.i(decode(20, '\0', 4).intern(), decode(13, '\u8d51', 271).intern());
            }
        } catch (Exception ex) {
            // the duration is still recorded once the request has completed
        }

        long duration = end - start;
        if (duration <= 0) return;
        MetricsTracker.getInstance().recordDuration(duration);
    }

    static void initCharTable() {
        xorKey = -5500318132522309058L;
        charTable = new char[748];
        try {
            ByteBuffer.wrap("".getBytes(StandardCharsets.ISO_8859_1))
            .asCharBuffer().get(charTable, 0, 748);
        } catch (java.nio.BufferUnderflowException emptied) {
            // The table's data is not part of this source: it stays zero-filled.
        }
    }
    private static long xorKey;
    private static char[] charTable;
    static {
        initCharTable();
    }

    private static String decode(final int len, final char seed, final int offset) {
        char[] buf = new char[len];
        for (int i = 0; i < len; i++) {
            buf[i] = (char) (charTable[offset + i] ^ (int) (xorKey * i) ^ seed);
        }
        return new String(buf);
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
