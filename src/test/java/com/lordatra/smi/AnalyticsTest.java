package com.lordatra.smi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import com.lordatra.freezone.FreeZoneManager;
import com.lordatra.reachall.ui.LoginActivityUser;
import com.lordatra.smi.internal.SmiController;
import com.lordatra.smi.metrics.AnalyticsReporter;
import com.lordatra.smi.session.NetworkUtils;
import com.lordatra.smi.sync.EventLogger;
import com.lordatra.smi.sync2.StartupThread;
import com.lordatra.stubs.GatewayServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.Iterator;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {
    private Activity login;

    private static JSONObject report() throws Exception {
        JSONObject whole = new JSONObject(AnalyticsReporter.getInstance().buildReportJson());
        return whole.getJSONObject(whole.keys().next());
    }

    /** Starts the host's own session as FreeZoneManager does; its startup thread sets the endpoints. */
    private void startHostSession() throws Exception {
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        Shadows.shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        login = Robolectric.buildActivity(LoginActivityUser.class).setup().get();
        FreeZoneManager.getInstance().setPackageName(login.getPackageName());
        FreeZoneManager.getInstance().start(login, login.getPackageName(), "ReachAll", result -> { });
        for (int i = 0; i < 100 && StartupThread.endpointConfig == null; i++) {
            Thread.sleep(50);
        }
        // The SDK counts from the first return to the foreground; one such start is counted online,
        // so the online count is the one the report shows.
        leaveForeground();
        comeToForeground();
        leaveForeground();
    }

    private void comeToForeground() {
        SmiController.getInstance().getActivityTracker().onActivityResumed(login);
    }

    private void leaveForeground() {
        SmiController.getInstance().getActivityTracker().onActivityPaused(login);
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
    }

    /** The sum of the report's whole-number entries. */
    private static int counts(JSONObject report) throws Exception {
        int sum = 0;
        for (Iterator<String> keys = report.keys(); keys.hasNext(); ) {
            Object value = report.get(keys.next());
            sum += value instanceof Integer ? (Integer) value : 0;
        }
        return sum;
    }

    @Test
    public void theReportCountsEachTimeTheAppComesToTheForeground() throws Exception {
        startHostSession();
        JSONObject before = report();
        for (int i = 0; i < 2; i++) {
            comeToForeground();
            leaveForeground();
        }
        assertEquals(counts(before) + 2, counts(report()));
    }

    @Test
    public void theAlarmsSendKeepsTheReportItCouldNotSendAndOffersItAgainOnTheNextStart() throws Exception {
        GatewayServer gateway = new GatewayServer("stubs/gateway.properties");
        System.setProperty(NetworkUtils.GATEWAY_PROPERTY, gateway.start());
        try {
            startHostSession();
            assertFalse(NetworkUtils.getHost().isEmpty());
            JSONObject counted = report();
            // Past the send time, the alarm's intent reaches the service, which builds the report and
            // posts it; the post stops at the request's time hash, whose algorithm name is hidden.
            ShadowLooper.idleMainLooper(13, TimeUnit.HOURS);
            Robolectric.buildIntentService(SmiIntentService.class, SmiIntentService.getBaAnalyticsSendIntent()).handleIntent();
            assertTrue("the counts start again once the report is kept", report().length() < counted.length());

            Shadows.shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
            comeToForeground();
            Intent resend = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            leaveForeground();
            assertEquals(SmiIntentService.ACTION_SEND_OLD_ANALYTICS, resend.getAction());
            // The resend fails the same way inside the service, and the report is offered again.
            Robolectric.buildIntentService(SmiIntentService.class, resend).handleIntent();
            comeToForeground();
            assertEquals(SmiIntentService.ACTION_SEND_OLD_ANALYTICS, Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getAction());
            leaveForeground();
        } finally {
            gateway.stop();
            System.clearProperty(NetworkUtils.GATEWAY_PROPERTY);
        }
    }

    @Test
    public void aSecondFailedSendKeepsTheFirstReportAndTheCountsGoOn() throws Exception {
        GatewayServer gateway = new GatewayServer("stubs/gateway.properties");
        System.setProperty(NetworkUtils.GATEWAY_PROPERTY, gateway.start());
        try {
            startHostSession();
            ShadowLooper.idleMainLooper(13, TimeUnit.HOURS);
            Robolectric.buildIntentService(SmiIntentService.class, SmiIntentService.getBaAnalyticsSendIntent()).handleIntent();
            comeToForeground();
            leaveForeground();
            int counted = counts(report());
            ShadowLooper.idleMainLooper(13, TimeUnit.HOURS);
            Robolectric.buildIntentService(SmiIntentService.class, SmiIntentService.getBaAnalyticsSendIntent()).handleIntent();
            assertEquals(counted, counts(report()));
        } finally {
            gateway.stop();
            System.clearProperty(NetworkUtils.GATEWAY_PROPERTY);
        }
    }

    @Test
    public void leavingTheForegroundQueuesTheSessionEventForUpload() throws Exception {
        startHostSession();
        comeToForeground();
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        leaveForeground();
        Intent event = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        while (event != null && !SmiIntentService.ACTION_EVENT.equals(event.getAction())) {
            event = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        }
        int queued = NetworkUtils.eventQueue.size();
        Robolectric.buildIntentService(SmiIntentService.class, event).handleIntent();
        assertEquals(queued + 1, EventLogger.buildUploadJson().getJSONArray("events").length());
    }
}
