package com.lordatra.freezone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.lordatra.freezone.model.AppModel;

import android.content.Context;

import com.lordatra.smi.R;
import com.lordatra.smi.internal.SmiVpnListener;
import com.lordatra.smi.session.SdLimitMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FreeZoneManagerRulesTest {
    private static AppModel app(String id, String category, String link) {
        return new Gson().fromJson("{\"appId\":\"" + id + "\",\"name\":\"" + id + "\",\"category\":\"" + category
                + "\",\"storeLink\":\"s\",\"imageLink\":\"i\",\"webLink\":\"" + link + "\"}", AppModel.class);
    }

    private final AppModel math = app("math", "Classroom", "http://x/Math");
    private final AppModel news = app("news", "web", "http://x/news");

    @Test
    public void filterByCategoryIgnoresCaseAndMatchesNothingWithoutACategory() {
        assertEquals(Arrays.asList(math), FreeZoneManager.filterByCategory("classroom", Arrays.asList(math, news)));
        assertTrue(FreeZoneManager.filterByCategory(null, Arrays.asList(math, news)).isEmpty());
        assertTrue(FreeZoneManager.filterByCategory("web", null).isEmpty());
    }

    @Test
    public void sameAppListIgnoresOrderButNotSize() {
        List<AppModel> list = Arrays.asList(math, news);
        assertTrue(FreeZoneManager.sameAppList(list, Arrays.asList(news, math)));
        assertFalse(FreeZoneManager.sameAppList(list, Arrays.asList(news)));
        assertFalse(FreeZoneManager.sameAppList(list, Arrays.asList(news, app("other", "web", "l"))));
    }

    @Test
    public void findAppByLinkIgnoresCase() {
        assertEquals(math, FreeZoneManager.findAppByLink(Arrays.asList(news, math), "http://x/math"));
        assertNull(FreeZoneManager.findAppByLink(Arrays.asList(news, math), "http://x/other"));
        assertNull(FreeZoneManager.findAppByLink(null, "http://x/math"));
    }

    @Test
    public void limitTextsFollowTheLimitThatWasReached() {
        Context context = RuntimeEnvironment.getApplication();
        SmiVpnListener.lastState = SdLimitMessage.PROMOTION_DAILY_LIMIT.getCode();
        assertEquals(context.getString(R.string.fz_pop_up_title_daily_lmt_reached), FreeZoneManager.getLimitReachedTitle());
        assertEquals(context.getString(R.string.fz_description_fup), FreeZoneManager.getDefaultDescription());
        assertEquals(context.getString(R.string.fz_description_fup_notification), FreeZoneManager.getNotificationDescription());
        SmiVpnListener.lastState = SdLimitMessage.USER_TOTAL_LIMIT.getCode();
        assertEquals(context.getString(R.string.fz_pop_up_title_fup_lmt_reached), FreeZoneManager.getLimitReachedTitle());
        assertEquals(context.getString(R.string.fz_description_fup_default_notification, FreeZoneManager.appName),
                FreeZoneManager.getNotificationDescription());
    }

    @Test
    public void aSavedListThatOnlyAddsAppsIsKeptAndStored() throws Exception {
        com.lordatra.smi.SmiManager sdk = com.lordatra.smi.SmiManager.getInstance();
        sdk.setAppContext(RuntimeEnvironment.getApplication());
        java.lang.reflect.Field kept = com.lordatra.smi.SmiManager.class.getDeclaredField("allowedList");
        kept.setAccessible(true);
        kept.set(sdk, null);
        sdk.setAllowedList(Arrays.asList("math"));
        // The next start of the app saves a list with one app more.
        kept.set(sdk, null);
        sdk.setAllowedList(Arrays.asList("math", "library"));
        assertEquals(Arrays.asList("math", "library"), sdk.getAllowedList());
        kept.set(sdk, null);
    }
}
