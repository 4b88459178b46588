/*
 * Click handler for the Continue button of the leave-app dialog shown while the VPN is connected.
 * It dismisses the dialog, detaches the topmost popup and promotes the last stacked one, then
 * starts the external intent through the fragment.
 */
package com.lordatra.freezone.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

final class OpenIntentListener implements View.OnClickListener {

    private AlertDialog dialog;
    private Intent intent;
    private BrowserFragment fragment;

    OpenIntentListener(final BrowserFragment fragment, final AlertDialog dialog, final Intent intent) {
        this.fragment = fragment;
        this.dialog = dialog;
        this.intent = intent;
    }

    @Override
    public final void onClick(View view) {
        dialog.dismiss();
        // A null intent only dismisses the dialog.
        if (intent != null) {
            WebView popupWebView = fragment.popupWebView;
            if(popupWebView != null) {
                int windowCount = fragment.popupWindows.size();
                fragment.webFrame.removeView(fragment.popupWebView);
                fragment.popupWebView = (windowCount > 0) ? fragment.popupWindows.remove(windowCount - 1) : null;
            }
            fragment.startActivity(intent);
        }
    }
}
