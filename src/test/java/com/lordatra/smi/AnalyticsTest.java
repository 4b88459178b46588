package com.lordatra.smi;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import com.lordatra.freezone.FreeZoneManager;
import com.lordatra.reachall.ui.LoginActivityUser;
import com.lordatra.smi.internal.SmiController;
import com.lordatra.smi.metrics.AnalyticsReporter;
import com.lordatra.smi.sync2.StartupThread;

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
    private static JSONObject report() throws Exception {
        JSONObject whole = new JSONObject(AnalyticsReporter.getInstance().buildReportJson());
        return whole.getJSONObject(whole.keys().next());
    }

    @Test
    public void theReportCountsEachTimeTheAppComesToTheForeground() throws Exception {
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        Shadows.shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        Activity login = Robolectric.buildActivity(LoginActivityUser.class).setup().get();
        // The host's own session: its startup thread sets the endpoints, and no other app's sync is pending.
        FreeZoneManager.getInstance().setPackageName(login.getPackageName());
        FreeZoneManager.getInstance().start(login, login.getPackageName(), "ReachAll", result -> { });
        for (int i = 0; i < 100 && StartupThread.endpointConfig == null; i++) {
            Thread.sleep(50);
        }
        VpnLifecycleCallbacks tracker = SmiController.getInstance().getActivityTracker();
        tracker.onActivityPaused(login);
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        JSONObject before = report();

        for (int i = 0; i < 2; i++) {
            tracker.onActivityResumed(login);
            tracker.onActivityPaused(login);
            ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        }

        JSONObject after = report();
        boolean counted = false;
        for (Iterator<String> keys = after.keys(); keys.hasNext(); ) {
            String key = keys.next();
            Object value = after.get(key);
            counted |= value instanceof Integer && (Integer) value - before.optInt(key, 0) == 2;
        }
        assertTrue(after.toString(), counted);
    }
}
