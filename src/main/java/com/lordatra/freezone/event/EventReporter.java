/*
 * Builds an Event for an app download or a store page launch and posts it through the ApiClient
 * singleton. Both public methods share buildEvent and differ only in the type name they pass.
 */
package com.lordatra.freezone.event;

import android.content.Context;

import com.lordatra.freezone.api.ApiClient;
import com.lordatra.smi.SmiManager;
import com.lordatra.smi.sync2.StartupThread;
import com.lordatra.smi.util.LocationHelper;
import com.lordatra.smi.util.SmiLocation;

public class EventReporter {

    private static Event buildEvent(String appId, String appName, String url, String appType, String appCategory) {
        // Each event carries the device id from StartupThread, the best last known location, a new
        // event id and the current time in milliseconds.
        final String deviceId = StartupThread.androidId;
        Context context = SmiManager.getInstance().getAppContext();
        SmiLocation bestLastLocation = LocationHelper.getBestLastLocation(context);
        return new Event(EventAction.getEventId(),
                appType,
                appId,
                appName,
                deviceId,
                url,
                System.currentTimeMillis(),
                appCategory,
                bestLastLocation);
    }

    public static void reportAppDownload(String appId, String appName, String storeUrl, String appCategory) {
        // APP_DOWNLOAD's code 1 maps to the name appDownload via getTypeName.
        Event event = buildEvent(appId, appName, storeUrl, EventType.getTypeName(EventType.APP_DOWNLOAD.getCode()), appCategory);
        ApiClient.getInstance().sendEvent(event);
    }


    public static void reportStorePageLaunch(String appId, String appName, String storeUrl, String appCategory) {
        // STORE_PAGE_LAUNCH's code 3 maps to storePageLaunch.
        Event event = buildEvent(appId, appName, storeUrl, EventType.getTypeName(EventType.STORE_PAGE_LAUNCH.getCode()), appCategory);
        ApiClient.getInstance().sendEvent(event);
    }
}
