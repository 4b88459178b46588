/*
 * Click handler for the Close button of the leave-app dialog. It dismisses the dialog and, if a
 * popup is showing, detaches and destroys it, then makes the last stacked popup current or clears
 * the reference.
 */
package com.lordatra.freezone.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

final class DialogCloseListener implements View.OnClickListener {

    private BrowserFragment fragment;
    private AlertDialog dialog;
    private Intent intent;

    DialogCloseListener(BrowserFragment fragment, final AlertDialog dialog, final Intent intent) {
        this.fragment = fragment;
        this.dialog = dialog;
        this.intent = intent;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
        WebView popupWebView = fragment.popupWebView;
        if(popupWebView != null) {
            int windowCount = fragment.popupWindows.size();
            fragment.webFrame.removeView(fragment.popupWebView);
            // Destroyed here, whereas AlertOkListener and OpenIntentListener only detach the
            // popup.
            popupWebView.destroy();
            fragment.popupWebView = (windowCount > 0) ? fragment.popupWindows.remove(windowCount - 1) : null;
        }
    }
}
