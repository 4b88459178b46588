package com.lordatra.freezone;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.provider.Settings;

import com.google.gson.Gson;
import com.lordatra.freezone.model.AppModel;
import com.lordatra.smi.SdState;
import com.lordatra.smi.SmiResult;
import com.lordatra.smi.SmiVpnSdk;
import com.lordatra.smi.internal.SmiController;

import de.blinkt.openvpn.VpnProfile;
import de.blinkt.openvpn.core.OpenVPNService;
import de.blinkt.openvpn.core.VPNLaunchHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OpenAppTest {
    private Activity activity;

    @Before
    public void setUp() {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        SmiVpnSdk.startSponsoredData();
        FreeZoneManager.getInstance().setPackageName("com.lordatra.reachall");
    }

    private static AppModel app(String json) {
        return new Gson().fromJson(json, AppModel.class);
    }

    private List<String> excludedFor(AppModel app) {
        FreeZoneManager.getInstance().openApp(activity, app, result -> { });
        return SmiController.getInstance().getRoutes();
    }

    @Test
    public void openAppChoosesTheExclusionsByWhatTheAppIs() {
        assertEquals(Arrays.asList("com.android.chrome", "com.google.android.apps.docs", "com.lordatra.reachall"),
                excludedFor(app("{\"appId\":\"w1\",\"name\":\"W\",\"type\":\"web\"}")));
        assertEquals(Arrays.asList("com.lordatra.reachall"),
                excludedFor(app("{\"appId\":\"w2\",\"name\":\"W\",\"type\":\"web\",\"gmsServiceDisable\":true}")));
        assertEquals(Arrays.asList("com.google.android.gms", "com.google.android.apps.docs"),
                excludedFor(app("{\"appId\":\"a1\",\"name\":\"A\",\"type\":\"app\"}")));
        assertEquals(Arrays.asList("svc.one"),
                excludedFor(app("{\"appId\":\"a2\",\"name\":\"A\",\"type\":\"app\",\"extraServices\":[\"svc.one\"]}")));
    }

    @Test
    public void reopeningTheSameAppWhileConnectedAnswersAvailableAtOnce() {
        AppModel web = app("{\"appId\":\"w3\",\"name\":\"W\",\"type\":\"web\"}");
        FreeZoneManager.getInstance().openApp(activity, web, result -> { });
        VPNLaunchHelper.startOpenVpn(new VpnProfile(), activity);
        List<SmiResult> answers = new ArrayList<>();
        FreeZoneManager.getInstance().openApp(activity, web, answers::add);
        new OpenVPNService().stopVPN(false);
        assertEquals(1, answers.size());
        assertEquals(SdState.SD_AVAILABLE, answers.get(0).getSdState());
    }
}
