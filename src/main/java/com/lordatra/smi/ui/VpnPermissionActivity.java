/*
 * Obtains the user's VPN consent through VpnService.prepare each time the activity resumes, then
 * acts on the outcome. onCreate picks the request code: any extras mean an initialising request,
 * none a starting one. The system consent screen ends in onActivityResult, which is also called
 * directly when consent already exists. For a start request it launches the SMI service on
 * approval when VpnProfileHolder has a profile, and on refusal reports a failure to SmiController.
 * Both request codes finish the activity once handled.
 */
package com.lordatra.smi.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.VpnService;
import android.os.Bundle;

import com.lordatra.smi.R;
import com.lordatra.smi.SdReason;
import com.lordatra.smi.internal.SmiController;
import com.lordatra.smi.util.SharedPreferencesStore;
import com.lordatra.smi.wrapper.SmiVPNHandler;
import com.lordatra.smi.wrapper.VpnProfileHolder;

/**
 * Activity class for getting VPN permission from user on the device.
 */
public class VpnPermissionActivity extends Activity {


    /**
     * Request code passed with the consent screen and matched in onActivityResult; set once in
     * onCreate to one of the two constants below.
     */
    private int mTypeVpnProfile;
    /**
     * Request code whose approved result may launch the SMI service.
     */
    private static final int START_VPN_PROFILE = 70;
    /**
     * Request code whose result only finishes the activity.
     */
    private static final int INIT_VPN_PROFILE = 71;

    private boolean hasShown = false; // flag: true once the consent dialog has been shown

    // Normal VPN approval flow
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vpn_permission);

        // Any extras, whatever they hold, select the initialising flow.
        if (getIntent().getExtras() != null) {
            decodeString(7, '\0', 0).intern();
            decodeString(13, '\0', 7).intern();
            mTypeVpnProfile = INIT_VPN_PROFILE;
        } else {
            decodeString(7, '\0', 0).intern();
            decodeString(18, '\0', 20).intern();
            mTypeVpnProfile = START_VPN_PROFILE;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The consent check runs on every resume, not only the first.
        decodeString(7, '\0', 0).intern();
        decodeString(29, '\0', 64).intern();
        // Ask for VPN permission
        showVPNDialog();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code is ignored here: approval and refusal both just finish.
        if (requestCode == INIT_VPN_PROFILE) {
            decodeString(7, '\0', 0).intern();
            decodeString(19, '\0', 144).intern();
            finish();
            return;
        }

        if (requestCode == START_VPN_PROFILE) {
            //result of start vpn
            decodeString(7, '\0', 0).intern();
            decodeString(20, '\ufb43', 163).intern();
            // If approved but VpnProfileHolder holds no profile, nothing is started and the
            // activity still finishes below.
            if (resultCode == RESULT_OK) {

                if(VpnProfileHolder.getInstance().getProfile() != null) {
                    Intent intent = SmiVPNHandler.getStartIntent(getApplicationContext());
                    SmiVPNHandler.startSmiService(getApplicationContext(), intent);
                }

            } else {
                // Any result other than RESULT_OK, cancel included, is reported as the VPN being
                // unavailable for the device or user.
                SmiController.getInstance().sendStatus(decodeString(24, '\0', 183).intern());
                SmiController.getInstance().reportFailure(SdReason.SD_NOT_AVAILABLE_FOR_DEVICE_OR_USER);
            }

            finish();
        }
    }


    /**
     * Shows lordatra dialog for VPN consent
     *
     */
    private void showLordatraDialog() {

        // Builds a non-cancellable consent dialog whose title and message come from resources
        // unless SharedPreferencesStore holds non-empty overrides; its only button closes it and
        // goes on to the system consent check.
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(
                this);
        String dialogTitle = getString(R.string.smi_vpn_dialog_title);
        String dialogBody = getString(R.string.smi_vpn_dialog_message);
        // Checking for custom title and body via stored values in
        // shared preferences, if available

        if (SharedPreferencesStore.contains(decodeString(20, '\u5b46', 207).intern())) {
            String storedTitle = SharedPreferencesStore.getString
                    (decodeString(20, '\u5b46', 207).intern(), null);
            // A stored value that is null or empty keeps the resource text.
            if (storedTitle != null && !storedTitle.isEmpty()) {
                dialogTitle = storedTitle;
            }
        }

        if (SharedPreferencesStore.contains(decodeString(22, '\ud425', 227).intern())) {
            String storedBody = SharedPreferencesStore.getString
                    (decodeString(22, '\ud425', 227).intern(), null);
            if (storedBody != null && !storedBody.isEmpty()) {
                dialogBody = storedBody;
            }
        }

        dialogBuilder.setTitle(dialogTitle).setMessage(dialogBody);
        dialogBuilder.setPositiveButton(decodeString(2, '\0', 249).intern(), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                showVPNDialog();
            }
        });
        dialogBuilder.setCancelable(false);
        // hasShown limits display to once per activity instance; later calls build the dialog but
        // never show it.
        if (!hasShown) {
            hasShown = true;
            AlertDialog dialog = dialogBuilder.create();
            dialog.show();
        }
    }

    private void showVPNDialog() {
        // For VPN approval check if appropriate API to trigger the
        // system dialog with arguments profile context and request
        // code
        decodeString(7, '\0', 0).intern();
        decodeString(22, '\u987f', 93).intern();
        // prepare returns an Intent for the system consent screen when this app lacks consent, or
        // null when it already holds it.
        Intent intent = VpnService.prepare(VpnPermissionActivity.this);
        if (intent != null) {
            try {
                // These flags let an existing instance of the consent activity at the top of the
                // task be reused rather than a new one stacked.
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivityForResult(intent, mTypeVpnProfile);
            } catch (ActivityNotFoundException ane) {
                // When no activity can show consent, the same failure as a refusal is reported and
                // the activity closes.
                decodeString(7, '\0', 0).intern();
                decodeString(29, '\0', 115).intern();
                SmiController.getInstance().sendStatus(decodeString(29, '\0', 115).intern());
                SmiController.getInstance().reportFailure(SdReason.SD_NOT_AVAILABLE_FOR_DEVICE_OR_USER);
                finish();
            }
        } else {
            // Already granted: nothing to ask, so it goes on as an approval would.
            onActivityResult(mTypeVpnProfile, RESULT_OK, null);
        }
    }
    /**
     * Key multiplied by each character index in this class's decodeString, separate from the
     * handler's key.
     */
    private static long decodeKey = 2433751353561437093L;

    private static char[] decodeTable = {};


    // Decodes an obfuscated string from the table.
    private static String decodeString(int length, char seed, int offset) {
        // Same per-character rule as in ConnectionStateHandler, using this class's key and table.
        char[] chars = new char[length];
        int index = 0;
        while (index < length) {
            chars[index] = (char) ((offset + index < decodeTable.length ? decodeTable[offset + index] : 0) ^ index * decodeKey ^ seed);
            index++;
        }
        return new String(chars);
    }

}
