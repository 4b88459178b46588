/*
 * Deferred loadUrl call that the web client posts to the main looper, so the load runs after
 * shouldOverrideUrlLoading returns.
 */
package com.lordatra.freezone.ui;

import android.webkit.WebView;

/**
 * Loads a URL into a WebView
 */

final class LoadUrlRunnable implements Runnable {

    private String url;
    private WebView view;

    LoadUrlRunnable(WebView view, String url) {
        this.view = view;
        this.url = url;
    }

    @Override
    public final void run() {
        view.loadUrl(url);
    }
}
