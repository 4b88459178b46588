package com.lordatra.smi.net;

/**
 * How HttpClientHelper and UrlCacheKeys pick the URL and the headers of a request.
 */
public enum CacheMode {
    DEFAULT,
    defaultMode,
    remoteConfig,
    MODE_A,
    MODE_B,
    MODE_C,
    SUBSTITUTE,
    PRIMARY,
    SECONDARY,
    TERTIARY
}
