package com.lordatra.freezone.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.provider.Settings;
import android.webkit.WebView;

import com.lordatra.smi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class WebScreenTest {
    @Test
    public void loadsTheLinkAndLeavesOnBack() {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebActivity.class)
                .putExtra("webLink", "http://127.0.0.1:9/pages/library");
        WebActivity web = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        WebView page = web.findViewById(R.id.wv_lordatra);
        assertEquals("http://127.0.0.1:9/pages/library", Shadows.shadowOf(page).getLastLoadedUrl());

        web.findViewById(R.id.ll_back_arrow_web).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(web.isFinishing());
    }
}
