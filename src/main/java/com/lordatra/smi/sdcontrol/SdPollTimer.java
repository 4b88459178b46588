/*
 * Counts down for 20 seconds and, on each 3-second tick, shows a toast carrying the stored tag
 * through SmiController; finishing does nothing more.
 */
package com.lordatra.smi.sdcontrol;

import android.os.CountDownTimer;

import com.lordatra.smi.internal.SmiController;

final class SdPollTimer extends CountDownTimer {
    private String timerTag;

    SdPollTimer(String timerTag) {
        super(20000L, 3000L);
        this.timerTag = timerTag;
    }

    @Override
    public final void onTick(long millisUntilFinished) {
        SmiController.getInstance();
        SmiController.showToast(this.timerTag, 1);
    }

    @Override
    public final void onFinish() {
    }
}
