package com.lordatra.freezone.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lordatra.freezone.FreeZoneManager;
import com.lordatra.freezone.model.AppModel;
import com.lordatra.freezone.ui.chat.ChatFragment;
import com.lordatra.smi.SdReason;
import com.lordatra.smi.SmiResult;
import com.lordatra.smi.R;
import com.lordatra.smi.internal.VpnStateHandler;

import de.blinkt.openvpn.VpnProfile;
import de.blinkt.openvpn.core.OpenVPNService;
import de.blinkt.openvpn.core.VPNLaunchHelper;
import de.blinkt.openvpn.core.VpnStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class LiveScreenTest {
    @Test
    public void showsTheLiveCountHandsTheChannelToTheChatAndLeavesOnBack() {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        System.setProperty("chat.url", "ws://127.0.0.1:9");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LiveActivity.class)
                .putExtra("channelId", "lecture-1").putExtra("liveCount", "Algebra live");
        LiveActivity live = Robolectric.buildActivity(LiveActivity.class, intent).setup().get();
        assertEquals("Algebra live", ((TextView) live.findViewById(R.id.live_count)).getText().toString());
        ChatFragment chat = (ChatFragment) live.getSupportFragmentManager().findFragmentById(R.id.chat_frgment);
        assertEquals("lecture-1", chat.getArguments().getString("channelId"));

        live.findViewById(R.id.ll_back_arrow).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(live.isFinishing());
    }

    @Test
    public void sdBannerShowsWhileTheVpnIsConnected() {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        System.setProperty("chat.url", "ws://127.0.0.1:9");
        LiveActivity live = Robolectric.buildActivity(LiveActivity.class).setup().get();
        VpnStatus.addStateListener(VpnStateHandler.getInstance());
        VPNLaunchHelper.startOpenVpn(new VpnProfile(), live);
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, live.findViewById(R.id.ll_sd_view).getVisibility());
        new OpenVPNService().stopVPN(false);
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, live.findViewById(R.id.ll_sd_view).getVisibility());
    }

    @Test
    public void limitResultShowsTheAlertAndItsCloseButtonLeaves() {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        System.setProperty("chat.url", "ws://127.0.0.1:9");
        LiveActivity live = Robolectric.buildActivity(LiveActivity.class).setup().get();
        FreeZoneManager.getInstance().openApp(live, new Gson().fromJson("{\"appId\":\"lecture-1\",\"name\":\"Algebra live\",\"type\":\"live\"}", AppModel.class), result -> { });
        FreeZoneManager.getInstance().onChange(new SmiResult(SdReason.SD_NOT_AVAILABLE_PROMOTION_LIMIT_EXCEEDED));
        ShadowLooper.idleMainLooper();
        assertEquals(FreeZoneManager.getLimitReachedTitle(), ((TextView) live.findViewById(R.id.tv_dialog_two_title)).getText().toString());
        live.findViewById(R.id.ll_dialog_button_negative).performClick();
        // The notification is titled with the name of the app that was opened.
        assertEquals("Algebra live", Shadows.shadowOf(live.getSystemService(NotificationManager.class))
                .getNotification(21).extras.getString(Notification.EXTRA_TITLE));
        assertTrue(live.isFinishing());
    }

    @Test
    public void aClosedScreenIsNotKeptByTheLimitListener() {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        System.setProperty("chat.url", "ws://127.0.0.1:9");
        java.lang.ref.WeakReference<LiveActivity> closed = new java.lang.ref.WeakReference<>(
                Robolectric.buildActivity(LiveActivity.class).setup().destroy().get());
        ShadowLooper.idleMainLooper();
        for (int i = 0; i < 20 && closed.get() != null; i++) {
            System.gc();
            ShadowLooper.idleMainLooper();
        }
        assertEquals(null, closed.get());
    }
}
