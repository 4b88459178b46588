package com.lordatra.reachall.events;

/**
 * The analytics events the app reports.
 */
public enum EventType {
    CLICK,
    APP_EXIT,
    SD_STATUS,
    ASSET_CLICKED,
    WEB_VIEW_EXIT,
    WEB_VIEW_INIT,
    PAGE_VIEW
}
