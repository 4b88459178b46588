package com.lordatra.smi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.lordatra.reachall.ui.LoginActivityUser;
import com.lordatra.smi.internal.SmiController;
import com.lordatra.smi.sdcontrol.SmiResultStore;
import com.lordatra.smi.ui.VpnPermissionActivity;
import com.lordatra.smi.session.NetworkUtils;
import com.lordatra.stubs.GatewayServer;

import de.blinkt.openvpn.VpnProfile;
import de.blinkt.openvpn.core.ConnectionStatus;
import de.blinkt.openvpn.core.OpenVPNService;
import de.blinkt.openvpn.core.VPNLaunchHelper;
import de.blinkt.openvpn.core.VpnStatus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowVpnService;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SdkSessionTest {
    private GatewayServer gateway;
    private final BlockingQueue<SmiResult> results = new LinkedBlockingQueue<>();

    @Before
    public void startGateway() throws Exception {
        gateway = new GatewayServer("stubs/gateway.properties");
        System.setProperty(NetworkUtils.GATEWAY_PROPERTY, gateway.start());
        SmiController.addListener(results::add);
    }

    @After
    public void stopGateway() {
        gateway.stop();
        System.clearProperty(NetworkUtils.GATEWAY_PROPERTY);
    }

    private SmiResult next() throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            ShadowLooper.idleMainLooper();
            SmiResult result = results.poll(100, TimeUnit.MILLISECONDS);
            if (result != null) {
                return result;
            }
        }
        throw new AssertionError("no SD state change");
    }

    @Test
    public void sponsoredAppGetsItsVpnCredentialsFromTheGateway() throws Exception {
        SmiVpnSdk.startSponsoredData();
        SmiResult result = null;
        for (int i = 0; i < 100 && (result == null || result.getSdState() != SdState.SD_AVAILABLE); i++) {
            Thread.sleep(50);
            result = SmiController.getInstance().getSmiResult();
        }
        assertEquals(SdState.SD_AVAILABLE, result.getSdState());
        assertEquals("127.0.0.1", result.getVpnSdHost());
        assertEquals("1194", result.getVpnSdPort());
        assertTrue(result.getPassword().length() > 0);

        // The VPN connecting with them (the profile load stops at its hidden charset name, so the VPN
        // stand-in reports the state) makes SD_AVAILABLE reach the listeners.
        results.clear();
        VpnStatus.updateStateString("CONNECTED", "", ConnectionStatus.LEVEL_CONNECTED);
        SmiResult available = next();
        SdState current = SmiVpnSdk.getCurrentSdState();
        VpnStatus.updateStateString("NOPROCESS", "", ConnectionStatus.LEVEL_NOTCONNECTED);
        assertEquals(SdState.SD_AVAILABLE, available.getSdState());
        assertEquals(SdState.SD_AVAILABLE, current);
    }

    @Test
    public void appTheGatewayDoesNotSponsorGetsSdNotAvailableWithItsReason() throws Exception {
        gatewayWith("sponsored.other.app=true\n");
        SmiVpnSdk.startSponsoredData();
        SmiResult result = next();
        assertEquals(SdState.SD_NOT_AVAILABLE, result.getSdState());
        assertEquals(SdReason.SD_NOT_AVAILABLE_FOR_DEVICE_OR_USER, result.getSdReason());
    }

    @Test
    public void aSponsoredAnswerWithoutVpnCredentialsReachesTheListenersAsNotAvailable() throws Exception {
        gatewayWith("sponsored.com.lordatra.reachall=true\n");
        SmiVpnSdk.startSponsoredData();
        SmiResult result = next();
        System.clearProperty(NetworkUtils.GATEWAY_PROPERTY);
        assertEquals(SdState.SD_NOT_AVAILABLE, result.getSdState());
        assertEquals(SdReason.SD_NOT_AVAILABLE_VPN_CREDENTIALS_NOT_AVAILABLE, result.getSdReason());
    }

    private void gatewayWith(String data) throws Exception {
        gateway.stop();
        File file = File.createTempFile("gateway", ".properties");
        Files.write(file.toPath(), data.getBytes());
        gateway = new GatewayServer(file.getPath());
        System.setProperty(NetworkUtils.GATEWAY_PROPERTY, gateway.start());
    }

    @Test
    public void stopReportsSdNotAvailableWithTheStopCall() throws Exception {
        SmiVpnSdk.stopSponsoredData();
        SmiResult stopped = next();
        assertEquals(SdState.SD_NOT_AVAILABLE, stopped.getSdState());
        assertEquals(SdReason.SD_NOT_AVAILABLE_SD_STOP_API_CALL, stopped.getSdReason());
        assertEquals(SdState.SD_NOT_AVAILABLE, SmiVpnSdk.getCurrentSdState());
        assertFalse(VpnStatus.isVPNConnected());
    }

    @Test
    public void pendingPermissionIsAskedThroughVpnPermissionActivityAndADenialIsReported() throws Exception {
        System.clearProperty(NetworkUtils.GATEWAY_PROPERTY);
        VpnLifecycleCallbacks.vpnPermissionPending = true;
        Activity login = Robolectric.buildActivity(LoginActivityUser.class).setup().get();
        // The SDK registers its lifecycle callbacks once per process, on the first test's Application.
        SmiController.getInstance().getActivityTracker().onActivityResumed(login);
        Intent asked = Shadows.shadowOf(login).getNextStartedActivity();
        while (asked != null && !VpnPermissionActivity.class.getName().equals(asked.getComponent().getClassName())) {
            asked = Shadows.shadowOf(login).getNextStartedActivity();
        }
        assertNotNull("VpnPermissionActivity is started", asked);

        ShadowVpnService.setPrepareResult(new Intent("android.net.vpn.PREPARE"));
        VpnPermissionActivity permission = Robolectric.buildActivity(VpnPermissionActivity.class, asked).setup().get();
        ShadowActivity.IntentForResult dialog = Shadows.shadowOf(permission).getNextStartedActivityForResult();
        while (dialog.requestCode < 0) {
            dialog = Shadows.shadowOf(permission).getNextStartedActivityForResult();
        }
        Thread.sleep(500);
        results.clear();
        Shadows.shadowOf(permission).receiveResult(dialog.intent, Activity.RESULT_CANCELED, null);
        SmiResult denied = next();
        assertEquals(SdReason.SD_NOT_AVAILABLE_FOR_DEVICE_OR_USER, denied.getSdReason());
        assertTrue(permission.isFinishing());

        // With the permission already granted there is nothing to ask, and the screen closes.
        ShadowVpnService.setPrepareResult(null);
        assertTrue(Robolectric.buildActivity(VpnPermissionActivity.class).setup().get().isFinishing());
    }

    @Test
    public void healthCheckGivesTheVpnConnectionLevel() {
        assertEquals(0, SmiVpnSdk.vpnHealthCheck());
        VPNLaunchHelper.startOpenVpn(new VpnProfile(), SmiController.getInstance().getContext());
        assertEquals(2, SmiVpnSdk.vpnHealthCheck());
        new OpenVPNService().stopVPN(false);
        assertEquals(0, SmiVpnSdk.vpnHealthCheck());
    }

    @Test
    public void resultStoreKeepsTheLastResultAndShowsAndClearsTheStateNotification() throws Exception {
        android.content.Context context = org.robolectric.RuntimeEnvironment.getApplication();
        android.app.NotificationManager notifications = context.getSystemService(android.app.NotificationManager.class);
        SmiResult limit = new SmiResult(SdReason.SD_NOT_AVAILABLE_USER_LIMIT_EXCEEDED);
        SmiResultStore.save(limit);
        assertEquals(limit, NetworkUtils.buildResult(0));
        SmiResultStore.postNotification(context, SmiResultStore.NotificationType.SD_STATE, SdState.SD_NOT_AVAILABLE.getStatusCode());
        assertEquals(1, Shadows.shadowOf(notifications).size());
        SmiResultStore.clearNotifications(context);
        assertEquals(0, Shadows.shadowOf(notifications).size());
        SmiResultStore.postNotification(context, SmiResultStore.NotificationType.NONE, SdState.SD_NOT_AVAILABLE.getStatusCode());
        assertEquals(0, Shadows.shadowOf(notifications).size());
        SmiResultStore.clearStored(context);
        assertNull(SmiResultStore.getStored());
        // A usage limit marks the stored result as limit-exceeded and tells the user.
        SmiResult available = new SmiResult();
        available.setSdState(SdState.SD_AVAILABLE);
        SmiResultStore.save(available);
        SmiResultStore.report(100);
        for (int i = 0; i < 50 && Shadows.shadowOf(notifications).size() == 0; i++) {
            Thread.sleep(100);
        }
        assertEquals(SdReason.SD_NOT_AVAILABLE_USER_LIMIT_EXCEEDED, available.getSdReason());
        assertEquals(1, Shadows.shadowOf(notifications).size());
    }
}
