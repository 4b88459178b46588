/*
 * Receives OpenVPN log entries and acts on entries that contain particular decoded substrings.
 * Depending on the match, it checks network availability and stops the VPN service, starts a
 * DelayedStateRunnable, or starts a SdStateRunnable that runs checkGatewayStatus.
 * checkGatewayStatus asks GatewayStatusChecker for a status, and for anything other than AVAILABLE
 * or CONNECTED it records an SD_NOT_AVAILABLE result, stops the VPN and shows a limit message. The
 * static flags sdActive, connecting, retryScheduled and pendingLogFlag are shared by these paths
 * and their threads, and they stop a new check from starting while one is running or a delayed
 * stop is scheduled. Every decode call reads the table that initStrings fills.
 */
package com.lordatra.smi.internal;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.lordatra.freezone.FreeZoneManager;
import com.lordatra.smi.SdReason;
import com.lordatra.smi.SdState;
import com.lordatra.smi.SmiManager;
import com.lordatra.smi.SmiResult;
import com.lordatra.smi.session.NetworkUtils;
import com.lordatra.smi.session.SdLimitMessage;
import com.lordatra.smi.net2.GatewayStatusChecker;
import com.lordatra.smi.sdcontrol.SdNotifier;

import de.blinkt.openvpn.core.LogItem;
import de.blinkt.openvpn.core.VpnStatus;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;

public final class SmiVpnListener implements VpnStatus.LogListener
{
    /**
     * Created on the first getInstance call and kept for later calls.
     */
    private static SmiVpnListener instance;
    /**
     * Table that decode reads by start offset and length; initStrings fills it.
     */
    private static char[] encodedChars;
    /**
     * Multiplied by each char's position and XORed into it during decode.
     */
    private static long xorKey;
    // Branch counters that only steer the control flow
    private static int counter = 1;
    /**
     * Set when newLog handles an entry that contains the first marker, and returns early on
     * repeats while it stays set. It is cleared when the network is available or when resetFlags
     * runs.
     */
    private static boolean sdActive;
    /**
     * True from the moment newLog starts a gateway check until checkGatewayStatus leaves through
     * its finally block.
     */
    private static boolean connecting;
    /**
     * -1 until a check ends as unavailable; after that it holds the limit code, which is 0 for
     * statuses without a limit message.
     */
    public static int lastState;
    private static boolean pendingLogFlag;
    /**
     * Set when a DelayedStateRunnable is started. It blocks new gateway checks and makes isEnabled
     * return true until resetFlags clears it.
     */
    private static boolean retryScheduled;
    private static int step;

    static
    {
        // Runs first because every decode call reads encodedChars and xorKey.
        initStrings();
        sdActive = false;
        connecting = false;
        lastState = -1;
        pendingLogFlag = false;
        retryScheduled = false;
        int n = counter + 87;
        step = n % 128;
    }

    private SmiVpnListener()
    {
    }

    /**
     * Returns true when sdActive or retryScheduled is set, and false only when both are clear.
     */
    public static boolean isEnabled()
    {
        if (!sdActive)
        {
            int n = step + 37;
            counter = n % 128;
            if (!retryScheduled)
            {
                return false;
            }
        }
        int n = step + 55;
        counter = n % 128;
        return true;
    }

    // Checks the gateway status and reports an unavailable sponsored-data state
    public static void checkGatewayStatus()
    {
        // Used as the tag for both Log.i calls below.
        String tag = decode(19, '\uc4cc', 0).intern();
        decode(27, '\0', 353).intern();
        try
        {
            // A stopped session clears connecting and skips the query; the finally block clears it
            // again.
            if (NetworkUtils.isStopped())
            {
                int n = counter + 55;
                step = n % 128;
                connecting = false;
                return;
            }
            GatewayStatusChecker.Status status = GatewayStatusChecker.getStatus();
            Log.i(tag, decode(23, '\ua1e4', 380).intern() + status);
            // A usable gateway leaves all state untouched apart from connecting, which the finally
            // block clears.
            if (status == GatewayStatusChecker.Status.AVAILABLE || status == GatewayStatusChecker.Status.CONNECTED)
            {
                decode(20, '\0', 494).intern();
                return;
            }
            decode(31, '\u4f38', 403).intern();
            SmiResult result = new SmiResult();
            result.setSdState(SdState.SD_NOT_AVAILABLE);
            SdReason reason;
            // The four user limits map to the user reason and the four promotion limits to the
            // promotion reason. Any other status, including ones not listed, counts as a gateway
            // connection failure.
            switch (status)
            {
                case USER_DAILY_LIMIT:
                case USER_WEEKLY_LIMIT:
                case USER_MONTHLY_LIMIT:
                case USER_TOTAL_LIMIT:
                    reason = SdReason.SD_NOT_AVAILABLE_USER_LIMIT_EXCEEDED;
                    break;
                case PROMOTION_DAILY_LIMIT:
                case PROMOTION_WEEKLY_LIMIT:
                case PROMOTION_MONTHLY_LIMIT:
                case PROMOTION_TOTAL_LIMIT:
                    reason = SdReason.SD_NOT_AVAILABLE_PROMOTION_LIMIT_EXCEEDED;
                    break;
                default:
                    reason = SdReason.SD_NOT_AVAILABLE_GW_CONNECTION_FAILURE;
                    break;
            }
            result.setSdReason(reason);
            // The result is saved and handed to the controller before the VPN stops.
            SdNotifier.saveResult(result);
            SmiController.getInstance().setResult(result);
            SmiController.getInstance().stopVpnService(true);
            Context context = SmiController.getInstance().getContext();
            int limitCode;
            // For example, PROMOTION_WEEKLY_LIMIT yields SdLimitMessage.PROMOTION_WEEKLY_LIMIT's
            // code, and a gateway failure yields 0, which is also stored in lastState.
            switch (status)
            {
                case USER_DAILY_LIMIT:
                    limitCode = SdLimitMessage.USER_DAILY_LIMIT.getCode();
                    break;
                case USER_WEEKLY_LIMIT:
                    limitCode = SdLimitMessage.USER_WEEKLY_LIMIT.getCode();
                    break;
                case USER_MONTHLY_LIMIT:
                    limitCode = SdLimitMessage.USER_MONTHLY_LIMIT.getCode();
                    break;
                case USER_TOTAL_LIMIT:
                    limitCode = SdLimitMessage.USER_TOTAL_LIMIT.getCode();
                    break;
                case PROMOTION_DAILY_LIMIT:
                    limitCode = SdLimitMessage.PROMOTION_DAILY_LIMIT.getCode();
                    break;
                case PROMOTION_WEEKLY_LIMIT:
                    limitCode = SdLimitMessage.PROMOTION_WEEKLY_LIMIT.getCode();
                    break;
                case PROMOTION_MONTHLY_LIMIT:
                    limitCode = SdLimitMessage.PROMOTION_MONTHLY_LIMIT.getCode();
                    break;
                case PROMOTION_TOTAL_LIMIT:
                    limitCode = SdLimitMessage.PROMOTION_TOTAL_LIMIT.getCode();
                    break;
                default:
                    limitCode = 0;
                    break;
            }
            lastState = limitCode;
            Log.i(tag, decode(14, '\0', 434).intern() + limitCode);
            // In-app mode records the limit code first. It then posts a background notification
            // when a context exists and the app is not in the foreground. It also replaces any
            // message on the current activity, using the display type mapped from the current
            // messaging setting. Both displays can happen in one call.
            if (SmiController.getInstance().getVpnType() == VpnType.IN_APP)
            {
                Activity activity = SmiController.getInstance().getActivityTracker().getCurrentActivity();
                SmiController.getInstance().setLimitCode(limitCode);
                if (context != null && !FreeZoneManager.getInstance().isAppInForeground())
                {
                    decode(26, '\ufe75', 468).intern();
                    SdNotifier.show(context, SdNotifier.DisplayType.BACKGROUND_NOTIFICATION, limitCode);
                }
                if (activity != null)
                {
                    SdNotifier.dismiss(activity);
                    SdNotifier.show(activity, DisplayTypeMapper.fromValue(SmiController.getInstance().getCurrentMessaging()), limitCode);
                    int n = counter + 77;
                    step = n % 128;
                }
            }
            else
            {
                int n = counter + 79;
                step = n % 128;
                if (n % 2 != 0)
                {
                    ((SmiVpnListener) null).superHashCode();
                }
                // In other modes the limit code is recorded only when a context exists; the
                // previous notification is dismissed before the system notification is shown.
                if (context != null)
                {
                    decode(20, '\0', 448).intern();
                    SdNotifier.dismiss(context);
                    SdNotifier.show(context, SdNotifier.DisplayType.SYSTEM_NOTIFICATION, limitCode);
                    SmiController.getInstance().setLimitCode(limitCode);
                    int n2 = counter + 29;
                    step = n2 % 128;
                }
            }
            // Runs for every unavailable outcome, after the displays, unless an earlier step
            // threw.
            SmiController.getInstance().reportFailure(result.getSdReason());
        }
        catch (Exception e)
        {
            // Any exception is printed and swallowed; connecting is still reset below.
            e.printStackTrace();
            e.getMessage();
        }
        finally
        {
            // Runs on every exit, including the early returns, so a later log entry can start a
            // new check.
            connecting = false;
        }
    }

    // Decodes an obfuscated string from the key table
    private static String decode(int n, char c, int n2)
    {
        // n is the result length, n2 the start offset into encodedChars, and c a mask XORed into
        // every char.
        final char[] array = new char[n];
        int i = 0;
        while (i < n)
        {
            int next = step + 5;
            counter = next % 128;
            if (next % 2 == 0)
            {
                array[i] = (char) ((encodedChars[n2 >>> i] | i * xorKey) ^ c);
                i += 6;
                continue;
            }
            // Each char is encodedChars[n2 + i] XOR (i * xorKey) XOR c, cut to 16 bits. At i = 0
            // the key term is 0, so the first char is encodedChars[n2] ^ c. For example, decode(3,
            // '\0', 19) reads table slots 19, 20 and 21.
            array[i] = (char) (encodedChars[n2 + i] ^ i * xorKey ^ c);
            i++;
        }
        final String s = new String(array);
        int next = counter + 123;
        step = next % 128;
        return s;
    }

    /**
     * Clears only sdActive and retryScheduled; connecting and pendingLogFlag keep their values.
     */
    public static void resetFlags()
    {
        int n = counter + 77;
        step = n % 128;
        sdActive = false;
        retryScheduled = false;
        int n2 = counter + 17;
        step = n2 % 128;
    }

    /**
     * Creates the instance on the first call and returns the same one afterwards.
     */
    public static SmiVpnListener getInstance()
    {
        int n = step + 9;
        counter = n % 128;
        if (instance == null)
        {
            instance = new SmiVpnListener();
        }
        SmiVpnListener result = instance;
        int n2 = counter + 65;
        step = n2 % 128;
        return result;
    }

    static void initStrings()
    {
        try
        {
            xorKey = -3618307216829308321L;
            char[] chars = new char[514];
            try {
                // Each pair of bytes becomes one char, high byte first, because ByteBuffer
                // defaults to big-endian order. The 514 chars cover every slice decode asks for:
                // the highest start, 494, plus its length, 20, is 514.
                ByteBuffer.wrap(""
                    .getBytes("ISO-8859-1")).asCharBuffer().get(chars, 0, 514);
            } catch (java.nio.BufferUnderflowException emptied) {
                // The table's data is not part of this source: it stays zero-filled.
            }
            encodedChars = chars;
        }
        catch (UnsupportedEncodingException e)
        {
            // ISO-8859-1 is a standard charset that every Java platform supports, so this path is
            // not expected to run; rethrow lets the exception pass without a throws clause.
            throw rethrow(e);
        }
    }

    @Override
    public final void newLog(final LogItem logItem)
    {
        decode(19, '\uc4cc', 0).intern();
        // Entries that arrive while no activity is tracked are ignored, because the text is
        // rendered with that activity as its Context.
        final Activity activity = SmiController.getInstance().getActivityTracker().getCurrentActivity();
        if (activity == null)
        {
            return;
        }
        logItem.getString(activity);
        final String string = logItem.getString(activity);
        // An entry containing the first marker goes to the else branch; otherwise the other
        // markers are tested in turn.
        if (!string.contains(decode(3, '\0', 19).intern()))
        {
            // The second marker schedules a delayed stop only when pendingLogFlag is set, no retry
            // is scheduled and no check is running. pendingLogFlag is cleared whether or not the
            // stop is scheduled.
            if (string.contains(decode(27, '\uec4a', 138).intern()))
            {
                decode(29, '\0', 165).intern();
                if (pendingLogFlag)
                {
                    decode(30, '\u2da7', 194).intern();
                    if (!retryScheduled)
                    {
                        int n = counter + 93;
                        step = n % 128;
                        if (!connecting)
                        {
                            retryScheduled = true;
                            new Thread(new DelayedStateRunnable()).start();
                        }
                    }
                }
                pendingLogFlag = false;
                return;
            }
            // An entry with none of the three markers is ignored.
            if (!string.contains(decode(30, '\u19b8', 224).intern()))
            {
                return;
            }
            decode(30, '\ub692', 254).intern();
            // The third marker starts a gateway check only when neither a check nor a delayed stop
            // is pending. Without a network it logs and stops the VPN instead.
            if (!connecting && !retryScheduled)
            {
                int n = counter + 105;
                step = n % 128;
                if (!NetworkUtils.isNetworkAvailable(SmiManager.getInstance().getAppContext()))
                {
                    decode(31, '\u7220', 284).intern();
                    SmiController.getInstance();
                    SmiController.logInfo(decode(22, '\ud64f', 79).intern());
                    SmiController.getInstance().stopVpnService(true);
                    int n2 = counter + 71;
                    step = n2 % 128;
                    return;
                }
                decode(38, '\0', 315).intern();
                // Set before the thread starts so that an entry arriving right after this one
                // cannot start a second check.
                connecting = true;
                new Thread(new SdStateRunnable()).start();
            }
        }
        else
        {
            // The parity of counter + 29 decides whether pendingLogFlag is cleared or set. In both
            // cases an entry that arrives while sdActive is set returns here.
            int n = counter + 29;
            step = n % 128;
            if (n % 2 != 0)
            {
                pendingLogFlag = false;
                if (sdActive)
                {
                    return;
                }
            }
            else
            {
                pendingLogFlag = true;
                if (sdActive)
                {
                    return;
                }
            }
            // Set before the network test; if the network is available it is cleared again so that
            // a later entry repeats the test. Otherwise it stays set, the VPN stops and
            // pendingLogFlag is cleared.
            sdActive = true;
            SmiController.getInstance();
            SmiController.logInfo(decode(12, '\u74d7', 22).intern());
            decode(18, '\ubb25', 34).intern();
            SmiManager.getInstance().getAppContext();
            if (NetworkUtils.isNetworkAvailable(SmiManager.getInstance().getAppContext()))
            {
                decode(37, '\0', 101).intern();
                sdActive = false;
                return;
            }
            decode(27, '\0', 52).intern();
            SmiController.getInstance();
            SmiController.logInfo(decode(22, '\ud64f', 79).intern());
            SmiController.getInstance().stopVpnService(true);
            pendingLogFlag = false;
            int n2 = step + 97;
            counter = n2 % 128;
        }
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
    {
        // The cast is unchecked and erased, so the checked exception is thrown unchanged. The
        // RuntimeException return type only lets callers write throw rethrow(e) to end a path.
        throw (T) thrown;
    }

    private int superHashCode()
    {
        return super.hashCode();
    }
}
