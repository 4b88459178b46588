package com.lordatra.smi.sync2;

/**
 * The device the SDK runs on.
 */
final class DeviceInfo {
    private DeviceInfo() {
    }

    static final class Os {
        static final String OS_NAME = "android";

        private Os() {
        }
    }
}
