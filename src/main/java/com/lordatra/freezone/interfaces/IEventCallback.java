package com.lordatra.freezone.interfaces;

/**
 * Events of the FreeZone screens that the host app reports.
 */
public interface IEventCallback {
    void sdStatusChanged(String appId, String status);

    void onAssetSelected(String assetId);

    void onWebViewExit();

    void onWebViewInit();
}
