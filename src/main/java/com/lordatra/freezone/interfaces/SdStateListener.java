package com.lordatra.freezone.interfaces;

/**
 * The sponsored-data banner of a FreeZone screen: shown while the VPN is connected, hidden when it
 * leaves that state.
 */
public interface SdStateListener {
    void showSdView();

    void hideSdView();
}
