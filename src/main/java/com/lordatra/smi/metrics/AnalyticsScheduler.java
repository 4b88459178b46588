/*
 * Decides when analytics reports go to the host returned by NetworkUtils and keeps one undelivered
 * report in SharedPreferencesStore until it is posted. The constructor restores the pending flag,
 * the next send time on the elapsed-realtime clock and the last sync time, then arms an
 * AlarmManager alarm whose PendingIntent targets SmiIntentService. When the alarm is handled,
 * sendWithRetry builds a fresh report if the send time has passed and posts it. A failed post
 * stores the report through cacheData, and sendAnalytics posts that stored report later. Each path
 * that changes the send time persists it, and sendWithRetry always re-arms the alarm in its
 * finally block.
 */
package com.lordatra.smi.metrics;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.SystemClock;

import com.lordatra.smi.SmiIntentService;
import com.lordatra.smi.SmiManager;
import com.lordatra.smi.net.CacheMode;
import com.lordatra.smi.net.HttpClientHelper;
import com.lordatra.smi.session.SessionSettings;
import com.lordatra.smi.session.SessionState;
import com.lordatra.smi.session.NetworkUtils;
import com.lordatra.smi.sync2.StartupThread;
import com.lordatra.smi.util.SharedPreferencesStore;

import java.net.HttpURLConnection;

/**
 * Scheduler that tracks when it's time to send analytics and manages the cache
 * Cache will be nullified when sent, if send fails then will be retried if timer expired
 */
public final class AnalyticsScheduler{

    private static long xorKey = -996415960228817611L;
    private static char[] encodedChars = {};
    private AlarmManager alarmManager;
    /**
     * True while a report is stored under the pending-report key; it is cleared only after an HTTP
     * 200 in sendAnalytics.
     */
    private boolean sent;
    /**
     * Absolute time on the SystemClock.elapsedRealtime clock, so the alarm uses ELAPSED_REALTIME
     * rather than wall-clock time.
     */
    private long nextSendTime;
    /**
     * Wall-clock milliseconds, unlike nextSendTime.
     */
    private long lastSyncTime;

	public AnalyticsScheduler(){
        SessionSettings settings = SessionState.getSettings();
        // Delay is the settings value times 60000 ms, e.g. 15 gives now + 900000; this is only the
        // fallback when no time was stored.
        long nextTime = SystemClock.elapsedRealtime() + (settings.getTimeoutSeconds()*60*1000);
        // Only the key's presence is checked, so a stored report of any content counts as pending.
        sent = SharedPreferencesStore.contains(decode(20, '\0', 33).intern());
        nextSendTime = SharedPreferencesStore.getLong(decode(18, '\u92ef', 53).intern(), nextTime);
        lastSyncTime = SharedPreferencesStore.getLong(decode(22, '\0', 71).intern(), System.currentTimeMillis());
        scheduleAlarm();
    }

    private void scheduleAlarm() {
        SessionSettings settings = SessionState.getSettings();
        long adjustedDelay = settings.getTimeoutSeconds()*60* 1000;
        long adjustedNextTime = SystemClock.elapsedRealtime() + adjustedDelay;
        //Pull a stored send time back if it lies more than one delay beyond the regular next time
        if (nextSendTime > adjustedNextTime){
            if (nextSendTime - adjustedNextTime > adjustedDelay){
                nextSendTime = adjustedNextTime;
            }
        }

        Context ctx = SmiManager.getInstance().getAppContext();

        if(alarmManager == null){
            alarmManager = ctx.getSystemService(AlarmManager.class); // typed call: the service name is hidden
        }

        PendingIntent pending = PendingIntent.getService(ctx, 0, SmiIntentService.getBaAnalyticsSendIntent(), PendingIntent.FLAG_UPDATE_CURRENT);
        // Cancelling the matching PendingIntent first means only one alarm is ever set for this
        // intent.
        alarmManager.cancel(pending);
        // A time already in the past makes the alarm fire right away; ELAPSED_REALTIME does not
        // wake a sleeping device.
        alarmManager.set(AlarmManager.ELAPSED_REALTIME, nextSendTime, pending);
        // decoded strings are discarded
        decode(11, '\0', 5).intern();
        decode(17, '\0', 16).intern();

    }

    // XOR-decodes a slice of the encoded character table
    private static String decode(int length, char key, int offset) {
        char[] chars = new char[length];
        for (int i = 0; i < length; i++) {
            chars[i] = (char) ((offset + i < encodedChars.length ? encodedChars[offset + i] : 0) ^ i * xorKey ^ key);
        }
        return new String(chars);
    }

    private void cacheData(String data) {
        if (data == null || data.length() <= 0) {
            return;
        }
        // A report that is still kept goes first; the counts go on into the next report.
        if (sent) {
            updateNextSendTime();
            return;
        }
        decode(11, '\0', 5).intern();
        decode(25, '\uf837', 367).intern();
        SharedPreferencesStore.putString(decode(20, '\0', 33).intern(), data);
        sent = true;
        // The counters are cleared because their values now live in the stored report and must not
        // be counted twice.
        AnalyticsReporter.getInstance().resetCounters();
        updateNextSendTime();
    }

    // true once a send time is set and has passed
    private boolean isWaiting() {
		// The zero check keeps an unset time from counting as due.
		boolean due = nextSendTime > 0 && SystemClock.elapsedRealtime() > nextSendTime;
		decode(11, '\0', 5).intern();
		decode(19, '\0', 121).intern();
		return due;
    }
    
    private void updateNextSendTime() {
        // set next send time
        SessionSettings settings = SessionState.getSettings();
        long nextTime = SystemClock.elapsedRealtime() + (settings.getTimeoutSeconds() * 60 * 1000);
        nextSendTime = nextTime;
        SharedPreferencesStore.putLong(decode(18, '\u92ef', 53).intern(), nextTime);
        decode(11, '\0', 5).intern();
        decode(28, '\0', 93).intern();
    }

    /**
     * Posts only the stored report, not a new one; any failure, including the empty-host
     * exception, escapes unchecked through sneakyThrow to the caller.
     */
    public final synchronized void sendAnalytics(){
        try {
            String data = SharedPreferencesStore.getString(decode(20, '\0', 33).intern(), null);
            if(data == null || data.isEmpty()){
                decode(11, '\0', 5).intern();
                decode(30, '\0', 337).intern();
                return;
            }
            String analyticsHostUrl = NetworkUtils.getHost();

            if(analyticsHostUrl.isEmpty()){
                AnalyticsReporter.getInstance().resetCounters();
                throw new Exception(decode(36, '\uf2ac', 186).intern());
            }

            boolean disguised = false;
            if (StartupThread.remoteConfig != null) {
                disguised = StartupThread.remoteConfig.isActive();
            }

            HttpClientHelper.post(SmiManager.getInstance().getAppContext(), analyticsHostUrl, data, disguised, CacheMode.defaultMode);

            // Any status other than 200 keeps the stored report and the pending flag, so a later
            // call retries the same data.
            if (HttpClientHelper.getLastStatusCode() == HttpURLConnection.HTTP_OK) {
                // success, get rid of data
                SharedPreferencesStore.remove(decode(20, '\0', 33).intern());
                sent = false;
                decode(11, '\0', 5).intern();
                decode(19, '\0', 222).intern();
                decode(19, '\u15e9', 283).intern();
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }
    
    public final synchronized  void sendWithRetry(){
        String data = null;

        // Nothing is sent and the alarm is not re-armed until nextSendTime has passed.
        if(!isWaiting()){
            decode(11, '\0', 5).intern();
            decode(46, '\0', 140).intern();
            return;
        }

        try {
            String analyticsHostUrl = NetworkUtils.getHost();

            if(analyticsHostUrl.isEmpty()){
                AnalyticsReporter.getInstance().resetCounters();
                // The timer is moved before throwing; the catch then gets a null data and
                // cacheData returns early, so nothing is stored.
                updateNextSendTime();
                throw new Exception(decode(36, '\uf2ac', 186).intern());
            }

            boolean disguised = false;
            if (StartupThread.remoteConfig != null) {
                disguised = StartupThread.remoteConfig.isActive();
            }

            data = AnalyticsReporter.getInstance().buildReportJson();
            decode(11, '\0', 5).intern();
            decode(19, '\0', 222).intern();
            decode(11, '\0', 5).intern();
            decode(19, '\0', 222).intern();

            if(data == null || data.isEmpty()){
                throw new Exception(decode(42, '\0', 241).intern());
            }
            HttpClientHelper.post(SmiManager.getInstance().getAppContext(),
                    analyticsHostUrl, data, disguised, CacheMode.defaultMode);

            // check success
            if (HttpClientHelper.getLastStatusCode() != HttpURLConnection.HTTP_OK) {
                // cacheData stores this report only if no earlier one is pending; otherwise only
                // the timer moves.
                cacheData(data);
            } else{
                AnalyticsReporter.getInstance().resetCounters();
                updateNextSendTime();
                decode(11, '\0', 5).intern();
                decode(19, '\0', 222).intern();
                decode(19, '\u15e9', 283).intern();
            }
            // The counter value is subtracted straight from the current millisecond time, with no
            // unit conversion.
            long delaySeconds = SessionState.getInstance().getCounter();
            lastSyncTime = System.currentTimeMillis() - delaySeconds;
            SharedPreferencesStore.putLong(decode(22, '\0', 71).intern(), lastSyncTime);
        } catch (Exception e) {
            // data is still null if the failure came before the report was built; cacheData
            // ignores that case.
            cacheData(data);
            decode(11, '\0', 5).intern();
            decode(35, '\u69d5', 302).intern();
        } finally {
            // Runs on success and failure alike, so the alarm always follows the latest
            // nextSendTime.
            scheduleAlarm();
        }

    }

	protected final long getLastSyncTime() {
		return lastSyncTime;
	}

    /**
     * Same as updateNextSendTime but also re-arms the alarm, so it is safe to call from outside
     * the send paths.
     */
    public final void resetSchedule() {
        SessionSettings settings = SessionState.getSettings();
        long nextTime = SystemClock.elapsedRealtime() + (settings.getTimeoutSeconds()*60*1000);
        nextSendTime = nextTime;
        SharedPreferencesStore.putLong(decode(18, '\u92ef', 53).intern(), nextSendTime);
        decode(11, '\0', 5).intern();
        decode(28, '\0', 93).intern();
        scheduleAlarm();
    }

    protected final synchronized boolean isSent(){
        return sent;
    }

    // rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
