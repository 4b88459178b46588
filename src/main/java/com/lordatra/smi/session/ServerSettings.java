package com.lordatra.smi.session;

import android.content.Context;
import android.os.Build;

import com.lordatra.smi.SmiIntentService;
import com.lordatra.smi.SmiManager;
import com.lordatra.smi.sync2.ConfigSyncThread;
import com.lordatra.smi.sync2.SyncConstants;
import com.lordatra.smi.sync2.Unscrambler;

import java.io.BufferedWriter;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;

import org.json.JSONObject;

/**
 * Posts device information to a server at a configurable interval and caches the outcome.
 */
public class ServerSettings {

    private static char[] encodedChars;

    private static long decodeKey;

    // Counters that only drive the opaque branch conditions below.
    private static int primaryCounter = 1;

    private static int secondaryCounter = 0;

    private int intervalMinutes = 60;
    private long nextCheckTime = 0;

    private boolean reachable = false;
    private boolean active = false;
    private boolean paused = false;
    private boolean checkPending = false;
    private static ServerSettings instance = null;

    static {
        initKeys();
        secondaryCounter = (primaryCounter + 3) % 128;
        if (secondaryCounter % 2 != 0) {
            throw new NullPointerException();
        }
    }

    private ServerSettings() {
    }

    static void initKeys() {
        decodeKey = -2074669705802473540L;
        encodedChars = new char[]{};
    }

    private static String decode(char c, int length, int offset) {
        char[] chars = new char[length];
        secondaryCounter = (primaryCounter + 17) % 128;
        for (int index = 0; index < length; index++) {
            chars[index] = (char) (int) ((offset + index < encodedChars.length ? encodedChars[offset + index] : 0) ^ index * decodeKey ^ c);
        }
        String s = new String(chars);
        secondaryCounter = (primaryCounter + 117) % 128;
        if (secondaryCounter % 2 == 0) { }
        return s;
    }


    public static synchronized ServerSettings getInstance() {
        if (instance == null) {
            synchronized (ServerSettings.class) {
                if (instance == null) {
                    instance = new ServerSettings();
                }
            }
        }
        return instance;
    }


    private boolean shouldCheck() {
        primaryCounter = (secondaryCounter + 85) % 128;
        if (checkPending) {
            decode('\u0000', 16, 0).intern();
            decode('\u0000', 22, 92).intern();
            checkPending = false;
            return true;
        }
        decode('\u0000', 16, 0).intern();
        decode('\u0000', 15, 114).intern();
        if (System.currentTimeMillis() > nextCheckTime) {
            secondaryCounter = (primaryCounter + 11) % 128;
            if (secondaryCounter % 2 == 0) { }
            return true;
        }
        return false;
    }

    private boolean refreshStatus() {
        primaryCounter = (secondaryCounter + 61) % 128;
        if (shouldCheck()) {
            boolean probeFailed = true;
            if (probeServer()) {
                secondaryCounter = (primaryCounter + 11) % 128;
                primaryCounter = (secondaryCounter + 125) % 128;
                probeFailed = false;
            }

            reachable = probeFailed;
            nextCheckTime = System.currentTimeMillis() + (intervalMinutes * 60000);
            decode('\u0000', 16, 0).intern();
            decode('\u0000', 25, 42).intern();
        }
        decode('\u0000', 16, 0).intern();
        decode('\u0000', 20, 129).intern();
        return reachable;
    }

    private static boolean probeServer() {
        boolean result = false;
        decode('\u0000', 16, 0).intern();
        HttpURLConnection conn = null;
        Writer ow = null;
        Writer bw = null;
        // Selects the cleanup: 0 while a throwable is still propagating,
        // 1 after a completed request, 2 after a handled exception.
        int outcome = 0;
        try {
            conn = (HttpURLConnection) new URL(decode('\uc585', 51, 180).intern()).openConnection(Proxy.NO_PROXY);
            conn.setReadTimeout(3000);
            conn.setConnectTimeout(3000);
            conn.setInstanceFollowRedirects(false);
            conn.setRequestMethod(decode('\u0000', 4, 231).intern());
            conn.setRequestProperty(decode('\u38cd', 13, 235).intern(), SmiIntentService.getSdkKey());
            conn.setRequestProperty(decode('\u3db5', 19, 248).intern(), Unscrambler.currentTimeHash());
            conn.setRequestProperty(decode('\u4999', 9, 267).intern(),
                    new StringBuilder().append(SyncConstants.Platform.osVersionPrefix)
                            .append(Build.VERSION.RELEASE).toString());
            conn.setRequestProperty(decode('\u0000', 12, 276).intern(), decode('\udab5', 16, 288).intern());

            Context context = SmiManager.getInstance().getAppContext();
            ConfigSyncThread cSyncThread = new ConfigSyncThread(context);
            JSONObject jsonObj = cSyncThread.buildSimInfoJson();

            OutputStream os = conn.getOutputStream();
            ow = new OutputStreamWriter(os);
            bw = new BufferedWriter(ow);
            bw.write(jsonObj.toString());
            bw.flush();

            int connStatus = conn.getResponseCode();
            decode('\udec3', 15, 304).intern();
            if (HttpURLConnection.HTTP_OK == connStatus
                    || (HttpURLConnection.HTTP_MOVED_TEMP != connStatus
                    && HttpURLConnection.HTTP_MOVED_PERM != connStatus)) {
                result = true;
            }
            outcome = 1;
        } catch (Exception e) {
            decode('\u0000', 12, 330).intern();
            outcome = 2;
        } finally {
            try {
                if (bw != null) {
                    bw.close();
                }
                if (ow != null && (outcome != 0 || !result)) {
                    if (outcome == 2) {
                        secondaryCounter = (primaryCounter + 15) % 128;
                    } else if (outcome == 0) {
                        primaryCounter = (secondaryCounter + 89) % 128;
                    }
                    ow.close();
                }
                if (conn != null) {
                    if (outcome == 0) {
                        secondaryCounter = (primaryCounter + 79) % 128;
                    }
                    conn.disconnect();
                    if (outcome == 2) {
                        primaryCounter = (secondaryCounter + 97) % 128;
                    }
                }
            } catch (Exception e) {
                decode('\u1f82', 11, 319).intern();
            }
        }

        decode('\u68e4', 19, 342).intern();
        return result;
    }

    public final boolean isActive() {
        secondaryCounter = (primaryCounter + 39) % 128;
        if (secondaryCounter % 2 == 0) {
            return this.active;
        }
        throw new NullPointerException();
    }

    protected final void setIntervalMinutes(int intervalMinutes) {
        primaryCounter = (secondaryCounter + 35) % 128;
        decode('\u0000', 16, 0).intern();
        decode('\ue81d', 26, 16).intern();
        this.intervalMinutes = intervalMinutes;
        secondaryCounter = (primaryCounter + 65) % 128;
        if (secondaryCounter % 2 == 0) { }
    }

    protected final void setActive(boolean active) {
        secondaryCounter = (primaryCounter + 1) % 128;
        decode('\u0000', 16, 0).intern();
        decode('\u0000', 25, 67).intern();
        this.active = active;
        secondaryCounter = (primaryCounter + 71) % 128;
        if (secondaryCounter % 2 == 0) { }
    }

    protected final void setPaused(boolean paused) {
        secondaryCounter = (primaryCounter + 121) % 128;
        if (secondaryCounter % 2 != 0) {
            this.paused = paused;
            throw new NullPointerException();
        } else {
            this.paused = paused;
        }
        secondaryCounter = (primaryCounter + 47) % 128;
        if (secondaryCounter % 2 == 0) { }
    }

    protected final boolean checkReachable() {
        boolean paused = this.paused;
        if (!paused) {
            secondaryCounter = (primaryCounter + 39) % 128;
            if (secondaryCounter % 2 != 0) {
                throw new NullPointerException();
            }
            if (active && !refreshStatus()) {
                primaryCounter = (secondaryCounter + 107) % 128;
                secondaryCounter = (primaryCounter + 109) % 128;
                decode('\u0000', 16, 0).intern();
                decode('\u0000', 31, 149).intern();
                return true;
            }
        }
        primaryCounter = (secondaryCounter + 13) % 128;
        decode('\u0000', 16, 0).intern();
        decode('\u0000', 31, 149).intern();
        return false;
    }

    public final void requestCheck() {
        primaryCounter = (secondaryCounter + 5) % 128;
        if (primaryCounter % 2 == 0) {
            checkPending = false;
        } else {
            checkPending = true;
        }
    }
}
