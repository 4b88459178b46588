/*
 * Click handler for the OK button of the scheme alert: it dismisses the dialog and, if a popup
 * WebView is showing, detaches it from the frame.
 */
package com.lordatra.freezone.ui;

import android.app.AlertDialog;
import android.view.View;
import android.webkit.WebView;

final class AlertOkListener implements View.OnClickListener {

    private AlertDialog dialog;
    private BrowserFragment fragment;

    AlertOkListener(BrowserFragment fragment, AlertDialog dialog) {
        this.fragment = fragment;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        dialog.dismiss();
        WebView popupWebView = fragment.popupWebView;
        if(popupWebView != null) {
            // The stack size is read before removal, so the last stacked popup becomes current; an
            // empty stack leaves the reference null.
            int windowCount = fragment.popupWindows.size();
            fragment.webFrame.removeView(fragment.popupWebView);
            fragment.popupWebView = (windowCount > 0) ? fragment.popupWindows.remove(windowCount - 1) : null;
        }
    }
}
