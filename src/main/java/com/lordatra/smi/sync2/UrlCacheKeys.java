package com.lordatra.smi.sync2;

import com.selvarel.block.BlockDecipher;
import com.lordatra.smi.net.CacheMode;
import com.lordatra.smi.session.NetworkUtils;
import com.lordatra.smi.session.SessionSettings;
import com.lordatra.smi.session.SessionState;
import com.lordatra.smi.util.SharedPreferencesStore;

import java.net.MalformedURLException;
import java.net.URL;

public final class UrlCacheKeys {


    private final static long EXPIRED = -1;

    private static char keyPart2 = 0xf20f;
    private static char keyPart3 = 0xc9a8;
    private static char keyPart4 = 0x7669;
    private static char keyPart1 = 0x88bf;

    // Deciphers an encoded string two chars at a time; the first decoded char holds the length.
    private static String decode(String encoded) {
        char[] input = encoded != null ? encoded.toCharArray() : null;
        char[] output = new char[input.length];
        char[] block = new char[2];
        for (int i = 0; i < input.length; i += 2) {
            block[0] = input[i];
            block[1] = input[i + 1];
            BlockDecipher.decryptBlock(block, keyPart1, keyPart2, keyPart3, keyPart4);
            output[i] = block[0];
            output[i + 1] = block[1];
        }
        return new String(output, 1, output[0]);
    }

    private static String normalizeUrl(String httpUrl) {
        try {
            URL url = new URL(httpUrl);
            String protocol = url.getProtocol();
            String domain = url.getHost();
            String path = url.getPath();
            String prefix = StartupThread.deviceProfile.alias;
            if (prefix != null) {
                return protocol + decode("").intern() + prefix + domain + path;
            }

        } catch (MalformedURLException e1) {
            decode("").intern();
            decode("").intern();
        }
        return httpUrl;
    }

    public static String resolveKey(String httpUrl, final CacheMode cachemode, final int retryCount) {
        if (!NetworkUtils.isSuspended()) {
            if (CacheMode.SUBSTITUTE == cachemode) {
                httpUrl = decode("").intern();
                String normalizeURLKey = decode("").intern();
                long cacheNormalizeURLState = SharedPreferencesStore.getLong(normalizeURLKey, EXPIRED);

                SessionSettings sessionSettings = SessionState.getSettings();
                if (cacheNormalizeURLState == EXPIRED) {
                    if (sessionSettings.getRetryCount() == retryCount) {
                        httpUrl = decode("").intern();
                    }
                } else if (cacheNormalizeURLState < System.currentTimeMillis()) {
                    httpUrl = decode("").intern();
                }
                decode("").intern();
                decode("").intern();
            } else if (CacheMode.PRIMARY == cachemode || CacheMode.SECONDARY == cachemode
                    || CacheMode.TERTIARY == cachemode) {
                String normalizeURLKey = decode("").intern();
                long cacheNormalizeURLState = SharedPreferencesStore.getLong(normalizeURLKey, EXPIRED);
                SessionSettings sessionSettings = SessionState.getSettings();
                boolean normalize;
                if (cacheNormalizeURLState == EXPIRED) {
                    normalize = sessionSettings.getRetryCount() != retryCount;
                } else {
                    normalize = cacheNormalizeURLState > System.currentTimeMillis();
                }
                if (normalize) {
                    httpUrl = normalizeUrl(httpUrl);
                }
            }
        }
        return httpUrl;
    }

}
