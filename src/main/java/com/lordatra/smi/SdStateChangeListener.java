package com.lordatra.smi;

/**
 * Receives every sponsored-data state change of the SDK.
 */
public interface SdStateChangeListener {
    void onChange(SmiResult result);
}
