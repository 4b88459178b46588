/*
 * Runs on its own thread to get a connection result from SmiManager for one identity and secret,
 * then acts on the returned state. If the state is SD_AVAILABLE and the VPN username, password,
 * host and port are all non-empty, it resets the SmiController session and loads a profile with
 * VpnProfileLoader. It then either opens VpnPermissionActivity when VpnService.prepare asks for
 * user consent, or starts the service through SmiVPNHandler. Missing credentials, WIFI and all
 * other states are stored in SmiResultStore, pushed to the SmiController singleton, and followed
 * by stopVpnService and notifyListeners. Any exception in run is printed and swallowed.
 */
package com.lordatra.smi.internal;

import android.content.Context;
import android.content.Intent;
import android.net.VpnService;

import com.lordatra.smi.SdReason;
import com.lordatra.smi.SdState;
import com.lordatra.smi.SmiManager;
import com.lordatra.smi.SmiResult;
import com.lordatra.smi.VpnLifecycleCallbacks;
import com.lordatra.smi.sdcontrol.SmiResultStore;
import com.lordatra.smi.ui.VpnPermissionActivity;
import com.lordatra.smi.util.SmiUtils;
import com.lordatra.smi.wrapper.SmiVPNHandler;
import com.lordatra.smi.wrapper.VpnProfileHolder;

/**
 *Creates the VPN Profile, establishes VPN connection to SD
*/
public class VpnSetupThread extends Thread {

    private String sdIdentity;
    private Context context;
    private String sdSecret = null;
    /**
     * Set only in run, from connectSimple; its state chooses every branch that follows.
     */
    private SmiResult smiResult;
    private final String logTag = decodeString(5, '\0', 0) +
            VpnSetupThread.class.getCanonicalName();
    /**
     * Multiplied by each character index in decodeString; the long result is cut to its low 16
     * bits by the char cast.
     */
    private static long keyMultiplier = 2364367179571922270L;
    private static char[] encodedChars = {};

    // tables for the messages decoded on the UI thread
    private static int uiLengthBase = 15;
    private static int uiCharBase = -1674713177;
    private static int uiIndexBase = 2126170922;
    private static short[] uiShortTable;
    private static byte[] uiByteTable = {};

    /**
     * Only stores the arguments; nothing connects until the thread is started.
     */
    public VpnSetupThread(String identity, Context context, String secret){
        this.context = context;
        this.sdIdentity = identity;
        this.sdSecret = secret;
    }


    private static String decodeString(int len, char seed, int offset){
        char[] out = new char[len];

        for(int i = 0; i < len; i++){
            // Positions past the end of encodedChars read as 0, so the result always has exactly
            // len characters.
            out[i] = (char) ((i+offset < encodedChars.length ? encodedChars[i+offset] : 0)^(seed^(keyMultiplier*i)));
        }

        return new String(out);
    }

    private static String decodeUiString(byte key, int length, int charSeed, short delta, int index){
        StringBuilder builder = new StringBuilder();
        int count = length + uiLengthBase;
        // A sum of -1 means the real character count is stored in the table at the string's index.
        boolean lengthInTable = count == -1;
        if (lengthInTable) {
            if (uiByteTable != null) {
                // The byte table is used whenever it is non-null, and the count is cast to byte,
                // so a sum above 127 wraps negative and the count > 0 check then yields an empty
                // string.
                count = (byte) ((uiIndexBase + index < uiByteTable.length ? uiByteTable[uiIndexBase + index] : 0) + uiLengthBase);
            } else {
                count = (short) (uiShortTable[uiIndexBase + index] + uiLengthBase);
            }
        }
        if (count > 0) {
            // Starts at the string's last table entry and walks down to its first; the extra 1
            // skips the slot that held the length.
            int position = index + count - 2 + uiIndexBase + (lengthInTable ? 1 : 0);
            char c = (char) (charSeed + uiCharBase);
            builder.append(c);
            // remaining characters are read backwards from the table
            for (int i = 1; i < count; i++) {
                if (uiByteTable == null) {
                    // Each character is the previous one plus (entry + delta) XOR key, so the
                    // characters form a running sum from the seed character.
                    c += (short) (uiShortTable[position] + delta) ^ key;
                } else {
                    c += (byte) ((position < uiByteTable.length ? uiByteTable[position] : 0) + delta) ^ key;
                }
                position--;
                builder.append(c);
            }
        }
        return builder.toString();
    }

    public void run() {
        // This thread was built without a Runnable target, so Thread.run has no work to do here.
        super.run();
        try {

            // A null return makes getSdState throw, and the catch at the end takes that.
            smiResult = SmiManager.getInstance().connectSimple(sdIdentity, context, sdSecret);
            // decoded messages below are evaluated but not used
            decodeString(10, '\u276e', 5);
            smiResult.getSdState();
            decodeString(12, '\0', 15);
            smiResult.getSdReason();
            if (smiResult.getSdState() == SdState.SD_AVAILABLE) {
                decodeString(16, '\ue26c', 27);
                String vpnUserName = smiResult.getUserName();
                String vpnPassword = smiResult.getPassword();
                String serverAddr = smiResult.getVpnSdHost();
                // The port is turned into text by string concatenation and passed to the profile
                // as remoteId.
                String remoteId = smiResult.getVpnSdPort() + "";
                if(vpnUserName == null || vpnUserName.isEmpty()|| vpnPassword == null ||
                        vpnPassword.isEmpty() || serverAddr == null || serverAddr.isEmpty() ||
                        remoteId == null || remoteId.isEmpty()) {
                    // A new result takes the place of the server's, so the controller and
                    // listeners see SD_NOT_AVAILABLE with the credentials reason rather than the
                    // available state.
                    SmiResult sdResultNotAvailable = new SmiResult();
                    sdResultNotAvailable.setSdState(SdState.SD_NOT_AVAILABLE);
                    sdResultNotAvailable.setSdReason(SdReason.SD_NOT_AVAILABLE_VPN_CREDENTIALS_NOT_AVAILABLE);
                    SmiController.getInstance().sendStatus(decodeString(38, '\0', 405));
                    SmiResultStore.storeResult(sdResultNotAvailable);

                    SmiController.getInstance().setResult(sdResultNotAvailable);
                    SmiController.getInstance().updateState();
                    SmiController.getInstance().setState(sdResultNotAvailable.getSdState());
                    // Unlike the general path at the end, this path passes true to stopVpnService.
                    SmiController.getInstance().stopVpnService(true);
                    // notifyListeners tells the context too, when it listens.
                    SmiController.getInstance().notifyListeners(context, sdResultNotAvailable);
                    return;
                } else {
                    // An available result is handed to the controller with its reason cleared to
                    // SD_REASON_NONE.
                    smiResult.setSdReason(SdReason.SD_REASON_NONE);
                    SmiController.getInstance().setResult(smiResult);
                    Context ctx = context;
                    // The session is reset before getSdToken, so the loader gets the token read
                    // after the reset.
                    SmiController.getInstance().resetSession();
                    String sdToken = SmiController.getInstance().getSdToken();
                    VpnProfileLoader vpnProfileLoader = new VpnProfileLoader(ctx, vpnUserName, vpnPassword, serverAddr, remoteId, sdToken);
                    decodeString(34, '\u6009', 43);
                    // run is called directly, so the profile loads on this thread before the
                    // permission check below.
                    vpnProfileLoader.run();
                }

                decodeString(34, '\u28fa', 77);
                decodeString(18, '\u4005', 111);
                // prepare returns an Intent while the user has not granted VPN consent, and null
                // once consent exists.
                Intent intent = VpnService.prepare(context);
                decodeString(23, '\0', 129);
                if (intent != null) {
                    decodeString(33, '\ued50', 152);
                    final Intent intent1 = new Intent(context, VpnPermissionActivity.class);
                    intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    if (SmiController.getInstance().getActivityTracker().getCurrentActivity() != null) {
                        decodeString(40, '\u4c8d', 185);
                        // startActivity is posted to the foreground activity's UI thread.
                        // getCurrentActivity is read again inside the runnable, so if it is null
                        // by then, the exception is caught and printed.
                        SmiController.getInstance().getActivityTracker().getCurrentActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                try {
                                    decodeUiString((byte) 126, -9, 1674713291, (short) 0, -2126170922);
                                    SmiController.getInstance().getActivityTracker().getCurrentActivity().startActivity(intent1);
                                    decodeUiString((byte) 28, -9, 1674713291, (short) 0, -2126170917);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    } else {
                        decodeString(36, '\u7372', 225);
                        // With no foreground activity, no screen is opened; only this flag records
                        // that permission is still needed.
                        VpnLifecycleCallbacks.vpnPermissionPending = true;
                    }
                    // The permission path returns without storing the result or notifying
                    // listeners.
                    return;
                } else {
                    decodeString(33, '\u6478', 261);
                    // If the loader left no profile, the thread ends without starting the service
                    // or notifying anyone.
                    if(VpnProfileHolder.getInstance().getProfile() == null) {
                        return;
                    }
                    decodeString(11, '\0', 294);
                    Intent intent_start = SmiVPNHandler.getStartIntent(context);
                    decodeString(30, '\0', 305);
                    // When this returns true, the service is not started, but the thread still
                    // returns before the shared reporting steps.
                    if (SmiUtils.shouldSkipServiceStart()) {
                        decodeString(32, '\0', 335);
                    } else {
                        SmiVPNHandler.startSmiService(context, intent_start);
                    }
                    decodeString(38, '\0', 367);
                    return;
                }

            } else if(smiResult.getSdState() == SdState.WIFI){
                // The WIFI state is only logged, then falls through to the shared reporting steps
                // below.
                SmiController.getInstance().logMessage(decodeString(20, '\0', 443));
            } else {
                // For any other state, the status text is sent with the result's reason appended.
                SmiController.getInstance().sendStatus(decodeString(9, '\u6c7d', 463) + smiResult.getSdReason());
            }

            // Reached only for WIFI and non-available states. The result is stored, and
            // stopVpnService gets false.
            SmiResultStore.storeResult(smiResult);
            SmiController.getInstance().setResult(smiResult);
            SmiController.getInstance().updateState();
            SmiController.getInstance().setState(smiResult.getSdState());
            SmiController.getInstance().stopVpnService(false);
            SmiController.getInstance().notifyListeners(context, smiResult);
        } catch (Exception e) {
            // Any failure, including one in SmiManager or the controller, is printed, and the
            // thread ends with no listener notified.
            e.printStackTrace();
        }
    }
}
