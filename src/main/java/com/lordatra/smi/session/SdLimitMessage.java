package com.lordatra.smi.session;

/**
 * The usage limits a session can reach, with the code the notifications and FreeZoneManager use.
 */
public enum SdLimitMessage {
    USER_DAILY_LIMIT(1),
    USER_WEEKLY_LIMIT(2),
    USER_MONTHLY_LIMIT(3),
    USER_TOTAL_LIMIT(4),
    PROMOTION_DAILY_LIMIT(5),
    PROMOTION_WEEKLY_LIMIT(6),
    PROMOTION_MONTHLY_LIMIT(7),
    PROMOTION_TOTAL_LIMIT(8);

    private final int code;

    SdLimitMessage(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
