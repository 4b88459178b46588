package com.lordatra.smi;

import com.lordatra.smi.session.NetworkUtils;

/**
 * The outcome of a sponsored-data request: state, reason, the checked URL and, when data is
 * sponsored, the VPN credentials the gateway handed out.
 */
public class SmiResult {
    private SdState sdState = SdState.SD_NOT_AVAILABLE;
    private SdReason sdReason = SdReason.SD_NOT_AVAILABLE_REASON_UNKNOWN;
    private String url;
    private String userName;
    private String password;
    private String vpnSdHost;
    private String vpnSdPort;

    public SmiResult() {
    }

    public SmiResult(SdReason reason) {
        this.sdReason = reason;
    }

    public SmiResult(NetworkUtils status) {
        setZmi(status);
    }

    /**
     * Takes the state, reason, URL and credentials of a gateway answer.
     */
    public final void setZmi(NetworkUtils status) {
        sdState = SdState.valueOf(status.getStatus());
        sdReason = sdState == SdState.SD_AVAILABLE ? SdReason.SD_REASON_NONE : SdReason.valueOf(status.getReason());
        url = status.getCheckUrl();
        userName = status.getUserName();
        password = status.getPassword();
        vpnSdHost = status.getVpnHost();
        vpnSdPort = status.getPort();
    }

    public SdState getSdState() {
        return sdState;
    }

    public void setSdState(SdState sdState) {
        this.sdState = sdState;
    }

    public SdReason getSdReason() {
        return sdReason;
    }

    public void setSdReason(SdReason sdReason) {
        this.sdReason = sdReason;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUserName() {
        return userName;
    }

    public String getPassword() {
        return password;
    }

    public String getVpnSdHost() {
        return vpnSdHost;
    }

    public String getVpnSdPort() {
        return vpnSdPort;
    }

    @Override
    public String toString() {
        return sdState + " " + sdReason;
    }
}
