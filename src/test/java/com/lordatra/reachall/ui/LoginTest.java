package com.lordatra.reachall.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.lordatra.reachall.MainActivity;
import com.lordatra.reachall.R;
import com.lordatra.reachall.utils.PreferenceManager;
import com.lordatra.smi.SdState;
import com.lordatra.smi.SmiResult;
import com.lordatra.smi.internal.SmiController;
import com.lordatra.reachall.ReachAllApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private LoginActivityUser login;

    @Before
    public void freshInstall() {
        FirebaseAuth.getInstance().signOut();
        PreferenceManager.getInstance().setBoolean("userLoggedIn", false);
        PreferenceManager.getInstance().setBoolean("isVPNinfoShown", false);
        FirebaseAnalytics.getInstance(null).getLoggedEvents().clear();
        login = Robolectric.buildActivity(LoginActivityUser.class).setup().get();
    }

    private Intent signIn(String ra, String password) {
        ((EditText) login.findViewById(R.id.editTextRA)).setText(ra);
        ((EditText) login.findViewById(R.id.editTextPassword)).setText(password);
        login.findViewById(R.id.tv_login).performClick();
        ShadowLooper.idleMainLooper();
        return Shadows.shadowOf(login).getNextStartedActivity();
    }

    private String startedScreen(Intent intent) {
        return intent == null ? null : intent.getComponent().getClassName();
    }

    @Test
    public void rightPasswordWithALetterOpensTheMainScreenAndStaysLoggedIn() {
        assertEquals(MainActivity.class.getName(), startedScreen(signIn("ab12", "pass123")));
        assertEquals("ab12", PreferenceManager.getInstance().getString("student_ra", null));
        assertTrue(PreferenceManager.getInstance().getBoolean("userLoggedIn", false));

        Activity second = Robolectric.buildActivity(LoginActivityUser.class).setup().get();
        assertEquals(MainActivity.class.getName(), startedScreen(Shadows.shadowOf(second).getNextStartedActivity()));
    }

    @Test
    public void digitsOnlyPasswordIsPaddedAndLeadsToPasswordCreation() {
        // The account's password is 001234: "1234" is padded to it.
        assertEquals(CreatePasswordActivity.class.getName(), startedScreen(signIn("cd34", "1234")));
        assertFalse(PreferenceManager.getInstance().getBoolean("userLoggedIn", false));
    }

    @Test
    public void identifierWithAtIsUsedAsTheEmail() {
        assertEquals(MainActivity.class.getName(), startedScreen(signIn("ab12@university.example", "pass123")));
    }

    @Test
    public void wrongPasswordShowsTheErrorLine() {
        assertNull(signIn("ab12", "wrong1"));
        assertEquals(View.VISIBLE, login.findViewById(R.id.tv_autherror_login).getVisibility());
        assertEquals(login.getResources().getColor(R.color.login_error),
                ((TextView) login.findViewById(R.id.tv_ra_login)).getCurrentTextColor());
    }

    @Test
    public void emptyOrShortInputIsRefusedWithItsMessage() {
        assertNull(signIn("", "pass123"));
        assertEquals(login.getString(R.string.ra_empty), ShadowToast.getTextOfLatestToast());
        assertNull(signIn("ab12", ""));
        assertEquals(login.getString(R.string.password_empty), ShadowToast.getTextOfLatestToast());
        assertNull(signIn("ab12", "12"));
        assertEquals(login.getString(R.string.password_invalid), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void vpnInfoPopupShowsOnceOnAFreshInstallAndClosesOnItsButton() {
        PreferenceManager.getInstance().setBoolean("isVPNinfoShown", true);
        LoginActivityUser first = Robolectric.buildActivity(LoginActivityUser.class).setup().get();
        AlertDialog popup = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(popup.isShowing());
        popup.findViewById(R.id.tv_alert_cta).performClick();
        assertFalse(popup.isShowing());
        assertEquals("VPN info popup", FirebaseAnalytics.getInstance(null).getLoggedEvents()
                .get(FirebaseAnalytics.getInstance(null).getLoggedEvents().size() - 1).params.getString("type"));

        ShadowDialog.reset();
        Robolectric.buildActivity(LoginActivityUser.class).setup();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void forgotPasswordPopupOpensFromItsLinkAndClosesOnItsIcon() {
        login.findViewById(R.id.tv_forgot_pass).performClick();
        AlertDialog popup = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(popup.isShowing());
        popup.findViewById(R.id.iv_close_forgot_popup).performClick();
        assertFalse(popup.isShowing());
    }

    @Test
    public void progressRowShowsWhileDisconnectedUntilTheNextSdStateChange() {
        View progress = login.findViewById(R.id.ll_login_user_progress);
        ShadowLooper.idleMainLooper();
        ReachAllApplication.registerSdStateCallback(login);
        progress.setVisibility(View.VISIBLE);
        SmiResult change = new SmiResult();
        change.setSdState(SdState.SD_NOT_AVAILABLE);
        ((ReachAllApplication) RuntimeEnvironment.getApplication()).onChange(change);
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, progress.getVisibility());
    }

    @Test
    public void whileSponsoredDataIsAvailableItIsStoppedBeforeTheMainScreenOpens() throws Exception {
        SmiController.getInstance().setState(SdState.SD_AVAILABLE);
        ((EditText) login.findViewById(R.id.editTextRA)).setText("ab12");
        ((EditText) login.findViewById(R.id.editTextPassword)).setText("pass123");
        login.findViewById(R.id.tv_login).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(SdState.SD_NOT_AVAILABLE, SmiController.getInstance().getState());
        Intent main = null;
        for (int i = 0; i < 20 && main == null; i++) {
            Thread.sleep(100);
            main = Shadows.shadowOf(login).getNextStartedActivity();
        }
        assertEquals(MainActivity.class.getName(), startedScreen(main));
    }
}
