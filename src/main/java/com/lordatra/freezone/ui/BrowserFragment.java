/*
 * Hosts an in-app WebView that loads the current link from FreeZoneManager, with a stack of
 * script-opened popup WebViews layered over it in one FrameLayout. UrlWebViewClient routes each
 * navigation: non-network and Play Store links go to external intents, and other links are
 * reloaded on the main thread, with PDF links wrapped in a hosted viewer. Downloads from the main
 * view or a popup get a file name, pass a storage-permission check and are enqueued with
 * DownloadManager; downloadReceiver matches the completion broadcast by id. popupWebView is the
 * topmost popup and popupWindows holds the ones beneath it; both are shared with the listener
 * classes that close popups. Lifecycle callbacks keep a static resumed flag and, for sponsored
 * sessions, stop or check the VPN through SmiController.
 */
package com.lordatra.freezone.ui;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.MimeTypeMap;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lordatra.freezone.FreeZoneManager;
import com.lordatra.smi.R;
import com.lordatra.smi.internal.SmiController;
import com.lordatra.smi.session.SessionState;

import de.blinkt.openvpn.core.VpnStatus;

import java.io.File;
import java.net.URISyntaxException;
import java.net.URL;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public final class BrowserFragment extends LordatraBaseFragment {

    private static final String TAG = "[dmi]DmWvFragment";
    // Request code for the storage permission
    static final int MY_PERMISSIONS_REQUEST_STORAGE = 20;
    /**
     * Static, so isScreenActive answers for whichever instance last ran onCreateView, onResume,
     * onPause or the exit branch of onBackPressed.
     */
    private static boolean resumed = false;
    /**
     * Main page view, bound in onCreateView; onActivityCreated relies on it already being set when
     * it configures clients and settings.
     */
    WebView webView;
    /**
     * Topmost popup window, or null when only the main page shows; package-visible so the dialog
     * listeners can close it.
     */
    WebView popupWebView;
    private String homeUrl;
    /**
     * Assigned by startDownload and read by downloadReceiver to query the finished download.
     */
    DownloadManager downloadManager;
    private View rootView;
    /**
     * Loading overlay, shown on page start and on taken-over navigations, hidden on page finish,
     * at progress 100, on download completion and when the scheme alert opens.
     */
    LinearLayout progressLayout;
    /**
     * Captured once per view creation from SessionState; it decides whether onStart, onStop and
     * onBackPressed touch the VPN.
     */
    private boolean sponsored;
    /**
     * Container holding webView and every attached popup; later children draw on top.
     */
    FrameLayout webFrame;
    /**
     * Id of the most recent enqueued request; it starts at 0, so the receiver ignores completions
     * of downloads this fragment never enqueued.
     */
    private long downloadId = 0L;
    /**
     * Kept on the fragment with downloadUrl so onRequestPermissionsResult can retry the download
     * after the permission dialog.
     */
    String fileName = null;
    String downloadUrl = null;
    /**
     * Popups covered by a newer one; the last element is the next to show when popupWebView
     * closes.
     */
    List<WebView> popupWindows = new ArrayList<>();
    /**
     * Set by onBackPressed and cleared by the web client at the next page start or matching
     * override; it lets the client treat a navigation that repeats the previous URL as another
     * back press.
     */
    private boolean backPressed = false;
    /**
     * URL of the last page start, compared on the next start after a back press.
     */
    private String lastUrl = null;
    /**
     * URL of the last taken-over navigation, compared on the next override after a back press.
     */
    private String lastLoadedUrl = null;
    /**
     * Receives every DOWNLOAD_COMPLETE broadcast but acts only on the one whose id equals
     * downloadId; it is registered in onCreate and unregistered in onDestroy.
     */
    private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            //check if the broadcast message is for our Enqueued download
            long referenceId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            if (downloadId == referenceId) {
                progressLayout.setVisibility(View.GONE);
                Bundle extras = intent.getExtras();
                DownloadManager.Query query = new DownloadManager.Query();
                query.setFilterById(extras.getLong(DownloadManager.EXTRA_DOWNLOAD_ID));
                Cursor cursor = downloadManager.query(query);

                // moveToFirst is false when the download row no longer exists; then no toast is
                // shown, and the cursor is still closed below.
                if (cursor.moveToFirst()) {
                    int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                    String title = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_TITLE));
                    // Every status other than successful gets the failure toast.
                    if (status == DownloadManager.STATUS_SUCCESSFUL) {
                        Log.i(TAG, title + ": Download Completed");
                        Toast.makeText(getContext(), R.string.fz_download_complete, Toast.LENGTH_LONG).show();
                    } else {
                        Log.i(TAG, title + ": Download Failed");
                        Toast.makeText(getContext(), R.string.fz_download_fail, Toast.LENGTH_LONG).show();
                    }
                }
                cursor.close();
            }
        }
    };

    public BrowserFragment() {
    }

    /**
     * Steps back in the topmost popup's history. Once the popup has no history, it detaches the
     * popup and restores the one beneath it from popupWindows; with the stack empty it hides the
     * popup, clears the reference and reloads the main page. Callers must ensure popupWebView is
     * non-null.
     */
    private void goBackOrClosePopup() {
        if (popupWebView.canGoBack()) {
            popupWebView.goBack();
        } else {
            webFrame.removeView(popupWebView);
            int windowCount = popupWindows.size();
            if (windowCount > 0) {
                popupWebView = popupWindows.remove(windowCount - 1);
                try {
                    // Removing before adding avoids addView failing on a view that still has a
                    // parent, and it puts the restored popup on top of the frame's children.
                    webFrame.removeView(popupWebView);
                    webFrame.addView(popupWebView);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else {
                popupWebView.setVisibility(View.GONE);
                popupWebView = null;
                webView.reload();
            }
        }
    }

    /**
     * Enqueues a request that saves downloadUrl under the public Downloads directory. It stops
     * with a toast when there is no network and silently when the fragment is detached. It does
     * nothing when either string is empty after the name is reduced to its base.
     */
    final void startDownload(String fileName, String downloadUrl) {
        // Creates the public Downloads directory if it does not exist yet.
        getDownloadDirectory();
        if (!isNetworkConnected()) {
            Toast.makeText(getContext(), R.string.fz_data_connection, Toast.LENGTH_SHORT).show();
            return;
        }
        if (getActivity() == null) {
            return;
        }
        // The parameter shadows the field, and only the local copy is reduced. Any path is
        // stripped, so "../x.pdf" saves as "x.pdf"; a bare "." or ".." becomes empty and the
        // download is skipped.
        fileName = fileNameOnly(fileName);
        if (!TextUtils.isEmpty(fileName) && !TextUtils.isEmpty(downloadUrl)) {
            downloadManager = (DownloadManager) getActivity().getSystemService(Context.DOWNLOAD_SERVICE);
            Uri uri = Uri.parse(downloadUrl);
            DownloadManager.Request request = new DownloadManager.Request(uri);
            request.setTitle(fileName);
            request.setDescription(getString(R.string.fz_downloading));
            request.setVisibleInDownloadsUi(true);
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);

            if (downloadManager != null) {
                Log.i(TAG, "Download started for: " + fileName);
                Log.i(TAG, "url: " + downloadUrl);
                // The new id replaces downloadId, so only the most recent download's completion is
                // reported.
                downloadId = downloadManager.enqueue(request);
                Toast.makeText(getContext(), R.string.fz_downloading, Toast.LENGTH_SHORT).show();
            }
        }
    }


    /**
     * Returns the last path segment of name, null for null, and an empty string for "." or "..";
     * for example "a/b/c.zip" gives "c.zip".
     */
    private static String fileNameOnly(String name) {
        if (name == null) {
            return null;
        }
        String base = new File(name).getName();
        if (".".equals(base) || "..".equals(base)) {
            return "";
        }
        return base;
    }


    /**
     * Returns the absolute path of the public Downloads directory, creating it with mkdir when
     * absent; any exception is logged and an empty string is returned.
     */
    private static String getDownloadDirectory() {
        String dir = "";
        try {

            File direct = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            if (!direct.exists()) {
                direct.mkdir();
            }
            dir = direct.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dir;
    }


    /**
     * True below API 23, when the fragment is detached, or when both read and write external
     * storage are granted. && binds tighter than ||, so the two permission checks form a single
     * term.
     */
    final boolean hasStoragePermission() {
        return Build.VERSION.SDK_INT < 23 || getActivity() == null || getActivity().checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && getActivity().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }


    /**
     * Reports the static resumed flag, so it reflects the latest lifecycle transition of any
     * instance.
     */
    public static boolean isScreenActive() {
        return resumed;
    }


    /**
     * Shows an alert for a URL whose scheme cannot be opened
     */
    private void showUrlSchemeAlert() {
        // The dialog is not cancelable, so its OK button (AlertOkListener) is the only way to
        // close it, and that button also closes the topmost popup.
        View dialogView = getLayoutInflater().inflate(R.layout.alert_with_cta, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        TextView okCta = dialogView.findViewById(R.id.tv_oba_cta);
        TextView title = dialogView.findViewById(R.id.tv_oba_title);
        okCta.setText(getString(R.string.fz_ok));
        title.setText(getString(R.string.fz_url_schema_alert));
        alertDialogBuilder.setView(dialogView);
        alertDialogBuilder.setCancelable(false);
        final AlertDialog dialog = alertDialogBuilder.create();
        try {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        // Hides the loading overlay, since the navigation that led to this alert does not load a
        // page.
        progressLayout.setVisibility(View.GONE);
        okCta.setOnClickListener(new AlertOkListener(this, dialog));
        dialog.show();
    }


    @Override
    public final void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Configures webView after onCreateView has bound it: drawing flags, cookies (third-party
        // ones from Lollipop on), the chrome and navigation clients, the download listener and web
        // settings. Popups receive the same settings in onCreateWindow.
        webView.setDrawingCacheBackgroundColor(0x00000000);
        webView.setFocusableInTouchMode(true);
        webView.setFocusable(true);
        webView.setAnimationCacheEnabled(false);
        webView.setDrawingCacheEnabled(true);
        webView.setSaveEnabled(true);
        webView.setWillNotCacheDrawing(false);
        webView.setAlwaysDrawnWithCacheEnabled(true);
        webView.setScrollbarFadingEnabled(true);

        CookieManager.getInstance().setAcceptCookie(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }

        // WindowChromeClient creates popups, UrlWebViewClient decides navigations, and
        // DownloadStartListener handles downloads started from the main page.
        webView.setWebChromeClient(new WindowChromeClient());
        webView.setWebViewClient(new UrlWebViewClient());
        webView.setDownloadListener(new DownloadStartListener(this));
        final WebSettings settings = webView.getSettings();

        settings.setJavaScriptEnabled(true);
        settings.setSaveFormData(true);
        settings.setAppCacheEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setDomStorageEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setAllowFileAccess(true);
        settings.setDatabaseEnabled(true);
        // Zoom control
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        // Content provider
        settings.setAllowContentAccess(true);
        // Multiple windows
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        // With the line above, window.open and target=_blank reach
        // WindowChromeClient.onCreateWindow instead of loading in place.
        settings.setSupportMultipleWindows(true);
        // Set User-Agent
        settings.setUserAgentString(WebSettings.getDefaultUserAgent(getContext()));
    }


    /**
     * Custom onBack pressable
     *
     * @return boolean
     */
    @Override
    public final boolean onBackPressed() {
        // Marks the back step so the web client can recognise a navigation that returns to the
        // same URL and treat it as a further back press.
        backPressed = true;
        // Order matters: popups are unwound first, then the main history, and only then does the
        // screen exit.
        if(popupWebView != null) {
            goBackOrClosePopup();
            return true;
        } else if (webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        // Reset Sponsored Website
        Log.i(TAG, "Reset Sponsored Website");
        // Leaving the screen: a sponsored session stops the VPN when messaging is on, and any
        // other session resets the FreeZone state.
        SmiController smiController = SmiController.getInstance();
        if (sponsored) {
            if (SmiController.getMessaging()) {
                smiController.stopVpnService(true);
            }
        } else {
            FreeZoneManager.getInstance().resetSdState();
        }
        smiController.setStopRequested(false);
        resumed = false;
        return super.onBackPressed();
    }

    @Override
    public final void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Receiver for download
        if (getActivity() != null) {
            // Registered on the activity, so onDestroy must unregister it from that same activity.
            getActivity().registerReceiver(downloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        }
    }

    @Nullable
    @Override
    public final View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(R.layout.frag_lordatra_web, container, false);

        webView = rootView.findViewById(R.id.wv_lordatra);
        progressLayout = rootView.findViewById(R.id.ll_progress);
        webFrame = rootView.findViewById(R.id.wv_frame);

        homeUrl = FreeZoneManager.getInstance().getCurrentLink();
        resumed = true;

        // Read only here; later connection changes do not update it for this view.
        sponsored = SessionState.getSettings().isConnected();


        // The load is requested here, and the clients and settings are attached afterwards in
        // onActivityCreated.
        webView.loadUrl(homeUrl);
        return rootView;
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        if (getActivity() != null) {
            // Pairs with the registration in onCreate.
            getActivity().unregisterReceiver(downloadReceiver);
        }
    }


    /**
     * On screen pause callback
     */
    @Override
    public final void onPause() {
        super.onPause();
        resumed = false;
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is checked; for the read-and-write request that is the read
        // permission. The retry uses the fileName and downloadUrl stored before permissions were
        // requested.
        if (requestCode == MY_PERMISSIONS_REQUEST_STORAGE && grantResults.length > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startDownload(fileName, downloadUrl);
            }
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        resumed = true;
    }

    @Override
    public final void onStart() {
        super.onStart();
        // For sponsored sessions only, SmiController checks the VPN state when messaging is off.
        if (sponsored) {
            SmiController smiController = SmiController.getInstance();
            if (!SmiController.getMessaging()) {
                smiController.checkVpnState();
            }
        }
    }


    /**
     * Stops the VPN
     */
    @Override
    public final void onStop() {
        super.onStop();
        Log.i(TAG, "onStop");
        // Counterpart of onStart: with messaging on the VPN service is stopped, and the
        // stop-requested flag is cleared for any sponsored session.
        if (sponsored) {
            SmiController smiController = SmiController.getInstance();
            if (SmiController.getMessaging()) {
                smiController.stopVpnService(false);
            }
            smiController.setStopRequested(false);
        }
    }


    /**
     * True only when an active network reports itself connected; a null context or manager ends in
     * the catch and yields false.
     */
    private boolean isNetworkConnected() {
        Context context = getContext();
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            return activeNetwork != null && activeNetwork.isConnected();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Navigation client used by the main view and by every popup. Each instance keeps its own
     * pdfPending flag, while lastUrl, lastLoadedUrl and backPressed live on the fragment and are
     * shared.
     */
    final class UrlWebViewClient extends WebViewClient {

        /**
         * Set when a .pdf page starts and cleared when it finishes; a .pdf that finishes while it
         * is unset is loaded again.
         */
        private boolean pdfPending = false;
        /**
         * Links containing this prefix are sent to an external intent, so an installed store app
         * can take them.
         */
        private String playStorePrefix = "https://play.google.com/store/apps/details?id=";
        private String marketPrefix = "market://details?id=";
        /**
         * A page start containing this prefix right after a back press closes or steps back the
         * topmost popup.
         */
        private String googleRedirectPrefix = "https://www.google.com/url?q=";
        /**
         * about: URLs are left to the default handling.
         */
        private String aboutPrefix = "about:";

        @SuppressWarnings("deprecation")
        private boolean handleUrlOverride(WebView view, String url) {
            Log.i(TAG, "shouldOverrideUrlLoading() URL: " + url);
            if (url.startsWith(aboutPrefix)) {
                return super.shouldOverrideUrlLoading(view, url);
            }
            // After a back press, an override whose URL matches the last override's URL is treated
            // as a further back press and swallowed.
            if (backPressed) {
                if (!TextUtils.isEmpty(lastLoadedUrl) && url.equalsIgnoreCase(lastLoadedUrl)) {
                    backPressed = false;
                    onBackPressed();
                    return true;
                }
            }
            // Recorded before dispatch, so the next back-press comparison sees this URL.
            lastLoadedUrl = url;
            try {
                // When the fragment is detached, getActivity() is null, this line throws, and the
                // method falls through to return false.
                Handler mainHandler = new Handler(getActivity().getMainLooper());

                // Any scheme other than http or https, such as tel:, mailto:, intent: or a custom
                // one, goes to openExternalIntent.
                if (!URLUtil.isNetworkUrl(url)) {
                    mainHandler.post(new Runnable() {
                        public void run() {
                            openExternalIntent(view, url);
                        }
                    });
                    return true;
                } else if (url.contains(playStorePrefix)) {
                    marketPrefix += url.substring(playStorePrefix.length());
                    mainHandler.post(new Runnable() {
                        public void run() { openExternalIntent(view, url); }
                    });
                    return true;
                } else {
                    // Show Progress for Loading
                    progressLayout.setVisibility(View.VISIBLE);

                    // PDF Supported web
                    String newUrl = url;
                    // For URLs containing the matched host string, the query string replaces the
                    // URL; a malformed URL keeps the original.
                    if (url.contains("prototype.com")) {
                        try {
                            newUrl = new URL(url).getQuery();
                        } catch (Exception e) {
                            newUrl = url;
                        }
                    }
                    if (url.endsWith(".pdf") && !url.contains("gview?embedded=true&url")) {
                        newUrl = "https://docs.google.com/gview?embedded=true&url=" + url;
                    }

                    // Drive links are stored as the fragment's pending download URL.
                    if (url.contains("drive.google.com")) {
                        downloadUrl = url;
                    }
                    // Returning true cancels the default load, and the posted runnable loads
                    // newUrl in its place.
                    mainHandler.post(new LoadUrlRunnable(view, newUrl));
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        public final void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // A .pdf page that finishes without a matching start in this client is loaded again;
            // one that had a start only clears the flag.
            if (url.endsWith(".pdf")) {
                if (!pdfPending) {
                    view.loadUrl(url);
                } else {
                    pdfPending = false;
                }
            }
            progressLayout.setVisibility(View.GONE);
        }

        @Override
        public final void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // The first page start after a back press consumes the flag. A redirect-prefixed URL
            // with a popup open closes or steps back the popup, and a start that repeats the
            // previous start's URL backs out once more.
            if (backPressed) {
                backPressed = false;
                // popup and Back pressed, close popup webView also
                if (url.contains(googleRedirectPrefix) && popupWebView != null) {
                    goBackOrClosePopup();
                } else if (!TextUtils.isEmpty(lastUrl) && lastUrl.equalsIgnoreCase(url)) {
                    onBackPressed();
                }
            }
            // Show Progress for Loading
            progressLayout.setVisibility(View.VISIBLE);
            if (url.endsWith(".pdf")) {
                pdfPending = true;
            }
            // Saved last, so the comparison above used the previous page's URL.
            lastUrl = url;
        }

        /**
         * API 24 and later variant; both override signatures lead to handleUrlOverride.
         */
        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return handleUrlOverride(view, request.getUrl().toString());
        }

        @Override
        public final boolean shouldOverrideUrlLoading(WebView view, String url) {
            return handleUrlOverride(view, url);
        }

        /**
         * Parses url as an intent: URI and starts the matching activity, asking first through a
         * two-button dialog while the VPN is connected. With no matching activity it follows
         * browser_fallback_url. With no intent or a parse error it shows the scheme alert.
         */
        private void openExternalIntent(WebView view, String url) {
            // Open External Intent
            try {
                Context context = view.getContext();
                Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                if (intent != null) {
                    // A page may only reach what a browser may open: no named component or selector.
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setComponent(null);
                    intent.setSelector(null);
                    // MATCH_DEFAULT_ONLY limits the lookup to activities that accept implicit
                    // intents with the default category.
                    if (context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                        view.stopLoading();
                        // While the VPN is up, the user must confirm leaving: OpenIntentListener
                        // closes the top popup and starts the intent, and DialogCloseListener
                        // closes the top popup without starting it.
                        if(VpnStatus.isVPNConnected()) {
                            View dialogView = getLayoutInflater().inflate(R.layout.alert_two_btn, null);
                            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
                            TextView atbTitle = dialogView.findViewById(R.id.tv_atb_title);
                            TextView atbMessage = dialogView.findViewById(R.id.tv_atb_message);
                            TextView atbPositive = dialogView.findViewById(R.id.tv_atb_positive);
                            TextView atbNegative = dialogView.findViewById(R.id.tv_atb_negative);
                            LinearLayout llAtbPositive = dialogView.findViewById(R.id.ll_atb_positive);
                            LinearLayout llAtbNegative = dialogView.findViewById(R.id.ll_atb_negative);
                            atbTitle.setText(getString(R.string.fz_fup_title_message_for_app_click));
                            atbMessage.setText(getString(R.string.fz_moving_away_alert));
                            atbPositive.setText(getString(R.string.fz_continue));
                            atbNegative.setText(getString(R.string.fz_close));
                            alertDialogBuilder.setView(dialogView);
                            alertDialogBuilder.setCancelable(false);
                            final AlertDialog dialog = alertDialogBuilder.create();
                            try {
                                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            llAtbPositive.setOnClickListener(new OpenIntentListener(BrowserFragment.this, dialog, intent));
                            llAtbNegative.setOnClickListener(new DialogCloseListener(BrowserFragment.this, dialog, intent));
                            dialog.show();
                        } else { // close popup

                            // Without the VPN, the topmost popup is detached and the one beneath
                            // it promoted before the intent starts directly.
                            if (popupWebView != null) {
                                int windowCount = popupWindows.size();
                                webFrame.removeView(popupWebView);
                                if (windowCount > 0) {
                                    popupWebView = popupWindows.remove(windowCount - 1);
                                } else {
                                    popupWebView = null;
                                }
                            }
                            startActivity(intent);
                        }
                        return;
                    } else {
                        // Fallback given in the intent URI's extras: a non-network fallback goes
                        // back through this method, and a network one loads in the same view.
                        String fallbackUrl = intent.getStringExtra("browser_fallback_url");
                        if (!TextUtils.isEmpty(fallbackUrl)) {
                            if (!URLUtil.isNetworkUrl(fallbackUrl)) {
                                openExternalIntent(view, fallbackUrl);
                            } else {
                                view.loadUrl(fallbackUrl);
                            }
                            return;
                        }
                    }
                    // With no handler and no fallback, nothing opens and only this log line is
                    // written.
                    Log.i(TAG, "browser_fallback not available");
                } else {
                    Log.i(TAG, "intent is null");
                    showUrlSchemeAlert();
                }
            } catch (URISyntaxException e) {
                // Some custom URI Scheme
                showUrlSchemeAlert();
            }
        }

    }

    /**
     * Chrome client for the main view and each popup: it creates and stacks popups, handles
     * downloads started inside popups, and hides the overlay at full progress.
     */
    final class WindowChromeClient extends WebChromeClient implements DownloadListener {

        /**
         * The popup that was on top when this instance last created a window; it is set only when
         * one existed.
         */
        private WebView previousPopup;

        @Override
        public final void onCloseWindow(WebView window) {
            super.onCloseWindow(window);
        }

        @Override
        public final boolean onCreateWindow(WebView view, boolean dialog, boolean userGesture, Message resultMsg) {
            // Pushes the current popup onto the stack before replacing it, so closing the new one
            // later reveals it again.
            if (popupWebView != null) {
                previousPopup = popupWebView;
                popupWindows.add(previousPopup);
            }
            popupWebView = new WebView(view.getContext());
            popupWebView.setVerticalScrollBarEnabled(false);
            popupWebView.setHorizontalScrollBarEnabled(false);

            // Each popup gets its own clients, so nested window.open calls and navigations follow
            // the same rules as the main view.
            popupWebView.setWebViewClient(new UrlWebViewClient());
            popupWebView.setWebChromeClient(new WindowChromeClient());

            // Download Manager
            popupWebView.setDownloadListener(this);

            final WebSettings settings = popupWebView.getSettings();

            settings.setJavaScriptEnabled(true);
            settings.setSaveFormData(true);
            settings.setAppCacheEnabled(true);
            settings.setUseWideViewPort(true);
            settings.setLoadWithOverviewMode(true);
            settings.setDomStorageEnabled(true);
            settings.setCacheMode(WebSettings.LOAD_DEFAULT);
            settings.setAllowFileAccess(true);
            settings.setDatabaseEnabled(true);
            // Zoom control
            settings.setSupportZoom(true);
            settings.setBuiltInZoomControls(true);
            settings.setDisplayZoomControls(false);
            // Content provider
            settings.setAllowContentAccess(true);
            // Multiple windows
            settings.setJavaScriptCanOpenWindowsAutomatically(true);
            settings.setSupportMultipleWindows(true);
            settings.setUserAgentString(WebSettings.getDefaultUserAgent(getContext()));

            CookieManager.getInstance().setAcceptCookie(true);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                CookieManager.getInstance().setAcceptThirdPartyCookies(popupWebView, true);
            }

            popupWebView.setLayoutParams(new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));

            // Added last, so it draws above webView and any earlier popups.
            webFrame.addView(popupWebView);

            // Hands the new view back through the transport carried in resultMsg; returning true
            // reports that a window was created.
            WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
            transport.setWebView(popupWebView);
            resultMsg.sendToTarget();
            return true;
        }


        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            // The popup steps back in its history; with no history it is detached and the popup
            // beneath it restored.
            if (popupWebView.canGoBack()) {
                popupWebView.goBack();
            } else {
                webFrame.removeView(popupWebView);
                // When this instance stacked a popup, the stack's last entry becomes current and
                // previousPopup is re-added on top. An exception here is logged and name
                // derivation continues.
                if (previousPopup != null) {
                    int windowCount = popupWindows.size();
                    try {
                        popupWebView = popupWindows.remove(windowCount - 1);
                        webFrame.removeView(previousPopup);
                        webFrame.addView(previousPopup);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            // Derives the file name in this order: the quoted filename in Content-Disposition,
            // then URLUtil.guessFileName, then the URL's last segment when it ends with the MIME
            // extension, then a random five-digit number with that extension or "unknown".
            fileName = null;
            if (!TextUtils.isEmpty(contentDisposition)) {
                try {
                    int start = contentDisposition.indexOf("filename=\"");
                    if (start >= 0) {
                        // Takes the text between filename=" and the last double quote, so
                        // attachment; filename="a b.pdf" gives "a b.pdf". If the opening quote is
                        // the only one, substring throws, the catch logs it and fileName stays
                        // null.
                        fileName = contentDisposition.substring(start + 10, contentDisposition.lastIndexOf("\""));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (TextUtils.isEmpty(fileName) && !TextUtils.isEmpty(url) && !TextUtils.isEmpty(contentDisposition) && !TextUtils.isEmpty(mimetype)) {
                fileName = URLUtil.guessFileName(url, contentDisposition, mimetype);
            }

            String extension = "unknown";
            if (TextUtils.isEmpty(fileName) && !TextUtils.isEmpty(mimetype)) {
                MimeTypeMap mime = MimeTypeMap.getSingleton();
                String extensionFromMime = mime.getExtensionFromMimeType(mimetype);
                if (!TextUtils.isEmpty(extensionFromMime) && url.endsWith(extensionFromMime)) {
                    fileName = url.substring(url.lastIndexOf("/") + 1);
                    extension = extensionFromMime;
                }
            }
            if (TextUtils.isEmpty(fileName)) {
                SecureRandom random = new SecureRandom();
                Date date = new Date();
                random.setSeed(date.getTime());
                // nextInt(90000) plus 10000 spans 10000 to 99999, so the generated name always has
                // five digits.
                int randomInt = random.nextInt(90000) + 10000;
                if (!TextUtils.isEmpty(mimetype)) {
                    MimeTypeMap mime = MimeTypeMap.getSingleton();
                    String extensionFromMime = mime.getExtensionFromMimeType(mimetype);
                    if (!TextUtils.isEmpty(extensionFromMime)) {
                        extension = extensionFromMime;
                    }
                }
                fileName = randomInt + "." + extension;
            }
            // Spaces are removed, so "a b.pdf" becomes "ab.pdf".
            fileName = fileName.replaceAll(" ", "");
            downloadUrl = url;

            // Without permission, the name and URL stay on the fragment and
            // onRequestPermissionsResult resumes the download.
            if (hasStoragePermission()) {
                startDownload(fileName, downloadUrl);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && getActivity() != null) {
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, MY_PERMISSIONS_REQUEST_STORAGE);
            }
        }

        @Override
        public final void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // Hides the overlay at 100 even before onPageFinished fires.
            if (newProgress == 100) {
                progressLayout.setVisibility(View.GONE);
            }
        }
    }

}
