package com.lordatra.smi.session;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.provider.Settings;

import com.lordatra.smi.SdReason;
import com.lordatra.smi.SdState;
import com.lordatra.smi.SdStateChangeListener;
import com.lordatra.smi.SmiIntentService;
import com.lordatra.smi.SmiResult;
import com.lordatra.smi.internal.SmiController;
import com.lordatra.smi.sdcontrol.SmiResultStore;
import com.lordatra.smi.sync.EventLogger;
import com.lordatra.smi.sync2.StartupThread;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Properties;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;

/**
 * One answer of the sponsored-data gateway (status, reason and the VPN credentials it hands out),
 * and the SDK's session-wide network state: the connect state, the sponsored key and alias sets,
 * the event queues and the executor the sync tasks run on.
 *
 * The gateway is asked at the URL of the system property smi.gateway.url; without it no gateway is
 * reachable. The answer's URL is the server URL the caller checks, else its check URL.
 */
public final class NetworkUtils {
    public enum ConnectState {
        IDLE,
        CONNECTING,
        CONNECTED
    }

    public static final String GATEWAY_PROPERTY = "smi.gateway.url";

    static String logTag = "NetworkUtils";
    static ScheduledFuture<?> task;
    public static boolean busy;
    public static boolean forceRefresh;
    public static boolean legacyCheck;
    public static boolean useLocalHost;
    public static boolean vpnEnabled;
    public static boolean networkFlag;
    public static int networkType = -1;
    public static final Queue<EventLogger> priorityQueue = new LinkedList<>();
    public static final Queue<EventLogger> eventQueue = new LinkedList<>();
    /** The queues EventRelay fills, under the names ReportSyncTask and UploadTask send and clear them by. */
    public static final Queue<EventLogger> pendingReports = priorityQueue;
    public static final Queue<EventLogger> pendingUploads = eventQueue;
    public static final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();

    private static final Set<String> keySet = Collections.synchronizedSet(new HashSet<String>());
    private static final Set<String> aliasSet = Collections.synchronizedSet(new HashSet<String>());
    private static final HashMap<String, HashMap<String, String>> savedParams = new HashMap<>();
    private static volatile ConnectState connectState = ConnectState.IDLE;
    private static volatile Context context;
    private static volatile NetworkUtils last;
    private static volatile boolean stopped = true;
    private static long startTime;
    private static String gatewayUrl = "";

    private int status = SdState.SD_NOT_AVAILABLE.getStatusCode();
    private int reason = SdReason.SD_NOT_AVAILABLE_REASON_UNKNOWN.getCode();
    private String url;
    private String userName;
    private String password;
    private String host;
    private String port;
    private Exception error;
    private static volatile String limit;

    private NetworkUtils() {
    }

    public static void initContext(Context ctx) {
        context = ctx.getApplicationContext();
    }

    /**
     * Asks the gateway whether data is sponsored for the app. A reachable gateway that sponsors it
     * leaves the session CONNECTED with the credentials on the answer.
     */
    public static NetworkUtils request(Context ctx, String server, String appId, String checkUrl,
                                       boolean refresh, String packageName) throws Exception {
        initContext(ctx);
        String gateway = System.getProperty(GATEWAY_PROPERTY, "");
        NetworkUtils answer = new NetworkUtils();
        answer.url = server == null || server.isEmpty() ? checkUrl : server;
        if (gateway.isEmpty()) {
            answer.reason = SdReason.SD_NOT_AVAILABLE_GW_CONNECTION_FAILURE.getCode();
            last = answer;
            return answer;
        }
        gatewayUrl = gateway;
        connectState = ConnectState.CONNECTING;
        String query = "appId=" + enc(appId) + "&package=" + enc(packageName == null || packageName.isEmpty() ? ctx.getPackageName() : packageName) + "&url=" + enc(checkUrl)
                + "&device=" + enc(Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID));
        HttpURLConnection conn = (HttpURLConnection) new URL(gateway + (gateway.contains("?") ? "&" : "?") + query).openConnection();
        try {
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            JSONObject json = new JSONObject(read(conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream()));
            answer.status = json.optInt("status", SdState.SD_NOT_AVAILABLE.getStatusCode());
            answer.reason = json.optInt("reason", SdReason.SD_NOT_AVAILABLE_REASON_UNKNOWN.getCode());
            answer.userName = json.optString("user", null);
            answer.password = json.optString("password", null);
            answer.host = json.optString("host", null);
            answer.port = json.has("port") ? json.getString("port") : null;
            limit = json.optString("limit", null);
            if (json.has("keys")) {
                new KeySetLoader(json.getJSONArray("keys")).run();
            }
            if (json.has("aliases")) {
                new AliasSetLoader(json.getJSONArray("aliases")).run();
            }
        } catch (Exception e) {
            connectState = ConnectState.IDLE;
            throw e;
        } finally {
            conn.disconnect();
        }
        connectState = answer.status == SdState.SD_AVAILABLE.getStatusCode() ? ConnectState.CONNECTED : ConnectState.IDLE;
        last = answer;
        return answer;
    }

    private static String enc(String value) throws Exception {
        return URLEncoder.encode(value == null ? "" : value, "UTF-8");
    }

    private static String read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toString("UTF-8");
    }

    public int getStatus() {
        return status;
    }

    public int getReason() {
        return reason;
    }

    public int getState() {
        return status;
    }

    /** The gateway the last request went to. */
    public static String getUrl() {
        return gatewayUrl;
    }

    public String getCheckUrl() {
        return url;
    }

    public String getUserName() {
        return userName;
    }

    public String getPassword() {
        return password;
    }

    public String getVpnHost() {
        return host;
    }

    public String getPort() {
        return port;
    }

    static Exception getError(NetworkUtils networkUtils) {
        return networkUtils.error;
    }

    /** The quota the gateway said is used up, or null. */
    public static String getLimit() {
        return limit;
    }

    public static ConnectState getConnectState() {
        return connectState;
    }

    static Set<String> getKeySet() {
        return keySet;
    }

    static Set<String> getAliasSet() {
        return aliasSet;
    }

    /**
     * Stores the result and hands it to the SDK's listeners; an error makes it a gateway
     * failure. Returns true when the stored state changed.
     */
    static boolean process(Context ctx, SmiResult result, Exception failure) {
        if (failure != null) {
            result.setSdState(SdState.SD_NOT_AVAILABLE);
            result.setSdReason(SdReason.SD_NOT_AVAILABLE_GW_CONNECTION_FAILURE);
        }
        SmiResult previous = SmiResultStore.getStored();
        SmiResultStore.save(result);
        SmiController.notifyListeners(ctx, result);
        return previous == null || previous.getSdState() != result.getSdState();
    }

    public static void report(Context ctx, SmiResult result, Exception failure) {
        process(ctx, result, failure);
    }

    public static void handleResult(Activity activity, SmiResult result, Exception failure) {
        process(activity, result, failure);
    }

    public static boolean isNotifyRequired(Context ctx, SmiResult result, Exception failure) {
        SmiResult stored = SmiResultStore.getStored();
        return stored == null || stored.getSdState() != result.getSdState();
    }

    /** The listener gets every SD state change of the SDK. */
    public static void registerListener(SdStateChangeListener listener) {
        SmiController.addListener(listener);
    }

    /** A result from the session's stored state: the last gateway answer, else the stored result. */
    public static SmiResult buildResult(int code) {
        SmiResult stored = SmiResultStore.getStored();
        if (stored != null) {
            return stored;
        }
        return last != null ? new SmiResult(last) : new SmiResult();
    }

    public static SmiResult getSmiResult(int code) {
        return buildResult(code);
    }

    /** Starts the session: its start time, then the SDK's startup (config sync and session report). */
    public static void startSession(Context ctx, String app) {
        initContext(ctx);
        stopped = false;
        startTime = System.currentTimeMillis();
        new StartupThread(context).start();
    }

    public static boolean isStopped() {
        return stopped;
    }

    public static long getStartTime() {
        return startTime;
    }

    public static void sendEvent(String name, Properties properties) {
        HashMap<String, String> params = new HashMap<>();
        for (String key : properties.stringPropertyNames()) {
            params.put(key, properties.getProperty(key));
        }
        saveParams(name, params);
        SmiIntentService.sendEventIntent(name, params);
    }

    public static void saveParams(String eventName, HashMap<String, String> params) {
        synchronized (savedParams) {
            savedParams.put(eventName, params);
        }
    }

    public static boolean isEnabled() {
        return !stopped;
    }

    public static boolean isSuspended() {
        return stopped;
    }

    public static boolean hasSponsoredData() {
        return connectState == ConnectState.CONNECTED;
    }

    public static boolean isSdAvailable() {
        SmiResult stored = SmiResultStore.getStored();
        return stored != null && stored.getSdState() == SdState.SD_AVAILABLE;
    }

    public static boolean isAllowedPackage(String packageName) {
        return keySet.isEmpty() || keySet.contains(packageName);
    }

    public static boolean isFiltered(String packageName) {
        return packageName != null && aliasSet.contains(packageName);
    }

    public static void storeKey(String key) {
        keySet.add(key);
    }

    public static void refresh() {
        forceRefresh = true;
    }

    public static boolean shouldSkip() {
        return stopped;
    }

    public static boolean isBlocked(Context ctx) {
        return isAirplaneMode();
    }

    public static void initialize() {
        stopped = false;
    }

    public static void startSync() {
        stopped = false;
    }

    public static void stopSync() {
        stopped = true;
    }

    public static boolean isReportAllowed() {
        return !stopped;
    }

    public static boolean isSyncAllowed() {
        return !stopped;
    }

    public static boolean isUploadAllowed() {
        return !stopped;
    }

    public static boolean isNetworkReady() {
        return hasNetworkAccess();
    }

    private static NetworkInfo activeNetwork() {
        if (context == null) {
            return null;
        }
        ConnectivityManager manager = context.getSystemService(ConnectivityManager.class);
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    public static boolean isNetworkConnected() {
        NetworkInfo info = activeNetwork();
        return info != null && info.isConnected();
    }

    public static boolean isNetworkAvailable() {
        return isNetworkConnected();
    }

    public static boolean isNetworkAvailable(Context ctx) {
        initContext(ctx);
        return isNetworkConnected();
    }

    public static boolean hasConnectivity() {
        return isNetworkConnected();
    }

    public static boolean checkNetwork() {
        return isNetworkConnected();
    }

    public static boolean hasNetworkAccess() {
        return isNetworkConnected() && !isAirplaneMode();
    }

    public static boolean isAirplaneMode() {
        return context != null
                && Settings.Global.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
    }

    public static boolean isVpnActive() {
        if (context == null) {
            return false;
        }
        ConnectivityManager manager = context.getSystemService(ConnectivityManager.class);
        NetworkCapabilities caps = manager == null ? null : manager.getNetworkCapabilities(manager.getActiveNetwork());
        return caps != null && caps.hasTransport(NetworkCapabilities.TRANSPORT_VPN);
    }

    public static boolean isPrimaryActive() {
        return connectState == ConnectState.CONNECTED;
    }

    public static String getHost() {
        return gatewayUrl;
    }

    /** Sessions of at least this many seconds are counted as usage. */
    public static int getThreshold() {
        return 1;
    }

    /** Sessions shorter than this many seconds are counted as short ones. */
    public static int getShortSessionLimit() {
        return 60;
    }

    /** Bytes over the limit that are still let through before the limit is reported. */
    public static int getGraceThreshold() {
        return 1024 * 1024;
    }

    public static void notifyLimitReached(String packageName) {
        SmiResult result = new SmiResult(SdReason.SD_NOT_AVAILABLE_USER_LIMIT_EXCEEDED);
        process(context, result, null);
    }

    /** The TelephonyManager network type as the SDK's network type: 1 for 2G, 2 for 3G, 3 for 4G and later. */
    public static int mapNetworkType(int telephonyType) {
        switch (telephonyType) {
            case 1: case 2: case 4: case 7: case 11: case 16:
                return 1;
            case 3: case 5: case 6: case 8: case 9: case 10: case 12: case 14: case 15: case 17:
                return 2;
            case 0:
                return 0;
            default:
                return 3;
        }
    }
}
