package com.lordatra.smi.sync2;

/**
 * Values the SDK sends with its requests.
 */
public final class SyncConstants {
    private SyncConstants() {
    }

    public static final class Platform {
        /** Put before the OS version in the version header. */
        public static final String osVersionPrefix = "Android ";

        private Platform() {
        }
    }
}
