/*
 * Numbers each event kind and maps a code to the type name sent in events.
 */
package com.lordatra.freezone.event;

/**
 * Event types supported by freezone.
 */
public enum EventType {
    APP_LAUNCH(0),
    APP_DOWNLOAD(1),
    WEB_LAUNCH(2),
    STORE_PAGE_LAUNCH(3);

    private int code;

    private EventType(int code) {
        this.code = code;
    }

    public static String getTypeName(int type) {
        // Unknown codes fall back to appLaunch, as does 0; for example, 3 gives storePageLaunch.
        String eventType = "appLaunch";
        switch (type) {
            case 2:
                eventType = "websiteLaunch";
                break;
            case 3:
                eventType = "storePageLaunch";
                break;
            case 1:
                eventType = "appDownload";
                break;
            case 0:
                eventType = "appLaunch";
                break;

        }
        return eventType;
    }

    public final int getCode() {
        return code;
    }
}
