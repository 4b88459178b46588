/*
 * Sends GET and POST requests that expect a JSON reply and retries failed attempts up to a count
 * taken from the session settings. Each attempt first calls configureClient, which rebuilds the
 * shared scheme registry, parameters and connection manager only when none exists or a default
 * port changed; a new client is then built on those static objects. Headers come from app, device,
 * session and token state, and a token header in the reply is written back to TokenStore. From API
 * 21 on, a daemon timer aborts the request after readTimeoutSec. The outcome code is kept in
 * lastStatusCode, and the last failure is rethrown unchecked once the retries are used up.
 */
package com.lordatra.smi.net;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.http.AndroidHttpClient;
import android.os.Build;
import android.os.StatFs;
import android.webkit.WebView;

import com.lordatra.smi.SmiIntentService;
import com.lordatra.smi.SmiManager;
import com.lordatra.smi.sync2.Unscrambler;
import com.lordatra.smi.sync2.UrlCacheKeys;
import com.lordatra.smi.sync2.SessionReporter;
import com.lordatra.smi.sync2.StringTable;
import com.lordatra.smi.sync2.SyncConstants;
import com.lordatra.smi.session.SessionSettings;
import com.lordatra.smi.session.SessionState;
import com.lordatra.smi.session.NetworkUtils;
import com.lordatra.smi.internal.SmiController;
import com.lordatra.smi.sync.EventLogger;
import com.lordatra.smi.util.TokenStore;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.util.Enumeration;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.routing.HttpRoutePlanner;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.DefaultHttpRoutePlanner;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public final class HttpClientHelper {

    // Status codes reported through getLastStatusCode().
    private static final int STATUS_OK = 200;
    /**
     * Codes above the HTTP range mark attempts that ended without a usable HTTP status; the catch
     * blocks and the abort timers write them into lastStatusCode in place of the server's code.
     */
    private static final int STATUS_UNKNOWN_HOST = 100011;
    private static final int STATUS_TIMEOUT = 100012;
    private static final int STATUS_INVALID_RESPONSE = 100016;
    private static final int STATUS_SOCKET_ERROR = 100020;

    /**
     * These three are built together by configureClient and reused by every request until a
     * default port changes, or until post clears schemeRegistry after a socket error, which forces
     * a rebuild on the next attempt.
     */
    private static SchemeRegistry schemeRegistry = null;
    private static ClientConnectionManager connectionManager = null;
    private static HttpParams httpParams = null;
    private static String charsetName;
    /**
     * Number of extra attempts after the first: with 2, a request that keeps failing is tried
     * three times in all. Overwritten from the session settings at the start of each get or post.
     */
    private static int retryCount;
    /**
     * Reset to 200 before each attempt, then set to the HTTP status on success or to one of the
     * codes above on failure; a failure outside the caught kinds leaves 200 in place.
     */
    private static int lastStatusCode;
    /**
     * Default ports used when the schemes are registered; configureClient resets either to its
     * standard value when a URL has no explicit port, and any such change forces a rebuild.
     */
    private static int httpPort;
    private static int httpsPort;
    /**
     * Empty until the first request, then fetched from SmiIntentService and cached; it is fetched
     * again on later requests for as long as it stays empty.
     */
    private static String sdkKey;
    /**
     * Null until the first request, then cached for the life of the class; holds "" when no
     * address was found.
     */
    private static String localIp;
    /**
     * Seconds, reloaded from the settings' batch size on every call; used as the request timeout
     * while NetworkUtils.networkFlag is false.
     */
    private static int connectTimeoutSec;
    /**
     * Seconds, used in place of connectTimeoutSec while NetworkUtils.networkFlag is true.
     */
    private static int fallbackTimeoutSec;

    /**
     * Delay in seconds before the abort timer fires on API 21 and above; configureClient copies it
     * from one of the two values above, but only when it rebuilds the client.
     */
    private static int readTimeoutSec;

    private static char[] stringTable;
    private static long stringKey;

    static {
        // Must run before the first decode call, since decode reads stringTable and the next lines
        // already call it.
        loadStringTable();
        connectTimeoutSec = 10;
        fallbackTimeoutSec = 10;
        readTimeoutSec = 10;
        // Charset used both to encode POST bodies and to read response bodies.
        charsetName = decode(5, '\0', 662).intern();
        retryCount = 2;
        lastStatusCode = 200;
        httpPort = 80;
        httpsPort = 443;
        sdkKey = "";
        localIp = null;
    }

    /**
     * Runs once from the static initializer; the two caught kinds leave the table as allocated,
     * and any other throwable is rethrown unchecked, which would fail class initialization.
     */
    static void loadStringTable() {
        try {
            stringKey = 4689058063619546581L;
            // Every decode call must stay inside these 667 chars; the highest one reads 5 chars
            // from offset 662, ending exactly at index 666.
            char[] ch1 = new char[667];
            try {
                ByteBuffer.wrap("".getBytes("")).asCharBuffer().get(ch1, 0, 667);
            } catch (java.io.UnsupportedEncodingException | java.nio.BufferUnderflowException emptied) {
                // The table's data is not part of this source: it stays zero-filled.
            }
            stringTable = ch1;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Builds and executes one GET per attempt with the shared client setup, parses the body as
     * JSON and returns it; failures are rethrown only after the last attempt. With
     * NetworkUtils.networkFlag set, only a single attempt is made.
     */
    public static JSONObject get(Context context, String reqUrl, boolean byPassProxy) {
        decode(13, '\0', 9).intern();

        JSONObject resObj = new JSONObject();

        // Reloaded on each call so settings changes take effect on the next request; the value is
        // in seconds and configureClient turns it into milliseconds or a timer delay.
        connectTimeoutSec = SessionState.getSettings().getBatchSize();
        retryCount = SessionState.getSettings().getRetryCount();

        Throwable throwable = null;

        int attempt = 0;
        while (true) {
            Timer timer = null;
            try {
                lastStatusCode = STATUS_OK;

                // Must come before the client is built, because it may replace connectionManager
                // and httpParams, which the client takes in its constructor.
                configureClient(reqUrl);

                final DefaultHttpClient httpClient = new DefaultHttpClient(
                        connectionManager, httpParams);

                // Only when byPassProxy is false does the client get an explicit
                // DefaultHttpRoutePlanner over the shared registry; otherwise it keeps the planner
                // it creates itself.
                if (!byPassProxy) {
                    final HttpRoutePlanner routePlanner = new DefaultHttpRoutePlanner(
                            schemeRegistry);
                    httpClient.setRoutePlanner(routePlanner);
                }

                final HttpGet httpGet = new HttpGet(reqUrl);

                httpGet.setHeader(decode(12, '\u1923', 171).intern(),
                        decode(16, '\u392e', 183).intern());
                httpGet.setHeader(decode(13, '\u9c62', 199).intern(),
                        decode(7, '\uaee7', 212).intern());
                httpGet.setHeader(decode(9, '\u8691', 83).intern(),
                        getAppVersion(context));

                // The header is skipped when getStorageInfo returned "", which it does on any
                // failure.
                String appSize = getStorageInfo();
                if (!appSize.isEmpty()) {
                    httpGet.setHeader(decode(11, '\uc8da', 219).intern(), appSize);
                }

                // A missing time hash fails the attempt with a plain Exception; that lands in the
                // generic catch, leaves lastStatusCode at 200 and is retried like other failures.
                String timeHash = Unscrambler.currentTimeHash();
                if (timeHash == null) {
                    throw new Exception(decode(21, '\0', 230).intern());
                }
                String token = SessionReporter.getToken();
                if (token != null && !token.isEmpty()) {
                    httpGet.setHeader(decode(10, '\0', 251).intern(), SessionReporter.getToken());
                }
                if (sdkKey.isEmpty()) {
                    sdkKey = SmiIntentService.getSdkKey();
                }

                httpGet.setHeader(decode(13, '\u3bac', 261).intern(), sdkKey);

                httpGet.setHeader(decode(19, '\0', 274).intern(), timeHash);
                httpGet.setHeader(decode(9, '\0', 293).intern(), SyncConstants.Platform.osVersionPrefix + Build.VERSION.RELEASE);

                decode(24, '\0', 302).intern();

                TokenStore.getToken();
                // Sends the token currently held by TokenStore; a token header in the response
                // replaces it further down, so the next request carries the newer value.
                httpGet.setHeader(decode(20, '\ub697', 326).intern(), TokenStore.getToken());

                // The header carries one of two one-character values chosen by the result of
                // NetworkUtils.checkNetwork().
                httpGet.setHeader(decode(8, '\ubebd', 346).intern(),
                        NetworkUtils.checkNetwork() ? decode(1, '\0', 354).intern() : decode(1, '\0', 355).intern());

                httpGet.setHeader(decode(6, '\0', 413).intern(), decode(16, '\u392e', 183).intern());

                httpGet.setHeader(decode(12, '\0', 419).intern(), String.valueOf(SmiController.getInstance().isInstalledFromStore(null)));

                String localIpHeader = decode(9, '\0', 431).intern();
                // Resolved lazily on the first request and reused afterwards, so a later change of
                // address is not picked up.
                if (localIp == null) {
                    localIp = getLocalIpAddress();
                }

                httpGet.setHeader(localIpHeader, localIp);

                // Version >= 21
                if (Build.VERSION.SDK_INT >= 21) {
                    // Scheduled before execute, so the delay covers connecting, waiting for the
                    // response and reading the body; abort makes the blocked call in the request
                    // thread throw, and that exception goes to the catch blocks below.
                    TimerTask timerTask = new TimerTask() {
                        private final long key = 3423091552537261026L;
                        private final char[] table = {};

                        // Unlike decode, this guards the index, so a read past the end of its own
                        // table yields 0 instead of throwing.
                        private String decodeTaskString(int length, char mask, int offset) {
                            char[] dest = new char[length];
                            for (int i = 0; i < length; i++) {
                                dest[i] = (char) ((offset + i < table.length ? table[offset + i] : 0) ^ (i * key) ^ mask);
                            }
                            return new String(dest);
                        }

                        @Override
                        public void run() {
                            // Aborts the request once the read timeout has passed.
                            if (httpGet != null) {
                                decodeTaskString(13, '\uce73', 0).intern();
                                decodeTaskString(13, '\u9dc1', 13).intern();
                                httpGet.abort();
                                lastStatusCode = STATUS_TIMEOUT;
                            }
                        }
                    };
                    // A daemon timer does not keep the process alive; one timer is created per
                    // attempt and cancelled in the finally block.
                    timer = new Timer(true);
                    // Seconds to milliseconds, e.g. a readTimeoutSec of 10 gives a 10000 ms delay.
                    timer.schedule(timerTask, readTimeoutSec * 1000);
                }

                decode(13, '\0', 440).intern();
                final HttpResponse httpResponse = httpClient.execute(httpGet);
                decode(11, '\0', 453).intern();

                boolean isGzipEncoded = false;
                // Scans every response header: the gzip flag needs a case-insensitive name match
                // and an exact value match, and each header matching the token name is stored, so
                // the last one wins.
                Header[] headers = httpResponse.getAllHeaders();
                for (int j = 0; j < headers.length; j++) {
                    Header header = headers[j];
                    decode(14, '\0', 544).intern();
                    decode(16, '\0', 558).intern();

                    if (header.getName().equalsIgnoreCase(decode(16, '\0', 397).intern())
                            && header.getValue().equals(decode(4, '\u8ac1', 393).intern())) {
                        isGzipEncoded = true;
                    } else if (header.getName().equalsIgnoreCase(decode(20, '\ub697', 326).intern())) {
                        TokenStore.setToken(header.getValue());
                    }
                }

                String content = readContent(httpResponse.getEntity(), isGzipEncoded);

                // A body that is not JSON throws here and is reported as STATUS_INVALID_RESPONSE,
                // so an error page never surfaces its HTTP status; a JSON body with a 500 status
                // is returned normally with lastStatusCode 500.
                resObj = new JSONObject(content);

                lastStatusCode = httpResponse.getStatusLine().getStatusCode();

                // Clears any failure from an earlier attempt, so a success after retries is not
                // rethrown.
                throwable = null;
                break;

            } catch (JSONException je) {
                throwable = je;
                lastStatusCode = STATUS_INVALID_RESPONSE;
            } catch (final ConnectTimeoutException connectTimeoutException) {
                throwable = connectTimeoutException;
                lastStatusCode = STATUS_TIMEOUT;
            } catch (final UnknownHostException unknownHostException) {
                throwable = unknownHostException;
                unknownHostException.printStackTrace();
                lastStatusCode = STATUS_UNKNOWN_HOST;
            } catch (final Exception exception) {
                // Any other failure, including a NameNotFoundException from getAppVersion and the
                // exception caused by the timer's abort, keeps whatever lastStatusCode was last
                // written.
                throwable = exception;
            } finally {
                // The timer covers the body as well, and a failed attempt leaves none behind.
                if (timer != null) {
                    timer.cancel();
                }
            }

            decode(12, '\0', 491).intern();
            // With retryCount 2, failures on attempts one and two loop again and the third failure
            // stops (3 > 2); a set network flag stops after the first failure.
            attempt++;
            if (attempt > retryCount || NetworkUtils.networkFlag) {
                break;
            }
        }

        if (throwable != null) {
            // Only the last attempt's failure is rethrown; it escapes unchecked even when it is a
            // checked exception.
            throw sneakyThrow(throwable);
        }

        return resObj;
    }

    // The body as text: a gzipped one is unpacked and read line by line, the reader closed after.
    private static String readContent(HttpEntity entity, boolean isGzipEncoded) throws IOException {
        // The plain path lets EntityUtils read the whole entity; the gzip path unpacks the stream
        // and joins the lines that readLine returns, so line breaks in the body are dropped.
        if (!isGzipEncoded) {
            return EntityUtils.toString(entity, charsetName);
        }
        InputStream is = AndroidHttpClient.getUngzippedContent(entity);
        BufferedReader reader = new BufferedReader(new InputStreamReader(is, charsetName), 8192);
        StringBuilder sb = new StringBuilder();
        String line = null;
        while ((line = reader.readLine()) != null) {
            sb.append(line);
        }
        reader.close();
        return sb.toString();
    }

    /**
     * Returns the first non-loopback IPv4 address in interface enumeration order, or "" when none
     * exists; any exception, including one from a null interface list, also yields "".
     */
    private static String getLocalIpAddress() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress() && (inetAddress instanceof Inet4Address)) {
                        return inetAddress.getHostAddress();
                    }
                }
            }
            return "";
        } catch (Exception ex) {
            decode(13, '\0', 9).intern();
            return "";
        }
    }

    /**
     * Package name, a one-character separator and versionName; a NameNotFoundException propagates
     * to the caller's generic catch and fails that attempt.
     */
    private static String getAppVersion(Context context) throws PackageManager.NameNotFoundException {
        String info = "";
        PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        if (packageInfo != null) {
            info = context.getPackageName() + decode(1, '\u55ce', 82).intern() + packageInfo.versionName;
        }
        return info;
    }

    /**
     * Below API 18 returns only the free space in binary megabytes; from API 18 on returns free
     * and total space joined by a one-character separator. On any failure it logs a storage event
     * and returns "" so the header is left out.
     */
    private static String getStorageInfo() {
        try {
            StatFs statFs = new StatFs(SmiManager.getInstance().getAppContext().getCacheDir().getParent());

            if (Build.VERSION.SDK_INT < 18) {
                // The cast to long comes before the multiply so large volumes do not overflow int:
                // 4096-byte blocks times 262144 free blocks is 1073741824 bytes, giving 1024.
                return String.valueOf((long) statFs.getBlockSize() * statFs.getAvailableBlocks() / 1048576L);
            }

            final long freeBytes = statFs.getBlockSizeLong() * statFs.getAvailableBlocksLong();
            final long totalBytes = statFs.getTotalBytes();

            // Decimal megabytes from API 26 on, binary megabytes before.
            final long unit = Build.VERSION.SDK_INT >= 26 ? 1000000L : 1048576L;

            // For the same 1073741824 free bytes, API 26 and above reports 1073 and earlier
            // versions report 1024.
            return (freeBytes / unit) + decode(1, '\u55ce', 82).intern() + (totalBytes / unit);
        } catch (Exception ex) {
            decode(13, '\0', 9).intern();
            decode(23, '\u3026', 621).intern();
            EventLogger.log(EventLogger.name(EventLogger.Category.STORAGE),
                    EventLogger.name(EventLogger.Level.DEFAULT),
                    decode(18, '\0', 644).intern() + ex, -1);
            return "";
        }
    }

    /**
     * Reports the WebView provider as package name, separator and versionName: from API 26 via
     * WebView.getCurrentWebViewPackage, before that by looking up a fixed package. Returns null
     * when there is no app context, no provider or the package is missing; post calls it only in
     * MODE_C.
     */
    private static String getWebViewVersion() {
        String version;
        if (SmiManager.getInstance().getAppContext() == null) {
            version = null;
        } else {
            try {
                if (Build.VERSION.SDK_INT >= 26) {
                    PackageInfo pInfo = WebView.getCurrentWebViewPackage();
                    version = pInfo == null ? null : pInfo.packageName + decode(1, '\u55ce', 82).intern() + pInfo.versionName;
                } else {
                    PackageInfo pmInfo = SmiManager.getInstance().getAppContext().getPackageManager()
                            .getPackageInfo(decode(18, '\u475e', 574).intern(), 0);
                    version = pmInfo.packageName + decode(1, '\u55ce', 82).intern() + pmInfo.versionName;
                }
            } catch (PackageManager.NameNotFoundException e) {
                decode(13, '\0', 9).intern();
                decode(12, '\0', 592).intern();
                version = null;
            }
        }
        decode(13, '\0', 9).intern();
        decode(17, '\0', 604).intern();

        return version;
    }

    /**
     * Each output char is the table char XORed with i times stringKey and with mask, cut to 16
     * bits by the cast. offset plus length must not exceed the table size of 667, or the array
     * read throws.
     */
    private static String decode(int length, char mask, int offset) {
        char[] dest = new char[length];
        for (int i = 0; i < length; i++) {
            dest[i] = (char) (stringTable[offset + i] ^ (i * stringKey) ^ mask);
        }
        return new String(dest);
    }

    /**
     * Used only on the last POST attempt, where the rewrite keeps everything after the first seven
     * characters and prepends an eight-character string.
     */
    private static boolean needsPrefix(final String url) {
        return url != null && url.contains(decode(7, '\0', 511).intern());
    }

    /**
     * Reflects the most recent attempt of whichever get or post ran last, since all calls share
     * this one field.
     */
    public static int getLastStatusCode() {
        return lastStatusCode;
    }

    /**
     * Differs from get in that the URL is resolved per attempt, the last attempt may rewrite the
     * URL prefix, extra headers depend on mode, a body is sent and the retry rule looks at the
     * failure kind.
     */
    public static JSONObject post(Context context, String reqUrl, String postText, boolean byPassProxy, final CacheMode mode) {
        decode(13, '\0', 9).intern();

        JSONObject resObj = new JSONObject();

        final SessionSettings accountConfig = SessionState.getSettings();
        connectTimeoutSec = accountConfig.getBatchSize();
        retryCount = accountConfig.getRetryCount();

        int currentRetry = 0; // Holds the current number of retry.
        Throwable throwable = null;

        while (true) {
            Timer timer = null;
            try {
                String requestUrl;
                // While the network flag is off, UrlCacheKeys resolves the URL with the retry
                // index, so each attempt may target a different URL; with the flag on, the given
                // URL is used as is.
                if (!NetworkUtils.networkFlag) {
                    requestUrl = UrlCacheKeys.resolveKey(reqUrl, mode, currentRetry);
                } else {
                    requestUrl = reqUrl;
                }

                // On the last attempt the matching URL prefix is replaced.
                if (retryCount == currentRetry) {
                    if (needsPrefix(requestUrl)) {
                        requestUrl = decode(8, '\u0230', 503).intern()
                                + requestUrl.substring(decode(7, '\0', 511).intern().length());
                    }

                    decode(13, '\0', 9).intern();
                    decode(13, '\0', 518).intern();
                    decode(13, '\ue051', 531).intern();
                }

                decode(18, '\0', 153).intern();

                lastStatusCode = STATUS_OK;

                configureClient(requestUrl);

                final DefaultHttpClient httpClient = new DefaultHttpClient(
                        connectionManager, httpParams);

                if (!byPassProxy) {
                    final HttpRoutePlanner routePlanner = new DefaultHttpRoutePlanner(
                            schemeRegistry);
                    httpClient.setRoutePlanner(routePlanner);
                }

                final HttpPost httpPost = new HttpPost(requestUrl);

                httpPost.setHeader(decode(12, '\u1923', 171).intern(),
                        decode(16, '\u392e', 183).intern());
                httpPost.setHeader(decode(13, '\u9c62', 199).intern(),
                        decode(7, '\uaee7', 212).intern());
                httpPost.setHeader(decode(9, '\u8691', 83).intern(),
                        getAppVersion(context));

                String appSize = getStorageInfo();
                if (!appSize.isEmpty())
                    httpPost.setHeader(decode(11, '\uc8da', 219).intern(), appSize);

                if (CacheMode.MODE_A == mode || CacheMode.MODE_B == mode) {
                    // Same name as the app version header set above, so setHeader replaces that
                    // value with SmiManager's package name plus the host app's versionName.
                    String userAgent = decode(9, '\u8691', 83).intern();
                    String version = SmiManager.getInstance().getPackageName();
                    PackageInfo pm = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                    if (pm != null)
                        version = version + decode(1, '\u55ce', 82).intern() + pm.versionName;
                    httpPost.setHeader(userAgent, version);

                    httpPost.setHeader(decode(10, '\0', 92).intern(), Build.MANUFACTURER);

                    httpPost.setHeader(decode(10, '\0', 102).intern(), StringTable.tokenKey);

                    // The header takes one of two fixed values, depending only on whether the mode
                    // is MODE_B.
                    if (CacheMode.MODE_B != mode) {
                        httpPost.setHeader(decode(9, '\0', 112).intern(), decode(5, '\0', 126).intern());
                    } else {
                        httpPost.setHeader(decode(9, '\0', 112).intern(), decode(5, '\0', 121).intern());
                    }

                    // Read again so the token and label headers reflect the settings at the time
                    // of this attempt; each is skipped when null or empty.
                    final SessionSettings accountInfo = SessionState.getSettings();
                    String accountToken = accountInfo.getToken();
                    if (accountToken != null && !accountToken.isEmpty())
                        httpPost.setHeader(decode(9, '\uc2fb', 131).intern(), accountToken);

                    String accountLabel = accountInfo.getLabel();
                    if (accountLabel != null && !accountLabel.isEmpty())
                        httpPost.setHeader(decode(9, '\0', 140).intern(), accountLabel);
                }

                String timeHash = Unscrambler.currentTimeHash();
                if (timeHash == null)
                    throw new Exception(decode(21, '\0', 230).intern());

                String token = SessionReporter.getToken();
                if (token != null && !token.isEmpty())
                    httpPost.setHeader(decode(10, '\0', 251).intern(), SessionReporter.getToken());

                if (sdkKey.isEmpty()) {
                    sdkKey = SmiIntentService.getSdkKey();
                }

                httpPost.setHeader(decode(13, '\u3bac', 261).intern(), sdkKey);
                httpPost.setHeader(decode(19, '\0', 274).intern(), timeHash);
                httpPost.setHeader(decode(9, '\0', 293).intern(), SyncConstants.Platform.osVersionPrefix + Build.VERSION.RELEASE);

                decode(24, '\0', 302).intern();

                TokenStore.getToken();
                httpPost.setHeader(decode(20, '\ub697', 326).intern(), TokenStore.getToken());

                httpPost.setHeader(decode(8, '\ubebd', 346).intern(), NetworkUtils.checkNetwork() ? decode(1, '\0', 354).intern() : decode(1, '\0', 355).intern());

                if (CacheMode.MODE_C == mode) {
                    String webViewVersion = getWebViewVersion();
                    if (webViewVersion != null && !webViewVersion.isEmpty()) {
                        // addHeader appends rather than replaces, so this value is added next to
                        // any header of the same name.
                        httpPost.addHeader(decode(8, '\0', 356).intern(), webViewVersion);
                    }
                    httpPost.setHeader(decode(13, '\uf01b', 364).intern(), decode(1, '\0', 377).intern());
                }

                httpPost.setHeader(decode(6, '\0', 413).intern(), decode(16, '\u392e', 183).intern());
                // The body is encoded with the same charset used to read the response.
                httpPost.setEntity(new StringEntity(postText, charsetName));
                httpPost.setHeader(decode(12, '\0', 419).intern(), String.valueOf(SmiController.getInstance().isInstalledFromStore(null)));

                String localIpHeader = decode(9, '\0', 431).intern();
                if (localIp == null) {
                    localIp = getLocalIpAddress();
                }

                httpPost.setHeader(localIpHeader, localIp);

                // Version >= 21
                if (Build.VERSION.SDK_INT >= 21) {
                    TimerTask timerTask = new TimerTask() {
                        private final char[] table = {};
                        private final int shift = 50;

                        private String decodeTaskBytes(int offset, String data) {
                            try {
                                byte[] bytes = data.getBytes("");
                                int length = bytes.length;
                                char[] dest = new char[length];
                                for (int i = 0; i < length; i++) {
                                    dest[i] = (char) ((bytes[length - 1 - i] + offset < table.length ? table[bytes[length - 1 - i] + offset] : 0) - shift);
                                }
                                return new String(dest);
                            } catch (Throwable t) {
                                throw sneakyThrow(t);
                            }
                        }

                        @Override
                        public void run() {
                            // Aborts the request once the read timeout has passed.
                            if (httpPost != null) {
                                decodeTaskBytes(127, "").intern();
                                decodeTaskBytes(127, "").intern();
                                httpPost.abort();
                                lastStatusCode = STATUS_TIMEOUT;
                            }
                        }
                    };

                    timer = new Timer(true);
                    timer.schedule(timerTask, readTimeoutSec * 1000);
                }

                decode(13, '\0', 440).intern();
                final HttpResponse httpResponse = httpClient.execute(httpPost);
                decode(11, '\0', 453).intern();

                boolean isGzipEncoded = false;

                // Only headers with the encoding name are checked, and the first exact value match
                // ends the search.
                Header[] headers = httpResponse.getHeaders(decode(16, '\0', 397).intern());
                for (Header header : headers) {
                    if (header.getValue().equals(decode(4, '\u8ac1', 393).intern())) {
                        isGzipEncoded = true;
                        break;
                    }
                }

                // Unlike get, which stores the last matching header, post stores only the first
                // one.
                Header hToken = httpResponse.getFirstHeader(decode(20, '\ub697', 326).intern());
                if (hToken != null)
                {
                    TokenStore.setToken(hToken.getValue());
                }

                String content = readContent(httpResponse.getEntity(), isGzipEncoded);

                resObj = new JSONObject(content);

                lastStatusCode = httpResponse.getStatusLine().getStatusCode();

                throwable = null;
                break; // Breaks the while loop if got a good response.
            } catch (JSONException je) {
                throwable = je;
                lastStatusCode = STATUS_INVALID_RESPONSE;
            } catch (final ConnectTimeoutException connectTimeoutException) {
                throwable = connectTimeoutException;
                lastStatusCode = STATUS_TIMEOUT;
            } catch (final UnknownHostException unknownHostException) {
                throwable = unknownHostException;
                unknownHostException.printStackTrace();
                lastStatusCode = STATUS_UNKNOWN_HOST;
            } catch (final SocketException socketException) {
                throwable = socketException;
                // Clearing the registry makes the next configureClient rebuild the registry,
                // parameters and connection manager, shutting down the old manager.
                decode(24, '\0', 467).intern();
                lastStatusCode = STATUS_SOCKET_ERROR;
                schemeRegistry = null;
            } catch (final Exception exception) {
                throwable = exception;
            } finally {
                // The timer covers the body as well, and a failed attempt leaves none behind.
                if (timer != null) {
                    timer.cancel();
                }
            }

            decode(12, '\0', 491).intern();
            // currentRetry counts finished attempts; once it exceeds retryCount no further try is
            // made, whatever the failure.
            currentRetry++;
            if (currentRetry > retryCount)
                break;

            // Timeouts always retry; with the network flag set only socket errors retry as well.
            if (lastStatusCode == STATUS_TIMEOUT || !NetworkUtils.networkFlag)
                continue;

            // Reached only with the network flag on: a JSON, unknown-host or other failure stops
            // here, so with retryCount 2 a first JSONException ends after one attempt.
            if (lastStatusCode != STATUS_SOCKET_ERROR)
                break;
        }

        if (throwable != null) {
            throw sneakyThrow(throwable);
        }
        return resObj;
    }

    /**
     * Parses the URL only to choose ports and to decide whether a rebuild is needed; an explicit
     * port in the URL changes nothing and is not registered. A malformed URL is rethrown unchecked
     * and fails that attempt in the caller.
     */
    private static void configureClient(final String reqUrl) {
        try {
            final URL url = new URL(reqUrl);
            final int port = url.getPort();
            final String applicationProtocol = url.getProtocol();

            boolean schemeClientChanged = false;
            // This is the scheme later registered with the plain socket factory; the second
            // comparison matches the one registered with TlsSocketFactory.
            if (applicationProtocol.equals(decode(4, '\0', 0).intern())) {
                if (port == -1 && httpPort != 80) {
                    schemeClientChanged = true;
                    httpPort = 80;
                }
            } else if (applicationProtocol.equals(decode(5, '\u4354', 4).intern()) && port == -1) {
                if (httpsPort != 443) {
                    schemeClientChanged = true;
                    httpsPort = 443;
                }
            }

            // The fast path keeps the existing client setup, so a change to the timeout settings
            // only takes effect on the next rebuild.
            if (schemeRegistry != null && !schemeClientChanged) {
                decode(13, '\0', 9).intern();
                decode(32, '\ub457', 50).intern();
                return;
            }

            decode(13, '\0', 9).intern();
            decode(28, '\u3138', 22).intern();
            schemeRegistry = new SchemeRegistry();
            schemeRegistry.register(new Scheme(decode(4, '\0', 0).intern(),
                    PlainSocketFactory.getSocketFactory(), httpPort));
            schemeRegistry.register(new Scheme(decode(5, '\u4354', 4).intern(),
                    new TlsSocketFactory(), httpsPort));

            httpParams = new BasicHttpParams();

            // From API 21 on the timeout is enforced by a timer that aborts the request.
            if (NetworkUtils.networkFlag) {
                if (Build.VERSION.SDK_INT < 21) {
                    HttpConnectionParams.setConnectionTimeout(httpParams, fallbackTimeoutSec * 1000);
                    HttpConnectionParams.setSoTimeout(httpParams, fallbackTimeoutSec * 1000);
                } else {
                    readTimeoutSec = fallbackTimeoutSec;
                }
            } else {
                if (Build.VERSION.SDK_INT < 21) {
                    HttpConnectionParams.setConnectionTimeout(httpParams, connectTimeoutSec * 1000);
                    HttpConnectionParams.setSoTimeout(httpParams, connectTimeoutSec * 1000);
                } else {
                    readTimeoutSec = connectTimeoutSec;
                }
            }

            // The previous manager is shut down before it is replaced, which closes the
            // connections it holds.
            if (connectionManager != null) {
                connectionManager.shutdown();
            }

            connectionManager = new ThreadSafeClientConnManager(
                    httpParams, schemeRegistry);
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so the same exception object, checked or not, is thrown
        // unchanged and the method never returns; callers write throw sneakyThrow(t) so the
        // compiler sees the path end.
        throw (T) thrown;
    }
}
