package com.lordatra.smi;

/**
 * Sponsored-data state, with the status code the gateway answers for it.
 */
public enum SdState {
    SD_AVAILABLE(2),
    SD_NOT_AVAILABLE(3),
    WIFI(4);

    private final int statusCode;

    SdState(int statusCode) {
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }

    /**
     * The state of a status code; an unknown code is SD_NOT_AVAILABLE.
     */
    public static SdState valueOf(int statusCode) {
        for (SdState state : values()) {
            if (state.statusCode == statusCode) {
                return state;
            }
        }
        return SD_NOT_AVAILABLE;
    }
}
