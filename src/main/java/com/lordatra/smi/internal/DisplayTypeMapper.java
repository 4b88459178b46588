package com.lordatra.smi.internal;

import com.lordatra.smi.sdcontrol.SdNotifier;

/**
 * How a limit is shown for the app's messaging type.
 */
final class DisplayTypeMapper {
    private DisplayTypeMapper() {
    }

    static SdNotifier.DisplayType fromValue(MessagingType messagingType) {
        return messagingType == MessagingType.NOTIFICATION ? SdNotifier.DisplayType.SYSTEM_NOTIFICATION : SdNotifier.DisplayType.NONE;
    }
}
