package com.lordatra.freezone.interfaces;

/**
 * Clicks on an alert's buttons. button is 1 for the positive and 2 for the negative one.
 */
public interface DialogButtonListener {
    void onDialogButtonClick(int button, int buttonId, Object object);
}
