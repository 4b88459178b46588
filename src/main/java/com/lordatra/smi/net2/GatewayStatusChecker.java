package com.lordatra.smi.net2;

import com.lordatra.smi.session.NetworkUtils;

/**
 * The sponsored-data gateway's view of the session: connected, available, or which quota is used
 * up, from the gateway's last answer (its limit field).
 */
public final class GatewayStatusChecker {
    public enum Status {
        AVAILABLE,
        CONNECTED,
        NOT_AVAILABLE,
        USER_DAILY_LIMIT,
        USER_WEEKLY_LIMIT,
        USER_MONTHLY_LIMIT,
        USER_TOTAL_LIMIT,
        PROMOTION_DAILY_LIMIT,
        PROMOTION_WEEKLY_LIMIT,
        PROMOTION_MONTHLY_LIMIT,
        PROMOTION_TOTAL_LIMIT
    }

    private GatewayStatusChecker() {
    }

    public static Status getStatus() {
        String limit = NetworkUtils.getLimit();
        if (limit != null) {
            try {
                return Status.valueOf(limit);
            } catch (IllegalArgumentException e) {
                return Status.NOT_AVAILABLE;
            }
        }
        return NetworkUtils.getConnectState() == NetworkUtils.ConnectState.CONNECTED ? Status.CONNECTED : Status.AVAILABLE;
    }
}
