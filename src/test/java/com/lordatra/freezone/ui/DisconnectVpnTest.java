package com.lordatra.freezone.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.NotificationManager;

import com.lordatra.smi.R;
import com.lordatra.smi.SdState;
import com.lordatra.smi.sdcontrol.SmiResultStore;
import com.lordatra.smi.wrapper.SmiVPNHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class DisconnectVpnTest {
    @Test
    public void keepRepublishesTheStateAndCloses() {
        DisconnectVpnActivity screen = Robolectric.buildActivity(DisconnectVpnActivity.class).setup().get();
        screen.findViewById(R.id.ll_dialog_button_positive).performClick();
        NotificationManager notifications = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        assertEquals(1, Shadows.shadowOf(notifications).size());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void disconnectStopsTheVpnServiceAndCloses() {
        DisconnectVpnActivity screen = Robolectric.buildActivity(DisconnectVpnActivity.class).setup().get();
        screen.findViewById(R.id.ll_dialog_button_negative).performClick();
        android.content.Intent stop = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertNotNull(stop);
        assertEquals(SmiVPNHandler.class.getName(), stop.getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void backDoesNothing() {
        DisconnectVpnActivity screen = Robolectric.buildActivity(DisconnectVpnActivity.class).setup().get();
        screen.onBackPressed();
        assertFalse(screen.isFinishing());
    }

    @Test
    public void theFreeDataNotificationLeadsToThisScreen() {
        SmiResultStore.showNotification(RuntimeEnvironment.getApplication(), SmiResultStore.NotificationType.SD_STATE,
                SdState.SD_AVAILABLE.getStatusCode());
        NotificationManager notifications = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        android.app.PendingIntent tap = Shadows.shadowOf(notifications).getAllNotifications().get(0).contentIntent;
        assertEquals(DisconnectVpnActivity.class.getName(),
                Shadows.shadowOf(tap).getSavedIntent().getComponent().getClassName());
    }
}
