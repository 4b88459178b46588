package com.lordatra.freezone.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.DownloadManager;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.provider.Settings;
import android.webkit.MimeTypeMap;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.lordatra.freezone.FreeZoneManager;
import com.lordatra.smi.SdReason;
import com.lordatra.smi.SmiResult;

import com.lordatra.smi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import de.blinkt.openvpn.VpnProfile;
import de.blinkt.openvpn.core.OpenVPNService;
import de.blinkt.openvpn.core.VPNLaunchHelper;

@RunWith(RobolectricTestRunner.class)
public class WebScreenTest {
    /** The web screen showing the link, on a device with an ANDROID_ID. */
    private static WebActivity open(String link) {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebActivity.class).putExtra("webLink", link);
        return Robolectric.buildActivity(WebActivity.class, intent).setup().get();
    }

    @Test
    public void loadsTheLinkGoesBackInThePageThenLeavesOnBack() {
        WebActivity web = open("http://127.0.0.1:9/pages/library");
        ShadowLooper.idleMainLooper();
        WebView page = web.findViewById(R.id.wv_lordatra);
        assertEquals("http://127.0.0.1:9/pages/library", Shadows.shadowOf(page).getLastLoadedUrl());
        page.loadUrl("http://127.0.0.1:9/pages/library/2");
        Shadows.shadowOf(page).pushEntryToHistory("http://127.0.0.1:9/pages/library");
        Shadows.shadowOf(page).pushEntryToHistory("http://127.0.0.1:9/pages/library/2");

        web.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertFalse(web.isFinishing());
        assertEquals(1, Shadows.shadowOf(page).getGoBackInvocations());

        web.findViewById(R.id.ll_back_arrow_web).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(web.isFinishing());
    }

    private WebActivity limitReached() {
        WebActivity web = open("http://127.0.0.1:9/");
        FreeZoneManager.getInstance().onChange(new SmiResult(SdReason.SD_NOT_AVAILABLE_USER_LIMIT_EXCEEDED));
        ShadowLooper.idleMainLooper();
        assertEquals(FreeZoneManager.getLimitReachedTitle(),
                ((TextView) web.findViewById(R.id.tv_dialog_two_title)).getText().toString());
        return web;
    }

    private int notifications() {
        return Shadows.shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class)).size();
    }

    @Test
    public void limitAlertContinuePostsTheNotificationAndStays() {
        WebActivity web = limitReached();
        web.findViewById(R.id.ll_dialog_button_positive).performClick();
        assertEquals(1, notifications());
        assertFalse(web.isFinishing());
    }

    @Test
    public void limitAlertClosePostsTheNotificationAndClosesTheScreen() {
        WebActivity web = limitReached();
        web.findViewById(R.id.ll_dialog_button_negative).performClick();
        assertEquals(1, notifications());
        assertTrue(web.isFinishing());
    }

    @Test
    public void linksArePdfViewedOrHandedToTheirAppWithTheMovingAwayAlertWhileConnected() throws Exception {
        WebActivity web = open("http://127.0.0.1:9/");
        WebView page = web.findViewById(R.id.wv_lordatra);
        WebViewClient client = Shadows.shadowOf(page).getWebViewClient();

        assertTrue(client.shouldOverrideUrlLoading(page, "http://127.0.0.1:9/notes.pdf"));
        ShadowLooper.idleMainLooper();
        assertEquals("https://docs.google.com/gview?embedded=true&url=http://127.0.0.1:9/notes.pdf", Shadows.shadowOf(page).getLastLoadedUrl());

        Intent mail = Intent.parseUri("mailto:office@university.example", Intent.URI_INTENT_SCHEME).addCategory(Intent.CATEGORY_BROWSABLE);
        ResolveInfo mailApp = new ResolveInfo();
        mailApp.activityInfo = new ActivityInfo();
        mailApp.activityInfo.packageName = "mail.app";
        mailApp.activityInfo.name = "mail.app.Compose";
        Shadows.shadowOf(web.getPackageManager()).addResolveInfoForIntent(mail, mailApp);
        assertTrue(client.shouldOverrideUrlLoading(page, "mailto:office@university.example"));
        ShadowLooper.idleMainLooper();
        assertEquals("mailto:office@university.example", Shadows.shadowOf(web).getNextStartedActivity().getDataString());

        VPNLaunchHelper.startOpenVpn(new VpnProfile(), web);
        client.shouldOverrideUrlLoading(page, "mailto:office@university.example");
        ShadowLooper.idleMainLooper();
        assertEquals(web.getString(R.string.fz_moving_away_alert),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_atb_message)).getText().toString());
        new OpenVPNService().stopVPN(false);

        // A page can't open one of the app's own screens by naming it.
        client.shouldOverrideUrlLoading(page, "intent:#Intent;component=com.lordatra.reachall/.MainActivity;end");
        ShadowLooper.idleMainLooper();
        assertEquals(null, Shadows.shadowOf(web).getNextStartedActivity());

        client.shouldOverrideUrlLoading(page, "intent:#Intent;badkey=1;end");
        ShadowLooper.idleMainLooper();
        assertEquals(web.getString(R.string.fz_url_schema_alert),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_oba_title)).getText().toString());
    }

    @Test
    public void aDownloadGoesToDownloadManagerOrAsksForStorageFirst() {
        WebActivity web = open("http://127.0.0.1:9/");
        BrowserFragment page = (BrowserFragment) web.getSupportFragmentManager().findFragmentByTag("webFragment");
        Shadows.shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("pdf", "application/pdf");
        DownloadStartListener downloads = new DownloadStartListener(page);

        downloads.onDownloadStart("http://127.0.0.1:9/files/notes.pdf", "ua", "", "application/pdf", 10);
        // The answer to the storage request reaches the page, which then downloads.
        ShadowActivity.PermissionsRequest asked = Shadows.shadowOf(web).getLastRequestedPermission();
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        web.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{0, 0});
        DownloadManager manager = web.getSystemService(DownloadManager.class);
        assertEquals(1, Shadows.shadowOf(manager).getRequestCount());
        assertEquals("notes.pdf", page.fileName);
        assertEquals(web.getString(R.string.fz_downloading), ShadowToast.getTextOfLatestToast());
        // A file that the server names is fetched from its own link.
        downloads.onDownloadStart("http://127.0.0.1:9/files?id=2", "ua", "attachment; filename=\"report.txt\"", "text/plain", 10);
        assertEquals("http://127.0.0.1:9/files?id=2", Shadows.shadowOf(Shadows.shadowOf(manager).getRequest(1)).getUri().toString());

        long id = Shadows.shadowOf(manager).getRequestCount() - 1;
        Intent done = new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id);
        Shadows.shadowOf(Shadows.shadowOf(manager).getRequest(id)).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        web.sendBroadcast(done);
        ShadowLooper.idleMainLooper();
        assertEquals(web.getString(R.string.fz_download_complete), ShadowToast.getTextOfLatestToast());
        Shadows.shadowOf(Shadows.shadowOf(manager).getRequest(id)).setStatus(DownloadManager.STATUS_FAILED);
        web.sendBroadcast(done);
        ShadowLooper.idleMainLooper();
        assertEquals(web.getString(R.string.fz_download_fail), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aPopupWindowOpensOverThePageAndBackClosesIt() {
        WebActivity web = open("http://127.0.0.1:9/");
        WebView page = web.findViewById(R.id.wv_lordatra);
        android.widget.FrameLayout frame = web.findViewById(R.id.wv_frame);
        int views = frame.getChildCount();
        android.os.Message open = android.os.Message.obtain(new android.os.Handler(android.os.Looper.getMainLooper()), 0, page.new WebViewTransport());
        assertTrue(Shadows.shadowOf(page).getWebChromeClient().onCreateWindow(page, false, true, open));
        assertEquals(views + 1, frame.getChildCount());

        web.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertFalse(web.isFinishing());
        assertEquals(views, frame.getChildCount());
    }
}
