package com.lordatra.smi;

/**
 * Why sponsored data is not available, with the reason code the gateway answers for it.
 */
public enum SdReason {
    SD_REASON_NONE(0),
    SD_NOT_AVAILABLE_REASON_UNKNOWN(1),
    SD_NOT_AVAILABLE_FOR_DEVICE_OR_USER(2),
    SD_NOT_AVAILABLE_USER_LIMIT_EXCEEDED(3),
    SD_NOT_AVAILABLE_PROMOTION_LIMIT_EXCEEDED(4),
    SD_NOT_AVAILABLE_GW_CONNECTION_FAILURE(5),
    SD_NOT_AVAILABLE_CONNECTION_TIMEOUT(6),
    SD_NOT_AVAILABLE_CRYPTO_INITIALIZATION_FAILED(7),
    SD_NOT_AVAILABLE_ANDROID_VERSION_NOT_SUPPORTED(8),
    SD_NOT_AVAILABLE_VPN_CREDENTIALS_NOT_AVAILABLE(9),
    SD_NOT_AVAILABLE_SD_STOP_API_CALL(10);

    private final int code;

    SdReason(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /**
     * The reason of a reason code; an unknown code is SD_NOT_AVAILABLE_REASON_UNKNOWN.
     */
    public static SdReason valueOf(int code) {
        for (SdReason reason : values()) {
            if (reason.code == code) {
                return reason;
            }
        }
        return SD_NOT_AVAILABLE_REASON_UNKNOWN;
    }
}
