package com.lordatra.smi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UrlCheckTest {
    private static void refused(String token, Context context, String url) {
        try {
            SmiManager.getInstance().connect(token, context, url, "", "", "app");
            fail("accepted " + url);
        } catch (Exception expected) {
            // the check's own error
        }
    }

    @Test
    public void aCheckedUrlComesBackOnItsResult() throws Exception {
        SmiResult result = SmiManager.getInstance().connect("key", RuntimeEnvironment.getApplication(),
                "https://library.example/page", "", "", "app");
        assertEquals("https://library.example/page", result.getUrl());
    }

    @Test
    public void urlChecksRefuseMissingTokenContextUrlAndHost() {
        Context context = RuntimeEnvironment.getApplication();
        refused(null, context, "https://library.example/page");
        refused("key", null, "https://library.example/page");
        refused("key", context, "");
        refused("key", context, "not a url");
        refused("key", context, "http://");
    }
}
