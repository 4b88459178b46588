package com.lordatra.reachall.ui;

import com.lordatra.smi.SdState;

/**
 * The screen that ReachAllApplication hands each sponsored-data state change to.
 */
public interface ISdStateChanged {
    void onSdStateChanged(SdState sdState);
}
