package com.lordatra.smi.sync2;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.lordatra.smi.SmiManager;
import com.lordatra.smi.metrics.MetricsTracker;
import com.lordatra.smi.net.CacheMode;
import com.lordatra.smi.net.HttpClientHelper;
import com.lordatra.smi.sync.EventLogger;
import com.lordatra.smi.util.SharedPreferencesStore;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the device payload to the configured endpoint via POST (or GET when an
 * account token is available), stores the returned token encrypted, and updates
 * the status flag.
 */
public final class SessionReporter extends Thread {

    private static long stringKey;
    private static char[] stringTable;
    private static String token;
    private int responseCode = -2;
    private String url;
    private final Context context;

    static {
        initTables();
        token = "";
    }

    public SessionReporter(String endpoint, Context context) {
        url = endpoint;
        if (StartupThread.remoteConfig != null) {
            url = StartupThread.remoteConfig.getAccount().isValid()
                    ? StartupThread.remoteConfig.getAccount().getSessionToken()
                    : StartupThread.remoteConfig.resolveUrl(endpoint);
        }

        this.context = context;
    }

    protected static synchronized void setToken(String token) {
        SessionReporter.token = token;
    }

    // Decodes an entry of the packed character table.
    private static String decodeString(int length, char mask, int offset) {
        char[] buf = new char[length];
        for (int i = 0; i < length; i++) {
            buf[i] = (char) ((offset + i < stringTable.length ? stringTable[offset + i] : 0) ^ i * stringKey ^ mask);
        }
        return new String(buf);
    }

    static void initTables() {
        stringKey = 1096939705468645634L;
        stringTable = new char[]{};
    }

    public static synchronized String getToken() {
        return SessionReporter.token;
    }

    @Override
    public final void run() {
        String logTag = SessionReporter.decodeString(17, '\u4647', 0).intern();
        long startTime = System.currentTimeMillis();
        Log.i(logTag, SessionReporter.decodeString(12, '\u0000', 17).intern());
        // Stays 0 when the request never completed, so no duration is recorded.
        long endTime = 0L;
        try {
            ServerSettings.AccountInfo accountInfo = ServerSettings.AccountInfo.DEFAULT;
            boolean secured = false;
            boolean userSet = false;
            String sessionToken = null;
            if(StartupThread.remoteConfig != null) {
                secured = StartupThread.remoteConfig.isSecure();
                StartupThread.remoteConfig.refresh();
                sessionToken = StartupThread.remoteConfig.getAccount().getSessionToken();
                if(StartupThread.remoteConfig.getAccount().isValid() && sessionToken != null && !sessionToken.isEmpty()) {
                    userSet = true;
                }
            }

            JSONObject reqBody = new JSONObject();
            reqBody.put(SessionReporter.decodeString(4, '\u80fa', 29).intern(), Build.MANUFACTURER);
            reqBody.put(SessionReporter.decodeString(5, '\u0000', 33).intern(), Build.MODEL);
            reqBody.put(SessionReporter.decodeString(2, '\u0000', 38).intern(), System.currentTimeMillis());
            reqBody.put(SessionReporter.decodeString(6, '\u0000', 40).intern(), StartupThread.getPayload());
            reqBody.put(SessionReporter.decodeString(3, '\ub932', 46).intern(), StartupThread.androidId);
            reqBody.put(SessionReporter.decodeString(5, '\u0000', 49).intern(), SmiManager.getInstance().getPackageName());
            SessionReporter.decodeString(9, '\u0000', 54).intern();
            SessionReporter.decodeString(14, '\u0000', 63).intern();

            JSONObject responseObj = userSet ? HttpClientHelper.get(this.context, this.url, secured) : HttpClientHelper.post(this.context, this.url, reqBody.toString(), secured, CacheMode.DEFAULT);
            endTime = System.currentTimeMillis();
            SessionReporter.decodeString(14, '\u7f07', 77).intern();
            if(200 != HttpClientHelper.getLastStatusCode()) {
                Log.i(logTag, SessionReporter.decodeString(11, '\u0000', 127).intern());
                StartupThread.status = 0;
                String errorMessage = null;
                try {
                    if(responseObj.has(SessionReporter.decodeString(4, '\u17a9', 216).intern())) {
                        this.responseCode = responseObj.getInt(SessionReporter.decodeString(4, '\u17a9', 216).intern());
                        Log.i(SessionReporter.decodeString(17, '\u4647', 0).intern(), SessionReporter.decodeString(12, '\uf7a9', 220).intern() + this.responseCode);
                    }
                    else if(200 != HttpClientHelper.getLastStatusCode()) {
                        this.responseCode = HttpClientHelper.getLastStatusCode();
                    }

                    if(responseObj.has(SessionReporter.decodeString(13, '\uaaa1', 232).intern())) {
                        errorMessage = responseObj.getString(SessionReporter.decodeString(13, '\uaaa1', 232).intern());
                    }
                }
                catch(JSONException ex) {
                    if(ex.getMessage() != null) {
                        SessionReporter.decodeString(17, '\u4647', 0).intern();
                    }
                }

                int statusCode = HttpClientHelper.getLastStatusCode();
                if(statusCode != 200) {
                    String packageName = SmiManager.getInstance().getPackageName();
                    Map<String, Integer> stores = new HashMap<>();
                    stores.put(SharedPreferencesStore.prefixKey(SessionReporter.decodeString(9, '\u0000', 180).intern(), packageName), statusCode);
                    if(-2 != this.responseCode) {
                        stores.put(SharedPreferencesStore.prefixKey(SessionReporter.decodeString(15, '\u0000', 189).intern(), packageName), this.responseCode);
                    }

                    if(errorMessage != null) {
                        SharedPreferencesStore.putString(SharedPreferencesStore.prefixKey(SessionReporter.decodeString(13, '\uaaa1', 232).intern(), packageName), errorMessage);
                    }

                    SharedPreferencesStore.putAllInts(stores);
                    SharedPreferencesStore.remove(SharedPreferencesStore.prefixKey(SessionReporter.decodeString(4, '\u42e3', 156).intern(), packageName));
                }

                EventLogger.log(EventLogger.name(EventLogger.EventCode.SESSION), EventLogger.name(EventLogger.LogDestination.MAIN), responseObj.toString(), HttpClientHelper.getLastStatusCode());
            }
            else {
                Log.i(logTag, SessionReporter.decodeString(14, '\u0000', 91).intern());
                StartupThread.status = 1;
                try {
                    if(responseObj.has(SessionReporter.decodeString(4, '\u42e3', 156).intern())) {
                        setToken(responseObj.getString(SessionReporter.decodeString(4, '\u42e3', 156).intern()));
                        SessionReporter.decodeString(17, '\u4647', 0).intern();
                        SessionReporter.decodeString(20, '\u39ea', 160).intern();
                    }
                }
                catch(Exception ex) {
                    if(ex.getMessage() != null) {
                        SessionReporter.decodeString(17, '\u4647', 0).intern();
                    }
                    EventLogger.log(EventLogger.name(EventLogger.EventCode.SESSION), EventLogger.name(EventLogger.LogDestination.ERROR), ex.getMessage() == null ? ex.getClass().getSimpleName() : ex.getMessage(), -1);
                }

                String packageName = SmiManager.getInstance().getPackageName();
                try {
                    StringCipher stringCipher = StringCipher.getInstance();
                    if(SessionReporter.token != null && !SessionReporter.token.isEmpty()) {
                        SharedPreferencesStore.putString(SharedPreferencesStore.prefixKey(SessionReporter.decodeString(4, '\u42e3', 156).intern(), packageName), stringCipher.encrypt(SessionReporter.token));
                    }
                }
                catch(Exception ex) {
                    SessionReporter.decodeString(17, '\u4647', 0).intern();
                }

                String sessionKey = SharedPreferencesStore.prefixKey(SessionReporter.decodeString(9, '\u0000', 180).intern(), packageName);
                if(SharedPreferencesStore.contains(sessionKey)) {
                    SharedPreferencesStore.remove(sessionKey);
                }

                sessionKey = SharedPreferencesStore.prefixKey(SessionReporter.decodeString(15, '\u0000', 189).intern(), packageName);
                if(SharedPreferencesStore.contains(sessionKey)) {
                    SharedPreferencesStore.remove(sessionKey);
                }

                Log.i(SessionReporter.decodeString(17, '\u4647', 0).intern(), SessionReporter.decodeString(12, '\u0000', 204).intern());
                EventLogger.log(EventLogger.name(EventLogger.EventCode.SESSION), EventLogger.name(EventLogger.LogDestination.STATUS), SessionReporter.decodeString(7, '\u0000', 105).intern(), -1);
                Log.i(logTag, SessionReporter.decodeString(15, '\u0000', 112).intern());
            }
        }
        catch(Exception ex) {
            EventLogger.log(EventLogger.name(EventLogger.EventCode.SESSION), EventLogger.name(EventLogger.LogDestination.ERROR), ex.getMessage() != null ? ex.getMessage() : ex.getClass().getSimpleName(), -1);
            SessionReporter.decodeString(18, '\u0000', 138).intern();
        }
        long duration = endTime - startTime;
        if(duration <= 0) {
            return;
        }

        MetricsTracker.getInstance().recordDuration(duration);
    }
}
